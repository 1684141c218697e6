/*
 * Declares one argument-free run method; any result must come through side effects.
 */
package jp.co.lanlenix.drill.usecase

interface FetchLocalLessonStoreItemsUseCase {
    fun run()
}
