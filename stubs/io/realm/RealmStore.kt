// Stand-in for Realm Java (io.realm), in memory: the one process-wide object store behind Realm,
// RealmQuery, RealmResults and RealmObject. It keeps deep copies of model objects per class; it
// writes no files, keeps no links between tables (nested objects live only inside their parent)
// and has no notifications or live results.
package io.realm

import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Date
import java.util.concurrent.locks.ReentrantLock

internal object RealmStore {
    // Held through a whole write transaction and briefly by each read, so other threads see a
    // transaction's changes all at once.
    val lock = ReentrantLock()

    // Model class -> its stored (managed) objects, in insertion order.
    val tables = HashMap<Class<*>, MutableList<RealmObject>>()

    fun checkInTransaction() = check(lock.isHeldByCurrentThread) { "Writes need beginTransaction() first" }

    // Stores a deep copy; it replaces the stored object with the same @PrimaryKey value, if the
    // class has a primary key, else it is appended.
    fun insertOrUpdate(obj: RealmObject) {
        checkInTransaction()
        val copy = copyObject(obj)
        val table = tables.getOrPut(obj.javaClass) { mutableListOf() }
        val key = persistedFields(obj.javaClass).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
        val index = if (key == null) -1 else table.indexOfFirst { sameValue(key.get(it), key.get(copy)) }
        if (index >= 0) table[index] = copy else table.add(copy)
    }

    fun delete(obj: RealmObject) {
        checkInTransaction()
        check(tables[obj.javaClass]?.removeIf { it === obj } == true) { "The object is not stored in the Realm" }
    }

    // The fields that are stored: instance fields of the class and its superclasses below
    // RealmObject, except @Ignore ones and Kotlin delegate fields (`by lazy`), which are left to
    // their own initialisers.
    fun persistedFields(type: Class<*>): List<Field> {
        val fields = mutableListOf<Field>()
        var c: Class<*> = type
        while (c != RealmObject::class.java) {
            c.declaredFields.filterTo(fields) {
                !Modifier.isStatic(it.modifiers) &&
                    !it.isAnnotationPresent(Ignore::class.java) &&
                    !it.name.endsWith("\$delegate")
            }
            c = c.superclass
        }
        fields.forEach { it.isAccessible = true }
        return fields
    }

    fun field(type: Class<*>, name: String): Field =
        persistedFields(type).firstOrNull { it.name == name }
            ?: throw IllegalArgumentException("${type.simpleName} has no stored field '$name'")

    // A new instance through the no-argument constructor, with every stored field copied deeply.
    fun <E : RealmObject> copyObject(obj: E): E {
        val constructor = obj.javaClass.getDeclaredConstructor()
        constructor.isAccessible = true
        val copy = constructor.newInstance()
        for (field in persistedFields(obj.javaClass)) {
            field.set(copy, copyValue(field.get(obj)))
        }
        return copy
    }

    private fun copyValue(value: Any?): Any? = when (value) {
        is RealmObject -> copyObject(value)
        is RealmList<*> -> value.mapTo(RealmList<Any?>()) { copyValue(it) }
        is Date -> value.clone()
        is ByteArray -> value.copyOf()
        else -> value
    }

    // Numbers compare by value whatever their boxed type (a stored Long equals an Int 0).
    fun sameValue(a: Any?, b: Any?): Boolean = when {
        a is Number && b is Number ->
            if (a is Double || a is Float || b is Double || b is Float) a.toDouble() == b.toDouble()
            else a.toLong() == b.toLong()
        else -> a == b
    }
}
