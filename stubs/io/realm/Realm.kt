// Stand-in for Realm Java (io.realm.Realm), in memory: a handle on the process-wide RealmStore.
// No files, no native library, no schema checks; configuration and migration are not applied
// (the store starts empty in each process, so there is nothing to migrate).
package io.realm

import android.content.Context
import java.io.Closeable
import kotlin.concurrent.withLock

class Realm private constructor() : Closeable {
    // What the store held when this Realm began its transaction, to put back if it closes
    // without committing.
    private var before: Map<Class<*>, MutableList<RealmObject>>? = null

    fun beginTransaction() {
        RealmStore.lock.lock()
        before = RealmStore.tables.mapValues { it.value.toMutableList() }
    }

    fun commitTransaction() {
        before = null
        RealmStore.lock.unlock()
    }

    fun insertOrUpdate(realmObject: RealmObject) = RealmStore.insertOrUpdate(realmObject)

    fun insertOrUpdate(objects: Collection<RealmObject>) = objects.forEach { RealmStore.insertOrUpdate(it) }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(clazz)

    // Nullable like the Java original's platform type; null is rejected.
    fun <E : RealmObject?> copyFromRealm(realmObject: E): E =
        RealmStore.lock.withLock { RealmStore.copyObject(requireNotNull(realmObject) { "Null objects cannot be copied" }) }

    fun <E : RealmObject> copyFromRealm(realmObjects: Iterable<E>): List<E> =
        RealmStore.lock.withLock { realmObjects.map { RealmStore.copyObject(it) } }

    // Closing inside a transaction cancels it: each class's list of stored objects goes back to
    // what it was (changes made directly to the fields of stored objects are not undone).
    override fun close() {
        val saved = before ?: return
        RealmStore.tables.clear()
        RealmStore.tables.putAll(saved)
        commitTransaction()
    }

    companion object {
        // Nothing to set up: the store is in memory.
        fun init(context: Context) {}

        // The configuration is not used: see the comment at the top.
        fun setDefaultConfiguration(configuration: RealmConfiguration) {}

        fun getDefaultInstance(): Realm = Realm()
    }
}
