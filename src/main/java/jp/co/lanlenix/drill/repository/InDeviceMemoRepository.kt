/*
 * Stores memos in the device's default Realm, each call opening and closing its own instance and
 * returning unmanaged copies.
 */
package jp.co.lanlenix.drill.repository

import io.realm.Realm
import io.realm.Sort

import jp.co.lanlenix.drill.model.Memo

class InDeviceMemoRepository : MemoRepository {
    override fun findAllMemos(): List<Memo> {
        // Newest memos come first because results are sorted by createdAt descending.
        return Realm.getDefaultInstance().use { realm ->
            realm.where(Memo::class.java)
                    .sort("createdAt", Sort.DESCENDING)
                    .findAll()
                    ?.let { realm.copyFromRealm(it).toMutableList() }
                    ?: mutableListOf()
        }
    }

    override fun save(memo: Memo) {
        return Realm.getDefaultInstance().use { realm ->
            realm.beginTransaction()
            realm.insertOrUpdate(memo)
            realm.commitTransaction()
        }
    }

    override fun delete(memo: Memo) {
        return Realm.getDefaultInstance().use { realm ->
            realm.beginTransaction()
            // The memo is looked up again by id because an unmanaged copy from findAllMemos cannot
            // be deleted directly; if no row has that id, nothing is removed and the transaction
            // still commits.
            realm.where(Memo::class.java)
                    .equalTo("id", memo.id)
                    .findFirst()
                    ?.deleteFromRealm()
            realm.commitTransaction()
        }
    }
}
