/*
 * MainActivity is the app's single activity and owns its start-up order. It configures Realm and
 * analytics, prepares the rating prompt and the purchase connection, then runs use cases that fill
 * the shared ApplicationStore before any screen is built. Each screen reads from that store. The
 * three bottom tabs each build a fresh fragment and view model, which replaces the content of
 * fragment_container under the tag "baseFragment". activeFragment uses that same tag to reach the
 * current screen, for example to refresh its action bar after back-stack changes.
 */
package jp.co.lanlenix.drill

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics

import hotchemi.android.rate.AppRate
import hotchemi.android.rate.StoreType

import io.realm.Realm
import io.realm.RealmConfiguration

import jp.co.lanlenix.drill.config.DrillMigration
import jp.co.lanlenix.drill.config.Environment
import jp.co.lanlenix.drill.config.EnvironmentConfigManager
import jp.co.lanlenix.drill.lib.translate
import jp.co.lanlenix.drill.model.Screen
import jp.co.lanlenix.drill.screen.BaseFragment
import jp.co.lanlenix.drill.screen.ChallengeFragment
import jp.co.lanlenix.drill.screen.ChallengeListFragment
import jp.co.lanlenix.drill.screen.ChallengeListViewModel
import jp.co.lanlenix.drill.screen.MemoListFragment
import jp.co.lanlenix.drill.screen.MemoListViewModel
import jp.co.lanlenix.drill.screen.MyPageFragment
import jp.co.lanlenix.drill.screen.MyPageViewModel
import jp.co.lanlenix.drill.screen.ChallengeViewModel
import jp.co.lanlenix.drill.screen.ReviewDialogFragment
import jp.co.lanlenix.drill.screen.TutorialFragment
import jp.co.lanlenix.drill.service.DefaultAlertService
import jp.co.lanlenix.drill.service.PurchaseManager
import jp.co.lanlenix.drill.service.PurchaseManagerStateListener
import jp.co.lanlenix.drill.store.ApplicationStore
import jp.co.lanlenix.drill.usecase.DefaultCreateLocalFirstChallengeUseCase
import jp.co.lanlenix.drill.usecase.DefaultDetectFirstScreenUseCase
import jp.co.lanlenix.drill.usecase.DefaultFetchActiveChallengesUseCase
import jp.co.lanlenix.drill.usecase.DefaultFetchCurrentUserUseCase
import jp.co.lanlenix.drill.usecase.DefaultFetchLocalLessonStoreItemsUseCase
import jp.co.lanlenix.drill.usecase.DefaultFetchMemosUseCase
import jp.co.lanlenix.drill.usecase.DefaultFetchPastChallengesUseCase
import jp.co.lanlenix.drill.usecase.DefaultFetchTutorialFinishedUseCase
import jp.co.lanlenix.drill.usecase.DefaultInitializeLanguageUseCase
import jp.co.lanlenix.drill.usecase.DefaultLoadCoursesUseCase
import jp.co.lanlenix.drill.usecase.DefaultLogoutUseCase
import jp.co.lanlenix.drill.usecase.DefaultMigrateActiveChallengesUseCase
import jp.co.lanlenix.drill.usecase.DefaultRestartChallengeUseCase
import jp.co.lanlenix.drill.usecase.DefaultSetTutorialFinishedUseCase
import jp.co.lanlenix.drill.usecase.DefaultClearLoginErrorsUseCase
import jp.co.lanlenix.drill.usecase.DefaultClearSignupErrorsUseCase
import jp.co.lanlenix.drill.viewmodel.DefaultChallengeViewModel
import jp.co.lanlenix.drill.viewmodel.DefaultMemoListViewModel
import jp.co.lanlenix.drill.viewmodel.DefaultMyPageViewModel
import jp.co.lanlenix.drill.viewmodel.DefaultReviewDialogViewModel
import jp.co.lanlenix.drill.viewmodel.DefaultTutorialViewModel
import jp.co.lanlenix.drill.viewmodel.HomeViewModel
import jp.co.lanlenix.drill.screen.ReviewDialogViewModel
import jp.co.lanlenix.drill.screen.TutorialViewModel

