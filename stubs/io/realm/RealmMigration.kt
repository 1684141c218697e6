// Stand-in for Realm Java (io.realm.RealmMigration), in memory: the migration callback. The
// in-memory store never calls it; a test can call migrate with a DynamicRealm it makes.
package io.realm

interface RealmMigration {
    fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}
