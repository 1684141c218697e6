package jp.co.lanlenix.drill.config

/**
 * PRODUCTION ENV CONFIG
 */
internal class ProductionConfig : Config {
  /**
   * Same apiBase as DevelopmentConfig; only env differs.
   */
  override val env = Environment.PRODUCTION
  override val apiBase = "https://api.app.example"
}
