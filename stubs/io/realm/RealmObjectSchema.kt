// Stand-in for Realm Java (io.realm.RealmObjectSchema), in memory: records the fields a migration
// adds to one class. It checks nothing and changes no stored objects.
package io.realm

class RealmObjectSchema(val className: String) {
    // fieldName -> what was added, in the order added.
    val fields = LinkedHashMap<String, Field>()

    fun addField(fieldName: String, fieldType: Class<*>, vararg attributes: FieldAttribute): RealmObjectSchema = apply {
        fields[fieldName] = Field(fieldType, null, attributes.toList())
    }

    fun addRealmListField(fieldName: String, objectSchema: RealmObjectSchema): RealmObjectSchema = apply {
        fields[fieldName] = Field(RealmList::class.java, objectSchema.className, emptyList())
    }

    // elementClassName is set for list fields only.
    data class Field(val type: Class<*>, val elementClassName: String?, val attributes: List<FieldAttribute>)
}
