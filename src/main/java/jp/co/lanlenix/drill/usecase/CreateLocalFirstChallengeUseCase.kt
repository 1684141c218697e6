/*
 * Contract for seeding a first local challenge; takes no arguments.
 */
package jp.co.lanlenix.drill.usecase

interface CreateLocalFirstChallengeUseCase {
    fun run()
}