class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Assigned in onCreate before anything else runs, so code in other classes can reach the
         * activity; reading it before the first onCreate throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MainActivity
            private set
    }

    private lateinit var appRate: AppRate

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    lateinit var purchaseManager: PurchaseManager

    /**
     * The one store instance handed to every use case and view model built here, so all screens
     * read and write the same state.
     */
    val store: ApplicationStore = ApplicationStore.default

    val activeFragment: BaseFragment?
        get() {
            // Every fragment placed in the container uses this tag, so this returns the current
            // screen, or null when there is none or it is not a BaseFragment.
            return this.supportFragmentManager.findFragmentByTag("baseFragment") as? BaseFragment
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The screens take their view models in their constructors, which the system cannot call
        // when it re-creates saved fragments, so no fragment state is handed on; the screens are
        // built again from the store below.
        super.onCreate(null)
        instance = this

        Realm.init(this)
        // Set before the use cases below run; Realm applies DrillMigration when the data on disk
        // has an older schema version than the one given here.
        Realm.setDefaultConfiguration(
            RealmConfiguration.Builder()
                .schemaVersion(3)
                .migration(DrillMigration())
                .build())

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val target = EnvironmentConfigManager().config.env
        // Collection is off only for the DEVELOPMENT environment; every other environment turns it
        // on.
        if (target == Environment.DEVELOPMENT) {
            this.firebaseAnalytics.setAnalyticsCollectionEnabled(false)
        } else {
            this.firebaseAnalytics.setAnalyticsCollectionEnabled(true)
        }

        // monitor() records this launch, so the shouldShowRateDialog check in
        // showReviewDialogIfNeeded, called right after, counts it against the 3 install days and
        // 10 launches, with 7 days between reminders.
        appRate = AppRate.with(this)
            .setStoreType(StoreType.GOOGLEPLAY)
            .setInstallDays(3)
            .setLaunchTimes(10)
            .setRemindInterval(7)
        appRate.monitor()
        this.showReviewDialogIfNeeded()

        this.purchaseManager = PurchaseManager(this)
        // The connection result arrives through the listener: onSuccess loads the local lesson
        // store items into the store, and onDisconnected shows an alert in the language currently
        // held in the store.
        this.purchaseManager.start(object: PurchaseManagerStateListener {
            override fun onSuccess() {
                DefaultFetchLocalLessonStoreItemsUseCase(store).run()
            }
            override fun onDisconnected() {
                println("service disconnected")
                val alertService = DefaultAlertService()
                val lang = store.setting.lang.value
                alertService.showAlert(translate(R.string.failed_to_connect_to_server, lang), translate(R.string.please_retry_later, lang))
            }
        })

        // These run in sequence against the store. The order matters to the code below:
        // buildHomeFragment reads firstScreen after DefaultDetectFirstScreenUseCase has run, and
        // showTutorialIfNeeded reads isTutorialFinished after DefaultFetchTutorialFinishedUseCase.
        DefaultInitializeLanguageUseCase(store).run()
        DefaultLoadCoursesUseCase(store).run()
        DefaultCreateLocalFirstChallengeUseCase(store).run()
        DefaultDetectFirstScreenUseCase(store).run()
        // Receives 0 when the package lookup in getVersionCode fails.
        DefaultMigrateActiveChallengesUseCase(store).run(this.getVersionCode())
        DefaultFetchCurrentUserUseCase(store).run()
        DefaultFetchTutorialFinishedUseCase(store).run()

        this.showTutorialIfNeeded()

        this.setContentView(R.layout.activity_main)

        if (this.findViewById<View>(R.id.fragment_container) != null) {
            // After recreation no fragment is restored, and selecting the home tab below builds
            // the home screen; the listeners below are still set.
            if (savedInstanceState == null) {
                val fragment: Fragment = buildHomeFragment()
                val ft = this.supportFragmentManager.beginTransaction()
                ft.replace(R.id.fragment_container, fragment, "baseFragment")
                ft.commit()
            }
        }

        // The listener has to be attached before setSelectedItemId below, so that the selection
        // reaches it and builds the home screen.
        this.findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener(
            mOnNavigationItemSelectedListener
        )
        this.findViewById<BottomNavigationView>(R.id.bottom_navigation).setSelectedItemId(R.id.navigation_home)

        // After every push or pop, the screen now under the "baseFragment" tag redraws its action
        // bar. If no such screen exists, nothing happens.
        this.supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                val fragment = activeFragment ?: return
                fragment.updateActionBar()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            // The action bar's up arrow behaves exactly like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Closes the purchase connection opened by start in onCreate.
        purchaseManager.end()
    }

    fun getVersionCode(): Int {
        var versionCode: Int = 0
        try {
            // Falls back to 0 when the package lookup throws NameNotFoundException.
            versionCode = this.packageManager.getPackageInfo(this.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionCode
    }

    /**
     * The challenge list once two or more local challenges exist (see DefaultDetectFirstScreenUseCase),
     * otherwise the challenge screen.
     */
    fun buildHomeFragment(): Fragment {
        if (store.system.firstScreen.value == Screen.CHALLENGE_LIST) {
            // The list screen gets use cases for active, restarted and past challenges, all bound
            // to the same store.
            val viewModel: ChallengeListViewModel = HomeViewModel(store, DefaultFetchActiveChallengesUseCase(store), DefaultRestartChallengeUseCase(store), DefaultFetchPastChallengesUseCase(store))
            return ChallengeListFragment(viewModel)
        }
        return buildChallengeFragment()
    }

    fun buildChallengeFragment(): ChallengeFragment {
        // Refreshes activeChallenges so first() sees current data. first() needs at least one
        // active challenge and throws NoSuchElementException when the list is empty.
        DefaultFetchActiveChallengesUseCase(store).run()
        val challenge = this.store.drill.activeChallenges.list.first()
        val restartChallengeUseCase = DefaultRestartChallengeUseCase(store)
        val fetchPastChallengesUseCase = DefaultFetchPastChallengesUseCase(store)
        val viewModel: ChallengeViewModel = DefaultChallengeViewModel(store, challenge.id, restartChallengeUseCase, fetchPastChallengesUseCase)
        return ChallengeFragment(viewModel)
    }

    /**
     * This initializer runs while the activity is constructed, before onCreate, so the listener is
     * already set when onCreate attaches it.
     */
    private val mOnNavigationItemSelectedListener = NavigationItemListener()
    private inner class NavigationItemListener: BottomNavigationView.OnNavigationItemSelectedListener {

        // Each selection builds new use cases and a new view model, so a tab's screen starts from
        // the store's current state rather than from an earlier instance.
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            val fetchCurrentUserUseCase = DefaultFetchCurrentUserUseCase(store)
            val logoutUseCase = DefaultLogoutUseCase(store)
            val clearSignupErrorsUseCase = DefaultClearSignupErrorsUseCase(store)
            val clearLoginErrorsUseCase = DefaultClearLoginErrorsUseCase(store)
            val fetchMemosUseCase = DefaultFetchMemosUseCase(store)

            // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back stack,
            // so switching tabs always starts from a root screen. Reusing the "baseFragment" tag
            // keeps activeFragment pointing at it.
            val showRootScreen: (nextScreen: Fragment) -> Unit = { nextScreen ->
                val fm = this@MainActivity.supportFragmentManager
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                val ft = fm.beginTransaction()
                ft.setCustomAnimations(R.anim.nav_default_enter_anim, R.anim.nav_default_exit_anim, R.anim.nav_default_pop_enter_anim, R.anim.nav_default_pop_exit_anim)
                ft.replace(R.id.fragment_container, nextScreen, "baseFragment")
                ft.commit()
            }

            // Returning true lets the navigation view show the item as selected. For an unknown
            // id, false leaves the selection and the screen unchanged.
            return when (item.itemId) {
                R.id.navigation_home -> {
                    showRootScreen(buildHomeFragment())
                    true
                }
                R.id.navigation_ideanote -> {
                    val viewModel: MemoListViewModel = DefaultMemoListViewModel(store, fetchMemosUseCase)
                    showRootScreen(MemoListFragment(viewModel))
                    true
                }
                R.id.navigation_mypage -> {
                    val viewModel: MyPageViewModel = DefaultMyPageViewModel(store, fetchCurrentUserUseCase, logoutUseCase, clearSignupErrorsUseCase, clearLoginErrorsUseCase)
                    showRootScreen(MyPageFragment(viewModel))
                    true
                }
                else -> false
            }
        }
    }

    private fun showReviewDialogIfNeeded() {
        val shouldShowRateDialog = appRate.shouldShowRateDialog()
        // In DEVELOPMENT the dialog opens on every launch whatever AppRate reports; in any other
        // environment it opens only when shouldShowRateDialog is true.
        if (EnvironmentConfigManager().config.env == Environment.DEVELOPMENT) {
            val viewModel: ReviewDialogViewModel = DefaultReviewDialogViewModel(store)
            val fragment = ReviewDialogFragment(viewModel)
            fragment.show(this.supportFragmentManager, "review_dialog")
        } else if (shouldShowRateDialog) {
            val viewModel: ReviewDialogViewModel = DefaultReviewDialogViewModel(store)
            val fragment = ReviewDialogFragment(viewModel)
            fragment.show(this.supportFragmentManager, "review_dialog")
        }
    }

    private fun showTutorialIfNeeded() {
        // Shown as a dialog over whatever screen is set up afterwards; the flag is read from the
        // store, filled earlier in onCreate.
        if (!this.store.setting.isTutorialFinished.value) {
            val setTutorialFinishedUseCase = DefaultSetTutorialFinishedUseCase(store)
            val viewModel: TutorialViewModel = DefaultTutorialViewModel(store, setTutorialFinishedUseCase)
            val fragment = TutorialFragment(viewModel)
            fragment.show(this.supportFragmentManager, "tutorial_dialog")
        }
    }

}
