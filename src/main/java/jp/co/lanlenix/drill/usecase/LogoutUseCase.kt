/*
 * Declares one run method with no parameters and no result.
 */
package jp.co.lanlenix.drill.usecase

interface LogoutUseCase {
    fun run()
}
