// Stand-in for Realm Java (io.realm.RealmSchema), in memory: records the classes a migration
// creates or a caller puts in. It does not drive the object store and checks nothing.
package io.realm

class RealmSchema {
    // className -> its schema, in the order created.
    val classes = LinkedHashMap<String, RealmObjectSchema>()

    fun create(className: String): RealmObjectSchema =
        RealmObjectSchema(className).also { classes[className] = it }

    operator fun get(className: String): RealmObjectSchema? = classes[className]
}
