/*
 * Contract for emptying the stored signup errors; takes no arguments.
 */
package jp.co.lanlenix.drill.usecase

interface ClearSignupErrorsUseCase {
    fun run()
}
