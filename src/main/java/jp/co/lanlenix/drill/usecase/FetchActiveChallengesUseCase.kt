/*
 * Declares a parameterless, Unit-returning run method; implementations supply all of its behavior.
 */
package jp.co.lanlenix.drill.usecase

interface FetchActiveChallengesUseCase {
    fun run()
}
