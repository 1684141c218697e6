/*
 * Forms an answer can take; Answer persists the chosen constant's name.
 */
package jp.co.lanlenix.drill.model

enum class AnswerType {

    TEXT,
    IMAGE

}
