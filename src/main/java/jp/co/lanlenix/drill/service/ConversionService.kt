/*
 * Declares how a named conversion with an integer value is reported.
 */
package jp.co.lanlenix.drill.service

interface ConversionService {
    fun track(name: String, value: Int)
}
