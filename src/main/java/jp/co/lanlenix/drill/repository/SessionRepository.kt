/*
 * Declares saving, finding and deleting the current Session; finding returns null when none
 * exists.
 */
package jp.co.lanlenix.drill.repository

import jp.co.lanlenix.drill.model.Session

interface SessionRepository {
    fun save(session: Session)

    fun deleteCurrentSession()

    fun findCurrentSession(): Session?
}
