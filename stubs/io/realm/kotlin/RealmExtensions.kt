// Stand-in for Realm Java's Kotlin extensions (io.realm.kotlin), in memory: where<T>() for
// where(T::class.java).
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery

inline fun <reified T : RealmObject> Realm.where(): RealmQuery<T> = this.where(T::class.java)
