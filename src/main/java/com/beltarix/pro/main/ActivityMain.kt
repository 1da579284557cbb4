/*
 * Hosts three tab screens (home, all tools, user) in a pager kept in step with a bottom navigation
 * bar. It turns notification tap intents into pending actions on the matching tab. Back presses go
 * first to the current tab's inner screens, then to a double-press-to-exit toast or an exit
 * confirmation modal. onCreate wires the views, the pager adapter and the listeners before it
 * reads the intent. The handlers share the current menu id and two atomic flags. It also reports
 * install referrer and AppMetrica device id once to Firebase Analytics, and starts ad loads once
 * the ad view model reports the splash ready.
 */
package com.beltarix.pro.main

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.flowWithLifecycle
import androidx.viewpager.widget.ViewPager
import androidx.work.WorkManager
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.beltarix.pro.R
import com.beltarix.pro.fragmentWrapper.CleaningFragment
import com.beltarix.pro.main.reminder.ReminderScheduler
import com.beltarix.pro.utils.TabPager
import com.safedk.android.utils.Logger
import com.yandex.metrica.AppMetricaDeviceIDListener
import com.yandex.metrica.YandexMetrica
import com.beltarix.pro.installReferrer.Referrer as AffiliateManager
import app.analytics.AnalyticsTracker
import app.analytics.AppHelper
import app.analytics.LocaleHelper
import app.analytics.ReferrerRecorder
import app.analytics.events.AppLogger
import app.analytics.events.ButtonEvent
import app.analytics.events.LogLevel
import app.completion.BaseNavFragment
import app.completion.ConfirmDialogData
import app.completion.OopsExitModal
import app.threats.ThreatsAppManagerFragment
import app.dialog.SuspiciousAppsManagerFragment
import app.home.ActionHandler
import app.home.HomeFragment
import app.home.NotificationAction
import app.home.UserFragment
import app.alltools.AllToolsFragment
import app.viewmodel.CardToolsViewModel
import app.viewmodel.CounterViewModel
import app.viewmodel.ResultCode
import ads.AdViewModel
import logging.AppLogger as DebugLog
import analytics.revenue.AppOpenAdManager
import planDescription.PlanDetailFragment
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ActivityMain : AppCompatActivity() {
    /**
     * Holds the most recently added exit modal. showCompletionDialog sets it, and handleBackPress
     * reads it to pass further back presses to the modal while it is visible.
     */
    private var completionFragment: OopsExitModal? = null
    private var bottomNav: BottomNavigationView? = null
    /**
     * Non-null exactly while a badge added by addBadge is attached. addBadge and removeBadge both
     * check it, so a badge is added and removed at most once per attach.
     */
    private var badgeView: View? = null
    private var tabPager: TabPager? = null
    private var loadingView: LinearLayout? = null
    /**
     * Menu id of the tab currently shown. Both the bottom bar listener and the pager page listener
     * update it, so tapping the tab that is already current can be told apart from switching tabs.
     */
    private var selectedItemId: AtomicInteger? = null
    /**
     * Set to true for 2000 ms after the first back press on an empty home screen. A second press
     * inside that window makes handleBackPress return false, and onBackPressed then finishes the
     * activity.
     */
    private val exitPending = AtomicBoolean(false)
    /**
     * True from the moment the exit modal is added until the counter observer sees the cancel
     * code. While it is true, back presses are not allowed to add a second modal.
     */
    private val completionDialogShown = AtomicBoolean(false)
    private var analytics: FirebaseAnalytics? = null
    /**
     * Created in onCreate only while the referrer has not yet been marked as sent. The listener
     * and onDestroy both use it.
     */
    private var referrerClient: InstallReferrerClient? = null
    private var appOpenAdManager: AppOpenAdManager? = null
    private val viewModel: AdViewModel by viewModels()

    /**
     * The ordinals are used as indices into tabs, as pager positions and as child indices of the
     * bottom bar's menu view. All three orders must match.
     */
    private enum class TabId {
        MAIN,
        ALL_TOOLS,
        USER
    }

    /**
     * Pairs a tab's fragment with the bottom bar menu id that selects it. The selection listener
     * looks up the pager position by this id.
     */
    private inner class TabEntry(
        val fragment: Fragment,
        val menuId: Int
    )

    /**
     * Position i in this list is pager page i. onPageSelected also maps page i to menu item i. The
     * list is rebuilt in onCreate when state is restored.
     */
    private val tabs: MutableList<TabEntry> =
        ArrayList<TabEntry>().apply {
            add(TabId.MAIN.ordinal, TabEntry(HomeFragment(), R.id.tab_main))
            add(TabId.ALL_TOOLS.ordinal, TabEntry(AllToolsFragment(), R.id.tab_all_tools))
            add(TabId.USER.ordinal, TabEntry(UserFragment(), R.id.tab_user))
        }

    /**
     * Reads the install referrer once, stores it through the affiliate manager and the referrer
     * recorder, and sets aff_id as a Firebase user property. Every response branch ends the client
     * connection.
     */
    private val referrerListener = object : InstallReferrerStateListener {
        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            when (responseCode) {
                InstallReferrerClient.InstallReferrerResponse.OK -> {
                    DebugLog.forTag("InstallReferrerState").info("OK")
                    try {
                        // The referrer is read only when the client reports it is ready. Otherwise
                        // the branch falls through to the finally block without recording
                        // anything.
                        if (referrerClient!!.isReady) {
                            val response = referrerClient!!.installReferrer
                            val referrer = response.installReferrer
                            DebugLog.forTag("InstallReferrerState").info(referrer)
                            AffiliateManager.getInstance().saveInstallReferrerFromIntent(referrer)
                            referrerClient!!.endConnection()
                            // The user property is set and the sent flag stored only when the
                            // affiliate manager yields a client id. Without one the flag stays
                            // false, and the next onCreate connects again.
                            AffiliateManager.getInstance().clientId?.let { affId ->
                                val affProp = "aff_id"
                                FirebaseAnalytics.getInstance(applicationContext).setUserProperty(affProp, affId)
                                ReferrerRecorder.saveReferrer(referrer)
                                AppHelper.setRefSentToAnalytic(applicationContext, true)
                            }
                        }
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    } finally {
                        // Runs on success, on RemoteException and when the client was not ready.
                        // The OK branch therefore closes the connection on every path.
                        referrerClient?.endConnection()
                    }
                }

                InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                    DebugLog.forTag("InstallReferrerState").info("FEATURE_NOT_SUPPORTED")
                    referrerClient?.endConnection()
                }

                InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                    DebugLog.forTag("InstallReferrerState").info("SERVICE_UNAVAILABLE")
                    referrerClient?.endConnection()
                }
            }
        }

        // Reconnects with this same listener, so a dropped service connection retries the whole
        // setup.
        override fun onInstallReferrerServiceDisconnected() {
            referrerClient!!.startConnection(this)
        }
    }

    /**
     * Writes the push payload extra to the app log and the debug log. A missing or empty payload
     * is skipped.
     */
    private fun handlePayload(intent: Intent) {
        val payload = intent.getStringExtra(".extra.payload")
        if (!TextUtils.isEmpty(payload)) {
            AppLogger.getInstance().writeLog(ActivityMain::class.java, LogLevel.INFO, payload)
            DebugLog.forTag("YMetric").info("Handle payload: payload -> %s", payload)
        }
    }

    /**
     * Returns true when the press was consumed and false when the caller should finish.
     * isBackButtonEvent is false for a reselected tab, and then an empty inner stack does nothing.
     * Example: home has empty headers and no inner screens. The first back press shows the toast
     * and returns true. A second press within 2000 ms sees exitPending true and returns false, so
     * onBackPressed finishes the activity.
     */
    private fun handleBackPress(isBackButtonEvent: Boolean): Boolean {
        // When another activity lies below in the task, returning false lets onBackPressed finish
        // this one and go back to it.
        if (!isTaskRoot) return false

        // The fragment of the current pager page, found through the shared position and index
        // order.
        val fragment = tabs[tabPager!!.currentItem].fragment
        if (!fragment.isAdded) {
            AppLogger.getInstance().log(
                this,
                LogLevel.WARNING,
                "Trying to pop back detached fragment"
            )
            // A tab fragment that is not attached has nothing to pop, so the press is swallowed
            // rather than closing the app.
            return true
        }

        if (fragment.childFragmentManager.backStackEntryCount == 0) {
            if (exitPending.get()) return false

            if (isBackButtonEvent) {
                // Whether the home headers are empty decides between the toast path and the exit
                // modal. The cast relies on index MAIN holding a HomeFragment.
                if ((tabs[TabId.MAIN.ordinal].fragment as HomeFragment).areHeadersEmpty()) {
                    Toast.makeText(
                        this,
                        getString(R.string.press_back_button_again_to_exit),
                        Toast.LENGTH_SHORT
                    ).show()
                    exitPending.set(true)
                    // The reset uses compareAndSet, so it only clears a flag that is still
                    // pending. It runs on the looper of the thread that posted it.
                    Handler().postDelayed({
                        exitPending.compareAndSet(true, false)
                    }, 2000)
                } else {
                    // getAndSet adds the exit dialog only once. Later presses go to its own back
                    // handling (shake and stay) while it is visible. The flag is reset only when
                    // the counter observer receives RESULT_CANCELED.
                    if (!completionDialogShown.getAndSet(true)) {
                        // The strings and the number become arguments of the modal in
                        // showCompletionDialog.
                        showCompletionDialog(
                            ConfirmDialogData(
                                getString(R.string.exit_title),
                                getString(R.string.exit_text),
                                getString(R.string.resume_cleaning),
                                5
                            )
                        )
                    } else {
                        completionFragment?.let {
                            if (it.isVisible) it.navigateBack()
                        }
                    }
                }
            }
        } else {
            // The tabs show their screens in primary_fragment_view; Home also opens some in
            // fragment3 and the suspicious apps completion in flContainerView, which lie above it.
            val child =
                fragment.childFragmentManager.findFragmentById(R.id.flContainerView)
                    ?: fragment.childFragmentManager.findFragmentById(R.id.fragment3)
                    ?: fragment.childFragmentManager.findFragmentById(R.id.primary_fragment_view)
            // With a non-empty inner stack but no child found in any of the three containers, this
            // returns false, so onBackPressed finishes the activity.
            if (child == null || !child.isAdded) {
                AppLogger.getInstance().log(
                    this,
                    LogLevel.WARNING,
                    "Trying to pop back detached fragment or fragment is undefined"
                )
                return false
            }
            // Cleaning and nav fragments handle their own back step. The three manager and plan
            // screens fall to the activity's default back handling. Any other child just pops the
            // tab's child back stack.
            when (child) {
                is CleaningFragment<*> -> {
                    child.navigateBack()
                }
                is BaseNavFragment -> {
                    (child as BaseNavFragment).navigateBack()
                }
                is ThreatsAppManagerFragment -> {
                    // This calls AppCompatActivity's handling directly, bypassing this class's
                    // onBackPressed, so handleBackPress is not entered again.
                    super.onBackPressed()
                }
                is SuspiciousAppsManagerFragment -> {
                    super.onBackPressed()
                }
                is PlanDetailFragment -> {
                    super.onBackPressed()
                }
                else -> {
                    fragment.childFragmentManager.popBackStack()
                }
            }
        }
        return true
    }

    /**
     * Builds the modal's arguments from the dialog data and adds the modal on top of the
     * activity's fragment container with its own back stack entry. commitAllowingStateLoss lets
     * the add go through even after state has been saved.
     */
    private fun showCompletionDialog(data: ConfirmDialogData) {
        // Used only as the back stack entry name for the modal transaction.
        val listenerId = "NotificationCleanerCompletionFragmentView"
        val bundle = Bundle().apply {
            putString("ViewContentMsgExtra", data.message)
            putString("ViewBtnOkTitleExtra", data.okButtonTitle)
            putString("ViewBtnCancelTitleExtra", data.cancelButtonTitle)
            putInt("ViewMessageTypeExtra", data.messageType)
        }
        completionFragment = OopsExitModal().apply {
            arguments = bundle
        }
        supportFragmentManager.beginTransaction()
            .apply {
                add(R.id.notification_cleaner_exit_confirm_container, completionFragment!!)
                addToBackStack(listenerId)
                commitAllowingStateLoss()
            }
    }

    /**
     * Wraps the process-wide uncaught exception handler so every crash is written to the app log
     * first. The companion flag keeps activity recreations from wrapping it again.
     */
    private fun installCrashHandler() {
        if (!crashHandlerInstalled.compareAndSet(false, true)) return
        val appContext = applicationContext
        // The previous handler is captured before it is replaced, so the wrapper can pass the
        // crash on. When there was none, the process exits with status 2.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread: Thread?, throwable: Throwable? ->
            AppLogger.getInstance().logException(appContext, LogLevel.UNCAUGHT, throwable)
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable)
            } else {
                System.exit(2)
            }
        }
    }

    companion object {
        private val crashHandlerInstalled = AtomicBoolean(false)

        /**
         * Starts the intent from the given context. A null intent is ignored.
         */
        @JvmStatic
        fun startActivitySafely(
            from: Context,
            intent: Intent?
        ) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) return
            from.startActivity(intent)
        }
    }

    /**
     * Hides the loading view and shows the pager. It is called from onCreate, from the promo click
     * and from permission result code 1.
     */
    private fun showTabPager() {
        loadingView!!.visibility = View.GONE
        tabPager!!.visibility = View.VISIBLE
    }

    /**
     * Maps the intent action to a NotificationAction and selects its tab on the bottom bar, which
     * through the listener moves the pager. The action is then stored as pending on the tab
     * fragment at tabIndex. Most actions target MAIN, settings targets USER and the middle screen
     * targets ALL_TOOLS. onCreate is false when called from onNewIntent.
     */
    private fun handleIntentAction(intent: Intent?, onCreate: Boolean) {
        var tabIndex = TabId.MAIN.ordinal
        // The push open action only logs its payload here. It then also passes through the action
        // switch below and, unless it matches a case there, ends as null.
        if (intent != null && "com.yandex.metrica.push.action.OPEN" == intent.action) {
            handlePayload(intent)
        }
        if (intent != null && intent.action != null) {
            var eventType: ButtonEvent? = null
            // Unknown actions give null, so nothing is set as pending and no event is logged.
            val mNotificationAction: NotificationAction? = when (intent.action) {
                "beltarix.pro.APP_MANAGER_ACTION_TYPE" -> {
                    AnalyticsTracker.trackEvent(
                        com.beltarix.pro.Application.getAppContext(),
                        "ClickAppManagerNotification",
                        null,
                        false
                    )
                    bottomNav!!.selectedItemId = R.id.tab_main
                    NotificationAction.OPEN_APP_MANAGER
                }
                "beltarix.pro.BATTERY_SAVER_ACTION_TYPE" -> {
                    AnalyticsTracker.trackEvent(
                        com.beltarix.pro.Application.getAppContext(),
                        "ClickOptimizeChargingDialog",
                        null,
                        false
                    )
                    bottomNav!!.selectedItemId = R.id.tab_main
                    NotificationAction.OPEN_BATTERY_SAVER
                }
                "beltarix.pro.SPEED_BOOSTER_ACTION_TYPE" -> {
                    AnalyticsTracker.trackEvent(
                        com.beltarix.pro.Application.getAppContext(),
                        "ClickSpeedBoosterNotification",
                        null,
                        false
                    )
                    bottomNav!!.selectedItemId = R.id.tab_main
                    NotificationAction.OPEN_SPEED_BOOSTER
                }
                "beltarix.pro.SETTINGS_ACTION_TYPE" -> {
                    // This and the middle screen case are the only ones that change tabIndex, so
                    // their pending actions go to the user or all tools fragment instead of home.
                    tabIndex = TabId.USER.ordinal
                    bottomNav!!.selectedItemId = R.id.tab_user
                    NotificationAction.OPEN_SETTINGS
                }
                "beltarix.cleaner.THREATS_CHECK_ACTION_TYPE" -> {
                    AnalyticsTracker.trackEvent(
                        com.beltarix.pro.Application.getAppContext(),
                        "ThreatsCheckNotification",
                        null,
                        false
                    )
                    bottomNav!!.selectedItemId = R.id.tab_main
                    NotificationAction.OPEN_THREATS_CHECK
                }
                "beltarix.cleaner.SUSPICIOUS_CHECK_ACTION_TYPE" -> {
                    AnalyticsTracker.trackEvent(
                        com.beltarix.pro.Application.getAppContext(),
                        "SuspiciousCheckNotification",
                        null,
                        false
                    )
                    bottomNav!!.selectedItemId = R.id.tab_main
                    NotificationAction.OPEN_SUSPICIOUS_CHECK
                }
                "beltarix.MIDDLE_SCREEN_ACTION_TYPE" -> {
                    tabIndex = TabId.ALL_TOOLS.ordinal
                    bottomNav!!.selectedItemId = R.id.tab_all_tools
                    NotificationAction.OPEN_MIDDLE_SCREEN
                }
                "space.cleaner.JUNK_CLEANER_NOTIFICATION_ACTION_TYPE" -> {
                    AnalyticsTracker.trackEvent(
                        com.beltarix.pro.Application.getAppContext(),
                        "ClickJunkNotifications",
                        null,
                        false
                    )
                    // Only the junk cleaner, CPU cooler, duplicated photos and large files cases
                    // set an event type, so only those log NOTIFICATION_TAPPED.
                    eventType = ButtonEvent.NOTIFICATION_TAPPED
                    bottomNav!!.selectedItemId = R.id.tab_main
                    NotificationAction.OPEN_JUNK_CLEANER
                }
                "space.cleaner.CPU_COOLER_NOTIFICATION_ACTION_TYPE" -> {
                    AnalyticsTracker.trackEvent(
                        com.beltarix.pro.Application.getAppContext(),
                        "ClickCoolerNotifications",
                        null,
                        false
                    )
                    eventType = ButtonEvent.NOTIFICATION_TAPPED
                    bottomNav!!.selectedItemId = R.id.tab_main
                    NotificationAction.OPEN_CPU_COOLER
                }
                "space.cleaner.CLEAR_NOTIFICATIONS_ACTION_TYPE" -> {
                    AnalyticsTracker.trackEvent(
                        com.beltarix.pro.Application.getAppContext(),
                        "ClickClearNotifications",
                        null,
                        false
                    )
                    bottomNav!!.selectedItemId = R.id.tab_main
                    NotificationAction.OPEN_NOTIFICATION_CLEANER
                }

                "space.cleaner.DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE" -> {
                    AnalyticsTracker.trackEvent(
                        com.beltarix.pro.Application.getAppContext(),
                        "ClickDuplicatedPhotosNotifications",
                        null,
                        false
                    )
                    eventType = ButtonEvent.NOTIFICATION_TAPPED
                    bottomNav!!.selectedItemId = R.id.tab_main
                    NotificationAction.OPEN_DUPLICATED_PHOTOS
                }

                "space.cleaner.LARGE_FILES_NOTIFICATION_ACTION_TYPE" -> {
                    AnalyticsTracker.trackEvent(
                        com.beltarix.pro.Application.getAppContext(),
                        "ClickLargeFilesNotifications",
                        null,
                        false
                    )
                    eventType = ButtonEvent.NOTIFICATION_TAPPED
                    bottomNav!!.selectedItemId = R.id.tab_main
                    NotificationAction.OPEN_LARGE_FILES
                }

                "space.cleaner.CLIPBOARD_NOTIFICATIONS_ACTION_TYPE" -> {
                    AnalyticsTracker.trackEvent(
                        com.beltarix.pro.Application.getAppContext(),
                        "ClickClipboardNotification",
                        null,
                        false
                    )
                    bottomNav!!.selectedItemId = R.id.tab_main
                    NotificationAction.OPEN_CLIPBOARD_MANAGER
                }
                else -> null
            }

            mNotificationAction?.let {
                val actionHandlerFragment: ActionHandler =
                    tabs[tabIndex].fragment as ActionHandler
                actionHandlerFragment.setPendingAction(mNotificationAction)
                eventType?.let { eventType ->
                    AppLogger.getInstance().logEvent(this, eventType)
                }
            }

            // For a new intent on a running activity, an attached target fragment gets onAttach
            // called again with baseContext. In onCreate this is skipped.
            if (!onCreate) {
                if (tabs[tabIndex].fragment.isAdded) {
                    tabs[tabIndex].fragment.onAttach(baseContext)
                }
            }
        }
    }

    /**
     * actionId is the child index inside the bottom bar's menu view, not a menu resource id;
     * callers pass a TabId ordinal. The method removes the item's last child, which is where
     * addBadge appended the badge.
     */
    fun removeBadge(
        bottomNavigation: BottomNavigationView?,
        actionId: Int
    ) {
        if (badgeView != null) {
            val bottomNavigationMenuView =
                bottomNavigation!!.getChildAt(0) as BottomNavigationMenuView
            val itemView = bottomNavigationMenuView.getChildAt(actionId) as BottomNavigationItemView
            val indexOfChildToRemove: Int = itemView.childCount - 1
            itemView.removeViewAt(indexOfChildToRemove)
            badgeView = null
        }
    }

    /**
     * Inflates the badge with the menu view as layout parent but without attaching it, then
     * appends it as the last child of the item at index actionId.
     */
    fun addBadge(
        bottomNavigation: BottomNavigationView?,
        actionId: Int
    ) {
        if (badgeView == null) {
            val bottomNavigationMenuView =
                bottomNavigation!!.getChildAt(0) as BottomNavigationMenuView
            val itemView = bottomNavigationMenuView.getChildAt(actionId) as BottomNavigationItemView
            badgeView = LayoutInflater.from(bottomNavigation.context).inflate(
                R.layout.notification_badge,
                bottomNavigationMenuView, false
            )
            itemView.addView(badgeView)
        }
    }

    /**
     * The launch intent is read before finishAffinity closes this task's activities. The same
     * intent then starts a fresh instance.
     */
    fun restartApp() {
        val intent = getIntent()
        finishAffinity()
        startActivitySafely(this, intent)
    }

    /**
     * Order matters. The pager adapter and tabs are settled before the bottom bar listener uses
     * them. selectedItemId is set before the listener can dereference it. The intent is handled
     * only after both exist, because its cases select bottom bar items.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        LocaleHelper.getLocalizedContext(this)
        super.onCreate(savedInstanceState)
        installCrashHandler()

        // The reminder is scheduled unless the setting has been turned off. A missing preference
        // counts as true.
        if (android.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.main_settings_reminder_key), true)) ReminderScheduler().schedule(this)
        setContentView(R.layout.activity_main)

        // Cancels eight fixed notification ids each time the activity is created. A missing
        // manager skips this.
        val nm = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
        nm?.apply {
            cancel(32017)
            cancel(32018)
            cancel(32019)
            cancel(32020)
            cancel(32021)
            cancel(32022)
            cancel(32023)
            cancel(32024)
        }

        analytics = FirebaseAnalytics.getInstance(this)
        AffiliateManager.getInstance().init(this)

        loadingView = findViewById(R.id.loading_view)
        findViewById<View>(R.id.all_tools_promo).setOnClickListener {
            showTabPager()
        }

        tabPager = findViewById(R.id.pager)
        // A limit of 2 keeps all three pages attached: the current page plus two on each side
        // covers every tab. The adapter behaviour resumes only the visible one.
        tabPager?.setOffscreenPageLimit(2)

        tabPager?.adapter =
            object : FragmentPagerAdapter(
                supportFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
                // Returns the prebuilt fragment for the position. FragmentPagerAdapter calls this
                // only when its fragment manager holds no fragment for that page yet.
                override fun getItem(position: Int): Fragment {
                    DebugLog.forTag("ActivityMain").info("getItem: %s", tabs[position].fragment)
                    return tabs[position].fragment
                }

                override fun getCount(): Int {
                    return tabs.size
                }

            }
        // After recreation the fragment manager restores the pager's fragments itself.
        // instantiateItem returns those restored instances by page, and tabs is rebuilt from them,
        // so back handling and pending actions reach the fragments actually shown.
        savedInstanceState?.let {
            DebugLog.forTag("ActivityMain").info("savedInstanceState")
            if (tabPager?.adapter != null) {
                val count = tabPager?.adapter?.count ?: -1
                if (count >= 3) {
                    tabs.clear()
                    tabs.add(
                        TabId.MAIN.ordinal,
                        TabEntry(
                            tabPager?.adapter!!.instantiateItem(tabPager!!, TabId.MAIN.ordinal) as Fragment,
                            R.id.tab_main
                        )
                    )
                    tabs.add(
                        TabId.ALL_TOOLS.ordinal,
                        TabEntry(
                            tabPager?.adapter!!.instantiateItem(tabPager!!, TabId.ALL_TOOLS.ordinal) as Fragment,
                            R.id.tab_all_tools
                        )
                    )
                    tabs.add(
                        TabId.USER.ordinal,
                        TabEntry(
                            tabPager?.adapter!!.instantiateItem(tabPager!!, TabId.USER.ordinal) as Fragment,
                            R.id.tab_user
                        )
                    )
                }
            }
        }

        DebugLog.forTag("ActivityMain").info("onCreate: %s", tabs)

        // Starts at the main tab's menu id, matching the pager's first page.
        selectedItemId = AtomicInteger(tabs[TabId.MAIN.ordinal].menuId)
        bottomNav = findViewById(R.id.bottomNavigation)
        // Tapping the current tab returns false and runs handleBackPress(false), which steps back
        // inside that tab but never triggers the exit toast or modal. Any other tab stores its id
        // and moves the pager to the position whose menu id matches.
        bottomNav?.setOnNavigationItemSelectedListener { item ->
            val id = item.itemId
            if (id == R.id.tab_all_tools) {
                removeBadge(bottomNav, TabId.ALL_TOOLS.ordinal)
            }
            if (id == selectedItemId!!.get()) {
                handleBackPress(false)
                false
            } else {
                selectedItemId!!.set(id)
                for (i in 0 until tabs.size) {
                    if (tabs[i].menuId == id) {
                        tabPager?.setCurrentItem(i)
                    }
                }
                true
            }
        }

        bottomNav?.selectedItemId = R.id.tab_main
        bottomNav?.labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_UNLABELED
        tabPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(arg0: Int) {}
            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
            // Swiping the pager checks menu item i directly and stores its id. Setting isChecked
            // does not go through the selection listener, so the two listeners do not call each
            // other.
            override fun onPageSelected(i: Int) {
                bottomNav?.menu?.getItem(i)?.let { item ->
                    selectedItemId!!.set(item.itemId)
                    item.isChecked = true
                    if (item.itemId == R.id.tab_all_tools) {
                        removeBadge(bottomNav, TabId.ALL_TOOLS.ordinal)
                    }
                }
            }
        })

        showTabPager()
        AnalyticsTracker.trackEvent(
            com.beltarix.pro.Application.getAppContext(),
            "OpenApp",
            null,
            false
        )
        handleIntentAction(intent, true)

        // The counter lives in the activity-scoped view model, so other screens report modal
        // results through it. Null values are ignored.
        ViewModelProvider(this)
            .get(CounterViewModel::class.java)
            .secondCounter
            .observe(this) { code ->
                if (code != null) {
                    // Counter values are compared against ResultCode ordinals, not result
                    // constants. The modal's cancel button is the "resume cleaning" one.
                    if (code == ResultCode.RESULT_CANCELED.ordinal) {
                        // Resume cleaning returns to the main tab and asks the card tools model to
                        // start its first tool. If the send fails, getOrThrow throws and the
                        // exception is swallowed.
                        bottomNav?.selectedItemId = R.id.tab_main
                        try {
                            ViewModelProvider(this)
                                .get(CardToolsViewModel::class.java)
                                .intents
                                .trySend(CardToolsViewModel.CardToolIntent.StartFirstTool)
                                .getOrThrow()
                        } catch (e: Exception) {
                            // no-op
                        }
                        // Clearing the flag lets a later back press add the exit modal again.
                        completionDialogShown.set(false)
                    } else if (code == ResultCode.RESULT_OK.ordinal) {
                        // The modal's Exit button closes the whole activity.
                        finish()
                    }
                }
            }

        if (AppHelper.isOptionSixEnabled(applicationContext)) {
            AppHelper.startInfoNotification(applicationContext)
        }
        // The referrer connection is tried on each onCreate until the listener stores the sent
        // flag. Builder or connection exceptions are ignored.
        if (!AppHelper.isRefSentToAnalytic(applicationContext)) {
            try {
                referrerClient = InstallReferrerClient.newBuilder(this).build()
                referrerClient?.startConnection(referrerListener)
            } catch (_: Exception) {
            }
        }
        // The device id is stored as a user property and the flag set only for a non-null id. The
        // event is reported either way, including the text for null.
        if (!AppHelper.isMetricIdSentToAnalytic(applicationContext)) {
            YandexMetrica.requestAppMetricaDeviceID(object : AppMetricaDeviceIDListener {
                override fun onLoaded(s: String?) {
                    if (s != null) {
                        FirebaseAnalytics.getInstance(applicationContext).setUserProperty("appmetrica_id", s)
                        AppHelper.setMetricIdSentToAnalytic(
                            com.beltarix.pro.Application.getAppContext(),
                            true
                        )
                    }
                    AnalyticsTracker.reportEvent(
                        com.beltarix.pro.Application.getAppContext(),
                        "appmetrica_id = " + s,
                        null,
                        false
                    )
                }

                override fun onError(error: AppMetricaDeviceIDListener.Reason) {
                    AnalyticsTracker.reportEvent(
                        com.beltarix.pro.Application.getAppContext(),
                        "appmetrica_id error = " + error,
                        null,
                        false
                    )
                }
            })
        }

        // The badge is added on every onCreate. After recreation badgeView starts null, so the new
        // bar gets one too.
        addBadge(bottomNav, TabId.ALL_TOOLS.ordinal)

        // flowWithLifecycle collects only while the activity is started. distinctUntilChanged sits
        // downstream of it, so a repeat of the same value after a restart is dropped, and the ad
        // requests run once per change to true.
        viewModel.splashReady
            .flowWithLifecycle(lifecycle)
            .distinctUntilChanged()
            .onEach { isSplashReady ->
                DebugLog.forTag("AdsModule").info("ActivityMain: isAdLibInitialized: onEach: $isSplashReady")

                if (!isSplashReady) {
                    return@onEach
                }

                val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

                // The app open ad manager exists only while the remote config flag is true. The
                // lifecycle callbacks reach it through null-safe calls.
                if (firebaseRemoteConfig.getBoolean("show_app_open_ads")) {
                    appOpenAdManager = AppOpenAdManager(WeakReference(this@ActivityMain))
                }

                // The second interstitial is requested only when the app was launched from a push.
                if (AppHelper.isRunningFromPush(com.beltarix.pro.Application.getAppContext())){
                    viewModel.intents.trySend(AdViewModel.AdIntent.LoadRegularInterstitial2(WeakReference(this)))
                }

                viewModel.intents.trySend(AdViewModel.AdIntent.LoadRegularInterstitial(WeakReference(this)))
                viewModel.intents.trySend(AdViewModel.AdIntent.LoadRegularNative(WeakReference(this)))
                // The back native request is sent 100 ms after the regular interstitial and native
                // requests.
                delay(100.toLong())
                viewModel.intents.trySend(AdViewModel.AdIntent.LoadBackNative(WeakReference(this)))
            }
            .catch { error ->
                DebugLog.forTag("AdsModule").error("ActivityMain: catch: isAdLibInitialized: $error")
            }
            .launchIn(lifecycle.coroutineScope)
    }

    /**
     * Ends the referrer connection, which also covers the case where the listener never ran.
     */
    override fun onDestroy() {
        appOpenAdManager?.destroyAd()
        referrerClient?.endConnection()
        analytics = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntentAction(intent, false)
        DebugLog.forTag("ActivityMain").info("onNewIntent: %s", intent)
    }

    override fun onBackPressed() {
        // A false result from handleBackPress means there is nothing left to step back through, so
        // the activity finishes.
        if (!handleBackPress(true)) finish()
    }

    public override fun onResume() {
        super.onResume()
        // A return after a minute or more away starts a new analytics session.
        AnalyticsTracker.startSession(this)
    }

    public override fun onPause() {
        super.onPause()
        AnalyticsTracker.markActive(this)
    }

    override fun onStart() {
        super.onStart()
        // Each return to the foreground cancels the unique work named cleanerNotFullyOptimized.
        WorkManager.getInstance(this)
            .cancelUniqueWork("cleanerNotFullyOptimized")
        appOpenAdManager?.onAppForegrounded()
    }

    /**
     * Saves whether the home headers are empty before stopping. Any exception is swallowed so the
     * stop still completes.
     */
    override fun onStop() {
        try {
            val fragment = tabs[TabId.MAIN.ordinal].fragment
            if (fragment is HomeFragment) {
                AppHelper.setAllToolsOptimized(
                    com.beltarix.pro.Application.getAppContext(),
                    fragment.areHeadersEmpty()
                )
            }
        } catch (_: Exception) {
        }
        super.onStop()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 shows the pager whatever the result. Code 2 opens this app's details settings
        // when storage access was denied and no rationale is to be shown.
        when (requestCode) {
            1 -> {
                showTabPager()
            }
            2 -> {
                // Empty results, as from an interrupted request, are ignored.
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    if (!showRationale) {
                        val intent = Intent().apply {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            data = Uri.fromParts("package", packageName, null)
                        }
                        startActivitySafely(this, intent)
                    }
                }
            }
        }
    }

    /**
     * Selecting the item goes through the bottom bar listener, which moves the pager and removes
     * the all tools badge.
     */
    fun selectAllToolsTab() {
        if (bottomNav != null) {
            bottomNav!!.selectedItemId = R.id.tab_all_tools
        }
    }
}
