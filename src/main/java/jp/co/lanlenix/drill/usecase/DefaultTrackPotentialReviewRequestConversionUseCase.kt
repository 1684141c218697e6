/*
 * Each call to run reports one potential_review_request conversion with a value of 1 through the
 * conversion service.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.service.ConversionService
import jp.co.lanlenix.drill.service.DefaultConversionService
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultTrackPotentialReviewRequestConversionUseCase(
    private val store: ApplicationStore,
    private val conversionService: ConversionService = DefaultConversionService()
) : TrackPotentialReviewRequestConversionUseCase {
    override fun run() {
        this.conversionService.track("potential_review_request", 1)
    }
}
