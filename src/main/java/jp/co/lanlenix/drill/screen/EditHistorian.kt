/*
 * Builds one EditEvent per text change across the three TextWatcher callbacks: the replaced text
 * before the change, the inserted text during it, and then the finished event goes onto the undo
 * stack. undo and redo move events between the two stacks and replay them on the Editable with a
 * flag set. Every stack change refreshes the view model's flags.
 */
package jp.co.lanlenix.drill.screen

import android.text.Editable
import android.text.TextWatcher

/**
 * Records each text change as an EditEvent for undo and redo. Its own replays are not recorded,
 * and a new edit clears the redo history.
 */
class EditHistorian(private val viewModel: MemoEditorViewModel) : TextWatcher {
    private val undos = mutableListOf<EditEvent>()
    private val redos = mutableListOf<EditEvent>()
    private var current: EditEvent? = null
    private var isReplaying = false

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        if (isReplaying) return
        current = EditEvent(start, s.subSequence(start, start + count).toString())
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (isReplaying) return
        current?.setAfter(start, s.subSequence(start, start + count).toString())
    }

    override fun afterTextChanged(s: Editable) {
        // During a replay, beforeTextChanged leaves current null, so nothing is recorded here even
        // though this method does not check isReplaying.
        val event = current ?: return
        current = null
        undos.add(event)
        redos.clear()
        update()
    }

    fun undo(editable: Editable) {
        val event = undos.removeLastOrNull() ?: return
        replay { event.undo(editable) }
        redos.add(event)
        update()
    }

    fun redo(editable: Editable) {
        val event = redos.removeLastOrNull() ?: return
        replay { event.redo(editable) }
        undos.add(event)
        update()
    }

    private fun replay(action: () -> Unit) {
        isReplaying = true
        try {
            action()
        } finally {
            isReplaying = false
        }
    }

    private fun update() {
        viewModel.hasUndos.value = undos.isNotEmpty()
        viewModel.hasRedos.value = redos.isNotEmpty()
        viewModel.isDirty.value = true
    }
}
