/*
 * Contract for emptying the stored login errors; takes no arguments.
 */
package jp.co.lanlenix.drill.usecase

interface ClearLoginErrorsUseCase {
    fun run()
}
