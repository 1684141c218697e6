/*
 * Declares the environment and API base address each config supplies.
 */
package jp.co.lanlenix.drill.config

interface Config {
  val env: Environment
  val apiBase: String
}
