/*
 * Removes a memo from the in-memory memo store and then from the memo repository, which defaults
 * to the on-device one.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.Memo
import jp.co.lanlenix.drill.repository.InDeviceMemoRepository
import jp.co.lanlenix.drill.repository.MemoRepository
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultDeleteMemoUseCase(
        private val store: ApplicationStore,
        private val memoRepository: MemoRepository = InDeviceMemoRepository()
) : DeleteMemoUseCase {
    override fun run(memo: Memo) {
        store.memo.delete(memo)
        memoRepository.delete(memo)
    }
}
