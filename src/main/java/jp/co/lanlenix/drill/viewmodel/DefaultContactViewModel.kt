/*
 * Supplies the contact screen: it reports a screen view through the Firebase service and exposes a
 * title in the current language setting.
 */
package jp.co.lanlenix.drill.viewmodel

import jp.co.lanlenix.drill.R
import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.screen.ContactViewModel
import jp.co.lanlenix.drill.service.DefaultFirebaseService
import jp.co.lanlenix.drill.service.FirebaseService
import jp.co.lanlenix.drill.store.ApplicationStore

class DefaultContactViewModel(
    private val store: ApplicationStore,
    private val firebaseService: FirebaseService = DefaultFirebaseService()
) : ContactViewModel {
    override fun trackScreen() {
        firebaseService.trackScreen("不具合・お問い合わせ", "ContactFragment")
    }

    /**
     * Translated from the bugs-and-contacts string resource, and mapped again whenever the
     * language setting changes.
     */
    override val title: Observable<String> = store.setting.lang.map { lang: Lang ->
        translate(R.string.bugs_and_contacts, lang)
    }
}
