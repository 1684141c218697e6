/*
 * Callback for a dialog's save and discard presses, passing the dialog itself.
 */
package jp.co.lanlenix.drill.screen

import androidx.fragment.app.DialogFragment

interface OnDialogClick {
    fun onDialogSaveClick(dialog: DialogFragment)
    fun onDialogDiscardClick(dialog: DialogFragment)
}
