/*
 * Contract for saving one memo, whether it is new or existing.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.Memo

interface CreateOrUpdateMemoUseCase {
    fun run(memo: Memo)
}
