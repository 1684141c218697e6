/*
 * Names the two environments a Config can report through env.
 */
package jp.co.lanlenix.drill.config

enum class Environment {
  DEVELOPMENT, PRODUCTION
}
