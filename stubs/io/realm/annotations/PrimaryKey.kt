// Stand-in for Realm Java (io.realm.annotations.PrimaryKey), in memory: marks the field by which
// Realm.insertOrUpdate replaces a stored object. Uniqueness is not otherwise enforced.
package io.realm.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey
