/*
 * Records one text replacement so it can be undone and redone; setAfter must run before undo or
 * redo.
 */
package jp.co.lanlenix.drill.screen

import android.text.Editable

class EditEvent(private val beforePosition: Int, private val before: CharSequence) {
    private var afterPosition = 0
    private var after: CharSequence = ""

    fun setAfter(afterPosition: Int, after: CharSequence) {
        this.afterPosition = afterPosition
        this.after = after
    }

    fun undo(editable: Editable) {
        // For example, with "ab" before at 3 and "xyz" after at 3, undo replaces 3..6 with "ab"
        // and redo replaces 3..5 with "xyz".
        editable.replace(afterPosition, afterPosition + after.length, before)
    }

    fun redo(editable: Editable) {
        editable.replace(beforePosition, beforePosition + before.length, after)
    }
}
