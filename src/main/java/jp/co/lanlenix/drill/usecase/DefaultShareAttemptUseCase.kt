/*
 * Creates, updates and deletes a shared page for a lesson attempt through the share service,
 * copying the returned share id and URL onto the attempt. The attempt is then written into the
 * drill store with updateAttempt, and the challenge that call returns is saved to the challenge
 * repository. Every operation first needs a current session from the session repository. Create
 * and delete drive the store's loading flag and show alerts. Update reports failure only through
 * the user store's share errors.
 */
package jp.co.lanlenix.drill.usecase

import android.content.Intent
import android.net.Uri
import jp.co.lanlenix.drill.MainActivity
import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.model.LessonAttempt
import jp.co.lanlenix.drill.repository.ChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.repository.InDeviceSessionRepository
import jp.co.lanlenix.drill.repository.SessionRepository
import jp.co.lanlenix.drill.service.AlertService
import jp.co.lanlenix.drill.service.DefaultAlertService
import jp.co.lanlenix.drill.service.DefaultFirebaseService
import jp.co.lanlenix.drill.service.DefaultShareService
import jp.co.lanlenix.drill.service.FirebaseService
import jp.co.lanlenix.drill.service.Share
import jp.co.lanlenix.drill.service.ShareService
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultShareAttemptUseCase(
    private val store: ApplicationStore,
    private val challengeRepository: ChallengeRepository = InDeviceChallengeRepository(),
    private val sessionRepository: SessionRepository = InDeviceSessionRepository(),
    private val shareService: ShareService = DefaultShareService(),
    private val alertService: AlertService = DefaultAlertService(),
    private val firebaseService: FirebaseService = DefaultFirebaseService()
) : ShareAttemptUseCase {
    /**
     * Read once when the object is built, so alert text stays in this language even if the setting
     * changes later.
     */
    private val lang: Lang = this.store.setting.lang.value

    override fun create(challengeId: Long, attempt: LessonAttempt) {
        // Without a session nothing is sent, and the else branch shows the failure alert instead.
        val session = sessionRepository.findCurrentSession()
        if (session != null) {
            // The flag stays set while the call is in flight; each callback clears it.
            this.store.system.setIsLoading(true)
            shareService.create(session, attempt, // onSuccess
                { share: Share?  ->
                    if (share != null) {
                        attempt.shareId = share.id
                        attempt.shareUrl = share.url
                    }
                    // updateAttempt may return null, and then nothing is persisted or tracked.
                    val challenge = this.store.drill.updateAttempt(challengeId, attempt)
                    if (challenge != null) {
                        challengeRepository.save(challenge)
                        // The lesson id joins the course language code, course id and lesson id;
                        // for example, code "en", course 3 and lesson 7 give "en-3-7".
                        firebaseService.trackEvent("share_page_create", mapOf(
                            "lesson_eid" to "${challenge.course.lang.code}-${attempt.courseId}-${attempt.lessonId}"
                        ))
                    }
                    // The flag is cleared before the page is opened, so the loading state is off
                    // when control leaves for the viewer.
                    this.store.system.setIsLoading(false)

                    // This reads the attempt, not the share, so a URL stored earlier is still
                    // opened when the service returned null.
                    val shareUrl = attempt.shareUrl
                    if (shareUrl != null) {
                        val uri = Uri.parse(shareUrl)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        // The view intent is started from the activity held in
                        // MainActivity.instance, which must be set when this callback runs.
                        MainActivity.instance.startActivity(intent)
                    }
                },

                // onFailure
                {
                    this.store.system.setIsLoading(false)
                    alertService.showAlert(
                        R.string.share_failure_alert_title.translate(lang),
                        R.string.share_failure_alert_body.translate(lang)
                    )
                }
            )
        } else {
            // The flag is reset here too, so no branch leaves it on.
            this.store.system.setIsLoading(false)
            alertService.showAlert(
                R.string.share_failure_alert_title.translate(lang),
                R.string.share_failure_alert_body.translate(lang)
            )
        }
    }

    /**
     * Update shows no loading state or alert, and it does nothing at all when there is no session.
     */
    override fun update(challengeId: Long, attempt: LessonAttempt) {
        val session = sessionRepository.findCurrentSession()
        if (session != null) {
            shareService.update(session, attempt, // onSuccess
                { share: Share? ->
                    if (share != null) {
                        attempt.shareId = share.id
                        attempt.shareUrl = share.url
                    }
                    val challenge = this.store.drill.updateAttempt(challengeId, attempt)
                    if (challenge != null) {
                        challengeRepository.save(challenge)
                    }
                },

                // onFailure
                {
                    // Failure stores a message key as the only share error, replacing any earlier
                    // list.
                    this.store.user.setShareErrors(mutableListOf("share_update_failure_message"))
                }
            )
        }
    }

    override fun delete(challengeId: Long, attempt: LessonAttempt) {
        val session = sessionRepository.findCurrentSession()
        if (session != null) {
            this.store.system.setIsLoading(true)
            // The share passed to success is ignored; deletion only clears the local fields.
            shareService.delete(session, attempt, // onSuccess
                { _: Share? ->
                    attempt.shareId = null
                    attempt.shareUrl = null
                    val challenge = this.store.drill.updateAttempt(challengeId, attempt)
                    if (challenge != null) {
                        challengeRepository.save(challenge)
                    }
                    this.store.system.setIsLoading(false)
                    // The success alert comes after the challenge is saved and loading has ended.
                    alertService.showAlert(
                        R.string.share_delete_success_alert_title.translate(lang),
                        R.string.share_delete_success_alert_body.translate(lang)
                    )
                },

                // onFailure
                {
                    this.store.system.setIsLoading(false)
                    alertService.showAlert(
                        R.string.share_delete_failure_alert_title.translate(lang),
                        R.string.share_delete_failure_alert_body.translate(lang)
                    )
                })
        } else {
            this.store.system.setIsLoading(false)
            alertService.showAlert(
                R.string.share_delete_failure_alert_title.translate(lang),
                R.string.share_delete_failure_alert_body.translate(lang)
            )
        }
    }
}
