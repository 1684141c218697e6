/*
 * Immutable pair of an integer id and its LessonExtra.
 */
package jp.co.lanlenix.drill.model

data class Payment(val id: Int, val extra: LessonExtra)
