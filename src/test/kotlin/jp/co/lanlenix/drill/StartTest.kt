/*
 * Robolectric tests that launch the app through AppRun and check which fragment is on top after a
 * first start, after bottom-navigation tab changes and after the activity is recreated. Each test
 * gets its activity from AppRun.start and calls AppRun.idle after every tab change or click before
 * reading AppRun.top. With one active challenge the test expects ChallengeFragment on top; with
 * two challenges saved in the start block it expects ChallengeListFragment.
 */
package jp.co.lanlenix.drill

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.co.lanlenix.drill.model.Challenge
import jp.co.lanlenix.drill.model.Lang
import jp.co.lanlenix.drill.repository.InDeviceChallengeRepository
import jp.co.lanlenix.drill.screen.ChallengeFragment
import jp.co.lanlenix.drill.screen.ChallengeListFragment
import jp.co.lanlenix.drill.screen.LogInFragment
import jp.co.lanlenix.drill.screen.MemoListFragment
import jp.co.lanlenix.drill.screen.MyPageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstStartShowsTheBundledCourseAndTheTabsSwitch() {
        val activity = AppRun.start()
        assertTrue(AppRun.top(activity) is ChallengeFragment)
        // No start block is passed here, so both strings checked below come from what the app
        // shows on a bare first start.
        val texts = AppRun.screenText(activity)
        assertTrue(texts.contains("ビジネスアイデア発想ドリル"))
        assertTrue(texts.contains("身の回りの「不便」を集めよう"))
        assertEquals(1, activity.store.drill.activeChallenges.list.size)
        // The first challenge opens the free lessons only: 1, 2 and 21.
        assertEquals(listOf(1L, 2L, 21L), activity.store.drill.activeChallenges.list[0].lessonAttempts.map { it.lessonId })

        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // The walk ends back on home to check that returning to the first tab brings
        // ChallengeFragment back.
        nav.selectedItemId = R.id.navigation_ideanote
        AppRun.idle()
        assertTrue(AppRun.top(activity) is MemoListFragment)
        nav.selectedItemId = R.id.navigation_mypage
        AppRun.idle()
        assertTrue(AppRun.top(activity) is MyPageFragment)
        nav.selectedItemId = R.id.navigation_home
        AppRun.idle()
        assertTrue(AppRun.top(activity) is ChallengeFragment)
    }

    @Test
    fun aRecreatedActivityBuildsItsScreensAgainWithOneTutorial() {
        val activity = AppRun.start()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_mypage
        AppRun.idle()
        // The login form is open when the screen turns.
        val guest = activity.findViewById<RecyclerView>(R.id.my_page_guest_list)
        // The list gets a manual 1080 by 2000 layout so that it has child views; without a layout,
        // getChildAt(1) would return null.
        guest.measure(0, 0)
        guest.layout(0, 0, 1080, 2000)
        guest.getChildAt(1).performClick()
        AppRun.idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is LogInFragment })

        // From here on the assertions read the new instance returned by recreate, not the old
        // activity.
        val recreated = AppRun.controller.recreate().get()
        AppRun.idle()
        // Exactly one dialog fragment, tagged tutorial_dialog, is expected; a second tutorial
        // dialog would make this list longer and fail.
        assertEquals(listOf("tutorial_dialog"), recreated.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().map { it.tag })
        assertTrue(AppRun.top(recreated) is ChallengeFragment)
        val nav = recreated.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Home is selected, not the my-page tab that was chosen before recreation.
        assertEquals(R.id.navigation_home, nav.selectedItemId)
        nav.selectedItemId = R.id.navigation_mypage
        AppRun.idle()
        assertTrue(AppRun.top(recreated) is MyPageFragment)
    }

    @Test
    fun twoLocalChallengesOpenTheChallengeList() {
        // Two challenges are saved, not one, so the start is expected to open the list screen
        // instead of a single challenge.
        val activity = AppRun.start {
            val repository = InDeviceChallengeRepository()
            repository.save(Challenge(id = 0, courseId = 1, rawCourseLang = Lang.JAPANESE.name))
            repository.save(Challenge(id = 1, courseId = 1, rawCourseLang = Lang.JAPANESE.name))
        }
        assertTrue(AppRun.top(activity) is ChallengeListFragment)
        // Both saved challenges are expected in the store's active list.
        assertEquals(2, activity.store.drill.activeChallenges.list.size)
    }
}
