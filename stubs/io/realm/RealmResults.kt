// Stand-in for Realm Java (io.realm.RealmResults), in memory: a snapshot list of the stored
// objects a query matched. Not live: it does not follow later changes to the store.
package io.realm

class RealmResults<E : RealmObject> internal constructor(objects: List<E>) : AbstractList<E>() {
    private val objects = objects.toMutableList()

    override val size: Int get() = objects.size

    override fun get(index: Int): E = objects[index]

    // Removes every object in these results from the store; the results are then empty.
    fun deleteAllFromRealm() {
        objects.forEach { it.deleteFromRealm() }
        objects.clear()
    }
}
