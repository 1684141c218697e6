/*
 * Buys a lesson for a challenge. It turns the loading flag on, runs the in-app purchase, records
 * it as a payment tied to that lesson's attempt, and only then saves the challenge and finishes
 * the purchase. Each of the three callbacks that end the flow turns the loading flag off: the
 * success path and both failures. Both failures show the same translated alert.
 */
package jp.co.lanlenix.drill.usecase

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.LessonStoreItem
import jp.co.lanlenix.drill.repository.ChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceSessionRepository
import jp.co.lanlenix.drill.repository.SessionRepository
import jp.co.lanlenix.drill.service.AlertService
import jp.co.lanlenix.drill.service.DefaultAlertService
import jp.co.lanlenix.drill.service.DefaultInAppPurchaseService
import jp.co.lanlenix.drill.service.DefaultPaymentService
import jp.co.lanlenix.drill.service.InAppPurchaseService
import jp.co.lanlenix.drill.service.PaymentService
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultPurchaseLessonUseCase(
        private val store: ApplicationStore,
        private val inAppPurchaseService: InAppPurchaseService = DefaultInAppPurchaseService(),
        private val paymentService: PaymentService = DefaultPaymentService(),
        private val sessionRepository: SessionRepository = InDeviceSessionRepository(),
        private val challengeRepository: ChallengeRepository = InDeviceChallengeRepository(),
        private val alertService: AlertService = DefaultAlertService()
) : PurchaseLessonUseCase {
    override fun run(challenge: Challenge, storeItem: LessonStoreItem) {
        store.system.setIsLoading(true)
        inAppPurchaseService.performPurchase(storeItem, { purchase, _ ->
            // A restored purchase finds the attempt already there.
            val attempt = challenge.lessonAttempts.firstOrNull { it.lessonId == storeItem.lessonId }
                    ?: challenge.appendLessonAttempt(storeItem.lessonId)
            paymentService.createPayment(sessionRepository.findCurrentSession(), purchase, attempt, { payment ->
                attempt.paymentId = payment.get("id").toString()
                challengeRepository.save(challenge)
                store.drill.updateActiveChallenge(challenge)
                // finishPurchase is reached only after the payment is recorded and the challenge
                // saved. If createPayment fails, the purchase is left unfinished.
                inAppPurchaseService.finishPurchase(purchase)
                store.system.setIsLoading(false)
            }, {
                store.system.setIsLoading(false)
                showFailure()
            })
        }, {
            store.system.setIsLoading(false)
            showFailure()
        })
    }

    private fun showFailure() {
        // The alert texts use the language setting that is current when the failure happens.
        val lang = store.setting.lang.value
        alertService.showAlert(
                translate(R.string.lesson_purchase_failed_alert_title, lang),
                translate(R.string.please_retry_later, lang)
        )
    }
}
