// Stand-in for Realm Java (io.realm.RealmObject), in memory: the base class of model classes.
// Objects are plain instances; one is "managed" when it is the copy held by RealmStore. No proxies,
// no invalidation after delete, no change listeners.
package io.realm

abstract class RealmObject {
    // Removes this stored object (one a query returned) from the store.
    fun deleteFromRealm() = RealmStore.delete(this)
}
