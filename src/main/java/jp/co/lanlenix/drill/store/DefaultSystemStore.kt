/*
 * Keeps the start screen and a loading flag as observables, starting at CHALLENGE and false, each
 * with a one-line setter.
 */
package jp.co.lanlenix.drill.store

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.model.Screen

class DefaultSystemStore: SystemStore {
    override val firstScreen = Observable(Screen.CHALLENGE)
    override val isLoading = Observable(false)

    override fun setFirstScreen(screen: Screen) = firstScreen.setValue(screen)

    override fun setIsLoading(isLoading: Boolean) = this.isLoading.setValue(isLoading)
}
