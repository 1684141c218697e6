// Stand-in for Realm Java (io.realm.RealmConfiguration), in memory: only holds the schema version
// and migration it is built with; the in-memory store does not apply them (see Realm.kt).
package io.realm

class RealmConfiguration private constructor(val schemaVersion: Long, val migration: RealmMigration?) {
    class Builder {
        private var schemaVersion = 0L
        private var migration: RealmMigration? = null

        fun schemaVersion(schemaVersion: Long): Builder = apply { this.schemaVersion = schemaVersion }

        fun migration(migration: RealmMigration): Builder = apply { this.migration = migration }

        fun build(): RealmConfiguration = RealmConfiguration(schemaVersion, migration)
    }
}
