/*
 * Defines a single run method without parameters or a return value.
 */
package jp.co.lanlenix.drill.usecase

interface FetchPastChallengesUseCase {
    fun run()
}
