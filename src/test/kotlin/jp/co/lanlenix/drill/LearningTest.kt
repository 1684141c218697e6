package jp.co.lanlenix.drill

import android.content.Context
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import hotchemi.android.rate.AppRate
import io.realm.RealmList
import jp.co.lanlenix.drill.model.Answer
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.LessonAttempt
import jp.co.lanlenix.drill.model.LessonStatus
import jp.co.lanlenix.drill.model.Session
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceSessionRepository
import jp.co.lanlenix.drill.repository.InDeviceSettingRepository
import jp.co.lanlenix.drill.screen.ChallengeFragment
import jp.co.lanlenix.drill.screen.ContactFragment
import jp.co.lanlenix.drill.screen.LessonFragment
import jp.co.lanlenix.drill.screen.LessonQuestionListFragment
import jp.co.lanlenix.drill.screen.PastChallengeListFragment
import jp.co.lanlenix.drill.screen.RestartDialogFragment
import jp.co.lanlenix.drill.screen.ReviewCommentFragment
import jp.co.lanlenix.drill.screen.ReviewRequestFragment
import jp.co.lanlenix.drill.screen.TutorialFragment
import jp.co.lanlenix.drill.usecase.DefaultRestartChallengeUseCase
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LearningTest {
    /**
     * The enum name is the language string that challenges, attempts and answers store.
     */
    private val ja = Lang.JAPANESE.name

    @Test
    fun tutorialPagesOnFirstStartAndClosingFinishesIt() {
        val activity = AppRun.start()
        val root = (activity.supportFragmentManager.findFragmentByTag("tutorial_dialog") as TutorialFragment).requireView()
        val pager = root.findViewById<ViewPager>(R.id.pager)
        val prev = root.findViewById<View>(R.id.pager_prev_button)
        val next = root.findViewById<View>(R.id.pager_next_button)
        // There are four pages, so three taps on next reach the last one (index 3), where next is
        // hidden.
        assertEquals(4, pager.adapter!!.count)
        assertEquals(View.GONE, prev.visibility)
        repeat(3) { next.performClick(); AppRun.idle() }
        assertEquals(3, pager.currentItem)
        assertEquals(View.GONE, next.visibility)
        prev.performClick(); AppRun.idle()
        assertEquals(2, pager.currentItem)
        assertEquals(View.VISIBLE, next.visibility)

        // Closing the dialog has to save the finished flag both in the store and in device
        // storage.
        root.findViewById<Button>(R.id.closeButton).performClick(); AppRun.idle()
        assertTrue(AppRun.dialogs(activity).isEmpty())
        assertTrue(activity.store.setting.isTutorialFinished.value)
        assertTrue(InDeviceSettingRepository().isTutorialFinished())
        // The next start in this process (storage kept) reads the flag back and shows no tutorial.
        activity.store.setting.isTutorialFinished.value = false
        // The activity is built directly, not through AppRun.start, so the Realm tables that hold
        // the flag are not cleared.
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppRun.idle()
        assertNull(second.supportFragmentManager.findFragmentByTag("tutorial_dialog"))
        assertTrue(second.store.setting.isTutorialFinished.value)
    }

    @Test
    fun reviewPromptIsDueAfterThreeDaysAndTenLaunches() {
        resetAppRate()
        try {
            // With a fresh AppRate instance and no earlier launch data, the first start shows no
            // prompt.
            assertNull(AppRun.start().supportFragmentManager.findFragmentByTag("review_dialog"))
            // Four days since install and nine counted launches put the state one launch short of
            // the ten in the test's name, so the next start is the one that should show the
            // prompt.
            ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 4L * 24 * 3600 * 1000)
                .putInt("android_rate_launch_times", 9).commit()

            var activity = AppRun.start()
            assertTrue(AppRun.screenText(activity).contains("アプリの評価をお願いします"))
            // The review button opens the app's store page and closes the prompt.
            reviewDialogButton(activity, R.id.review_button).performClick(); AppRun.idle()
            assertEquals("https://play.google.com/store/apps/details?id=jp.co.lanlenix.drill",
                shadowOf(activity).nextStartedActivity.dataString)
            assertNull(activity.supportFragmentManager.findFragmentByTag("review_dialog"))

            // AppRun.start clears only the Realm tables, so the rate preferences written above
            // still hold, and the prompt is looked up again on this start.
            activity = AppRun.start()
            reviewDialogButton(activity, R.id.contact_button).performClick(); AppRun.idle()
            assertTrue(activity.supportFragmentManager.fragments.any { it is ContactFragment })
            assertNull(activity.supportFragmentManager.findFragmentByTag("review_dialog"))

            activity = AppRun.start()
            reviewDialogButton(activity, R.id.cancel_button).performClick(); AppRun.idle()
            assertNull(activity.supportFragmentManager.findFragmentByTag("review_dialog"))
            // Cancel only closes the prompt and starts no other activity.
            assertNull(shadowOf(activity).nextStartedActivity)
        } finally {
            // Resets the static instance again so that later tests do not get the context of this
            // test's activity.
            resetAppRate()
        }
    }

    @Test
    fun challengeScreenShowsLessonCardsByAttemptAndOpensALesson() {
        val activity = AppRun.start {
            // Challenge 50 has attempts for lessons 1, 2 and 21. Lesson 1 is completed with three
            // filled answers, and lesson 2 has one filled answer out of two.
            InDeviceChallengeRepository().save(Challenge(id = 50, courseId = 1, rawCourseLang = ja, lessonAttempts = attempts(1, 2, 21).apply {
                this[0].status = LessonStatus.COMPLETED
                this[0].answers.addAll(filledAnswers(1, 101, 102, 103))
                this[1].answers.add(Answer(1, ja, 2, 201, "t", "filled"))
                this[1].answers.add(Answer(1, ja, 2, 202))
            }))
        }
        // AppRun.start does not mark the tutorial as finished, so its dialog has to be closed
        // before the screen can be read.
        closeTutorial(activity)
        assertTrue(AppRun.top(activity) is ChallengeFragment)
        val texts = AppRun.screenText(activity)
        assertTrue(texts.contains("ビジネスアイデア発想ドリル"))
        val cards = cards(activity, R.id.recycler_view)
        assertEquals(listOf("レッスン1", "レッスン2", "レッスン3", "レッスン4", "特別レッスン"), cards.map { AppRun.texts(it)[0] })
        // Lesson 2's one filled answer out of two gives 50%. Lessons 3 and 4, which have no
        // attempt, show 0% and a lock.
        assertEquals(listOf("100%", "50%", "0%", "0%", "0%"), cards.map { AppRun.texts(it).last() })
        assertEquals(listOf(R.drawable.check_lesson_completed, R.drawable.check_lesson_in_progress, R.drawable.lock, R.drawable.lock, R.drawable.check_lesson_in_progress),
            cards.map { shadowOf(it.findViewById<ImageView>(R.id.lesson_card_is_completed).drawable).createdFromResId })
        assertTrue(cards.all { it.findViewById<View>(R.id.lesson_card_price_text).visibility == View.GONE })

        // Card 2 is lesson 3, which is locked, yet tapping it still opens its lesson page.
        tap(cards[2])
        assertTrue(AppRun.top(activity) is LessonFragment)
        assertTrue(AppRun.screenText(activity).contains("解決策をたくさん出そう"))
    }

    @Test
    fun lessonScreenShowsContentAndStartOrTheStorePrice() {
        val activity = AppRun.start()
        closeTutorial(activity)
        AppRun.waitFor("store items") { activity.store.store.lessonStoreItems.list.isNotEmpty() }

        tap(cards(activity, R.id.recycler_view)[0])
        val lesson = AppRun.top(activity) as LessonFragment
        val view = lesson.requireView()
        // Lesson 1 is free, so the page shows its title, heading and start button, with the body
        // loaded from a language-specific asset file.
        assertEquals(listOf("レッスン1", "身の回りの「不便」を集めよう", "レッスンを始める"), AppRun.texts(view))
        assertEquals("file:///android_asset/ja/courses/business_idea/lessons/lesson1.html",
            shadowOf(view.findViewById<WebView>(R.id.lesson_web_view)).lastLoadedUrl)
        view.findViewById<Button>(R.id.lesson_start_button).performClick(); AppRun.idle()
        assertTrue(AppRun.top(activity) is LessonQuestionListFragment)
        assertTrue(AppRun.screenText(activity).contains("最近の「不便」を書き出そう"))

        // The first back leaves the question list and the second leaves the lesson page, which
        // brings back the challenge screen.
        activity.onBackPressed(); activity.onBackPressed(); AppRun.idle()
        tap(cards(activity, R.id.recycler_view)[2])
        val locked = AppRun.texts(AppRun.top(activity)!!.requireView())
        // Lesson 3 has no attempt, so its page shows the paid notice and the price from the store
        // item.
        assertEquals(listOf("レッスン3", "解決策をたくさん出そう", "このレッスンは有料です",
            "続きを読むには、このレッスンを購入してください。購入したレッスンはいつでも学習できます。", "レッスンを購入する（¥120）"), locked)

        // Without a store item for the lesson the button shows "in preparation".
        activity.onBackPressed(); AppRun.idle()
        // Emptying the store items means lesson 4 has no price to show.
        activity.store.store.saveLessonStoreItems(listOf())
        tap(cards(activity, R.id.recycler_view)[3])
        assertTrue(AppRun.texts(AppRun.top(activity)!!.requireView()).contains("レッスンを購入する（準備中）"))
    }

    @Test
    fun challengeListShowsProgressOpensChallengesAndReviewScreens() {
        val activity = AppRun.start {
            val repository = InDeviceChallengeRepository()
            // Challenge 60 has lesson 1 fully answered and lesson 21 empty, which its card shows
            // as 50%. Challenge 61 has no answers, so its card shows 0%.
            repository.save(Challenge(id = 60, courseId = 1, rawCourseLang = ja, lessonAttempts = attempts(1, 21).apply {
                this[0].answers.addAll(filledAnswers(1, 101, 102, 103))
            }))
            repository.save(Challenge(id = 61, courseId = 1, rawCourseLang = ja, lessonAttempts = attempts(1, 2, 21)))
        }
        closeTutorial(activity)
        var cards = cards(activity, R.id.challenge_recycler_view)
        assertEquals(listOf("50%", "0%"), cards.map { AppRun.texts(it).last() })
        // Neither challenge is complete, so no card shows its action button.
        assertTrue(cards.all { it.findViewById<View>(R.id.challenge_card_button).visibility == View.GONE })
        // Tapping the second challenge card moves the lesson list to challenge 61, whose lesson 2
        // is shown as in progress.
        tap(cards[1])
        val lesson2 = cards(activity, R.id.recycler_view)[1].findViewById<ImageView>(R.id.lesson_card_is_completed)
        assertEquals(R.drawable.check_lesson_in_progress, shadowOf(lesson2.drawable).createdFromResId)
        activity.onBackPressed(); AppRun.idle()

        // No screen completes an active challenge yet: mark one in the store to get its card button.
        val challenges = activity.store.drill.activeChallenges
        challenges.list[1].completedAt = java.util.Date()
        // The store's challenge object is changed in place, and dispatch is then called before the
        // cards are read again.
        challenges.dispatch(1); AppRun.idle()
        cards = cards(activity, R.id.challenge_recycler_view)
        assertEquals("添削を依頼する", AppRun.texts(cards[1]).last())
        cards[1].findViewById<View>(R.id.challenge_card_button).performClick(); AppRun.idle()
        assertTrue(AppRun.top(activity) is ReviewRequestFragment)
        activity.onBackPressed(); AppRun.idle()
        // Once a review has been requested, the same card button opens the review comment screen
        // instead of the request screen.
        challenges.list[1].isReviewRequested = true
        challenges.dispatch(1); AppRun.idle()
        cards(activity, R.id.challenge_recycler_view)[1].findViewById<View>(R.id.challenge_card_button).performClick(); AppRun.idle()
        assertTrue(AppRun.top(activity) is ReviewCommentFragment)
    }

    @Test
    fun restartKeepsThePastChallengeAndOpensFreeAndPaidLessons() {
        // The user has paid for lesson 3 of course 1 and lesson 4 of course 2. Only the first
        // payment matches this course.
        val token = signUpWithPayments(1L to 3L, 2L to 4L)
        val activity = AppRun.start { InDeviceSessionRepository().save(Session(0, token, 0, false)) }
        closeTutorial(activity)
        val old = activity.store.drill.activeChallenges.list.single()
        val challenge = AppRun.top(activity) as ChallengeFragment
        challenge.requireView().findViewById<Button>(R.id.challenge_restart_button).performClick(); AppRun.idle()
        // The confirmation is a child fragment of the challenge screen, so it is found in that
        // screen's child fragment manager.
        val confirm = challenge.childFragmentManager.fragments.filterIsInstance<RestartDialogFragment>().single().dialog as AlertDialog
        assertTrue(AppRun.texts(confirm.window!!.decorView).contains("現在のチャレンジを過去のチャレンジとして保存し、最初からやり直しますか？"))
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); AppRun.idle()
        // A second dialog reports the save before the restart has finished.
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("保存しました"))

        // The restart finishes on network threads, so the test waits until the active challenge's
        // id has changed.
        AppRun.waitFor("restart") { activity.store.drill.activeChallenges.list.singleOrNull()?.id != old.id }
        val new = activity.store.drill.activeChallenges.list.single()
        assertEquals(listOf(old.id), activity.store.drill.pastChallenges.list.map { it.id })
        // The new challenge adds the paid lesson 3 to the free lessons 1, 2 and 21. The old
        // challenge keeps only its own three attempts.
        assertEquals(listOf(1L, 2L, 3L, 21L), new.lessonAttempts.map { it.lessonId })
        assertEquals(listOf(old.id), InDeviceChallengeRepository().findPastChallenges().map { it.id })
        assertEquals(listOf(new.id), InDeviceChallengeRepository().findActiveChallenges().map { it.id })
        assertEquals(listOf(1L, 2L, 21L), InDeviceChallengeRepository().findPastChallenges()[0].lessonAttempts.map { it.lessonId })
        // The screen now shows the new challenge: lesson 3 is open, lesson 4 still locked.
        val icons = cards(activity, R.id.recycler_view).map { shadowOf(it.findViewById<ImageView>(R.id.lesson_card_is_completed).drawable).createdFromResId }
        // Indexes 2 and 3 of the cards are lessons 3 and 4: lesson 3 is paid for this course, and
        // lesson 4 was paid only for course 2.
        assertEquals(listOf(R.drawable.check_lesson_in_progress, R.drawable.lock), icons.subList(2, 4))
    }

    @Test
    fun restartOpensFreeLessonsOnlyWhenPaymentsCannotBeFetched() {
        val activity = AppRun.start { InDeviceSessionRepository().save(Session(0, "unknown-token", 0, false)) }
        val old = activity.store.drill.activeChallenges.list.single()
        var restarted: Challenge? = null
        // The use case is run directly, and its callback gets the new challenge.
        DefaultRestartChallengeUseCase(activity.store).run(old) { restarted = it }
        AppRun.waitFor("restart") { restarted != null }
        // With no payments fetched, only the free lessons 1, 2 and 21 are opened.
        assertEquals(listOf(1L, 2L, 21L), restarted!!.lessonAttempts.map { it.lessonId })
        // The loading flag is cleared even though the payment fetch failed.
        assertEquals(false, activity.store.system.isLoading.value)
    }

    @Test
    fun pastChallengesListTheirLessonsAndOpenThemInPastMode() {
        val completedAt = SimpleDateFormat("yyyy/MM/dd HH:mm").parse("2026/01/02 03:04")
        val activity = AppRun.start {
            val repository = InDeviceChallengeRepository()
            // Lesson 3 was bought during the challenge, so its attempt comes after lesson 21's.
            repository.save(Challenge(id = 40, courseId = 1, rawCourseLang = ja, completedAt = completedAt, lessonAttempts = attempts(1, 2, 21, 3)))
            repository.save(Challenge(id = 41, courseId = 1, rawCourseLang = ja, lessonAttempts = attempts(1, 2, 21)))
        }
        closeTutorial(activity)
        // Tapping the first challenge card brings its challenge screen to the top, and that
        // screen's button opens the past challenge list.
        tap(cards(activity, R.id.challenge_recycler_view)[0])
        (AppRun.top(activity) as ChallengeFragment).requireView().findViewById<Button>(R.id.past_challenge_button).performClick(); AppRun.idle()
        val past = AppRun.top(activity) as PastChallengeListFragment
        val list = past.requireView().findViewById<ExpandableListView>(R.id.past_challenge_list)
        // Before a group is expanded, only the group's title and its completion time are drawn.
        assertEquals(listOf("1回目のチャレンジ", "完了日時：2026/01/02 03:04"), AppRun.texts(list))
        list.expandGroup(0); AppRun.idle()
        val adapter = list.expandableListAdapter
        // The lessons are listed as 1, 2, 3 and the special lesson, not in the stored attempt
        // order (1, 2, 21, 3).
        assertEquals(listOf("レッスン1", "レッスン2", "レッスン3", "特別レッスン"),
            (0 until adapter.getChildrenCount(0)).map { (adapter.getChild(0, it) as Map<*, *>)["SUB"] })

        // Child 2 of group 0 is lesson 3. Its packed position is converted to a flat list position
        // before the click.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 0); AppRun.idle()
        val questions = (AppRun.top(activity) as LessonQuestionListFragment).requireView()
        assertTrue(AppRun.texts(questions).contains("解決策を出し切ろう"))
        // In past mode the question list hides both the save button and the complete button.
        assertEquals(View.GONE, questions.findViewById<View>(R.id.lesson_save_button).visibility)
        assertEquals(View.GONE, questions.findViewById<View>(R.id.lesson_complete_button).visibility)
    }

    private fun attempts(vararg lessonIds: Long) =
        RealmList<LessonAttempt>().apply { lessonIds.forEach { add(LessonAttempt(1, Lang.JAPANESE.name, it)) } }

    /**
     * Every answer gets both a title and a text, which counts as filled for the progress figures
     * above.
     */
    private fun filledAnswers(lessonId: Long, vararg questionIds: Long) =
        questionIds.map { Answer(1, Lang.JAPANESE.name, lessonId, it, "title", "text") }

    private fun closeTutorial(activity: MainActivity) {
        // The safe calls make this a no-op when no tutorial dialog is showing.
        activity.supportFragmentManager.findFragmentByTag("tutorial_dialog")?.requireView()?.findViewById<Button>(R.id.closeButton)?.performClick()
        AppRun.idle()
    }

    /** Lesson and challenge cards answer a tap 100 ms later. */
    private fun tap(view: View) {
        view.performClick()
        // Idling for 200 ms covers the 100 ms delay with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    private fun cards(activity: MainActivity, recyclerId: Int): List<View> {
        val recycler = AppRun.top(activity)!!.requireView().findViewById<RecyclerView>(recyclerId)
        // Uses the laid-out children only, which is enough for the cards that fit on the screen.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    private fun reviewDialogButton(activity: MainActivity, id: Int): Button =
        activity.supportFragmentManager.findFragmentByTag("review_dialog")!!.requireView().findViewById(id)

    // AppRate keeps the first context it is given in a static singleton: start it afresh.
    private fun resetAppRate() =
        AppRate::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)

    /** A user on the stand-in server with lesson payments (course id to lesson id); returns the token. */
    private fun signUpWithPayments(vararg lessons: Pair<Long, Long>): String {
        val email = "learner${System.nanoTime()}@example.com"
        post("/api/v1/users", JSONObject().put("user_name", "learner").put("email", email).put("password", "secret"))
        // A password grant for the new user returns the bearer token that the payment calls and
        // the app's session use.
        val token = post("/oauth/token", JSONObject().put("username", email).put("password", "secret").put("grant_type", "password"))
            .getString("access_token")
        lessons.forEach { (course, lesson) ->
            post("/api/v1/payments", JSONObject().put("product_id", "sku").put("receipt_data", "r").put("platform", "playstore")
                .put("extra", JSONObject().put("type", "lesson").put("course_lang", "ja").put("course_id", course).put("lesson_id", lesson)), token)
        }
        return token
    }

    private fun post(path: String, body: JSONObject, token: String? = null): JSONObject {
        val request = Request.Builder().url(AppRun.server.baseUrl + path)
            .post(body.toString().toRequestBody("application/json".toMediaType()))
        token?.let { request.addHeader("Authorization", "Bearer $it") }
        // The call is synchronous, and `use` closes the response after its body has been read as
        // JSON.
        return OkHttpClient().newCall(request.build()).execute().use { JSONObject(it.body!!.string()) }
    }
}
