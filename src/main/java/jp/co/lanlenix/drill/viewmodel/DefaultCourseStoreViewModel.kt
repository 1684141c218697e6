/*
 * Course store screen state: it exposes a fixed list of three store items plus the store's active
 * challenges, and builds the preview or challenge screen for a tapped entry. The restart and
 * past-challenge use cases are not used here directly. Instead they are handed on to each
 * challenge view model it creates.
 */
package jp.co.lanlenix.drill.viewmodel

import androidx.fragment.app.Fragment
import jp.co.lanlenix.drill.lib.ObservableList
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.StoreItem
import jp.co.lanlenix.drill.screen.ChallengeFragment
import jp.co.lanlenix.drill.screen.CoursePreviewFragment
import jp.co.lanlenix.drill.screen.CourseStoreViewModel
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.store.SettingStore
import jp.co.lanlenix.drill.usecase.FetchPastChallengesUseCase
import jp.co.lanlenix.drill.usecase.RestartChallengeUseCase

class DefaultCourseStoreViewModel(
    private val store: ApplicationStore,
    private val restartChallengeUseCase: RestartChallengeUseCase,
    private val fetchPastChallengesUseCase: FetchPastChallengesUseCase
) : CourseStoreViewModel {
    override val language = store.setting.lang
    /**
     * Read once when this object is built, so every store item below refers to whichever challenge
     * was first in the active list at that time.
     */
    private val challenge = store.drill.activeChallenges[0]

    override val storeItems: ObservableList<StoreItem> = ObservableList(
        mutableListOf(
            StoreItem(
                "COURSE",
                1,
                "キャラクターは大きく6種類に分けることができます。",
                challenge,
                "¥540"
            ),
            StoreItem(
                "COURSE",
                2,
                "読者キャラクターに感情移入していく仕組みについて解説します。",
                challenge,
                "¥1000"
            ),
            StoreItem(
                "COURSE",
                1,
                "短編でもっとも効果的なキャラクター配置やサブキャラクターの役割について解説。",
                challenge,
                "¥600"
            )
        )
    )

    /**
     * The store's own list object is exposed directly, so changes to active challenges appear here
     * as well.
     */
    override val challenges: ObservableList<Challenge> = store.drill.activeChallenges

    override fun getScreenOnStoreItemTap(
        storeItem: StoreItem,
        setting: SettingStore
    ): Fragment {
        // The same store item and setting are given both to the preview view model and to the
        // fragment.
        return CoursePreviewFragment(
            DefaultCoursePreviewViewModel(
                store.drill,
                storeItem,
                setting
            ),
            storeItem,
            setting
        )
    }

    override fun getScreenOnChallengeTap(
        challenge: Challenge,
        setting: SettingStore
    ): Fragment {
        // Only the id is passed on. DefaultChallengeViewModel looks the challenge up again among
        // active challenges and throws if it is no longer there.
        val viewModel =
            DefaultChallengeViewModel(
                store = store,
                challengeId = challenge.id,
                restartChallengeUseCase = restartChallengeUseCase,
                fetchPastChallengesUseCase = fetchPastChallengesUseCase
            )

        return ChallengeFragment(viewModel)
    }

    override fun onTabTap(tabNo: Int) {}
}
