// Stand-in for Realm Java (io.realm.annotations.Ignore), in memory: a field marked with it is not
// stored nor copied. On a Kotlin `by lazy` property it goes on the delegate field (@delegate:Ignore).
package io.realm.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Ignore
