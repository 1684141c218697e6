/*
 * Holds observable app-wide state: a loading flag and the first screen, each with its own setter.
 */
package jp.co.lanlenix.drill.store

import jp.co.lanlenix.drill.lib.Observable
import jp.co.lanlenix.drill.model.Screen

interface SystemStore {
    val isLoading: Observable<Boolean>
    fun setIsLoading(isLoading: Boolean)
    val firstScreen: Observable<Screen>
    fun setFirstScreen(screen: Screen)
}
