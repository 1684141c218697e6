/*
 * Declares one run method without arguments that implementations must provide.
 */
package jp.co.lanlenix.drill.usecase

interface TrackPotentialReviewRequestConversionUseCase {
    fun run()
}
