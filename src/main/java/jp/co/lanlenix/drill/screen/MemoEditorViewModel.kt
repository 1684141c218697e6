package jp.co.lanlenix.drill.screen

import androidx.fragment.app.DialogFragment
import io.realm.RealmList
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.Memo
import jp.co.lanlenix.drill.model.MemoImage

/**
 * saveMemo takes the text and images as a RealmList. getScreenOnImageTap gets the tapped image's
 * bytes and a removeImage callback, and returns the dialog to show.
 */
interface MemoEditorViewModel {
    /**
     * Language used in this view.
     */
    val language: Observable<Lang>

    /**
     * Title of the view.
     */
    val title: Observable<String>

    /**
     * Flag of whether the current memo is dirty.
     */
    val isDirty: Observable<Boolean>

    /**
     * Object of the memo.
     */
    val memo: Observable<Memo>

    /**
     * Flag of whether the view has undo or not.
     */
    val hasUndos: Observable<Boolean>

    /**
     * Flag of whether the view has redo or not.
     */
    val hasRedos: Observable<Boolean>

    /**
     * Flag of whether the view should show keyboard or not.
     */
    val isShowKeyboard: Observable<Boolean>

    /**
     * Track screen.
     */
    fun trackScreen()

    /**
     * Save the memo.
     */
    fun saveMemo(text: String, images: RealmList<MemoImage>)

    /**
     * Create the new memo.
     */
    fun createNewMemo()

    /**
     * Delete the current memo.
     */
    fun deleteMemo()

    /**
     * When user taps an image, return the fragment to show.
     */
    fun getScreenOnImageTap(image: ByteArray, removeImage: () -> Unit): DialogFragment
}
