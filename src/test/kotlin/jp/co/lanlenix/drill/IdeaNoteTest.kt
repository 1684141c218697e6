/*
 * Drives the idea note tab of MainActivity under Robolectric, with memos put straight into device
 * storage before start and then read back both from the screen and from InDeviceMemoRepository.
 * The tests act only through views, menu items and dialogs, and after each action they run the
 * main looper through `settle` so delayed work has finished before they assert. `row` and
 * `headings` force the memo list to lay out every row, so rows below the screen's edge can be
 * checked and tapped. The first test covers newest-first order and search; the second covers undo
 * and redo, scanned images, saving, creating and deleting.
 */
package jp.co.lanlenix.drill

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.Button
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.scanlibrary.ScanActivity
import jp.co.lanlenix.drill.model.Memo
import jp.co.lanlenix.drill.repository.InDeviceMemoRepository
import jp.co.lanlenix.drill.repository.InDeviceSettingRepository
import jp.co.lanlenix.drill.screen.ImageViewerFragment
import jp.co.lanlenix.drill.screen.MemoEditText
import jp.co.lanlenix.drill.screen.MemoEditorFragment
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
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class IdeaNoteTest {
    @Test
    fun memoListShowsNewestFirstAndSearches() {
        // The memos are one minute apart (i * 60 000 ms), so the last one, "買い物リスト", is the newest
        // and is listed first.
        val activity = start {
            listOf("買い物\n牛乳", "旅行の計画\n京都", "買い物リスト\n卵").forEachIndexed { i, text ->
                val at = Date(1_700_000_000_000 + i * 60_000L)
                InDeviceMemoRepository().save(Memo(Memo().newId(), text = text, createdAt = at, updatedAt = at))
            }
        }
        assertEquals(listOf("買い物リスト", "旅行の計画", "買い物"), headings(activity))
        assertTrue(AppRun.screenText(activity).contains("3件のメモ"))

        val search = AppRun.top(activity)!!.requireView().findViewById<SearchView>(R.id.search_bar)
        // Submitting the query narrows the list to the two memos whose text holds it; the count
        // label follows and shows two.
        search.setQuery("買い物", true)
        settle()
        assertEquals(listOf("買い物リスト", "買い物"), headings(activity))
        assertTrue(AppRun.screenText(activity).contains("2件のメモ"))
        // Clearing the query without submitting it is enough to bring all three memos back.
        search.setQuery("", false)
        settle()
        assertEquals(3, headings(activity).size)
        search.setQuery("京都", true)
        settle()
        assertEquals(listOf("旅行の計画"), headings(activity))
        AppRun.top(activity)!!.requireView().findViewById<Button>(R.id.search_cancel_button).performClick()
        settle()
        assertEquals(3, headings(activity).size)

        // A memo edited from a search result is saved without losing the memos the search hid.
        search.setQuery("京都", true)
        settle()
        // The "京都" search leaves a single row, so row 0 is the memo that holds that word.
        tap(row(activity, 0))
        assertTrue(AppRun.top(activity) is MemoEditorFragment)
        assertEquals("旅行の計画\n京都", editText(activity).text.toString())
        editText(activity).text.append("と奈良")
        // Going back saves the edited memo; the assertion after the search is cleared checks that
        // all three memos are still stored.
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        search.setQuery("", false)
        settle()
        // The edited memo is now listed first, ahead of the two memos that were created after it.
        assertEquals(listOf("旅行の計画", "買い物リスト", "買い物"), headings(activity))
        tap(AppRun.top(activity)!!.requireView().findViewById(R.id.new_button))
        assertTrue(AppRun.top(activity) is MemoEditorFragment)
        assertEquals("", editText(activity).text.toString())
    }

    @Test
    fun memoEditorUndoesTakesAnImageSavesCreatesAndDeletes() {
        val activity = start()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        tap(AppRun.top(activity)!!.requireView().findViewById(R.id.new_button))
        val edit = editText(activity)
        // Each append becomes its own undo step: the first undo removes only "帳", and a second
        // undo empties the text.
        edit.text.append("アイデア")
        edit.text.append("帳")
        val editor = AppRun.top(activity)!!.requireView()
        tap(editor.findViewById(R.id.memo_editor_undo_button))
        assertEquals("アイデア", edit.text.toString())
        tap(editor.findViewById(R.id.memo_editor_undo_button))
        assertEquals("", edit.text.toString())
        tap(editor.findViewById(R.id.memo_editor_redo_button))
        assertEquals("アイデア", edit.text.toString())

        // The scanner's image joins the text on its own line; tapping it opens the viewer.
        tap(editor.findViewById(R.id.memo_editor_add_image_button))
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 0 of the chooser is the choice that launches the scanner activity, which the next
        // lines run and answer.
        chooser.listView.performItemClick(null, 0, 0)
        settle()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The scanner is built from the intent the editor sent, and its result intent is passed
        // back as if the system had delivered it.
        val scanner = Robolectric.buildActivity(ScanActivity::class.java, started.intent).setup().get()
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
        // The image reaches the text asynchronously, so the looper is run until an ImageSpan
        // appears.
        AppRun.waitFor("image span") { edit.text.getSpans(0, edit.text.length, ImageSpan::class.java).isNotEmpty() }
        // The image is placed on its own line: "アイデア" (4 characters) and a newline, then a
        // two-space run that holds the span, then a newline.
        assertEquals("アイデア\n  \n", edit.text.toString())
        edit.text.getSpans(0, edit.text.length, ClickableSpan::class.java).single().onClick(edit)
        settle()
        val viewer = activity.supportFragmentManager.fragments.filterIsInstance<ImageViewerFragment>().single()
        // When the viewer is opened from the editor, its delete action is hidden.
        assertFalse(viewer.requireView().findViewById<Toolbar>(R.id.image_viewer_toolbar).menu.findItem(R.id.action_image_viewer_delete).isVisible)
        assertEquals("64x48", AppRun.scannedImageSize(viewer.viewModel.image.value))
        viewer.dismiss()
        settle()

        AppRun.top(activity)!!.onOptionsItemSelected(RoboMenuItem(R.id.action_save_memo))
        settle()
        val saved = InDeviceMemoRepository().findAllMemos().single()
        // Position 5 is the first space after "アイデア\n", the character that carries the image.
        assertEquals("アイデア\n  \n" to listOf(5L), saved.text to saved.memoImages.map { it.position })
        // Stored as Glide drew it for the text: the scanned image scaled to the 1280 px target (Robolectric fills
        // only its scanned corner).
        assertEquals("1707x1280", AppRun.scannedImageSize(saved.memoImages[0].image))
        assertEquals(saved.id, activity.store.memo.memos.list.single().id)
        // An image on the text's last character is kept as well.
        edit.text.delete(6, edit.text.length)
        AppRun.top(activity)!!.onOptionsItemSelected(RoboMenuItem(R.id.action_save_memo))
        settle()
        val resaved = InDeviceMemoRepository().findAllMemos().single()
        assertEquals("アイデア\n " to listOf(5L), resaved.text to resaved.memoImages.map { it.position })

        // Create saves the memo being written and starts an empty one; back saves too.
        tap(editor.findViewById(R.id.memo_editor_create_button))
        assertEquals("", edit.text.toString())
        edit.text.append("次のメモ")
        edit.clearFocus()
        tap(editor.findViewById(R.id.memo_editor_create_button))
        assertEquals("", edit.text.toString())
        // The stored memos are the resaved image memo and "次のメモ"; the editor is empty again and
        // has not been saved yet.
        assertEquals(2, InDeviceMemoRepository().findAllMemos().size)
        edit.text.append("三つ目")
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        assertTrue(AppRun.top(activity) is MemoListFragment)
        assertEquals(listOf("三つ目", "次のメモ", "アイデア"), headings(activity))

        tap(row(activity, 0))
        // Row 0 holds "三つ目", the newest memo, so that is the one deleted.
        tap(AppRun.top(activity)!!.requireView().findViewById(R.id.memo_editor_delete_button))
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE))
        assertTrue(AppRun.top(activity) is MemoListFragment)
        assertEquals(listOf("次のメモ", "アイデア"), headings(activity))
        // The repository agrees with the screen, and the image memo keeps its text from the last
        // save.
        assertEquals(listOf("次のメモ", "アイデア\n "), InDeviceMemoRepository().findAllMemos().map { it.text })
    }


    /** Starts on the idea note tab. */
    private fun start(stored: () -> Unit = {}): MainActivity {
        val activity = AppRun.start {
            // Marking the tutorial as finished keeps its dialog from covering the screen on start.
            InDeviceSettingRepository().setTutorialFinished()
            stored()
        }
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_ideanote
        settle()
        return activity
    }

    /**
     * Runs every task posted up to 200 ms ahead, so work that a tap or a search delays has run
     * before the next check.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    private fun tap(view: View) {
        view.performClick()
        settle()
    }

    private fun editText(activity: MainActivity) = AppRun.top(activity)!!.requireView().findViewById<MemoEditText>(R.id.memo_edit_text)

    private fun row(activity: MainActivity, index: Int): View {
        val list = AppRun.top(activity)!!.requireView().findViewById<RecyclerView>(R.id.memo_list)
        // Lays every row out, also those below the screen's edge.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(list.left, list.top, list.right, list.top + list.measuredHeight)
        return list.getChildAt(index)
    }

    private fun headings(activity: MainActivity): List<String> {
        // The adapter's item count is used, not the child count, so the test sees every memo,
        // including rows not yet laid out.
        val count = AppRun.top(activity)!!.requireView().findViewById<RecyclerView>(R.id.memo_list).adapter!!.itemCount
        return (0 until count).map { row(activity, it).findViewById<TextView>(R.id.memo_list_item_heading).text.toString() }
    }
}
