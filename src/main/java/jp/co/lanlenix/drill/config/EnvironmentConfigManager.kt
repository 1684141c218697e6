/*
 * Each read of config returns a new ProductionConfig instance.
 */
package jp.co.lanlenix.drill.config

class EnvironmentConfigManager : ConfigManager {
  override val config: Config
    get() {
      return ProductionConfig()
    }
}
