/*
 * Pairs a question with its answer; only the answer can be reassigned.
 */
package jp.co.lanlenix.drill.model

data class QuestionWithAnswer(val question: Question, var answer: Answer)
