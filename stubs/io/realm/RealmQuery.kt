// Stand-in for Realm Java (io.realm.RealmQuery), in memory: filters and sorts the stored objects
// of one class by field values read through reflection. Only equalTo, isNull, isNotNull and one
// sort; no links, no other predicates.
package io.realm

import kotlin.concurrent.withLock

class RealmQuery<E : RealmObject> internal constructor(private val type: Class<E>) {
    private val conditions = mutableListOf<(E) -> Boolean>()
    private var order: Comparator<E>? = null

    fun equalTo(fieldName: String, value: Any?): RealmQuery<E> = apply {
        val field = RealmStore.field(type, fieldName)
        conditions.add { RealmStore.sameValue(field.get(it), value) }
    }

    fun isNull(fieldName: String): RealmQuery<E> = apply {
        val field = RealmStore.field(type, fieldName)
        conditions.add { field.get(it) == null }
    }

    fun isNotNull(fieldName: String): RealmQuery<E> = apply {
        val field = RealmStore.field(type, fieldName)
        conditions.add { field.get(it) != null }
    }

    // Ascending puts nulls first; a later sort replaces an earlier one.
    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING): RealmQuery<E> = apply {
        val field = RealmStore.field(type, fieldName)
        val ascending = compareBy<E> { field.get(it) as Comparable<*>? }
        order = if (sortOrder == Sort.ASCENDING) ascending else ascending.reversed()
    }

    // The stored objects themselves, not copies.
    fun findAll(): RealmResults<E> = RealmStore.lock.withLock {
        val matches = RealmStore.tables[type].orEmpty()
            .map { type.cast(it) }
            .filter { obj -> conditions.all { it(obj) } }
        RealmResults(order?.let { matches.sortedWith(it) } ?: matches)
    }

    fun findFirst(): E? = findAll().firstOrNull()
}
