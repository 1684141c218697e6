/*
 * Defines what the comment screen reads: language and title as observable values, and comments as
 * an observable list whose changes drive row refreshes.
 */
package jp.co.lanlenix.drill.screen

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.ChallengeReviewComment
import jp.co.lanlenix.drill.model.Lang

/**
 * チャレンジのレビューコメントリスト
 */
interface ReviewCommentViewModel {
    val language: Observable<Lang>
    val title: Observable<String>
    val comments: ObservableList<ChallengeReviewComment>

    fun sendComment(comment: String)
}
