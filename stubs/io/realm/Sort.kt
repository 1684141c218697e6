// Stand-in for Realm Java (io.realm.Sort), in memory: the order for RealmQuery.sort.
package io.realm

enum class Sort {
    ASCENDING,
    DESCENDING
}
