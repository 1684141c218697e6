/*
 * Declares one run method that receives an integer version code.
 */
package jp.co.lanlenix.drill.usecase

interface MigrateActiveChallengesUseCase {
    fun run(versionCode: Int)
}
