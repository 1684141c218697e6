/*
 * Declares a parameterless run method; implementations decide everything it does.
 */
package jp.co.lanlenix.drill.usecase

interface LoadCoursesUseCase {
    fun run()
}
