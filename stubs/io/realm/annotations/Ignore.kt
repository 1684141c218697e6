// Stand-in for Realm Java (io.realm.annotations.Ignore), in memory: a field marked with it is not
// stored nor copied. On a Kotlin `by lazy` property without a use-site target it lands on the
// property, not a field; such delegate fields are skipped anyway.
package io.realm.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
annotation class Ignore
