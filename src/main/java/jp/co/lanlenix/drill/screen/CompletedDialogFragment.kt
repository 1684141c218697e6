/*
 * Confirms that answers were saved and offers a return to the course top. When withComplete is
 * set, its OK button first completes the lesson through the view model. It then pops the back
 * stack inclusively to an entry three or five below the top, chosen by the shortcut flag read when
 * the dialog is built.
 */
package jp.co.lanlenix.drill.screen

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate

/**
 * 回答完成ダイアログ
 * @property viewModel - ViewModel
 * @param withComplete - 是否完成回答
 */
class CompletedDialogFragment(
    private val viewModel: LessonQuestionListViewModel,
    private val withComplete: Boolean = false
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val lang = viewModel.language.value
        // Read once when the dialog is built, not when the button is tapped
        val isShortcut = viewModel.isLessonShortcutAvailable.value

        return AlertDialog.Builder(context!!)
            .setTitle(translate(R.string.saved, lang))
            .setMessage(translate(R.string.return_course_top, lang))
            .setPositiveButton("OK") { _, _ ->
                if (withComplete) {
                    viewModel.completeLesson()
                }
                val entry = if (isShortcut) {
                    // With six entries, index 6 - 3 = 3 is taken, and the inclusive pop removes
                    // entries 3 to 5.
                    fragmentManager!!.getBackStackEntryAt(fragmentManager!!.backStackEntryCount - 3)
                } else {
                    fragmentManager!!.getBackStackEntryAt(fragmentManager!!.backStackEntryCount - 5)
                }
                fragmentManager?.popBackStack(entry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            .create()
    }

    override fun onPause() {
        super.onPause()
        // Closes the dialog whenever the host pauses, so it is not shown again on return.
        dismiss()
    }
}
