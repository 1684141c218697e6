/*
 * Defines what the memo list screen reads and calls: observable language, title, search word and
 * memos, a search call, the mounted and trackScreen hooks, and factories for the fragments to
 * navigate to.
 */
package jp.co.lanlenix.drill.screen

import androidx.fragment.app.Fragment
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.Memo

interface MemoListViewModel {
    val language: Observable<Lang>
    val title: Observable<String>
    val memos: ObservableList<Memo>
    fun getScreenOnMemoTap(memo: Memo): Fragment
    fun getScreenOnCreateMemoTap(): Fragment
    val searchWord: Observable<String>
    fun searchMemos(word: String?)
    fun mounted()
    fun trackScreen()
}
