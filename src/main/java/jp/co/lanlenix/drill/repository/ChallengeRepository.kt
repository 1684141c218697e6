/*
 * Declares storage for challenges: save them, count them per language, and list active and past
 * ones.
 */
package jp.co.lanlenix.drill.repository

import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lang

interface ChallengeRepository {
    fun countLocalChallenges(lang: Lang): Int
    fun save(challenge: Challenge)

    fun findActiveChallenges(): List<Challenge>
    fun findPastChallenges(): List<Challenge>
}
