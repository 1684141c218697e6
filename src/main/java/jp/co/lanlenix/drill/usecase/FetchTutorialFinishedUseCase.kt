/*
 * Declares one run method that takes nothing and returns Unit.
 */
package jp.co.lanlenix.drill.usecase

interface FetchTutorialFinishedUseCase {
    fun run()
}
