/*
 * Backs the review comment screen. The language comes from the shared settings store, while the
 * title and comments are local observables that the screen reads.
 */
package jp.co.lanlenix.drill.viewmodel

import java.util.Date

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.ChallengeReviewComment
import jp.co.lanlenix.drill.screen.ReviewCommentViewModel
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultReviewCommentViewModel(store: ApplicationStore, challenge: Challenge) : ReviewCommentViewModel {

  override val language = store.setting.lang

  override val title = Observable("Michael Jackson")

  /**
   * The comments start as a two-item mutable list. Only the second entry's boolean flag is set,
   * and both entries are stamped with the construction time.
   */
  override val comments = ObservableList(mutableListOf(
    ChallengeReviewComment(1, "review comment", false, Date()),
    ChallengeReviewComment(1, "comment comment", true, Date())
  ))

  override fun sendComment(comment: String) {

  }

}
