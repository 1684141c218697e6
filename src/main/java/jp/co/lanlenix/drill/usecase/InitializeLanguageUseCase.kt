/*
 * Requires a single no-argument run method returning nothing from implementations.
 */
package jp.co.lanlenix.drill.usecase

interface InitializeLanguageUseCase {
    fun run()
}
