/*
 * Development settings: DEVELOPMENT environment with a fixed API base address.
 */
package jp.co.lanlenix.drill.config

/**
 * DEVELOPMENT ENV CONFIG
 */
internal class DevelopmentConfig : Config {
  override val env = Environment.DEVELOPMENT
  override val apiBase = "https://api.app.example"
}
