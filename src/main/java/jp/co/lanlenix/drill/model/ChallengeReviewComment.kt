/*
 * Immutable comment on a challenge review, with its text, creation time and whether the challenger
 * wrote it.
 */
package jp.co.lanlenix.drill.model

import java.util.Date

data class ChallengeReviewComment(val challengeReviewId: Int,
                                  val body: String,
                                  val isChallenger: Boolean,
                                  val createdAt: Date)
