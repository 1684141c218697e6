package jp.co.lanlenix.drill.config

/**
 * PRODUCTION ENV CONFIG
 */
internal class ProductionConfig : Config {
  /**
   * Same apiBase as DevelopmentConfig unless the drill.apiBase system property points elsewhere
   * (the local stand-in server); only env differs.
   */
  override val env = Environment.PRODUCTION
  override val apiBase = System.getProperty("drill.apiBase") ?: "https://api.app.example"
}
