/*
 * Holds every memo in allMemos, kept newest first, and a view list, memos, that holds either the
 * full list or a search result. Each write re-sorts allMemos and then resets memos to it, so any
 * active search filter is dropped after a write.
 */
package jp.co.lanlenix.drill.store

import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Memo

class DefaultMemoStore: MemoStore {
    override val allMemos = ObservableList<Memo>(mutableListOf())
    override val memos = ObservableList<Memo>(mutableListOf())

    /**
     * The caller's list is sorted in place before it is handed to setList.
     */
    override fun setMemos(memo: MutableList<Memo>) {
        allMemos.setList(sortedMemo(memo))
        memos.setList(allMemos.list)
    }

    override fun add(memo: Memo) {
        val pendingMemos = allMemos.list
        pendingMemos.add(memo)
        allMemos.setList(sortedMemo(pendingMemos))
        memos.setList(allMemos.list)
    }

    override fun save(memo: Memo) {
        val pendingMemos = allMemos.list
        val index = pendingMemos.indexOfFirst { it.id == memo.id }
        if (index != -1) {
            pendingMemos[index] = memo
            allMemos.setList(sortedMemo(pendingMemos))
        } else {
            // An unknown id falls back to add, so save never drops a memo.
            add(memo)
        }

        memos.setList(allMemos.list)
    }

    override fun delete(memo: Memo) {
        val index = allMemos.list.indexOfFirst { it.id == memo.id }
        if (index != -1) allMemos.list.removeAt(index)
        memos.setList(allMemos.list)
    }

    override fun search(word: String) {
        memos.setList(allMemos.list)
        // A blank word such as "  " leaves the full list in place; matching on text and
        // descriptionText is case-sensitive.
        if (word.isNotBlank()){
            memos.setList(memos.list.filter { it.text.contains(word) || it.descriptionText.contains(word) }.toMutableList())
        }
    }

    // Sorts in place, newest first
    private fun sortedMemo(memo: MutableList<Memo>): MutableList<Memo> {
        if (memo.count() > 1) {
            memo.sortByDescending { it.updatedAt }
        }

        return memo
    }
}
