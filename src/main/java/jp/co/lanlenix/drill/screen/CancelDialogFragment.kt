/*
 * Shows an alert listing three choices and reports the first two to the callback given in the
 * constructor, while the third only closes the dialog.
 */
package jp.co.lanlenix.drill.screen

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class CancelDialogFragment(private val onDialogClick: LessonAnswerEditorFragment.CancelDialogClick) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // context!! throws if the fragment is no longer attached when the dialog is built.
        val builder = AlertDialog.Builder(context!!)
                .setTitle("編集内容を破棄しますか？")
                .setItems(arrayOf("破棄", "内容を保存", "キャンセル")) { _, which ->
                    when (which) {
                        0 -> {
                            // Dismissal happens before each callback, and the dialog itself is
                            // passed so the receiver knows which one fired.
                            this.dismiss()
                            onDialogClick.onDialogDiscardClick(this)
                        }

                        1 -> {
                            this.dismiss()
                            onDialogClick.onDialogSaveClick(this)
                        }

                        else -> this.dismiss()
                    }
                }

        return builder.create()
    }
}
