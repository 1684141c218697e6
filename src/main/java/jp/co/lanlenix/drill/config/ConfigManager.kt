/*
 * Exposes one current Config to callers without naming its implementation.
 */
package jp.co.lanlenix.drill.config

interface ConfigManager {
  val config: Config
}
