/*
 * Contract for emptying the stored share errors; takes no arguments.
 */
package jp.co.lanlenix.drill.usecase

interface ClearShareErrorsUseCase {
    fun run()
}
