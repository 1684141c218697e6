/*
 * Declares a no-argument run method with no return value to implement.
 */
package jp.co.lanlenix.drill.usecase

interface FetchMemosUseCase {
    fun run()
}
