/*
 * Declares deleting, listing and saving Memo objects; storage is left to implementers.
 */
package jp.co.lanlenix.drill.repository

import jp.co.lanlenix.drill.model.Memo

interface MemoRepository {
    fun delete(memo: Memo)
    fun findAllMemos(): List<Memo>
    fun save(memo: Memo)
}
