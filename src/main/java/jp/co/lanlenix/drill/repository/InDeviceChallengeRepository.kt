/*
 * Keeps challenges in the default Realm on the device. Each call opens its own Realm instance and
 * closes it through use, so no Realm state outlives a call. Reads hand back unmanaged copies that
 * stay usable after the instance is closed.
 */
package jp.co.lanlenix.drill.repository

import io.realm.Realm

import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lang

class InDeviceChallengeRepository : ChallengeRepository {
    override fun countLocalChallenges(lang: Lang): Int {
        // Matches on lang.name, so the stored rawCourseLang string must equal the enum constant's
        // name.
        return Realm.getDefaultInstance().use { realm ->
            realm.where(Challenge::class.java)
                    .equalTo("rawCourseLang", lang.name)
                    .findAll()
                    .size
        }
    }

    override fun save(challenge: Challenge) {
        return Realm.getDefaultInstance().use { realm ->
            realm.beginTransaction()
            realm.insertOrUpdate(challenge)
            realm.commitTransaction()
        }
    }

    override fun findActiveChallenges(): List<Challenge> {
        return Realm.getDefaultInstance().use { realm ->
            realm.where(Challenge::class.java)
                    .isNull("completedAt")
                    .findAll()
                    ?.let { realm.copyFromRealm(it).toMutableList() }
                    ?: mutableListOf()
        }
    }

    override fun findPastChallenges(): List<Challenge> {
        return Realm.getDefaultInstance().use { realm ->
            realm.where(Challenge::class.java)
                    .isNotNull("completedAt")
                    .findAll()
                    ?.let { realm.copyFromRealm(it).toMutableList() }
                    ?: mutableListOf()
        }
    }
}
