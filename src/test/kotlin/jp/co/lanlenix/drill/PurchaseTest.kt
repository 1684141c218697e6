/*
 * Exercises buying a lesson: store item prices on the lesson screen, the alert after a billing
 * disconnect, cancelled, paid, unavailable and refused purchases, DefaultPurchaseLessonUseCase
 * with a billing service that answers at once, and the test payment service against the app's
 * server. openLesson drives the real UI: it starts the app, waits for the store items, can clear
 * them, taps a lesson card and checks that LessonFragment is on top. Purchases are fed in through
 * purchaseManager.onPurchasesUpdated with Purchase objects built from JSON. Payment counts are
 * read as a baseline first because AppRun.server is shared between tests.
 */
package jp.co.lanlenix.drill

import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.LessonStoreItem
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceSessionRepository
import jp.co.lanlenix.drill.screen.LessonFragment
import jp.co.lanlenix.drill.service.DefaultPaymentService
import jp.co.lanlenix.drill.service.DefaultTestPaymentService
import jp.co.lanlenix.drill.service.InAppPurchaseService
import jp.co.lanlenix.drill.service.TestPurchase
import jp.co.lanlenix.drill.model.Course
import jp.co.lanlenix.drill.model.Session
import jp.co.lanlenix.drill.usecase.DefaultPurchaseLessonUseCase
import jp.co.lanlenix.drill.usecase.DefaultSignupUseCase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    /**
     * Builds the product id for a lesson of course 1; the store items carry product ids of the
     * same form.
     */
    private fun sku(lessonId: Long) = "jp.co.5thfloor.drill.ja.course.1.lesson.$lessonId"

    /**
     * A purchased, unacknowledged Purchase; passing a blank token makes the server refuse the
     * payment in the refusal test.
     */
    private fun paid(sku: String, token: String = "t1") =
        Purchase("""{"productId":"$sku","purchaseToken":"$token","purchaseState":0,"acknowledged":false}""", "sig")

    /**
     * An OK billing result to go with purchases handed to onPurchasesUpdated.
     */
    private fun ok() = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

    /** Starts the app, waits for the store items and opens the lesson card at [index] (3 = lesson 3). */
    private fun openLesson(index: Int, withoutStoreItems: Boolean = false): MainActivity {
        val activity = AppRun.start()
        AppRun.waitFor("store items") { activity.store.store.lessonStoreItems.list.isNotEmpty() }
        // Clearing the items after they have arrived leaves the lesson screen with no price for
        // the lesson.
        if (withoutStoreItems) activity.store.store.saveLessonStoreItems(listOf())
        val list = AppRun.top(activity)!!.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        // Measuring 1080 wide and up to 6000 tall, then laying out, makes the RecyclerView bind
        // view holders so findViewHolderForAdapterPosition finds the card.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 6000)
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        // Advancing the main looper by 200 ms lets the click's fragment transaction run before the
        // check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(AppRun.top(activity) is LessonFragment)
        return activity
    }

    /**
     * Gives the title and message of the latest alert only while it is showing, so a dismissed one
     * reads as null.
     */
    private fun alert(): Pair<CharSequence?, CharSequence?>? =
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { shadowOf(it).title to shadowOf(it).message }

    @Test
    fun lessonStoreItemsPriceTheLockedLessonAndADisconnectAsksToRetry() {
        val activity = openLesson(2)
        val items = activity.store.store.lessonStoreItems.list
        // Five items, lessons 1 to 4 and 21, in that order, all for course 1 in Japanese at the
        // same price.
        assertEquals(listOf(1L, 2L, 3L, 4L, 21L).map { sku(it) }, items.map { it.productId })
        assertEquals(listOf(1L, 2L, 3L, 4L, 21L), items.map { it.lessonId })
        assertTrue(items.all { it.courseLang == Lang.JAPANESE && it.courseId == 1L && it.localizedPrice == "¥120" })

        val texts = AppRun.screenText(activity)
        assertTrue(texts.contains("このレッスンは有料です"))
        assertTrue(texts.contains("レッスンを購入する（¥120）"))

        // The billing service drops the connection: PurchaseManager's state listener tells MainActivity's.
        val appListener = Class.forName("jp.co.lanlenix.drill.MainActivity\$onCreate\$1").declaredConstructors[0]
            .apply { isAccessible = true }.newInstance(activity)
        val billingListener = Class.forName("jp.co.lanlenix.drill.service.PurchaseManager\$start\$1").declaredConstructors[0]
            .apply { isAccessible = true }.newInstance(appListener) as BillingClientStateListener
        billingListener.onBillingServiceDisconnected()
        // The alert is posted, so the looper must run before it can be read.
        AppRun.idle()
        assertEquals("ストアに接続できませんでした" to "しばらくしてからもう一度お試しください。", alert())
    }

    @Test
    fun purchaseIsCancelledByTheStoreAndAPaidResultUnlocksTheLesson() {
        val activity = openLesson(2)
        // A baseline, because the server's payment count grows across tests.
        val payments = AppRun.server.paymentCount()
        activity.findViewById<Button>(R.id.purchase_button).performClick()
        // Loading is set at once on the click, before the billing flow answers.
        assertTrue(activity.store.system.isLoading.value)
        AppRun.idle()
        // The stand-in store cancels: nothing is paid or unlocked.
        assertEquals(payments, AppRun.server.paymentCount())
        assertNull(activity.store.drill.activeChallenges.list[0].lessonAttempts.find { it.lessonId == 3L })
        assertNull(alert())

        // Delivers a paid lesson 3 purchase the way the billing library would report it.
        activity.purchaseManager.onPurchasesUpdated(ok(), mutableListOf(paid(sku(3))))
        // Loading clears only once the server has answered the payment.
        AppRun.waitFor("payment") { !activity.store.system.isLoading.value }
        assertEquals(payments + 1, AppRun.server.paymentCount())
        assertTrue(AppRun.screenText(activity).contains("レッスンを始める"))
        assertFalse(AppRun.screenText(activity).contains("レッスンを購入する（¥120）"))
        val stored = InDeviceChallengeRepository().findActiveChallenges()[0].lessonAttempts.first { it.lessonId == 3L }
        // The stored attempt carries the payment id from the server.
        assertTrue(stored.paymentId.isNotEmpty())
    }

    @Test
    fun purchaseWithoutStoreItemOrARefusedPaymentShowsAnAlert() {
        // No store item for the lesson: the "preparing" price and alert.
        var activity = openLesson(2, withoutStoreItems = true)
        assertTrue(AppRun.screenText(activity).contains("レッスンを購入する（準備中）"))
        activity.findViewById<Button>(R.id.purchase_button).performClick()
        AppRun.idle()
        assertEquals("購入できません" to "このレッスンは現在準備中です。公開までしばらくお待ちください。", alert())

        // The server refuses the payment (blank receipt): failure alert, loading cleared, still locked.
        activity = openLesson(3)
        activity.findViewById<Button>(R.id.purchase_button).performClick()
        AppRun.idle()
        // A blank purchase token, which the server refuses.
        activity.purchaseManager.onPurchasesUpdated(ok(), mutableListOf(paid(sku(4), token = "")))
        AppRun.waitFor("refusal") { !activity.store.system.isLoading.value }
        assertEquals("購入できません" to "しばらくしてからもう一度お試しください。", alert())
        // The refused lesson 4 is not added to the stored challenge.
        assertNull(InDeviceChallengeRepository().findActiveChallenges()[0].lessonAttempts.find { it.lessonId == 4L })
        assertTrue(AppRun.screenText(activity).contains("レッスンを購入する（¥120）"))
    }

    /** Billing answers at once: a restored purchase, or a failure when [purchase] is null. */
    private class OneAnswerBilling(val purchase: Purchase?) : InAppPurchaseService {
        /**
         * Purchases passed to finishPurchase, in call order.
         */
        val finished = mutableListOf<Purchase>()
        /**
         * Never answers; these tests take the store items from the app.
         */
        override fun queryLessonStoreItems(courses: List<Course>, success: (List<LessonStoreItem>) -> Unit, failure: (List<String>) -> Unit) {}
        override fun performPurchase(storeItem: LessonStoreItem, success: (Purchase, Boolean) -> Unit, failure: () -> Unit) {
            if (purchase != null) success(purchase, true) else failure()
        }
        override fun finishPurchase(transaction: Purchase) { finished.add(transaction) }
    }

    @Test
    fun purchaseUseCaseAcknowledgesOnlyARecordedPaymentAndKeepsOneAttempt() {
        val activity = AppRun.start()
        AppRun.waitFor("store items") { activity.store.store.lessonStoreItems.list.isNotEmpty() }
        val store = activity.store
        val challenge = store.drill.activeChallenges.list[0]
        val item = store.store.lessonStoreItems.list.first { it.lessonId == 1L }

        // A restored purchase of lesson 1, which the challenge already has: recorded and acknowledged, not added twice.
        val restored = OneAnswerBilling(paid(sku(1)))
        // The challenge already holds a lesson 1 attempt, so the payment must be attached to it
        // rather than added.
        DefaultPurchaseLessonUseCase(store, restored).run(challenge, item)
        // Loading is set synchronously by run, before the payment request returns.
        assertTrue(store.system.isLoading.value)
        AppRun.waitFor("payment") { !store.system.isLoading.value }
        // finishPurchase gets the purchase once, after the payment is recorded.
        assertEquals(listOf(restored.purchase), restored.finished)
        // Still exactly one lesson 1 attempt in memory.
        assertEquals(1, challenge.lessonAttempts.count { it.lessonId == 1L })
        assertTrue(InDeviceChallengeRepository().findActiveChallenges()[0].lessonAttempts.first { it.lessonId == 1L }.paymentId.isNotEmpty())

        // A billing failure: the failure alert, loading cleared, nothing acknowledged.
        val failed = OneAnswerBilling(null)
        DefaultPurchaseLessonUseCase(store, failed).run(challenge, item)
        AppRun.idle()
        // After a billing failure loading is cleared and finishPurchase is never called.
        assertFalse(store.system.isLoading.value)
        assertTrue(failed.finished.isEmpty())
        assertEquals("購入できません" to "しばらくしてからもう一度お試しください。", alert())
    }

    @Test
    fun testPaymentIsRecordedOnTheServerForTheUser() {
        val activity = AppRun.start()
        val store = activity.store
        // Sign-up creates the session the payment calls need; the completion callback is not used.
        DefaultSignupUseCase(store).run("Payer", "payer@example.com", "pass1234", "pass1234") {}
        AppRun.waitFor("login") { InDeviceSessionRepository().findCurrentSession() != null }
        val session = InDeviceSessionRepository().findCurrentSession()
        val attempt = store.drill.activeChallenges.list[0].lessonAttempts.first { it.lessonId == 2L }

        var created: JSONObject? = null
        // The success callback gets the created payment as JSON.
        DefaultTestPaymentService().createPayment(session, TestPurchase(sku(2), "receipt-1"), attempt, { created = it }, {})
        AppRun.waitFor("test payment") { created != null }
        // The payment's extra holds the course language, course id and lesson id taken from the
        // attempt.
        assertEquals("ja", created!!.getJSONObject("extra").getString("course_lang"))
        assertEquals(1, created!!.getJSONObject("extra").getInt("course_id"))
        assertEquals(2, created!!.getJSONObject("extra").getInt("lesson_id"))
        var listed: List<Pair<String, Long>>? = null
        // Lists the user's payments for course ja/1 as language and lesson pairs; the user is new,
        // so only the lesson 2 payment is there.
        DefaultPaymentService().getLessonPayments(session, "ja", 1L, { payments -> listed = payments.map { it.extra.rawCourseLang to it.extra.lessonId } }, {})
        AppRun.waitFor("payments") { listed != null }
        assertEquals(listOf("ja" to 2L), listed)

        // A blank receipt and an unknown token come back as errors by key.
        var errors: List<Map<String, String>>? = null
        DefaultTestPaymentService().createPayment(session, TestPurchase(sku(2), ""), attempt, {}, { errors = it })
        AppRun.waitFor("blank receipt") { errors != null }
        // Errors come back as maps from field key to error code.
        assertEquals(listOf(mapOf("receipt_data" to "blank")), errors)
        errors = null
        // A session whose token the server does not know.
        DefaultTestPaymentService().createPayment(Session(0, "unknown", 0, false), TestPurchase(sku(2), "r"), attempt, {}, { errors = it })
        AppRun.waitFor("unknown token") { errors != null }
        assertEquals(listOf(mapOf("base" to "unauthorized")), errors)

        // Error answers with no errors in their bodies are failures too.
        val other = AppRun.answering("/api/v1/payments" to (500 to "{}"), "/api/v1/self/payments" to (500 to "{}"))
        errors = null
        // against builds the service pointed at that server instead of the shared one.
        AppRun.against(other) { DefaultTestPaymentService() }.createPayment(session, TestPurchase(sku(2), "r"), attempt, {}, { errors = it })
        AppRun.waitFor("a failure") { errors != null }
        // With no errors in the body, the create call falls back to a base error of its own.
        assertEquals(listOf(mapOf("base" to "create_payment_failure")), errors)
        var failed = false
        AppRun.against(other) { DefaultPaymentService() }.getLessonPayments(session, "ja", 1L, {}, { failed = true })
        AppRun.waitFor("a failure") { failed }
    }
}
