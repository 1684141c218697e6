/*
 * Declares one parameterless run method returning nothing, for implementations to supply.
 */
package jp.co.lanlenix.drill.usecase

interface DetectFirstScreenUseCase {
    fun run()
}
