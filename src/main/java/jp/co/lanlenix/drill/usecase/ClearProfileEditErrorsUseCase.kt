/*
 * Contract for emptying the stored profile-edit errors; takes no arguments.
 */
package jp.co.lanlenix.drill.usecase

interface ClearProfileEditErrorsUseCase {
    fun run()
}
