/*
 * Copies every memo held by the memo repository into the memo part of the application store,
 * converted to a mutable list.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.repository.InDeviceMemoRepository
import jp.co.lanlenix.drill.repository.MemoRepository
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultFetchMemosUseCase(
    private val store: ApplicationStore,
    private val memoRepository: MemoRepository = InDeviceMemoRepository()
) : FetchMemosUseCase {
    override fun run() {
        val memos = memoRepository.findAllMemos()
        store.memo.setMemos(memos.toMutableList())
    }
}
