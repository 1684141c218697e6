/*
 * Declares a single run method with neither arguments nor a result.
 */
package jp.co.lanlenix.drill.usecase

interface SetTutorialFinishedUseCase {
    fun run()
}
