/*
 * Stamps a memo's timestamps, then writes it to the in-memory memo store and after that to the
 * memo repository.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.Memo
import jp.co.lanlenix.drill.repository.InDeviceMemoRepository
import jp.co.lanlenix.drill.repository.MemoRepository
import jp.co.lanlenix.drill.store.ApplicationStore
import java.util.Date

class DefaultCreateOrUpdateMemoUseCase(
        private val store: ApplicationStore,
        private val memoRepository: MemoRepository = InDeviceMemoRepository()
) : CreateOrUpdateMemoUseCase {
    override fun run(memo: Memo) {
        // create
        if (memo.createdAt == null) {
            // createdAt is set only while it is null, so an existing memo keeps its original
            // creation time while updatedAt changes on every save.
            memo.createdAt = Date()
        }

        // update
        memo.updatedAt = Date()

        store.memo.save(memo)
        memoRepository.save(memo)
    }
}
