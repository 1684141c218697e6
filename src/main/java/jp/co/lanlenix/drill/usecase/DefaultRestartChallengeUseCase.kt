/*
 * Restarts a course. It fetches the user's lesson payments, closes the current challenge as
 * completed, and starts a new active challenge whose attempts cover the free lessons plus those
 * paid for in this course. The payment fetch is asynchronous: restart runs in either of its
 * callbacks after the loading flag is cleared, and the caller receives the new challenge through
 * its callback. The old challenge is saved before it is removed from the store. Past challenges
 * are then fetched again so the old one appears among them.
 */
package jp.co.lanlenix.drill.usecase

import io.realm.RealmList
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.LessonAttempt
import jp.co.lanlenix.drill.model.Payment
import jp.co.lanlenix.drill.repository.ChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceSessionRepository
import jp.co.lanlenix.drill.repository.SessionRepository
import jp.co.lanlenix.drill.service.DefaultPaymentService
import jp.co.lanlenix.drill.service.PaymentService
import jp.co.lanlenix.drill.store.ApplicationStore
import java.util.Date

class DefaultRestartChallengeUseCase(
        private val store: ApplicationStore,
        private val challengeRepository: ChallengeRepository = InDeviceChallengeRepository(),
        private val sessionRepository: SessionRepository = InDeviceSessionRepository(),
        private val paymentService: PaymentService = DefaultPaymentService(),
        private val fetchPastChallengesUseCase: FetchPastChallengesUseCase = DefaultFetchPastChallengesUseCase(store)
) : RestartChallengeUseCase {
    override fun run(challenge: Challenge, callback: (Challenge) -> Unit) {
        val course = challenge.course
        // Without a session the payment list is empty, so only the free lessons are opened.
        val restart: (List<Payment>) -> Unit = { payments ->
            val paidLessonIds = payments.filter {
                // A payment counts only when both the course language code and the course id
                // match. For example, a payment for the same course id in another language is
                // ignored.
                it.extra.rawCourseLang == course.lang.code && it.extra.courseId == course.id
            }.map { it.extra.lessonId }

            // The current challenge is kept as a past one.
            challenge.completedAt = Date()
            challengeRepository.save(challenge)
            store.drill.deleteActiveChallenge(challenge)

            val attempts = RealmList<LessonAttempt>()
            course.lessons.filter { it.isFree || paidLessonIds.contains(it.id) }.forEach {
                // New attempts are built from the course's lesson list rather than copied from the
                // old challenge's attempts.
                attempts.add(LessonAttempt(
                        courseId = challenge.courseId,
                        rawCourseLang = challenge.rawCourseLang,
                        lessonId = it.id
                ))
            }
            val newChallenge = Challenge(
                    id = challenge.newId(),
                    courseId = challenge.courseId,
                    rawCourseLang = challenge.rawCourseLang,
                    startedAt = Date(),
                    lessonAttempts = attempts
            )
            challengeRepository.save(newChallenge)
            store.drill.updateActiveChallenge(newChallenge)
            fetchPastChallengesUseCase.run()
            callback(newChallenge)
        }

        store.system.setIsLoading(true)
        paymentService.getLessonPayments(sessionRepository.findCurrentSession(), course.lang.code, course.id, {
            store.system.setIsLoading(false)
            restart(it)
        }, {
            // A failed fetch opens the free lessons only.
            store.system.setIsLoading(false)
            restart(listOf())
        })
    }
}
