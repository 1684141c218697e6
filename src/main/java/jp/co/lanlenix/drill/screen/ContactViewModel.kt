/*
 * Supplies the contact screen's action-bar title and its screen-tracking hook.
 */
package jp.co.lanlenix.drill.screen

import jp.co.lanlenix.drill.lib.Observable

interface ContactViewModel {

    val title: Observable<String>

    fun trackScreen()
}
