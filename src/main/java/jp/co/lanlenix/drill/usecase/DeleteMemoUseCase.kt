/*
 * Declares one run method taking a Memo and returning nothing.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.model.Memo

interface DeleteMemoUseCase {
    fun run(memo: Memo)
}
