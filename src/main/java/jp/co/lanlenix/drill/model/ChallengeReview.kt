/*
 * Immutable value linking a challenge id to its reviewer's name and icon.
 */
package jp.co.lanlenix.drill.model

data class ChallengeReview(val challengeId: Int,
                           val reviewerName: String,
                           val reviewerIconImage: String)
