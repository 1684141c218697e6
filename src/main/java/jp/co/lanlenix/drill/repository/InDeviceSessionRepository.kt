/*
 * Keeps one current session in the device's default Realm; each call opens and closes its own
 * instance, and reads return an unmanaged copy, or null when none is stored.
 */
package jp.co.lanlenix.drill.repository

import io.realm.Realm

import jp.co.lanlenix.drill.model.Session

// The current session is always stored under id 0.
class InDeviceSessionRepository : SessionRepository {
    override fun findCurrentSession(): Session? {
        return Realm.getDefaultInstance().use { realm ->
            realm.where(Session::class.java)
                    .equalTo("id", 0L)
                    .findFirst()
                    ?.let { realm.copyFromRealm(it) }
        }
    }

    override fun deleteCurrentSession() {
        return Realm.getDefaultInstance().use { realm ->
            realm.beginTransaction()
            // When no session exists, the ?. skips deletion and the transaction commits with no
            // change.
            realm.where(Session::class.java)
                    .equalTo("id", 0L)
                    .findFirst()
                    ?.deleteFromRealm()
            realm.commitTransaction()
        }
    }

    override fun save(session: Session) {
        return Realm.getDefaultInstance().use { realm ->
            realm.beginTransaction()
            // Removing the id-0 row before insertOrUpdate makes a save replace the current session
            // outright; if the new session carries another id, no id-0 row remains and
            // findCurrentSession returns null.
            realm.where(Session::class.java)
                    .equalTo("id", 0L)
                    .findFirst()
                    ?.deleteFromRealm()

            realm.insertOrUpdate(session)
            realm.commitTransaction()
        }
    }
}
