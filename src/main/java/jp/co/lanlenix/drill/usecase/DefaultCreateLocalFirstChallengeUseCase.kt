/*
 * Seeds a first challenge for the current language when the device holds no local challenge in
 * that language. It reads the language from the setting store and gets that language's first
 * course from the course repository. It then builds one lesson attempt per free lesson and saves a
 * new challenge whose start time is now.
 */
package jp.co.lanlenix.drill.usecase

import io.realm.RealmList
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.LessonAttempt
import jp.co.lanlenix.drill.repository.ChallengeRepository
import jp.co.lanlenix.drill.repository.CourseRepository
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceCourseRepository
import jp.co.lanlenix.drill.store.ApplicationStore
import java.util.Date

class DefaultCreateLocalFirstChallengeUseCase(
        private val store: ApplicationStore,
        private val challengeRepository: ChallengeRepository = InDeviceChallengeRepository(),
        private val courseRepository: CourseRepository = InDeviceCourseRepository()
) : CreateLocalFirstChallengeUseCase {
    override fun run() {
        val lang = store.setting.lang.value
        // Runs only on a count of zero, so calls after the first save add no second challenge.
        if (challengeRepository.countLocalChallenges(lang) == 0) {
            val firstCourse = courseRepository.findFirstCourse(lang)

            val attempts = RealmList<LessonAttempt>()
            // map is used only for its side effect. For lessons free, paid, free, two attempts are
            // built.
            firstCourse.lessons.map {
                if (it.isFree) {
                    attempts.add(LessonAttempt(
                            courseId = firstCourse.id,
                            rawCourseLang = lang.name,
                            lessonId = it.id
                    ))
                }
            }

            val challenge = Challenge(
                    courseId = firstCourse.id,
                    rawCourseLang = lang.name,
                    startedAt = Date(),
                    lessonAttempts = attempts
            )

            challengeRepository.save(challenge)
        }
    }
}
