/*
 * Shows a titled list dialog for picking an image source, offering camera, gallery or cancel in
 * that order. Each choice dismisses the dialog before running its callback, and cancel only
 * dismisses.
 */
package jp.co.lanlenix.drill.screen

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Lang

class ImageChooserFragment(private val language: Observable<Lang>,
                           private val onChooseCamera: () -> Unit,
                           private val onChooseGallery: () -> Unit) : DialogFragment() {
    /**
     * The language value is read once, when the fragment is constructed, so a later language
     * change does not retranslate this dialog.
     */
    val lang: Lang = language.value

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // This order fixes the indices that arrive in which: 0 is camera, 1 is gallery and 2 is
        // cancel.
        val array = arrayOf(R.string.take_photo, R.string.choose_gallery, R.string.cancel)
                .map { it.translate(lang) }
                .toTypedArray()

        return AlertDialog.Builder(context!!)
                .setTitle(R.string.choose_image.translate(lang))
                .setItems(array) { _, which ->
                    when (which) {
                        // Any index other than 0 or 1 reaches the else branch, which only
                        // dismisses.
                        0 -> {
                            // 写真を取る
                            dismiss()
                            onChooseCamera()
                        }
                        1 -> {
                            // ギャラリーから選ぶ
                            dismiss()
                            onChooseGallery()
                        }
                        else -> {
                            // キャンセルならダイアログを閉じるだけ
                            dismiss()
                        }
                    }
                }
                .create()
    }

}
