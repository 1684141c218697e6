/*
 * Drives the lesson answer screens under Robolectric. Each test starts the app with the tutorial
 * already finished, optionally stores a challenge first, then opens a lesson's question list from
 * a home card and edits answers in the editor dialog. Helpers lay out recycler views fully, tap
 * rows, press dialog buttons, pick list items, and advance the main looper 200 ms after each
 * action. Assertions read the screen text, the active challenge in the store, and the one saved in
 * the device repository. Scanner results are delivered back as activity results.
 */
package jp.co.lanlenix.drill

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.scanlibrary.ScanActivity
import com.synnapps.carouselview.CarouselView
import io.realm.RealmList
import jp.co.lanlenix.drill.model.Answer
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.LessonAttempt
import jp.co.lanlenix.drill.model.LessonStatus
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceSettingRepository
import jp.co.lanlenix.drill.screen.AnswerEditFragment
import jp.co.lanlenix.drill.screen.ChallengeFragment
import jp.co.lanlenix.drill.screen.ImageViewerFragment
import jp.co.lanlenix.drill.screen.LessonAnswerEditorFragment
import jp.co.lanlenix.drill.screen.LessonQuestionListFragment
import jp.co.lanlenix.drill.screen.LessonShortcutListFragment
import jp.co.lanlenix.drill.screen.MemoListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AnswerTest {
    /**
     * The enum's name is the form the models take as their course language.
     */
    private val ja = Lang.JAPANESE.name

    @Test
    fun questionListShowsAnswersAndCompleteMarksTheLessonCompleted() {
        val activity = start {
            // Three answered questions of lesson 1, two of them with an empty title, make the list
            // show 100% and the missing-title text.
            val answers = RealmList<Answer>().apply {
                add(Answer(1, ja, 1, 101, "朝の支度", "満員電車"))
                add(Answer(1, ja, 1, 102, "", "傘を忘れる"))
                add(Answer(1, ja, 1, 103, "", "みんな困っている"))
            }
            val attempts = RealmList<LessonAttempt>().apply {
                // Lesson 1 carries the answers, while lesson 2 gets an attempt with none.
                add(LessonAttempt(1, ja, 1, answers))
                add(LessonAttempt(1, ja, 2))
            }
            InDeviceChallengeRepository().save(Challenge(id = 0, courseId = 1, rawCourseLang = ja, lessonAttempts = attempts))
        }
        openQuestions(activity, 0)
        val texts = AppRun.screenText(activity)
        assertTrue(texts.containsAll(listOf("朝の支度", "満員電車", "タイトルが未入力です", "傘を忘れる", "100%")))
        val list = AppRun.top(activity)!!.requireView()
        // This question list hides the save button; complete is the action used here.
        assertEquals(View.GONE, list.findViewById<Button>(R.id.lesson_save_button).visibility)

        list.findViewById<Button>(R.id.lesson_complete_button).performClick()
        settle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppRun.texts(dialog.window!!.decorView).containsAll(listOf("保存しました", "コースのトップに戻ります。")))
        // Pressing OK returns to the course top with an empty back stack.
        press(dialog, DialogInterface.BUTTON_POSITIVE)
        assertTrue(AppRun.top(activity) is ChallengeFragment)
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        // Completion is checked both in the store and in what the repository saved.
        assertEquals(LessonStatus.COMPLETED, activity.store.drill.activeChallenges.list[0].lessonAttempts.first { it.lessonId == 1L }.status)
        assertEquals(LessonStatus.COMPLETED, InDeviceChallengeRepository().findActiveChallenges()[0].lessonAttempts.first { it.lessonId == 1L }.status)
    }

    @Test
    fun shortcutListOpensAnotherLessonWhoseSaveReturnsToTheCourseTop() {
        val activity = start()
        openQuestions(activity, 0)
        // Menu items are fed straight to onOptionsItemSelected through RoboMenuItem, without a
        // real toolbar menu.
        AppRun.top(activity)!!.onOptionsItemSelected(RoboMenuItem(R.id.action_lesson_shortcut))
        settle()
        assertTrue(AppRun.top(activity) is LessonShortcutListFragment)
        val rows = (0 until 3).map { row(activity, R.id.lesson_shortcut_recycler_view, it).findViewById<TextView>(R.id.lesson_shortcut_lesson_title) }
        assertEquals(listOf("身の回りの「不便」を集めよう", "困っている人を思い浮かべよう", "アイデアを人に話してみよう"), rows.map { it.text.toString() })
        // Only the first two rows are compared: the lesson opened from card 0 and the next one.
        assertEquals(listOf(Color.parseColor("#29ABE3"), Color.parseColor("#333333")), rows.take(2).map { it.currentTextColor })

        AppRun.top(activity)!!.onOptionsItemSelected(RoboMenuItem(R.id.action_lesson_shortcut_close))
        settle()
        assertTrue(AppRun.top(activity) is LessonQuestionListFragment)
        assertTrue(AppRun.screenText(activity).contains("最近の「不便」を書き出そう"))

        AppRun.top(activity)!!.onOptionsItemSelected(RoboMenuItem(R.id.action_lesson_shortcut))
        settle()
        // Row 1 switches the question list to the second lesson.
        tap(row(activity, R.id.lesson_shortcut_recycler_view, 1))
        assertTrue(AppRun.top(activity) is LessonQuestionListFragment)
        assertTrue(AppRun.screenText(activity).containsAll(listOf("ターゲットを一人決めよう", "例：30代の会社員", "その人の一日を書いてみましょう")))
        AppRun.top(activity)!!.requireView().findViewById<Button>(R.id.lesson_save_button).performClick()
        settle()
        // Saving in a lesson reached from the shortcut list also ends at the course top.
        press(ShadowDialog.getLatestDialog() as AlertDialog, DialogInterface.BUTTON_POSITIVE)
        assertTrue(AppRun.top(activity) is ChallengeFragment)
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun textAnswerEditorSavesAndAsksBeforeDroppingEdits() {
        val activity = start()
        openQuestions(activity, 0)
        var editor = openEditor(activity, 0)
        assertTrue(AppRun.texts(editor.dialog!!.window!!.decorView).containsAll(listOf("最近の「不便」を書き出そう", "回答", "お手本", "レッスン")))
        val pager = editor.requireView().findViewById<ViewPager>(R.id.pager)
        // The pager is moved to page 2 so its web view pages exist before their URLs are read.
        pager.currentItem = 2
        settle()
        val urls = listOf(R.id.answer_example_web_view, R.id.lesson_preview_web_view).map {
            // The web views are searched across all child fragments because each one sits in a
            // different page.
            shadowOf(editor.childFragmentManager.fragments.mapNotNull { f -> f.view?.findViewById<WebView>(it) }.first()).lastLoadedUrl
        }
        // The list of URLs is the failure message, so a failure shows both loaded URLs.
        assertTrue(urls.toString(), urls[0].endsWith("examples/q101.html") && urls[1].endsWith("lessons/lesson1.html"))
        pager.currentItem = 0
        settle()

        type(editor, "朝の支度", "満員電車がつらい")
        // Complete saves and closes the editor. With one of three answers filled, the list shows
        // 33%.
        editor.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_complete, 0)
        settle()
        assertFalse(editor.isAdded)
        assertTrue(AppRun.screenText(activity).containsAll(listOf("朝の支度", "満員電車がつらい", "33%")))
        val saved = InDeviceChallengeRepository().findActiveChallenges()[0].lessonAttempts.first { it.lessonId == 1L }.answers.first { it.questionId == 101L }
        assertEquals("朝の支度" to "満員電車がつらい", saved.title to saved.text)

        // Closing with edits asks: cancel keeps the editor, discard drops the edit, save keeps it.
        editor = openEditor(activity, 1)
        type(editor, null, "傘を忘れる")
        editor.dialog!!.onBackPressed()
        settle()
        // Choice 2 is cancel, which must leave the editor open.
        pick(editor.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog, 2)
        assertTrue(editor.dialog!!.isShowing)
        // The loop cancels once more, then discards. The answer stays empty and the rate stays
        // 33%.
        for (choice in listOf(2, 0)) {
            close(editor)
            pick(editor.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog, choice)
        }
        assertFalse(editor.isAdded)
        assertTrue(AppRun.screenText(activity).containsAll(listOf("回答が未入力です", "33%")))
        editor = openEditor(activity, 1)
        type(editor, null, "傘を忘れる")
        close(editor)
        // Choice 1 saves, so two of three answers are filled: 67%.
        pick(editor.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog, 1)
        assertFalse(editor.isAdded)
        assertTrue(AppRun.screenText(activity).containsAll(listOf("傘を忘れる", "67%")))
    }

    @Test
    fun imageAnswerAddsTheScannedImageBehindThePermissions() {
        val activity = start()
        val app = activity.application
        openQuestions(activity, 1)
        val editor = openEditor(activity, 1)
        // Opening this answer first shows a permission explanation, and confirming it requests the
        // camera permission.
        val explanation = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppRun.texts(explanation.window!!.decorView).contains("アクセス許可について"))
        press(explanation, DialogInterface.BUTTON_POSITIVE)
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))

        // Without the permission the camera choice leads to the app's settings page.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val edit = editor.childFragmentManager.fragments.filterIsInstance<AnswerEditFragment>().first().requireView()
        edit.findViewById<View>(R.id.answer_edit_image_uploader).performClick()
        settle()
        pick(ShadowDialog.getLatestDialog() as AlertDialog, 0)
        val refusal = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppRun.texts(refusal.window!!.decorView).contains("カメラへのアクセスが許可されていません。設定画面から許可してください。"))
        press(refusal, DialogInterface.BUTTON_POSITIVE)
        val settings = shadowOf(activity).nextStartedActivity
        // The settings intent must target this app's own package.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:jp.co.lanlenix.drill", settings.action to settings.dataString)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        edit.findViewById<View>(R.id.answer_edit_image_uploader).performClick()
        settle()
        // Item 1 starts the scanner with selectContent 5, and item 0 with 4, as scan checks.
        pick(ShadowDialog.getLatestDialog() as AlertDialog, 1)
        scan(activity, 5)
        val carousel = edit.findViewById<CarouselView>(R.id.carousel_view)
        assertEquals(View.VISIBLE, carousel.visibility)
        // The scanned image is held in the editor's view model until completion.
        assertEquals(1, editor.viewModel.images.list.size)

        // The viewer's delete removes the image again.
        carousel.containerViewPager.getChildAt(0).performClick()
        settle()
        val viewer = activity.supportFragmentManager.fragments.filterIsInstance<ImageViewerFragment>().single()
        viewer.requireView().findViewById<Toolbar>(R.id.image_viewer_toolbar).menu.performIdentifierAction(R.id.action_image_viewer_delete, 0)
        settle()
        press(ShadowDialog.getLatestDialog() as AlertDialog, DialogInterface.BUTTON_POSITIVE)
        assertFalse(viewer.isAdded)
        // Deleting in the viewer empties the view model's images and brings the uploader back.
        assertEquals(0, editor.viewModel.images.list.size)
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.answer_edit_image_uploader).visibility)

        edit.findViewById<View>(R.id.answer_edit_image_uploader).performClick()
        settle()
        pick(ShadowDialog.getLatestDialog() as AlertDialog, 0)
        scan(activity, 4)
        editor.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_complete, 0)
        settle()
        assertFalse(editor.isAdded)
        // The answer holding only an image makes the list show 50%.
        assertTrue(AppRun.screenText(activity).contains("50%"))
        val saved = InDeviceChallengeRepository().findActiveChallenges()[0].lessonAttempts.first { it.lessonId == 2L }.answers.first { it.questionId == 202L }
        assertEquals(1, saved.answerImages.size)
        // The saved image keeps the scanner's 64x48 size, as reported by AppRun.
        assertEquals("64x48", AppRun.scannedImageSize(saved.answerImages[0].image))
        // image is a lambda, so it reads the row again after the later edit.
        val image = { (row(activity, R.id.answer_recycler_view, 1).findViewById<ImageView>(R.id.answer_image).drawable as BitmapDrawable).bitmap }
        assertTrue(image() != null)

        // With the image deleted again, the row shows none.
        val again = openEditor(activity, 1)
        again.childFragmentManager.fragments.filterIsInstance<AnswerEditFragment>().first().requireView()
            .findViewById<CarouselView>(R.id.carousel_view).containerViewPager.getChildAt(0).performClick()
        settle()
        activity.supportFragmentManager.fragments.filterIsInstance<ImageViewerFragment>().single().requireView()
            .findViewById<Toolbar>(R.id.image_viewer_toolbar).menu.performIdentifierAction(R.id.action_image_viewer_delete, 0)
        settle()
        press(ShadowDialog.getLatestDialog() as AlertDialog, DialogInterface.BUTTON_POSITIVE)
        again.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_complete, 0)
        settle()
        // After the image is deleted and the editor completed, the row's drawable holds no bitmap.
        assertEquals(null, image())
    }

    @Test
    fun memorizeMakesAMemoOfTheEditedAnswerForTheIdeaNote() {
        val activity = start()
        openQuestions(activity, 0)
        val editor = openEditor(activity, 0)
        type(editor, "満員電車", "座れない")
        // Memorize asks first, then saves the current title and text as a memo while the editor
        // stays open.
        editor.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_memorize, 0)
        settle()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppRun.texts(confirm.window!!.decorView).contains("この回答をアイデアノートに保存しますか？"))
        press(confirm, DialogInterface.BUTTON_POSITIVE)
        val done = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppRun.texts(done.window!!.decorView).contains("アイデアノートに保存しました。"))
        press(done, DialogInterface.BUTTON_POSITIVE)

        val memo = activity.store.memo.memos.list.single()
        // The memo text joins the title and text with a newline and records the lesson and active
        // challenge ids.
        assertEquals(listOf("満員電車\n座れない", 1L, activity.store.drill.activeChallenges.list[0].id), listOf(memo.text, memo.lessonId, memo.challengeId))
        editor.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_complete, 0)
        settle()
        activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_ideanote
        settle()
        assertTrue(AppRun.top(activity) is MemoListFragment)
        // The row shows the memo's first line, then the lesson title followed by the rest of the
        // text.
        assertTrue(AppRun.screenText(activity).containsAll(listOf("1件のメモ", "満員電車", "身の回りの「不便」を集めよう 座れない")))
    }


    /**
     * Every test starts with the tutorial finished; stored runs after that for extra setup.
     */
    private fun start(stored: () -> Unit = {}): MainActivity = AppRun.start {
        InDeviceSettingRepository().setTutorialFinished()
        stored()
    }

    /** Runs the main looper 200 ms ahead, so posted clicks and layout passes happen. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    private fun tap(view: View) {
        view.performClick()
        settle()
    }

    private fun row(activity: MainActivity, listId: Int, index: Int): View {
        val list = AppRun.top(activity)!!.requireView().findViewById<RecyclerView>(listId)
        // Lays every row out, also those below the screen's edge.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        // The list is laid out at its measured height, so getChildAt reaches any row index.
        list.layout(list.left, list.top, list.right, list.top + list.measuredHeight)
        return list.getChildAt(index)
    }

    /** Home -> lesson card -> start. */
    private fun openQuestions(activity: MainActivity, card: Int) {
        tap(row(activity, R.id.recycler_view, card))
        tap(AppRun.top(activity)!!.requireView().findViewById<Button>(R.id.lesson_start_button))
    }

    private fun openEditor(activity: MainActivity, question: Int): LessonAnswerEditorFragment {
        tap(row(activity, R.id.answer_recycler_view, question))
        // last() picks the newest editor when an earlier one is still attached.
        return activity.supportFragmentManager.fragments.filterIsInstance<LessonAnswerEditorFragment>().last()
    }

    private fun type(editor: LessonAnswerEditorFragment, title: String?, text: String) {
        val edit = editor.childFragmentManager.fragments.filterIsInstance<AnswerEditFragment>().first().requireView()
        // A null title leaves the title field unchanged.
        title?.let { edit.findViewById<TextView>(R.id.answer_edit_title_text).text = it }
        edit.findViewById<TextView>(R.id.answer_edit_text).text = text
    }

    private fun close(editor: LessonAnswerEditorFragment) {
        val toolbar = editor.requireView().findViewById<Toolbar>(R.id.toolbar)
        // The toolbar's first ImageButton is taken as its close button.
        tap((0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().first())
    }

    private fun press(dialog: AlertDialog, which: Int) = tap(dialog.getButton(which))

    private fun pick(dialog: AlertDialog, index: Int) {
        // performItemClick with a null view still fires the list's item listener for that index.
        dialog.listView.performItemClick(null, index, index.toLong())
        settle()
    }

    /** Answers the started scanner intent with what the scanner stand-in returns. */
    private fun scan(activity: MainActivity, selectContent: Int) {
        val started = shadowOf(activity).nextStartedActivityForResult
        // The intent must name ScanActivity and carry the expected selectContent; a missing extra
        // reads as 0.
        assertEquals(ScanActivity::class.java.name to selectContent, started.intent.component!!.className to started.intent.getIntExtra("selectContent", 0))
        // The scanner is built from the same intent, and its result intent is delivered back to
        // the main activity as RESULT_OK.
        val scanner = Robolectric.buildActivity(ScanActivity::class.java, started.intent).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
        settle()
    }
}
