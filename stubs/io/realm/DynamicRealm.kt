// Stand-in for Realm Java (io.realm.DynamicRealm), in memory: only carries a RealmSchema for a
// migration to edit. No objects, no queries.
package io.realm

class DynamicRealm(val schema: RealmSchema)
