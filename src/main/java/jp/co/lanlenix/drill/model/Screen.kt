/*
 * Enumerates two screen identifiers, one for the challenge list and one for a challenge.
 */
package jp.co.lanlenix.drill.model

enum class Screen {
    CHALLENGE_LIST,
    CHALLENGE
}
