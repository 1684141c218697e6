// Stand-in for Realm Java (io.realm.FieldAttribute), in memory: attributes a migration gives a
// field; RealmObjectSchema only records them.
package io.realm

enum class FieldAttribute {
    PRIMARY_KEY,
    REQUIRED
}
