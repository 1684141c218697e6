/*
 * Requires implementers to provide a single no-argument run method returning Unit.
 */
package jp.co.lanlenix.drill.usecase

interface FetchCurrentUserUseCase {
    fun run()
}
