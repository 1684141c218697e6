/*
 * Declares memo state as a full list and a search-filtered view, with edit and search operations
 * over them.
 */
package jp.co.lanlenix.drill.store

import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Memo

interface MemoStore {
    val allMemos: ObservableList<Memo>
    val memos: ObservableList<Memo>
    fun setMemos(memo: MutableList<Memo>)
    fun add(memo: Memo)
    fun save(memo: Memo)
    fun delete(memo: Memo)
    fun search(word: String)
}
