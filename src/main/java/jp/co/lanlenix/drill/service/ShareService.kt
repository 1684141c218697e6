/*
 * Declares create, update and delete of a share for a lesson attempt. Results come through
 * callbacks, and delete's success may carry no Share.
 */
package jp.co.lanlenix.drill.service

import jp.co.lanlenix.drill.model.LessonAttempt
import jp.co.lanlenix.drill.model.Session

interface ShareService {
    fun create(session: Session?, attempt: LessonAttempt, success: (share: Share) -> Unit, failure: () -> Unit)
    fun update(session: Session?, attempt: LessonAttempt, success: (share: Share) -> Unit, failure: () -> Unit)
    fun delete(session: Session?, attempt: LessonAttempt, success: (share: Share?) -> Unit, failure: () -> Unit)
}
