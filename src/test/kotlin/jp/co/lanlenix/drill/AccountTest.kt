/*
 * Drives the account features end to end under Robolectric. The app is started through AppRun, the
 * my page tab is selected, and its lists and dialogs are clicked while the real services talk to
 * AppRun's server. Helpers create users on that server, open my page with or without a saved
 * session, tap list rows, and submit dialog forms through toolbar items. The tests check the
 * screen text, the session in the device repository, and the server's user records. The last tests
 * call services and use cases directly against canned answers to check where each kind of error
 * ends up.
 */
package jp.co.lanlenix.drill

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import jp.co.lanlenix.drill.model.Session
import jp.co.lanlenix.drill.model.User
import jp.co.lanlenix.drill.repository.InDeviceSessionRepository
import jp.co.lanlenix.drill.repository.InDeviceSettingRepository
import jp.co.lanlenix.drill.screen.ContactFragment
import jp.co.lanlenix.drill.screen.EditUserProfileFragment
import jp.co.lanlenix.drill.screen.LogInFragment
import jp.co.lanlenix.drill.screen.SignUpFragment
import jp.co.lanlenix.drill.service.DefaultSessionService
import jp.co.lanlenix.drill.service.DefaultUserService
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.usecase.DefaultFetchCurrentUserUseCase
import jp.co.lanlenix.drill.usecase.DefaultLoginUseCase
import jp.co.lanlenix.drill.usecase.DefaultSignupUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /** Starts the app (tutorial already seen, optionally with a saved session) on the my page tab. */
    private fun myPage(token: String? = null): MainActivity {
        // The setup block stores the finished tutorial and, only when a token is given, a session
        // carrying that token.
        val activity = AppRun.start {
            InDeviceSettingRepository().setTutorialFinished()
            token?.let { InDeviceSessionRepository().save(Session(0, it, 0, false)) }
        }
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_mypage
        AppRun.idle()
        // With a session the user is fetched asynchronously, so the helper waits until the store
        // holds it before any test reads the page.
        if (token != null) AppRun.waitFor("the user") { activity.store.user.currentUser.value != null }
        return activity
    }

    private fun tap(activity: MainActivity, listId: Int, position: Int) {
        val list = activity.findViewById<RecyclerView>(listId)
        // The list is measured and laid out at a fixed 1080 by 2000 size so its rows exist as
        // children before one is clicked.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        // position is a child index of the laid-out list, so it addresses only the rows created by
        // that layout.
        list.getChildAt(position).performClick()
        AppRun.idle()
    }

    private inline fun <reified T : DialogFragment> dialog(activity: MainActivity): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().single()

    /** Types each text into its field, then taps the toolbar's menu item. */
    private fun submit(view: View, toolbar: Int, item: Int, vararg fields: Pair<Int, String>) {
        // Fields not listed keep the text they already hold, which later submits in the same form
        // rely on.
        fields.forEach { (id, text) -> view.findViewById<TextInputEditText>(id).setText(text) }
        view.findViewById<Toolbar>(toolbar).menu.performIdentifierAction(item, 0)
        AppRun.idle()
    }

    /** Signs a user up on the server and returns a token of theirs. */
    private fun token(name: String, email: String, password: String = "secret"): String {
        AppRun.server
        var token: String? = null
        // Login runs only in signup's success callback, and both failure callbacks are empty. A
        // failed step therefore leaves token null and the wait below never succeeds.
        DefaultUserService().signup(null, name, email, password, {
            DefaultSessionService().login(null, email, password, { token = it.getString("access_token") }, {})
        }, {})
        AppRun.waitFor("a token") { token != null }
        return token!!
    }

    @Test
    fun signUpShowsFieldErrorsAndLogsIn() {
        // This email is registered first, so the form's later signup with it is refused by the
        // server as already taken.
        token("Taken", "account-taken@example.com")
        val activity = myPage()
        assertTrue(AppRun.screenText(activity).containsAll(listOf("ゲスト", "新規登録", "ログイン")))
        tap(activity, R.id.my_page_guest_list, 0)
        val view = dialog<SignUpFragment>(activity).view!!
        // The two passwords differ, so the mismatch error is checked right after the idle, without
        // waiting for the server.
        submit(view, R.id.sign_up_toolbar, R.id.action_sign_up, R.id.signup_form_name_text to "Hanako",
            R.id.signup_form_email_text to "account-taken@example.com",
            R.id.signup_form_password_text to "pw1", R.id.signup_form_password_confirm_text to "pw2")
        assertTrue(AppRun.screenText(activity).contains("パスワードが一致しません"))

        // The name is blanked and the confirmation now matches. The server answers with the taken
        // email and the blank name, and the local mismatch error must be gone.
        submit(view, R.id.sign_up_toolbar, R.id.action_sign_up, R.id.signup_form_name_text to "",
            R.id.signup_form_password_confirm_text to "pw1")
        AppRun.waitFor("the server's errors") { AppRun.screenText(activity).contains("既に使われています") }
        assertTrue(AppRun.screenText(activity).contains("入力してください"))
        assertFalse(AppRun.screenText(activity).contains("パスワードが一致しません"))

        // Only the name and email change; the passwords typed before still match.
        submit(view, R.id.sign_up_toolbar, R.id.action_sign_up, R.id.signup_form_name_text to "Hanako",
            R.id.signup_form_email_text to "account-hanako@example.com")
        AppRun.waitFor("the dialog to close") { AppRun.dialogs(activity).isEmpty() }
        assertTrue(AppRun.screenText(activity).containsAll(listOf("Hanako", "プロフィール編集", "ログアウト")))
        // The !! fails the test if signup stored no session.
        val session = InDeviceSessionRepository().findCurrentSession()!!
        assertFalse(session.anonymous)
        assertEquals("Hanako", AppRun.server.user("account-hanako@example.com")!!.getString("user_name"))
    }

    @Test
    fun logInShowsTheBaseErrorThenSetsTheUser() {
        token("Ichiro", "account-ichiro@example.com")
        // The server-side id is read so the ID line on my page can be checked.
        val id = AppRun.server.user("account-ichiro@example.com")!!.getInt("id")
        val activity = myPage()
        tap(activity, R.id.my_page_guest_list, 1)
        val view = dialog<LogInFragment>(activity).view!!
        submit(view, R.id.login_toolbar, R.id.action_login, R.id.login_form_email_text to "account-ichiro@example.com",
            R.id.login_form_password_text to "wrong")
        AppRun.waitFor("the error") { AppRun.screenText(activity).contains("メールアドレスまたはパスワードが正しくありません") }
        // A wrong password must leave no session stored.
        assertNull(InDeviceSessionRepository().findCurrentSession())

        // Only the password changes; the email typed before stays in its field.
        submit(view, R.id.login_toolbar, R.id.action_login, R.id.login_form_password_text to "secret")
        AppRun.waitFor("the dialog to close") { AppRun.dialogs(activity).isEmpty() }
        assertTrue(AppRun.screenText(activity).containsAll(listOf("Ichiro", "ID：$id")))
        assertEquals(id.toLong(), activity.store.user.currentUser.value!!.id)
        assertTrue(InDeviceSessionRepository().findCurrentSession()!!.accessToken.isNotEmpty())
    }

    @Test
    fun aSavedSessionFetchesTheUserOnStart() {
        val token = token("Jiro", "account-jiro@example.com")
        val id = AppRun.server.user("account-jiro@example.com")!!.getInt("id")
        // The session is stored before start, so my page must show the user without any login
        // step.
        val activity = myPage(token)
        assertTrue(AppRun.screenText(activity).containsAll(listOf("Jiro", "ID：$id", "ログアウト")))
        assertFalse(AppRun.screenText(activity).contains("ゲスト"))
    }

    @Test
    fun logOutShowsTheGuestViewAfterTheProfileEditorWasOpened() {
        val activity = myPage(token("Saburo", "account-saburo@example.com"))
        // Open and discard the profile editor, then come back to my page through the tabs.
        tap(activity, R.id.my_page_user_list, 0)
        val editor = dialog<EditUserProfileFragment>(activity)
        // The toolbar's first ImageButton is clicked to close the editor, which raises a prompt.
        val toolbar = editor.view!!.findViewById<Toolbar>(R.id.edit_profile_toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().first().performClick()
        AppRun.idle()
        val prompt = editor.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog as AlertDialog
        // Item 0 of the prompt discards the edits, matching the item order asserted in the profile
        // editor test below.
        prompt.listView.performItemClick(prompt.listView, 0, 0)
        AppRun.idle()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Switching to home and back rebuilds my page, which is the path this test covers.
        nav.selectedItemId = R.id.navigation_home
        AppRun.idle()
        nav.selectedItemId = R.id.navigation_mypage
        AppRun.waitFor("my page") { AppRun.screenText(activity).contains("Saburo") }

        // Row 1 of the user list logs out, and the stored session must be gone right after the
        // tap.
        tap(activity, R.id.my_page_user_list, 1)
        assertNull(InDeviceSessionRepository().findCurrentSession())
        val texts = AppRun.screenText(activity)
        assertTrue(texts.containsAll(listOf("ゲスト", "新規登録", "ログイン")))
        // No signed-in text may remain, including any line starting with the ID prefix.
        assertFalse(texts.contains("Saburo") || texts.contains("ログアウト") || texts.any { it.startsWith("ID：") })
    }

    @Test
    fun editProfileShowsErrorsSendsTheIconAndAsksOnClose() {
        val activity = myPage(token("Shiro", "account-shiro@example.com"))
        tap(activity, R.id.my_page_user_list, 0)
        val editor = dialog<EditUserProfileFragment>(activity)
        val view = editor.view!!
        assertTrue(AppRun.screenText(activity).containsAll(listOf("プロフィール編集", "Shiro", "account-shiro@example.com")))
        // A wrong current password together with a new one makes the server reject the update.
        submit(view, R.id.edit_profile_toolbar, R.id.action_edit_profile,
            R.id.profile_form_password_text to "wrong", R.id.profile_form_password_new_text to "new-secret")
        AppRun.waitFor("the error") { AppRun.screenText(activity).contains("正しくありません") }

        // No saved session: the screen shows the resource's text.
        val session = InDeviceSessionRepository().findCurrentSession()!!
        // The session is removed so the next save fails on the device with the resource's text. It
        // is restored afterwards for the rest of the test.
        InDeviceSessionRepository().deleteCurrentSession()
        submit(view, R.id.edit_profile_toolbar, R.id.action_edit_profile)
        assertTrue(AppRun.screenText(activity).contains("ログイン情報が見つかりません。もう一度ログインしてください"))
        InDeviceSessionRepository().save(session)

        // Back asks too, over the form; cancel keeps the form.
        editor.dialog!!.onBackPressed()
        AppRun.idle()
        val asked = editor.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog as AlertDialog
        // Item 2 is cancel, so the editor must still be showing.
        asked.listView.performItemClick(asked.listView, 2, 0)
        AppRun.idle()
        assertTrue(editor.isAdded && editor.dialog!!.isShowing)

        // Pick an icon from the gallery, then save through the close prompt.
        view.findViewById<View>(R.id.change_icon_button).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // A 64-byte temp file is returned through the shadow activity as the picked image's
        // result.
        val picked = File.createTempFile("icon", ".png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        AppRun.idle()
        view.findViewById<TextInputEditText>(R.id.profile_form_name_text).setText("Goro")
        view.findViewById<TextInputEditText>(R.id.profile_form_password_text).setText("secret")
        // Dismissing the dialog leads to the same close prompt that back does.
        editor.onDismiss(editor.dialog!!)
        AppRun.idle()
        val prompt = editor.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog as AlertDialog
        assertEquals(listOf("編集内容を破棄しますか？", "破棄", "内容を保存", "キャンセル"), AppRun.texts(prompt.window!!.decorView))
        // Item 1 saves, so the new name, the password and the icon are sent before the editor
        // closes.
        prompt.listView.performItemClick(prompt.listView, 1, 0)
        AppRun.waitFor("the dialog to close") { AppRun.dialogs(activity).isEmpty() }

        val user = AppRun.server.user("account-shiro@example.com")!!
        assertEquals("Goro", user.getString("user_name"))
        // The uploaded icon ends up under the server's icons path, and the store's user must hold
        // the same URL.
        assertTrue(user.getString("icon_image").startsWith(AppRun.server.baseUrl + "/icons/"))
        assertEquals(user.getString("icon_image"), activity.store.user.currentUser.value!!.iconImage)
        assertTrue(AppRun.screenText(activity).contains("Goro"))
    }

    @Test
    fun myPageMenusOpenTheirPages() {
        val activity = myPage()
        // Rows 0 to 3 each start a view intent, and their data URLs are collected in row order.
        val opened = (0..3).map { position ->
            tap(activity, R.id.my_page_common_list, position)
            shadowOf(activity).nextStartedActivity.data.toString()
        }
        assertEquals(listOf("https://app.example/termsofuse.html", "https://app.example/privacypolicy.html",
            "https://app.example/asct.html", "https://play.google.com/store/apps/details?id=jp.co.lanlenix.drill"), opened)
        // Row 5 opens the licenses activity and row 4 the contact screen, checked in that order.
        tap(activity, R.id.my_page_common_list, 5)
        assertEquals(OssLicensesMenuActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        tap(activity, R.id.my_page_common_list, 4)
        assertTrue(AppRun.top(activity) is ContactFragment)
    }

    @Test
    fun contactShowsTheFormWithItsProgressBar() {
        val activity = myPage()
        tap(activity, R.id.my_page_common_list, 4)
        assertEquals("不具合報告・お問い合わせ", activity.supportActionBar!!.title)
        val webView = activity.findViewById<WebView>(R.id.web_view)
        // lastLoadedUrl is the page the contact screen loaded into its WebView.
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url.startsWith("https://docs.google.com/forms/"))
        val progress = activity.findViewById<ProgressBar>(R.id.progress_bar)
        val client = shadowOf(webView).webViewClient
        // The WebViewClient callbacks are invoked by hand so the progress bar's show and hide can
        // be checked without a real page load.
        client.onPageStarted(webView, url, null)
        assertEquals(View.VISIBLE, progress.visibility)
        client.onPageFinished(webView, url)
        assertEquals(View.GONE, progress.visibility)
    }

    @Test
    fun servicesReportEachFieldErrorAndFailures() {
        val token = token("Rokuro", "account-rokuro@example.com")
        token("Other", "account-other@example.com")
        var errors: List<Map<String, String>>? = null
        // await resets errors, passes a setter as the failure callback, and waits until it fires.
        // Success callbacks are empty, so only a failure ends the wait.
        fun await(call: ((List<Map<String, String>>) -> Unit) -> Unit): List<Map<String, String>> {
            errors = null
            call { errors = it }
            AppRun.waitFor("the errors") { errors != null }
            return errors!!
        }
        assertEquals(listOf(mapOf("user_name" to "blank"), mapOf("email" to "blank"), mapOf("password" to "blank")).toSet(),
            await { DefaultUserService().signup(null, " ", "", "", {}, it) }.toSet())
        val session = Session(0, token, 0, false)
        assertEquals(listOf(mapOf("email" to "taken"), mapOf("current_password" to "invalid")).toSet(),
            await { DefaultUserService().updateProfile(session, "Rokuro", "account-other@example.com", "wrong", "new", null, {}, it) }.toSet())
        assertEquals(listOf(mapOf("base" to "get_current_user_failure")),
            await { DefaultSessionService().getCurrentUser(Session(0, "unknown", 0, false), {}, it) })
        // No server answering: the connection failure is reported under base.
        val offline = AppRun.against("http://127.0.0.1:1") { DefaultSessionService() }
        assertEquals(listOf(mapOf("base" to "login_failure")), await { offline.login(null, "a@example.com", "pw", {}, it) })
        // Error answers with no errors in their bodies are failures under base; so is a fetch without a session.
        val other = AppRun.answering("/oauth/token" to (401 to """{"error":"invalid_grant"}"""),
            "/api/v1/users" to (500 to """{"status":500}"""), "/api/v1/self" to (422 to """{"errors":{}}"""))
        assertEquals(listOf(mapOf("base" to "login_failure")),
            await { AppRun.against(other) { DefaultSessionService() }.login(null, "a@example.com", "pw", {}, it) })
        assertEquals(listOf(mapOf("base" to "signup_failure")),
            await { AppRun.against(other) { DefaultUserService() }.signup(null, "A", "a@example.com", "pw", {}, it) })
        assertEquals(listOf(mapOf("base" to "update_profile_failure")),
            await { AppRun.against(other) { DefaultUserService() }.updateProfile(session, "A", null, null, null, null, {}, it) })
        // A null session still reports its failure under base.
        assertEquals(listOf(mapOf("base" to "get_current_user_failure")), await { DefaultSessionService().getCurrentUser(null, {}, it) })
    }

    @Test
    fun loginAndSignupAnswersWithoutTheirFieldsEndWithAnError() {
        val store = AppRun.start().store
        // A 200 answer with an empty body lacks the expected fields, yet login must still end with
        // an error.
        val other = AppRun.answering("/oauth/token" to (200 to "{}"))
        // Errors are cleared first so the wait below sees only this run's errors.
        store.user.setLoginErrors(listOf())
        DefaultLoginUseCase(store, sessionService = AppRun.against(other) { DefaultSessionService() }).run("a@example.com", "pw") {}
        AppRun.waitFor("the login error") { store.user.loginErrors.list.isNotEmpty() }
        assertEquals(listOf(mapOf("base" to "login_failure")), store.user.loginErrors.list)
        // Loading must be turned off on this failure path too.
        assertFalse(store.system.isLoading.value)

        store.user.setSignupErrors(listOf())
        // Signup is checked the same way, with an empty 200 answer from the users path.
        AppRun.against(AppRun.answering("/api/v1/users" to (200 to "{}"))) { DefaultSignupUseCase(store) }.run("A", "a@example.com", "pw", "pw") {}
        AppRun.waitFor("the signup error") { store.user.signupErrors.list.isNotEmpty() }
        assertEquals(listOf(mapOf("base" to "signup_failure")), store.user.signupErrors.list)
        assertFalse(store.system.isLoading.value)
    }

    @Test
    fun anAnonymousSessionClearsTheUserWithoutARequest() {
        AppRun.start { InDeviceSettingRepository().setTutorialFinished() }
        val store = ApplicationStore.default
        // A user is set first so that clearing it can be observed.
        store.user.setCurrentUser(User(5, "a@example.com", "A"))
        InDeviceSessionRepository().save(Session(0, "anonymous-token", 0, true))
        // The stored session is anonymous, so the user must be cleared and loading left off.
        DefaultFetchCurrentUserUseCase(store).run()
        assertNull(store.user.currentUser.value)
        assertFalse(store.system.isLoading.value)
    }
}
