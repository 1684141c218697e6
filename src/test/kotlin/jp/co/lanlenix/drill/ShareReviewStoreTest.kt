/*
 * Drives the app's screens for sharing answers, share failures, review request and review comment
 * screens, the course store and analytics logging. Helpers lay out and tap RecyclerView rows,
 * reach a lesson's question list, press a dialog's positive button and read the showing alert.
 * Sharing is followed from the first share, which needs a sign-up, through show, update and delete
 * to sharing again once logged in, checking AppRun.server, the repository and the in-memory store.
 * The store is process-wide, so several tests use fresh challenge ids or read baselines before
 * acting.
 */
package jp.co.lanlenix.drill

import android.content.DialogInterface
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceSessionRepository
import jp.co.lanlenix.drill.screen.ChallengeFragment
import jp.co.lanlenix.drill.screen.CoursePreviewFragment
import jp.co.lanlenix.drill.screen.LessonQuestionListFragment
import jp.co.lanlenix.drill.screen.PurchasedItemsFragment
import jp.co.lanlenix.drill.screen.ReviewCommentFragment
import jp.co.lanlenix.drill.screen.ReviewRequestFragment
import jp.co.lanlenix.drill.screen.StoreItemsFragment
import jp.co.lanlenix.drill.service.DefaultFirebaseService
import jp.co.lanlenix.drill.usecase.DefaultFetchPastChallengesUseCase
import jp.co.lanlenix.drill.usecase.DefaultRestartChallengeUseCase
import jp.co.lanlenix.drill.usecase.DefaultShareAttemptUseCase
import jp.co.lanlenix.drill.usecase.DefaultSignupUseCase
import jp.co.lanlenix.drill.viewmodel.DefaultChallengeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ShareReviewStoreTest {
    /**
     * Laying out 1080 wide and up to 6000 tall makes the list bind its rows; a child id clicks
     * that view inside the row instead of the row itself, and 200 ms of main looper time lets the
     * click's screen change run.
     */
    private fun tapRow(list: RecyclerView, index: Int, child: Int? = null) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 6000)
        val row = list.findViewHolderForAdapterPosition(index)!!.itemView
        (if (child == null) row else row.findViewById(child)).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    /** From the challenge screen: lesson 1, then start, to its question list. */
    private fun openQuestions(activity: MainActivity) {
        // Closes dialogs left open at start before tapping through the list.
        AppRun.dialogs(activity).forEach { it.dismiss() }
        tapRow(AppRun.top(activity)!!.view!!.findViewById(R.id.recycler_view), 0)
        activity.findViewById<Button>(R.id.lesson_start_button).performClick()
        AppRun.idle()
        assertTrue(AppRun.top(activity) is LessonQuestionListFragment)
    }

    /**
     * Throws ClassCastException unless the dialog is an androidx AlertDialog; the looper runs
     * afterwards so the button's work takes effect.
     */
    private fun confirm(dialog: android.app.Dialog?) {
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle()
    }

    /**
     * Null unless the latest alert is still showing, so a dismissed alert is not read again.
     */
    private fun alert(): Pair<CharSequence?, CharSequence?>? =
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { shadowOf(it).title to shadowOf(it).message }

    @Test
    fun shareAnswersAfterSignUpThenShowUpdateDeleteAndShareAgain() {
        val activity = AppRun.start()
        openQuestions(activity)
        activity.findViewById<Button>(R.id.answer_share_button).performClick()
        AppRun.idle()
        assertTrue(AppRun.screenText(activity).contains("回答の共有ページを作成しますか？"))
        // The share confirmation is a DialogFragment with the createSharePage tag.
        confirm((activity.supportFragmentManager.findFragmentByTag("createSharePage") as DialogFragment).dialog)

        // Not logged in: the sign-up form first, then the share.
        val signUp = (activity.supportFragmentManager.findFragmentByTag("signup_fragment") as DialogFragment).view!!
        signUp.findViewById<EditText>(R.id.signup_form_name_text).setText("Sharer")
        signUp.findViewById<EditText>(R.id.signup_form_email_text).setText("sharer@example.com")
        signUp.findViewById<EditText>(R.id.signup_form_password_text).setText("pass1234")
        signUp.findViewById<EditText>(R.id.signup_form_password_confirm_text).setText("pass1234")
        // Performing the toolbar menu action is what tapping the sign-up item does.
        signUp.findViewById<Toolbar>(R.id.sign_up_toolbar).menu.performIdentifierAction(R.id.action_sign_up, 0)
        // peekNextStartedActivity does not consume the intent, so the URL can still be read below.
        AppRun.waitFor("share page opened") { shadowOf(activity).peekNextStartedActivity() != null }
        // A lambda, so each call reads the attempt again from the store and sees later changes.
        val attempt = { activity.store.drill.activeChallenges.list[0].lessonAttempts.first { it.lessonId == 1L } }
        val shareId = attempt().shareId!!
        // nextStartedActivity consumes the intent, so the next read sees only a newly started one.
        assertEquals(attempt().shareUrl, shadowOf(activity).nextStartedActivity.data.toString())
        assertEquals(1, AppRun.server.share(shareId)!!.getInt("lesson_id"))
        // The share id is also saved to the database, not only in memory.
        assertEquals(shareId, InDeviceChallengeRepository().findActiveChallenges()[0].lessonAttempts.first { it.lessonId == 1L }.shareId)
        assertTrue(AppRun.screenText(activity).containsAll(listOf("共有ページを見る", "共有ページを削除")))

        activity.findViewById<Button>(R.id.show_share_page_button).performClick()
        assertEquals(attempt().shareUrl, shadowOf(activity).nextStartedActivity.data.toString())

        // Saving an answer updates the share.
        tapRow(AppRun.top(activity)!!.view!!.findViewById(R.id.answer_recycler_view), 0)
        val editor = (activity.supportFragmentManager.findFragmentByTag("dialog_fragment") as DialogFragment).dialog!!
        editor.findViewById<EditText>(R.id.answer_edit_text).setText("駅の券売機が混む")
        editor.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_complete, 0)
        // Completing the edit sends the new text to the server's share.
        AppRun.waitFor("share updated") { AppRun.server.share(shareId).toString().contains("駅の券売機が混む") }

        activity.findViewById<Button>(R.id.delete_share_page_button).performClick()
        AppRun.idle()
        confirm(ShadowDialog.getLatestDialog())
        AppRun.waitFor("share deleted") { alert() != null }
        assertEquals("削除しました" to "共有ページを削除しました。", alert())
        // Deleting removes the share on the server and clears the attempt's URL.
        assertNull(AppRun.server.share(shareId))
        assertNull(attempt().shareUrl)
        assertTrue(AppRun.screenText(activity).contains("回答を共有する"))

        // Logged in now: sharing goes straight to the server.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        activity.findViewById<Button>(R.id.answer_share_button).performClick()
        AppRun.idle()
        confirm((activity.supportFragmentManager.findFragmentByTag("createSharePage") as DialogFragment).dialog)
        AppRun.waitFor("shared again") { shadowOf(activity).peekNextStartedActivity() != null }
        // With a session the sign-up form is skipped.
        assertNull(activity.supportFragmentManager.findFragmentByTag("signup_fragment"))
        assertNotNull(AppRun.server.share(attempt().shareId!!))
    }

    @Test
    fun shareFailuresShowTheirAlerts() {
        val activity = AppRun.start()
        openQuestions(activity)
        val store = activity.store
        val challengeId = store.drill.activeChallenges.list[0].id
        val attempt = store.drill.activeChallenges.list[0].lessonAttempts.first { it.lessonId == 1L }

        // Without a session create and delete fail at once.
        DefaultShareAttemptUseCase(store).create(challengeId, attempt)
        assertEquals("共有できませんでした" to "共有ページを作成できませんでした。しばらくしてからもう一度お試しください。", alert())
        DefaultShareAttemptUseCase(store).delete(challengeId, attempt)
        assertEquals("削除できませんでした" to "共有ページを削除できませんでした。しばらくしてからもう一度お試しください。", alert())

        // Logged in, a share the server does not know: the delete fails, the update's message shows on the list.
        DefaultSignupUseCase(store).run("Sharer2", "sharer2@example.com", "pass1234", "pass1234") {}
        AppRun.waitFor("login") { InDeviceSessionRepository().findCurrentSession() != null }
        // Closes the alert still showing so the delete refusal below is a fresh one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // A share id the server has no share for.
        attempt.shareId = 999L
        attempt.shareUrl = "${AppRun.server.baseUrl}/shares/999"
        DefaultShareAttemptUseCase(store).delete(challengeId, attempt)
        AppRun.waitFor("delete refused") { alert() != null }
        assertEquals("削除できませんでした", alert()!!.first)
        DefaultShareAttemptUseCase(store).update(challengeId, attempt)
        // Reads the message text of the latest dialog only while it shows.
        val shown = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString() }
        AppRun.waitFor("update refused") { shown() == "共有ページを更新できませんでした" }
        confirm(ShadowDialog.getLatestDialog())

        // The alert shows once: the next question list opened shows none.
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.idle()
        activity.findViewById<Button>(R.id.lesson_start_button).performClick()
        AppRun.idle()
        assertTrue(AppRun.top(activity) is LessonQuestionListFragment)
        assertNull(shown())
    }

    /**
     * Two active challenges, shown as the challenge list; both completed and the second one reviewed. Ids other
     * than 0 keep screens of earlier tests (the store is process-wide) from following these challenges.
     */
    private fun completedChallengeList(): MainActivity {
        val activity = AppRun.start {
            // Challenges 7 and 8 are saved before start so both load as active challenges.
            InDeviceChallengeRepository().save(Challenge(id = 7, courseId = 1, rawCourseLang = Lang.JAPANESE.name))
            InDeviceChallengeRepository().save(Challenge(id = 8, courseId = 1, rawCourseLang = Lang.JAPANESE.name))
        }
        AppRun.dialogs(activity).forEach { it.dismiss() }
        val challenges = activity.store.drill.activeChallenges
        // Marks both completed only in memory.
        challenges.list.forEach { it.completedAt = Date() }
        challenges.list[1].isReviewRequested = true
        // Dispatching the list again lets its observers redraw the challenge cards.
        challenges.dispatch(null)
        AppRun.idle()
        return activity
    }

    @Test
    fun reviewRequestTracksTheImpressionAndTheConfirmedRequest() {
        val activity = completedChallengeList()
        // Baselines, since conversion counts on the shared server grow across tests.
        val impressions = AppRun.server.conversionCount("review_request_impression")
        val requests = AppRun.server.conversionCount("potential_review_request")
        // The first challenge is not reviewed, so its card button opens the review request.
        tapRow(AppRun.top(activity)!!.view!!.findViewById(R.id.challenge_recycler_view), 0, R.id.challenge_card_button)
        assertTrue(AppRun.top(activity) is ReviewRequestFragment)
        assertTrue(AppRun.screenText(activity).contains("支払いに進む（¥4,980/回）"))
        assertEquals("添削サービスについて", activity.supportActionBar!!.title)
        // The impression is counted once the request screen is shown.
        AppRun.waitFor("impression") { AppRun.server.conversionCount("review_request_impression") == impressions + 1 }

        activity.findViewById<Button>(R.id.review_payment_button).performClick()
        AppRun.idle()
        // Confirming the payment dialog swaps the request view for the sorry view and counts a
        // potential request.
        confirm(ShadowDialog.getLatestDialog())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.review_request_sorry).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.review_request).visibility)
        AppRun.waitFor("conversion") { AppRun.server.conversionCount("potential_review_request") == requests + 1 }
    }

    @Test
    fun reviewCommentsShowTheViewModelsComments() {
        val activity = completedChallengeList()
        // The second challenge is marked reviewed, so its card button opens the review comments.
        tapRow(AppRun.top(activity)!!.view!!.findViewById(R.id.challenge_recycler_view), 1, R.id.challenge_card_button)
        assertTrue(AppRun.top(activity) is ReviewCommentFragment)
        val comments = AppRun.top(activity)!!.view!!.findViewById<RecyclerView>(R.id.review_comments)
        comments.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        comments.layout(0, 0, 1080, 6000)
        // The comment rows must read the view model's two comments in order.
        assertEquals(listOf("review comment", "comment comment"), (0 until comments.childCount).map {
            comments.getChildAt(it).findViewById<TextView>(R.id.review_comment).text.toString()
        })
    }

    @Test
    fun courseStoreListsItemsOpensThePreviewAndAPurchasedChallenge() {
        val activity = AppRun.start()
        AppRun.dialogs(activity).forEach { it.dismiss() }
        val store = activity.store
        // A view model for the first active challenge supplies the course store screen.
        val viewModel = DefaultChallengeViewModel(store, store.drill.activeChallenges.list[0].id,
            DefaultRestartChallengeUseCase(store), DefaultFetchPastChallengesUseCase(store))
        // Added to the back stack so popBackStack later returns to the store.
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, viewModel.getScreenOnStoreTap(), "baseFragment").addToBackStack(null).commit()
        AppRun.idle()
        val storeScreen = AppRun.top(activity)!!
        val tabs = activity.findViewById<TabLayout>(R.id.course_store_tabs)
        // The store screen has two tabs.
        assertEquals(listOf("未購入", "購入済み"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val items = storeScreen.childFragmentManager.fragments.first { it is StoreItemsFragment }.view!!
            .findViewById<RecyclerView>(R.id.course_store_recycler_view)
        tapRow(items, 1)
        // The unpurchased tab lists three items.
        assertEquals(3, items.adapter!!.itemCount)
        assertTrue(AppRun.texts(items).containsAll(listOf("ビジネスアイデア発想ドリル", "¥540", "¥1000", "¥600")))
        // Tapping row 1 opened the course preview.
        assertTrue(AppRun.top(activity) is CoursePreviewFragment)
        val texts = AppRun.screenText(activity)
        assertTrue(texts.containsAll(listOf("キャラクターの作り方", "このコースについて",
            "読者キャラクターに感情移入していく仕組みについて解説します。", "コースを購入する（¥1000）")))
        val terms = activity.findViewById<TextView>(R.id.course_preview_footer_text)
        val links = (terms.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // Each span's click starts an activity; mapping once per link then consumes one started
        // intent each, and a set compare ignores order.
        links.forEach { it.onClick(terms) }
        assertEquals(setOf("https://app.example/termsofuse.html", "https://app.example/privacypolicy.html"),
            links.map { shadowOf(activity).nextStartedActivity.data.toString() }.toSet())

        // Pops the preview to get back to the store tabs.
        activity.supportFragmentManager.popBackStack()
        AppRun.idle()
        tabs.getTabAt(1)!!.select()
        AppRun.idle()
        val purchased = storeScreen.childFragmentManager.fragments.first { it is PurchasedItemsFragment }.view!!
            .findViewById<RecyclerView>(R.id.course_store_recycler_view)
        // The first purchased row opens that course's challenge screen with its title.
        tapRow(purchased, 0)
        assertTrue(AppRun.texts(purchased).contains("購入済み"))
        assertTrue(AppRun.top(activity) is ChallengeFragment)
        assertEquals("ビジネスアイデア発想ドリル", activity.supportActionBar!!.title)
    }

    @Test
    fun screensAndEventsReachTheAnalytics() {
        val activity = AppRun.start()
        openQuestions(activity)
        activity.findViewById<Button>(R.id.answer_share_button).performClick()
        AppRun.idle()
        // An event with null parameters is logged with an empty map.
        DefaultFirebaseService().trackEvent("memo_create", null)
        // Robolectric's ShadowLog keeps the log lines per tag; screens and events are expected
        // under the FirebaseAnalytics tag with lang-course-lesson ids such as ja-1-1.
        val logged = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        assertTrue(logged.containsAll(listOf(
            "screen: コース詳細:ja-1 (class: ChallengeFragment)",
            "screen: レッスン詳細:ja-1-1 (class: LessonFragment)",
            "screen: 設問一覧:ja-1-1 (class: LessonQuestionListFragment)",
            "event: share_start {lesson_eid=ja-1-1}",
            "event: memo_create {}")))
    }
}
