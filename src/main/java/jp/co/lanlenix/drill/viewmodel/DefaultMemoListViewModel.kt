/*
 * Backs the memo list screen by exposing the store's memo collection and a search word. It also
 * builds a new editor view model and fragment for each tap. mounted starts the fetch, and
 * searching delegates filtering to store.memo.
 */
package jp.co.lanlenix.drill.viewmodel

import androidx.fragment.app.Fragment

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Memo
import jp.co.lanlenix.drill.screen.MemoEditorFragment
import jp.co.lanlenix.drill.screen.MemoListViewModel
import jp.co.lanlenix.drill.service.DefaultFirebaseService
import jp.co.lanlenix.drill.service.FirebaseService
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.usecase.FetchMemosUseCase

class DefaultMemoListViewModel(
    private val store: ApplicationStore,
    private val fetchMemosUseCase: FetchMemosUseCase,
    private val firebaseService: FirebaseService = DefaultFirebaseService()
) : MemoListViewModel {
    override val language = store.setting.lang
    override val title = language.map {
        translate(R.string.ideanote, it)
    }
    /**
     * This is the store's own memos observable rather than a copy, so the list reflects whatever
     * the fetch and search use cases put there.
     */
    override val memos = store.memo.memos
    override val searchWord = Observable("")

    override fun mounted() {
        fetchMemosUseCase.run()
    }

    override fun searchMemos(word: String?) {
        // A null word becomes an empty string, and the search uses that stored value.
        searchWord.value = word ?: ""
        store.memo.search(searchWord.value)
    }

    override fun getScreenOnMemoTap(memo: Memo): Fragment {
        val model = DefaultMemoEditorViewModel(store, memo)
        return MemoEditorFragment(model)
    }

    override fun getScreenOnCreateMemoTap(): Fragment {
        // The editor's own createNewMemo sends this same event name, so each path logs a creation
        // separately.
        firebaseService.trackEvent("memo_create", null)
        val memo = Memo().newMemo()
        val model = DefaultMemoEditorViewModel(store, memo)
        return MemoEditorFragment(model)
    }

    override fun trackScreen() {
        firebaseService.trackScreen("アイデア帳", "MemoListFragment")
    }
}
