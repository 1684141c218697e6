// Stand-in for Realm Java (io.realm.RealmList), in memory: a plain ArrayList that model classes
// use for list fields. Not live, not managed on its own.
package io.realm

class RealmList<E> : ArrayList<E>()
