/*
 * Backs the memo editor screen by holding the edited memo in an observable and deriving the title
 * from the store's language setting. Save and delete both act on whatever memo.value holds at the
 * time of the call, so createNewMemo changes the target of later saves and deletes.
 */
package jp.co.lanlenix.drill.viewmodel

import androidx.fragment.app.DialogFragment

import io.realm.RealmList

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Memo
import jp.co.lanlenix.drill.model.MemoImage
import jp.co.lanlenix.drill.screen.ImageViewerFragment
import jp.co.lanlenix.drill.screen.MemoEditorViewModel
import jp.co.lanlenix.drill.service.DefaultFirebaseService
import jp.co.lanlenix.drill.service.FirebaseService
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.usecase.DefaultCreateOrUpdateMemoUseCase
import jp.co.lanlenix.drill.usecase.DefaultDeleteMemoUseCase

class DefaultMemoEditorViewModel(
    private val store: ApplicationStore,
    memo: Memo,
    private val firebaseService: FirebaseService = DefaultFirebaseService()
) : MemoEditorViewModel {
    override val memo = Observable(memo)
    override val language = store.setting.lang
    override val title = language.map {
        translate(R.string.ideanote, it)
    }
    /**
     * These four flags start false, and nothing in this class sets them.
     */
    override val isDirty = Observable(false)
    override val isShowKeyboard = Observable(false)
    override val hasUndos = Observable(false)
    override val hasRedos = Observable(false)

    /**
     * Writes the text and images onto the current memo object itself, then gives it to a new
     * create-or-update use case built on the shared store.
     */
    override fun saveMemo(text: String, images: RealmList<MemoImage>) {
        val createOrUpdateMemoUseCase = DefaultCreateOrUpdateMemoUseCase(store)
        memo.value.text = text
        memo.value.memoImages = images
        createOrUpdateMemoUseCase.run(memo.value)
    }

    override fun deleteMemo() {
        firebaseService.trackEvent(
            "memo_delete",
            mapOf("count" to "1")
        )
        // The event is sent before the delete runs, and memo.value still refers to the deleted
        // memo afterward.
        DefaultDeleteMemoUseCase(store).run(memo.value)
    }

    override fun createNewMemo() {
        firebaseService.trackEvent("memo_create", null)
        // The previous memo is replaced without being saved, so any edits must go through saveMemo
        // first or they are dropped.
        memo.value = Memo().newMemo()
    }

    override fun getScreenOnImageTap(
        image: ByteArray,
        removeImage: () -> Unit
    ): DialogFragment {
        val model = DefaultImageViewerViewModel(store).apply {
            this.image.value = image
            deleteActionCallback.value = { removeImage() }
            // The delete callback is still wired to removeImage even though the delete button is
            // hidden.
            showsDeleteButton.value = false
        }
        return ImageViewerFragment(model)
    }

    override fun trackScreen() {
        firebaseService.trackScreen("アイデア帳エディタ", "MemoEditorFragment")
    }
}
