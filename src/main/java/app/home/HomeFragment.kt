/*
 * Runs the app's home screen in one of two layouts. A remote-config flag picks the layout each
 * time the view is built. Taps, notification actions and view-model states are routed to cleaning
 * tools hosted in this fragment's child fragment manager. The map-driven tool fragments are built
 * once in init and reused on every opening. On each resume, and when a tool reports a change, a
 * background HeaderLoader finds the tools that need attention. It fills either the old design's
 * pager and header buttons or the new design's tool states. Activity-scoped view models carry the
 * plan, plan-dialog, tool-request and native-ad state.
 */
package app.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.beltarix.pro.Application
import com.beltarix.pro.R
import com.beltarix.pro.fragmentWrapper.CleaningFragment
import com.beltarix.pro.main.ActivityMain
import com.beltarix.pro.notificationCleaner.NotificationCleanerFragment
import com.beltarix.pro.notificationCleaner.NotificationCleanerBannerFragment
import com.beltarix.pro.wallpaper.boostwallpaper.BoostWallpaper
import ads.core.NativeAd
import app.completion.ItemListener
import app.analytics.events.ButtonEvent
import app.analytics.AnalyticsTracker
import app.analytics.AppHelper
import app.analytics.StoragePermissionHelper
import app.analytics.PermissionRequester
import app.analytics.Permission
import app.analytics.ToolStatus
import app.cleanup3.InteractionWithNDaysDBVM
import app.cleanup3.PlanDetailViewModelFactory
import app.home.CardToolModels.CardToolType
import app.viewmodel.CardToolsViewModel
import ads.AdViewModel
import app.tallalia.TallaLiaFragment2
import com.beltarix.pro.subscriptions.SubscriptionsFragment
import app.threats.ThreatsAppManagerFragment
import app.ui.speedbooster.SpeedBoosterFragment
import app.battery.BatterySaverFragment
import app.cache2.DuplicatedPhotosFragment
import app.largefiles.LargeFilesFragment
import app.dialog.SuspiciousAppsManagerFragment
import app.manager.AppManagerFragment
import favourite.tools.FavouriteToolsFactory
import favourite.tools.FavouriteToolsAdapter
import clipboard.ui.ClipboardFragment
import setup.SetupPopup
import com.beltarix.pro.tallaRix.TallaRixFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import location.CountryDetector
import logging.AppLogger
import planDescription.PlanDescriptionDialog
import planDescription.PlanDetailFragment
import planDescription.PlanDescriptionViewModel
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.UUID

/**
 * Implements ItemListener so that the tool fragments wired up in init can call back here, and
 * ActionHandler so that a notification action can be stored before attach. Most view fields are
 * nullable because only one design's views are ever looked up. Code that touches one design's
 * fields runs only behind the matching showNewDesignMainPage check.
 */
class HomeFragment : Fragment(), ItemListener, ActionHandler {

    /**
     * Pager adapter for the old design only, and null in the new one. HeaderLoader clears and
     * refills it, and pageChangeListener reads each page's view and tool type from it by position.
     */
    private var cardToolModels: CardToolModels? = null
    /**
     * Dot indicator for the old-design pager. It is hidden whenever the adapter holds exactly one
     * page, both at setup and after every HeaderLoader run.
     */
    private var tabs: TabLayout? = null
    private var rootView: View? = null
    private var scanButton: View? = null
    private var planLottie: LottieAnimationView? = null
    private val adViewModel: AdViewModel by activityViewModels()
    /**
     * Set afresh in every onCreateView, so each view gets its own ad placement. onViewCreated uses
     * it for ReserveNative, CanShowRegularNative and ShowRegularNative, and onDestroyView disposes
     * it. Reading it before the first onCreateView throws, because it is lateinit.
     */
    private lateinit var placementUUID: UUID
    /**
     * Created in onViewCreated and cleared in onDestroyView. It must be non-null by the time the
     * splash-ready flow reaches ReserveNative, where it is read with !!.
     */
    private var nativeAdListener: NativeAd.NativeAdListener? = null
    /**
     * Starts false. It only ever becomes true, set by nativeAdListener.onDismissed.
     */
    private val canShowNativeFlow = MutableStateFlow(false)
    /**
     * Subscription banner. Its visibility follows the plan view model's subscription state, and a
     * tap opens SubscriptionsFragment and hides the promo label.
     */
    private var bannerLayout: FrameLayout? = null
    /**
     * Container that updateWallpaperButton shows or hides depending on whether the BoostWallpaper
     * service is running. It is read with !!, so the layout in use must contain it whenever that
     * check runs.
     */
    private var wallpaperLayout: FrameLayout? = null
    /**
     * Shown or hidden by the need_show preference. This happens once when the view is built and
     * then through runtimeModeListener whenever that key changes.
     */
    private var notificationBanner: FrameLayout? = null
    private var pulseIconView: ImageView? = null

    private val scaleResetListener: AnimatorListenerAdapter = object : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animation: Animator) {
            val view = pulseIconView
            if (view != null) {
                view.scaleX = 1f
                view.scaleY = 1f
            }
        }

        override fun onAnimationEnd(animation: Animator) {
            val view = pulseIconView
            if (view != null) {
                view.scaleX = 1f
                view.scaleY = 1f
            }
        }
    }

    private var headerAnimator: ObjectAnimator? = null
    private var promoLabel: TextView? = null

    // === Header cards of the old design ===
    private var junkCardButton: TextView? = null
    private var junkCardButtonText: TextView? = null
    private var junkCardBadge: ImageView? = null
    private var junkIconView: View? = null
    private var boostCardButton: TextView? = null
    private var cpuCardButton: TextView? = null
    private var cpuIconView: View? = null
    private var batteryCardButton: TextView? = null
    private var batteryCardButtonText: TextView? = null
    private var batteryCardBadge: ImageView? = null
    private var batteryIconView: View? = null
    private var threatsCardButton: TextView? = null
    private var threatsCardButtonText: TextView? = null
    private var threatsCardBadge: ImageView? = null
    private var threatsIconView: View? = null
    private var suspiciousCardButton: TextView? = null
    private var suspiciousIconView: View? = null
    private var largeFilesCardButton: TextView? = null
    private var largeFilesCardButtonText: TextView? = null
    private var largeFilesCardBadge: ImageView? = null
    private var largeFilesIconView: View? = null
    private var viewPager: ViewPager? = null

    /**
     * Animators for the six header tools. For most tools there is a pair: the plain one wiggles
     * the icon inside the selected pager page, and the Icon one wiggles the matching header card
     * icon. The notifications tool has only the page animator. All are created in
     * pageChangeListener and cancelled and nulled in onPause.
     */
    private var junkAnimator: ObjectAnimator? = null
    private var junkIconAnimator: ObjectAnimator? = null
    private var batteryAnimator: ObjectAnimator? = null
    private var batteryIconAnimator: ObjectAnimator? = null
    private var largeFilesAnimator: ObjectAnimator? = null
    private var largeFilesIconAnimator: ObjectAnimator? = null
    private var threatsAnimator: ObjectAnimator? = null
    private var threatsIconAnimator: ObjectAnimator? = null
    private var notificationsAnimator: ObjectAnimator? = null
    private var cpuAnimator: ObjectAnimator? = null
    private var cpuIconAnimator: ObjectAnimator? = null
    private var suspiciousAnimator: ObjectAnimator? = null
    private var suspiciousIconAnimator: ObjectAnimator? = null

    /**
     * Added only to the header card icon animators. A cancel can stop an icon in mid-swing, so
     * every header icon is put back to 0 degrees. A normal end needs no reset because the last
     * keyframe is already 0. The !! reads hold because these animators exist only in the old
     * design, where all six icon views are looked up.
     */
    private val rotationResetListener: AnimatorListenerAdapter = object : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animation: Animator) {
            junkIconView!!.rotation = 0f
            batteryIconView!!.rotation = 0f
            threatsIconView!!.rotation = 0f
            largeFilesIconView!!.rotation = 0f
            cpuIconView!!.rotation = 0f
            suspiciousIconView!!.rotation = 0f
        }
    }

    /**
     * Activity-scoped, and shared with other screens. HeaderLoader sends it SetToolState intents,
     * and the new design's scan container sends StartFirstTool. Its StartFirstTool states are what
     * open a tool or switch tabs in the observer set up in onCreateView.
     */
    private var cardToolsViewModel: CardToolsViewModel? = null
    private var nativeAdCard: CardView? = null
    private var nativeAdProgress: ProgressBar? = null
    /**
     * Holds the FirebaseRemoteConfig instance fetched in onCreateView. All design and plan flags
     * are read from the values it has active at that moment, so a flag that changes later only
     * takes effect the next time the view is built.
     */
    private var remoteConfig: FirebaseRemoteConfig? = null
    /**
     * showQuickBoost decides whether onResume schedules the wallpaper-button check.
     */
    private var showQuickBoost = false
    /**
     * nDaysPlanActive decides whether the plan's animation, dialog and tool observers are
     * attached, and whether the subscription state also drives the scan button.
     */
    private var nDaysPlanActive = false
    /**
     * nDaysCollectGotoDetail decides whether a plan LoadingState opens PlanDetailFragment or asks
     * the plan view model for a reward.
     */
    private var nDaysCollectGotoDetail = false
    /**
     * Default shared preferences, set only on API 26 and up. Below that it stays null, and
     * onPrefChanged does nothing.
     */
    private var prefs: SharedPreferences? = null

    // === Tool views of the new design ===
    private var junkToolIcon: ImageView? = null
    private var junkTitle: TextView? = null
    private var largeFilesToolIcon: ImageView? = null
    private var largeFilesTitle: TextView? = null
    private var threatsToolIcon: ImageView? = null
    private var threatsTitle: TextView? = null
    private var suspiciousToolIcon: ImageView? = null
    private var suspiciousTitle: TextView? = null
    private var batteryToolIcon: ImageView? = null
    private var batteryTitle: TextView? = null
    private var cpuToolIcon: ImageView? = null
    private var cpuTitle: TextView? = null

    private var showSubscriptionBtn = false
    /**
     * Chosen once per view in onCreateView. onPause, onDestroyView, areHeadersEmpty, HeaderLoader
     * and the StartFirstTool observer all read it, so they all treat the current view as the same
     * design.
     */
    private var showNewDesignMainPage = false
    private var showNewDesignMainPageDbg = false
    /**
     * Used only in the new design. HeaderLoader sets it after each run, and it stays false until
     * the first run finishes.
     */
    private var headersEmpty = false
    /**
     * Null unless the activity's application is this app's Application class. Every plan-related
     * step checks for null before use, so with another application class the plan features simply
     * never run.
     */
    private var planViewModel: InteractionWithNDaysDBVM? = null
    /**
     * Both helpers are built from this fragment when it is constructed. storagePermission gates
     * the junk, duplicated photos and large files tools. notificationPermission is used only on
     * API 33 and up, in onViewCreated.
     */
    private val storagePermission = StoragePermissionHelper.create(this)
    private val notificationPermission = PermissionRequester.create(this)

    /**
     * Whole tool cards of the old design. Each opens the same tool as its header button, through
     * the shared open methods.
     */
    private var junkCardView: View? = null
    private var cpuCardView: View? = null
    private var batteryCardView: View? = null
    private var largeFilesCardView: View? = null
    private var suspiciousCardView: View? = null
    private var threatsCardView: View? = null

    /**
     * Insertion-ordered map from a tool type's name to its tracking event and one reusable
     * fragment instance. Keys are plain strings spelled like the CardToolType names. A lookup with
     * a key that is not present returns null, and the !! at every call site then throws.
     */
    private val cardModelsByType = LinkedHashMap<String, ToolEntry>()
    /**
     * Set through setPendingAction before attach. onAttach opens the matching tool, and
     * onViewCreated chooses the plan load flag from it. Nothing in this class clears it
     * afterwards.
     */
    private var pendingAction: NotificationAction? = null

    /**
     * Used in the old design only. When a pager page is selected, it starts a wiggle on that
     * page's icon and on the matching header card icon, then cancels every other tool's animators,
     * so at most one tool wiggles at a time. HeaderLoader also calls onPageSelected(0) directly
     * after refilling the pager.
     */
    private val pageChangeListener: ViewPager.OnPageChangeListener? =
        object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // getViewAt can return null for a page that has not been built yet. In that case
                // no animator starts for the selected tool, but the cancels that follow still run.
                val pageView = cardToolModels!!.getViewAt(position)
                val iconView: View? = pageView?.findViewById(R.id.card_icon_view)
                when (cardToolModels!!.getTypeAt(position)) {
                    CardToolType.JUNK_CLEANER -> {
                        if (iconView != null) {
                            // Ten keyframes spread evenly over 1000 ms give nine steps of about
                            // 111 ms each, swinging 15 degrees each way and settling to 0. A
                            // repeatCount of 5 means six runs, so about 6 seconds unless
                            // cancelled. setAutoCancel(true) makes starting it cancel any other
                            // running ObjectAnimator on the same target and property.
                            junkAnimator = ObjectAnimator.ofFloat(
                                iconView, "rotation", 0f, 15f, -15f, 15f, -15f, 7f,
                                -7f, 4f, -4f, 0f
                            ).setDuration(1000)
                            junkAnimator!!.setAutoCancel(true)
                            junkAnimator!!.repeatCount = 5
                            junkAnimator!!.start()

                            // Same wiggle on the header card icon. Only the header icon animators
                            // carry rotationResetListener, so cancelling this one snaps every
                            // header icon back to 0.
                            junkIconAnimator = ObjectAnimator.ofFloat(
                                junkIconView, "rotation", 0f, 15f, -15f, 15f, -15f, 7f,
                                -7f, 4f, -4f, 0f
                            ).setDuration(1000)
                            junkIconAnimator!!.setAutoCancel(true)
                            junkIconAnimator!!.repeatCount = 5
                            junkIconAnimator!!.addListener(rotationResetListener)
                            junkIconAnimator!!.start()
                        }
                        // Cancelling the other tools' animators leaves only the selected tool
                        // moving. Each cancel on an Icon animator also fires
                        // rotationResetListener.
                        batteryAnimator?.cancel()
                        batteryIconAnimator?.cancel()
                        largeFilesAnimator?.cancel()
                        largeFilesIconAnimator?.cancel()
                        threatsAnimator?.cancel()
                        threatsIconAnimator?.cancel()
                        notificationsAnimator?.cancel()
                        cpuAnimator?.cancel()
                        cpuIconAnimator?.cancel()
                        suspiciousAnimator?.cancel()
                        suspiciousIconAnimator?.cancel()
                    }
                    // Same pattern as the junk case, applied to the battery page icon and the
                    // battery header icon.
                    CardToolType.BATTERY_SAVER -> {
                        if (iconView != null) {
                            batteryAnimator = ObjectAnimator.ofFloat(
                                iconView, "rotation", 0f, 15f, -15f, 15f, -15f, 7f,
                                -7f, 4f, -4f, 0f
                            ).setDuration(1000)
                            batteryAnimator!!.setAutoCancel(true)
                            batteryAnimator!!.repeatCount = 5
                            batteryAnimator!!.start()

                            batteryIconAnimator = ObjectAnimator.ofFloat(
                                batteryIconView, "rotation", 0f, 15f, -15f, 15f, -15f, 7f,
                                -7f, 4f, -4f, 0f
                            ).setDuration(1000)
                            batteryIconAnimator!!.setAutoCancel(true)
                            batteryIconAnimator!!.repeatCount = 5
                            batteryIconAnimator!!.addListener(rotationResetListener)
                            batteryIconAnimator!!.start()
                        }
                        junkAnimator?.cancel()
                        junkIconAnimator?.cancel()
                        largeFilesAnimator?.cancel()
                        largeFilesIconAnimator?.cancel()
                        threatsAnimator?.cancel()
                        threatsIconAnimator?.cancel()
                        notificationsAnimator?.cancel()
                        cpuAnimator?.cancel()
                        cpuIconAnimator?.cancel()
                        suspiciousAnimator?.cancel()
                        suspiciousIconAnimator?.cancel()
                    }
                    // Same pattern for the threats page icon and the threats header icon.
                    CardToolType.THREATS_CHECK -> {
                        if (iconView != null) {
                            threatsAnimator = ObjectAnimator.ofFloat(
                                iconView, "rotation", 0f, 15f, -15f, 15f, -15f, 7f,
                                -7f, 4f, -4f, 0f
                            ).setDuration(1000)
                            threatsAnimator!!.setAutoCancel(true)
                            threatsAnimator!!.repeatCount = 5
                            threatsAnimator!!.start()

                            threatsIconAnimator = ObjectAnimator.ofFloat(
                                threatsIconView, "rotation", 0f, 15f, -15f, 15f, -15f, 7f,
                                -7f, 4f, -4f, 0f
                            ).setDuration(1000)
                            threatsIconAnimator!!.setAutoCancel(true)
                            threatsIconAnimator!!.repeatCount = 5
                            threatsIconAnimator!!.addListener(rotationResetListener)
                            threatsIconAnimator!!.start()
                        }
                        junkAnimator?.cancel()
                        junkIconAnimator?.cancel()
                        batteryAnimator?.cancel()
                        batteryIconAnimator?.cancel()
                        largeFilesAnimator?.cancel()
                        largeFilesIconAnimator?.cancel()
                        notificationsAnimator?.cancel()
                        cpuAnimator?.cancel()
                        cpuIconAnimator?.cancel()
                        suspiciousAnimator?.cancel()
                        suspiciousIconAnimator?.cancel()
                    }
                    // Same pattern for the large files page icon and the large files header icon.
                    CardToolType.LARGE_FILES -> {
                        if (iconView != null) {
                            largeFilesAnimator = ObjectAnimator.ofFloat(
                                iconView, "rotation", 0f, 15f, -15f, 15f, -15f, 7f,
                                -7f, 4f, -4f, 0f
                            ).setDuration(1000)
                            largeFilesAnimator!!.setAutoCancel(true)
                            largeFilesAnimator!!.repeatCount = 5
                            largeFilesAnimator!!.start()

                            largeFilesIconAnimator = ObjectAnimator.ofFloat(
                                largeFilesIconView, "rotation", 0f, 15f, -15f, 15f, -15f, 7f,
                                -7f, 4f, -4f, 0f
                            ).setDuration(1000)
                            largeFilesIconAnimator!!.setAutoCancel(true)
                            largeFilesIconAnimator!!.repeatCount = 5
                            largeFilesIconAnimator!!.addListener(rotationResetListener)
                            largeFilesIconAnimator!!.start()
                        }
                        junkAnimator?.cancel()
                        junkIconAnimator?.cancel()
                        batteryAnimator?.cancel()
                        batteryIconAnimator?.cancel()
                        threatsAnimator?.cancel()
                        threatsIconAnimator?.cancel()
                        notificationsAnimator?.cancel()
                        cpuAnimator?.cancel()
                        cpuIconAnimator?.cancel()
                        suspiciousAnimator?.cancel()
                        suspiciousIconAnimator?.cancel()
                    }
                    // The notifications tool has no header card icon. Only the page icon wiggles,
                    // and no reset listener is attached.
                    CardToolType.NOTIFICATIONS_CLEANER -> {
                        if (iconView != null) {
                            notificationsAnimator = ObjectAnimator.ofFloat(
                                iconView, "rotation", 0f, 15f, -15f, 15f, -15f, 7f,
                                -7f, 4f, -4f, 0f
                            ).setDuration(1000)
                            notificationsAnimator!!.setAutoCancel(true)
                            notificationsAnimator!!.repeatCount = 5
                            notificationsAnimator!!.start()
                        }
                        junkAnimator?.cancel()
                        junkIconAnimator?.cancel()
                        batteryAnimator?.cancel()
                        batteryIconAnimator?.cancel()
                        largeFilesAnimator?.cancel()
                        largeFilesIconAnimator?.cancel()
                        threatsAnimator?.cancel()
                        threatsIconAnimator?.cancel()
                        cpuAnimator?.cancel()
                        cpuIconAnimator?.cancel()
                        suspiciousAnimator?.cancel()
                        suspiciousIconAnimator?.cancel()
                    }
                    // Same pattern for the CPU cooler page icon and the CPU header icon.
                    CardToolType.CPU_COOLER -> {
                        if (iconView != null) {
                            cpuAnimator = ObjectAnimator.ofFloat(
                                iconView, "rotation", 0f, 15f, -15f, 15f, -15f, 7f,
                                -7f, 4f, -4f, 0f
                            ).setDuration(1000)
                            cpuAnimator!!.setAutoCancel(true)
                            cpuAnimator!!.repeatCount = 5
                            cpuAnimator!!.start()

                            cpuIconAnimator = ObjectAnimator.ofFloat(
                                cpuIconView, "rotation", 0f, 15f, -15f, 15f, -15f, 7f,
                                -7f, 4f, -4f, 0f
                            ).setDuration(1000)
                            cpuIconAnimator!!.setAutoCancel(true)
                            cpuIconAnimator!!.repeatCount = 5
                            cpuIconAnimator!!.addListener(rotationResetListener)
                            cpuIconAnimator!!.start()
                        }
                        junkAnimator?.cancel()
                        junkIconAnimator?.cancel()
                        batteryAnimator?.cancel()
                        batteryIconAnimator?.cancel()
                        largeFilesAnimator?.cancel()
                        largeFilesIconAnimator?.cancel()
                        notificationsAnimator?.cancel()
                        threatsAnimator?.cancel()
                        threatsIconAnimator?.cancel()
                        suspiciousAnimator?.cancel()
                        suspiciousIconAnimator?.cancel()
                    }
                    // Same pattern for the suspicious check page icon and the suspicious header
                    // icon.
                    CardToolType.SUSPICIOUS_CHECK -> {
                        if (iconView != null) {
                            suspiciousAnimator = ObjectAnimator.ofFloat(
                                iconView, "rotation", 0f, 15f, -15f, 15f, -15f, 7f,
                                -7f, 4f, -4f, 0f
                            ).setDuration(1000)
                            suspiciousAnimator!!.setAutoCancel(true)
                            suspiciousAnimator!!.repeatCount = 5
                            suspiciousAnimator!!.start()

                            suspiciousIconAnimator = ObjectAnimator.ofFloat(
                                suspiciousIconView, "rotation", 0f, 15f, -15f, 15f, -15f, 7f,
                                -7f, 4f, -4f, 0f
                            ).setDuration(1000)
                            suspiciousIconAnimator!!.setAutoCancel(true)
                            suspiciousIconAnimator!!.repeatCount = 5
                            suspiciousIconAnimator!!.addListener(rotationResetListener)
                            suspiciousIconAnimator!!.start()
                        }
                        junkAnimator?.cancel()
                        junkIconAnimator?.cancel()
                        batteryAnimator?.cancel()
                        batteryIconAnimator?.cancel()
                        largeFilesAnimator?.cancel()
                        largeFilesIconAnimator?.cancel()
                        threatsAnimator?.cancel()
                        threatsIconAnimator?.cancel()
                        notificationsAnimator?.cancel()
                        cpuAnimator?.cancel()
                        cpuIconAnimator?.cancel()
                    }
                    else -> {
                    }
                }
                // LOADING and MESSAGE pages match no case above. Selecting one of them starts
                // nothing and leaves any running animators as they are.
                super.onPageSelected(position)
            }
        }

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly. A listener
     * referenced nowhere else could be collected and stop firing. It is registered in onCreateView
     * and unregistered in onDestroyView, both only on API 26 and up.
     */
    private var runtimeModeListener: SharedPreferences.OnSharedPreferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { p, s ->
            onPrefChanged(
                p,
                s
            )
        }

    /**
     * Runs at construction, before attach, so the map is ready when onAttach handles a pending
     * action. Each HomeFragment instance builds its own tool fragments. Every later opening of a
     * map-driven tool reuses that same instance rather than creating a new one.
     */
    init {
        cardModelsByType["JUNK_CLEANER"] =
            ToolEntry(ButtonEvent.BIG_BUTTON_CLEAN, TallaLiaFragment2())
        cardModelsByType["SPEED_BOOSTER"] =
            ToolEntry(ButtonEvent.BUG_BUTTON_BOOST, SpeedBoosterFragment())
        cardModelsByType["CPU_COOLER"] =
            ToolEntry(ButtonEvent.BUG_BUTTON_COOL_DOWN, TallaRixFragment())
        cardModelsByType["BATTERY_SAVER"] =
            ToolEntry(ButtonEvent.BUG_BUTTON_SAVE_POWER, BatterySaverFragment())
        cardModelsByType["NOTIFICATIONS_CLEANER"] =
            ToolEntry(ButtonEvent.BUG_BUTTON_CLEAR_NOTIFICATIONS, NotificationCleanerFragment())
        cardModelsByType["DUPLICATED_PHOTOS"] =
            ToolEntry(ButtonEvent.BUG_BUTTON_CLEAR_DUPLICATES, DuplicatedPhotosFragment())
        cardModelsByType["LARGE_FILES"] =
            ToolEntry(ButtonEvent.FAVOURITE_TOOLS_LARGE_FILES, LargeFilesFragment())

        // Gives each tool fragment its own map key and this fragment to call back. The key lets a
        // callback name which tool it comes from.
        for (key in cardModelsByType.keys) {
            val entry = cardModelsByType[key]
            val fragment: CleaningFragment<*> = entry!!.fragment
            fragment.setListener2(key, this)
        }
    }

    /**
     * Read-only view of canShowNativeFlow, consumed by the ad-showing flow in onViewCreated.
     */
    private val canShowNative: StateFlow<Boolean>
        get() = canShowNativeFlow

    /**
     * ActionHandler entry point. The action is only stored here and takes effect at the next
     * onAttach. A value set after attach is not acted on until the fragment attaches again.
     */
    override fun setPendingAction(action: NotificationAction) {
        pendingAction = action
    }

    // === Companion ===
    companion object {
        /**
         * Logger tag for this class's lifecycle messages.
         */
        private val TAG: String = HomeFragment::class.java.simpleName
    }

    // === Lifecycle callbacks ===

    override fun onItemSelected(fragmentTag: String) {
        // Only logs; it starts no navigation and changes no state.
        AppLogger.get(TAG)
            .info("onFragmentAttached")
    }

    /**
     * A tool reporting a toggle triggers a header reload, so the cards and tool states reflect the
     * change without waiting for the next resume.
     */
    override fun onItemToggled(fragmentTag: String, state: Boolean) {
        loadHeaders()
        AppLogger.get(TAG)
            .info("onFragmentDetached")
    }

    /**
     * A result goes only to the first fragment in the child manager's list. The superclass
     * receives it only when there are no child fragments at all, so with several children the
     * others never see it.
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        val fragments = childFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            val ff: Fragment = fragments[0]
            ff.onActivityResult(requestCode, resultCode, data)
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Maps a stored notification action to a tool. Map-driven tools reuse their instance from
     * init. The app and clipboard managers get new instances. Threats and suspicious checks commit
     * their own replace into R.id.fragment3 with a back-stack entry. Any other action leaves
     * fragmentToShow null, and nothing is shown.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppLogger.get(TAG)
            .info("onAttach: $context --> $this")

        val action = pendingAction
        if (action != null) {
            var fragmentToShow: CleaningFragment<*>? = null
            when (action) {
                NotificationAction.OPEN_NOTIFICATION_CLEANER -> fragmentToShow = cardModelsByType["NOTIFICATIONS_CLEANER"]!!.fragment
                NotificationAction.OPEN_JUNK_CLEANER -> fragmentToShow = cardModelsByType["JUNK_CLEANER"]!!.fragment
                NotificationAction.OPEN_LARGE_FILES -> fragmentToShow = cardModelsByType["LARGE_FILES"]!!.fragment
                NotificationAction.OPEN_DUPLICATED_PHOTOS -> fragmentToShow = cardModelsByType["DUPLICATED_PHOTOS"]!!.fragment
                NotificationAction.OPEN_CPU_COOLER -> fragmentToShow = cardModelsByType["CPU_COOLER"]!!.fragment
                NotificationAction.OPEN_BATTERY_SAVER -> fragmentToShow = cardModelsByType["BATTERY_SAVER"]!!.fragment
                NotificationAction.OPEN_SPEED_BOOSTER -> fragmentToShow = cardModelsByType["SPEED_BOOSTER"]!!.fragment
                NotificationAction.OPEN_APP_MANAGER -> {
                    val appManager = AppManagerFragment()
                    // Empties the whole child back stack first, so the app manager opens on an
                    // empty stack instead of on top of earlier tools.
                    childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    fragmentToShow = appManager
                }
                NotificationAction.OPEN_CLIPBOARD_MANAGER -> fragmentToShow = ClipboardFragment()
                NotificationAction.OPEN_THREATS_CHECK -> {
                    val fragment: Fragment = ThreatsAppManagerFragment()
                    val transaction = childFragmentManager.beginTransaction()
                    transaction.replace(R.id.fragment3, fragment)
                    transaction.addToBackStack(fragment.tag)
                    // commitAllowingStateLoss lets the commit go through even after state has been
                    // saved. The cost is that the change can be lost if that state is later
                    // restored.
                    transaction.commitAllowingStateLoss()
                }
                NotificationAction.OPEN_SUSPICIOUS_CHECK -> {
                    val fragment: Fragment = SuspiciousAppsManagerFragment()
                    val transaction = childFragmentManager.beginTransaction()
                    transaction.replace(R.id.fragment3, fragment)
                    transaction.addToBackStack(fragment.tag)
                    transaction.commitAllowingStateLoss()
                }
                else -> {
                }
            }
            // Reached with a fragment for every action except the two that committed their own
            // transaction above.
            if (fragmentToShow != null) CleaningFragment.replaceFragmentSimple(
                childFragmentManager,
                fragmentToShow
            )
        }
    }

    /**
     * Reacts only to the need_show key, and reads it from the prefs field rather than the instance
     * passed in; both are the default preferences. A missing value counts as true, so the banner
     * shows until need_show is written as false. It does nothing while prefs is null, which is the
     * case below API 26.
     */
    private fun onPrefChanged(sharedPreferences: SharedPreferences, s: String?) {
        when (s) {
            "need_show" -> {
                if (prefs != null) {
                    if (prefs!!.getBoolean("need_show", true)) {
                        notificationBanner!!.visibility = View.VISIBLE
                    } else notificationBanner!!.visibility = View.GONE
                }
            }
        }
    }

    // === onCreateView ===
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppLogger.get(TAG)
            .info("onCreateView")
        // A new placement per view, so ad state from an earlier view built on this same fragment
        // is never reused.
        placementUUID = UUID.randomUUID()

        remoteConfig = FirebaseRemoteConfig.getInstance()
        // These three flags are read before inflation because showNewDesignMainPage chooses the
        // layout and every later branch depends on it.
        showSubscriptionBtn = remoteConfig!!.getBoolean("show_subscription_btn")
        showNewDesignMainPage = remoteConfig!!.getBoolean("show_new_design_main_page")
        showNewDesignMainPageDbg = remoteConfig!!.getBoolean("show_new_design_main_page_dbg")

        // Инфлация корневого layout
        if (showNewDesignMainPage) {
            // New-design layout. Each tool has an icon and a title, and both open the same tool
            // through the shared open methods.
            rootView = inflater.inflate(R.layout.fragment_home, container, false)

            junkToolIcon = rootView?.findViewById(R.id.junkIcon)
            junkToolIcon?.setOnClickListener { openTallaLia() }

            junkTitle = rootView?.findViewById(R.id.junkCard)
            junkTitle?.setOnClickListener { openTallaLia() }

            largeFilesToolIcon = rootView?.findViewById(R.id.folderIcon)
            largeFilesToolIcon?.setOnClickListener { openLargeFiles() }

            largeFilesTitle = rootView?.findViewById(R.id.largeFilesCard)
            largeFilesTitle?.setOnClickListener { openLargeFiles() }

            threatsToolIcon = rootView?.findViewById(R.id.malwareIcon)
            threatsToolIcon?.setOnClickListener { openThreatsCheck() }

            threatsTitle = rootView?.findViewById(R.id.malwareCard)
            threatsTitle?.setOnClickListener { openThreatsCheck() }

            suspiciousToolIcon = rootView?.findViewById(R.id.suspiciousIcon)
            suspiciousToolIcon?.setOnClickListener { openSuspiciousCheck() }

            suspiciousTitle = rootView?.findViewById(R.id.suspiciousCard)
            suspiciousTitle?.setOnClickListener { openSuspiciousCheck() }

            batteryToolIcon = rootView?.findViewById(R.id.batteryIcon)
            batteryToolIcon?.setOnClickListener { openBatterySaver() }

            batteryTitle = rootView?.findViewById(R.id.batteryCard)
            batteryTitle?.setOnClickListener { openBatterySaver() }

            cpuToolIcon = rootView?.findViewById(R.id.cpuIcon)
            cpuToolIcon?.setOnClickListener { openTallaRix() }

            cpuTitle = rootView?.findViewById(R.id.cpuCard)
            cpuTitle?.setOnClickListener { openTallaRix() }

            // The StartFirstTool intent is fire-and-forget. An unsent intent or a missing view model
            // has no visible effect, and exceptions are swallowed.
            rootView?.findViewById<View>(R.id.scanContainer)?.setOnClickListener {
                try {
                    cardToolsViewModel?.intents?.trySend(CardToolsViewModel.CardToolIntent.StartFirstTool)
                } catch (_: Exception) {
                }
            }

            // Shows the cached country immediately when there is one. Otherwise detection runs
            // asynchronously. The isAdded check stops getString, which needs an attached context,
            // from running on a detached fragment. A failed detection shows Unknown in the same
            // format string.
            val locationText = rootView?.findViewById<TextView>(R.id.status_text_2)
            val country = CountryDetector.getCachedCountry()
            if (country != null) {
                locationText?.text = getString(R.string.location_format, country)
            } else {
                CountryDetector.from(Application.getAppContext())
                    .detect { info, e ->
                        if (!isAdded) return@detect
                        if (e != null) {
                            locationText?.text = getString(R.string.location_format, "Unknown")
                            return@detect
                        }
                        locationText?.text = getString(R.string.location_format, info.countryName())
                    }
            }
        } else {
            // Old-design layout. Its pager, header buttons and favourite tools are wired up
            // further down, under the !showNewDesignMainPage branch.
            rootView = inflater.inflate(R.layout.main_screen, container, false)
        }

        // On API 26 and up, the banner is made visible when prefs is null or need_show is true,
        // and a tap shows SetupPopup. Below API 26, neither the listener nor the visibility change
        // happens, so the layout's own visibility stays.
        notificationBanner = rootView?.findViewById(R.id.notification_close_banner)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prefs = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())
            prefs?.registerOnSharedPreferenceChangeListener(runtimeModeListener)
            if (!(prefs != null && !prefs!!.getBoolean("need_show", true))) {
                notificationBanner?.visibility = View.VISIBLE
                notificationBanner?.setOnClickListener { view -> SetupPopup().show(view!!) }
            }
        }
        wallpaperLayout = rootView?.findViewById(R.id.main_activity_wallpaper_container)

        // Read after inflation, but in the same onCreateView pass and from the same remote-config
        // values as the design flags.
        showQuickBoost = remoteConfig?.getBoolean("show_quick_boost_btn") ?: false
        nDaysPlanActive = remoteConfig?.getBoolean("n_days_plan_active") ?: false
        nDaysCollectGotoDetail = remoteConfig?.getBoolean("n_days_plan_collect_btn_goto_detail") ?: false
        // Opens the plan detail screen. Its visibility is driven by the subscription state further
        // down, but only when nDaysPlanActive is on.
        scanButton = rootView?.findViewById(R.id.scan_button)
        scanButton?.setOnClickListener {
            CleaningFragment.replaceFragmentSimple(childFragmentManager, PlanDetailFragment())
        }
        planLottie = rootView?.findViewById(R.id.plan_lottie_button)
        bannerLayout = rootView?.findViewById(R.id.banner_container)
        // Records the click through AppHelper before opening subscriptions, so the next view build
        // hides the promo label, and it also hides the label at once. promoLabel is assigned a few
        // lines below, before any tap can arrive.
        bannerLayout?.setOnClickListener {
            AppHelper.setSubscriptionClicked(activity, true)
            openSubscriptions()
            promoLabel!!.visibility = View.GONE
        }

        promoLabel = rootView?.findViewById(R.id.promo_text_view)
        // The label shows the text 1 until AppHelper reports that the banner has been clicked.
        if (AppHelper.isSubscriptionClicked(activity)) {
            promoLabel?.visibility = View.GONE
        } else {
            promoLabel?.visibility = View.VISIBLE
            promoLabel?.text = "1"
        }

        if (!showNewDesignMainPage) {
            // The old-design pager starts with a single LOADING page, so the tabs stay hidden
            // until HeaderLoader adds more than one page. Passing true to setupWithViewPager makes
            // the tabs follow later changes in the adapter's data.
            viewPager = rootView?.findViewById(R.id.card_view_pager)
            viewPager?.addOnPageChangeListener(pageChangeListener!!)

            tabs = rootView?.findViewById(R.id.card_view_pager_tabs)
            val items: MutableList<CardToolModels.Item> = ArrayList()
            items.add(CardToolModels.Item(null, null, null, null, CardToolType.LOADING))
            // Taps on pager cards are routed by their tool type to handleCardToolClick.
            val models = CardToolModels(items) { type ->
                handleCardToolClick(type)
            }
            cardToolModels = models
            viewPager?.adapter = models
            tabs?.setupWithViewPager(viewPager, true)
            if (cardToolModels!!.count == 1) {
                tabs?.visibility = View.GONE
            } else {
                tabs?.visibility = View.VISIBLE
            }

            // The tool cards below the pager open the same tools as the header. The boost card
            // goes straight to replaceFragmentTracked with the map's speed booster instance.
            junkCardView = rootView?.findViewById(R.id.card_view_junk)
            junkCardView?.setOnClickListener { openTallaLia() }
            rootView?.findViewById<View>(R.id.card_view_boost)?.setOnClickListener {
                CleaningFragment.replaceFragmentTracked(
                    childFragmentManager,
                    ButtonEvent.MAIN_BUTTON_BOOST,
                    cardModelsByType["SPEED_BOOSTER"]!!.fragment
                )
            }

            cpuCardView = rootView?.findViewById(R.id.card_view_cpu)
            cpuCardView?.setOnClickListener { openTallaRix() }

            batteryCardView = rootView?.findViewById(R.id.card_view_battery)
            batteryCardView?.setOnClickListener { openBatterySaver() }

            threatsCardView = rootView?.findViewById(R.id.card_view_threats)
            threatsCardView?.setOnClickListener { openThreatsCheck() }

            largeFilesCardView = rootView?.findViewById(R.id.card_view_large_files)
            largeFilesCardView?.setOnClickListener { openLargeFiles() }

            suspiciousCardView = rootView?.findViewById(R.id.card_view_malware)
            suspiciousCardView?.setOnClickListener { openSuspiciousCheck() }

            // The favourite tools list is built by FavouriteToolsFactory from this fragment's
            // context and child fragment manager, with this fragment passed as the last argument.
            val cardsAdapter = FavouriteToolsAdapter()
            cardsAdapter.addItems(FavouriteToolsFactory.createFavouriteTools(context, childFragmentManager, true, this))

            val favouriteToolsRecycler = rootView?.findViewById<RecyclerView>(R.id.favourite_tools_recycler)
            if (favouriteToolsRecycler != null) {
                favouriteToolsRecycler.layoutManager = LinearLayoutManager(activity)
            }
            favouriteToolsRecycler?.adapter = cardsAdapter

            // The title string is uppercased with the default locale before HTML parsing. The flag
            // 0 selects the legacy HTML mode. The cast throws if the layout lacks R.id.app_slogan.
            val title = rootView?.findViewById<View>(R.id.app_slogan) as TextView
            title.text = HtmlCompat.fromHtml(getString(R.string.favouritesTitle).uppercase(Locale.getDefault()), 0)

            // Button, caption, badge and icon views that HeaderLoader switches between the active
            // and done looks, and that the Icon animators rotate.
            junkCardButton = rootView?.findViewById(R.id.junk_card_button)
            junkCardButtonText = rootView?.findViewById(R.id.junk_card_button_text)
            junkCardBadge = rootView?.findViewById(R.id.junk_card_badge)
            boostCardButton = rootView?.findViewById(R.id.boost_card_button)
            cpuCardButton = rootView?.findViewById(R.id.cpu_card_button)
            suspiciousCardButton = rootView?.findViewById(R.id.suspicious_card_button)
            batteryCardButton = rootView?.findViewById(R.id.battery_card_button)
            batteryCardButtonText = rootView?.findViewById(R.id.battery_card_button_text)
            batteryCardBadge = rootView?.findViewById(R.id.battery_card_badge)
            threatsCardButton = rootView?.findViewById(R.id.threats_card_button)
            threatsCardButtonText = rootView?.findViewById(R.id.threats_card_button_text)
            threatsCardBadge = rootView?.findViewById(R.id.threats_card_badge)
            largeFilesCardButton = rootView?.findViewById(R.id.large_files_card_button)
            largeFilesCardButtonText = rootView?.findViewById(R.id.large_files_card_button_text)
            largeFilesCardBadge = rootView?.findViewById(R.id.large_files_card_badge)
            junkIconView = rootView?.findViewById(R.id.junk_card_icon)
            threatsIconView = rootView?.findViewById(R.id.threats_card_icon)
            batteryIconView = rootView?.findViewById(R.id.battery_card_icon)
            largeFilesIconView = rootView?.findViewById(R.id.large_files_card_icon)
            cpuIconView = rootView?.findViewById(R.id.cpu_card_icon)
            suspiciousIconView = rootView?.findViewById(R.id.suspicious_card_icon)
        }

        // The four DAOs and repositories feed PlanDetailViewModelFactory. The view model is scoped
        // to the activity, so the factory is only used when none exists yet, and later views share
        // the same instance.
        if (requireActivity().application is Application) {
            val totalInfoDao = (requireActivity().application as Application).getDatabase().totalInfoDao()
            val nDaysPlanDao = (requireActivity().application as Application).getDatabase().nDaysPlanDao()
            val appRepository = (requireActivity().application as Application).getDatabase().appRepository()
            val dayListRepository = (requireActivity().application as Application).getDatabase().dayListRepository()

            val planFactory = PlanDetailViewModelFactory(totalInfoDao, nDaysPlanDao, appRepository, dayListRepository)
            planViewModel = ViewModelProvider(requireActivity(), planFactory)
                .get(InteractionWithNDaysDBVM::class.java)
        }

        // Activity-scoped, so tool requests can come from other screens. A StartFirstTool that
        // carries a tool type opens that tool. One with no type switches the activity to the
        // all-tools tab, but only in the new design. The isAdded check keeps a detached fragment
        // from starting transactions.
        cardToolsViewModel = ViewModelProvider(requireActivity()).get(CardToolsViewModel::class.java)
        // Observing with viewLifecycleOwner removes this observer when the view is destroyed, so
        // the open methods are never called on a view that has gone.
        cardToolsViewModel?.liveStates?.observe(viewLifecycleOwner) { state ->
            if (state is CardToolsViewModel.CardToolState.StartFirstTool && isAdded) {
                val cardType = state.toolType
                if (cardType != null) {
                    when (cardType) {
                        CardToolType.JUNK_CLEANER -> openTallaLia()
                        CardToolType.CPU_COOLER -> openTallaRix()
                        CardToolType.BATTERY_SAVER -> openBatterySaver()
                        CardToolType.LARGE_FILES -> openLargeFiles()
                        CardToolType.THREATS_CHECK -> openThreatsCheck()
                        CardToolType.SUSPICIOUS_CHECK -> openSuspiciousCheck()
                        else -> {
                        }
                    }
                } else if (showNewDesignMainPage) {
                    val activity = activity
                    if (activity is ActivityMain) {
                        activity.selectAllToolsTab()
                    }
                }
            }
        }

        // A LoadingState either opens PlanDetailFragment, when nDaysCollectGotoDetail is on, or
        // sends a GetMandatoryActionRewardIntent with argument 6 and logs the daily gift analytics
        // event. The isAdded check guards both paths.
        val planDialogState = ViewModelProvider(requireActivity())
            .get(PlanDescriptionViewModel::class.java).uiState
        planDialogState.observe(viewLifecycleOwner) { d ->
            if (d is PlanDescriptionViewModel.State.LoadingState && isAdded) {
                if (nDaysCollectGotoDetail) {
                    CleaningFragment.replaceFragmentSimple(
                        childFragmentManager,
                        PlanDetailFragment()
                    )
                } else {
                    if (planViewModel != null) {
                        planViewModel!!.getIntents()
                            .trySend(InteractionWithNDaysDBVM.Intent.GetMandatoryActionRewardIntent(6))
                    }
                    AnalyticsTracker.trackEvent(
                        Application.getAppContext(),
                        "7DaysPlan detail DailyGift Btn",
                        null,
                        false
                    )
                }
            }
        }

        // DoneState hides the subscription banner and, when the plan is active, the scan button.
        // ReadyState shows each of them only when its flag is on. Other states change nothing, so
        // the layout's starting visibility holds until one of these two arrives.
        if (planViewModel != null) {
            planViewModel!!.getSubscriptionState().observe(viewLifecycleOwner) { d ->
                if (d is InteractionWithNDaysDBVM.UiState.DoneState) {
                    hideBanner()
                    if (nDaysPlanActive) {
                        hideScanButton()
                    }
                }

                if (d is InteractionWithNDaysDBVM.UiState.ReadyState) {
                    if (showSubscriptionBtn) {
                        showBanner()
                    }
                    if (nDaysPlanActive) {
                        showScanButton()
                    }
                }
            }

            if (nDaysPlanActive) {
                // Plays the plan lottie on ClosedState, but only while the fragment is added,
                // visible and resumed, and hides it when the animation ends. onDestroyView cancels
                // the animation and drops all of its listeners.
                planViewModel?.getAnimationState()?.observe(viewLifecycleOwner) { state ->
                    AppLogger.get("ANIM")
                        .info(state.toString())
                    if (state is InteractionWithNDaysDBVM.UiState.ClosedState && isAdded && isVisible && isResumed) {
                        AppLogger.get("ANIM")
                            .info(state.toString())
                        planLottie?.visibility = View.VISIBLE
                        planLottie?.playAnimation()
                        planLottie?.addAnimatorListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                planLottie?.visibility = View.GONE
                            }
                        })
                    }
                }

                // PendingState shows PlanDescriptionDialog in the child fragment manager under the
                // tag PLAN_DESC_DIALOG.
                planViewModel?.getDialogState()?.observe(viewLifecycleOwner) { d ->
                    if (d is InteractionWithNDaysDBVM.UiState.PendingState) {
                        PlanDescriptionDialog().show(childFragmentManager, "PLAN_DESC_DIALOG")
                    }
                }

                // Each tool state opens its tool through the same open methods the buttons use,
                // including the storage-permission request for the junk tool.
                planViewModel?.getToolState()?.observe(viewLifecycleOwner) { d ->
                    if (d is InteractionWithNDaysDBVM.UiState.OpenTallaLiaState) {
                        openTallaLia()
                    }
                    if (d is InteractionWithNDaysDBVM.UiState.OpenBatterySaverState) {
                        openBatterySaver()
                    }
                    if (d is InteractionWithNDaysDBVM.UiState.OpenTallaRixState) {
                        openTallaRix()
                    }
                    if (d is InteractionWithNDaysDBVM.UiState.OpenThreatsCheckState) {
                        openThreatsCheck()
                    }
                    if (d is InteractionWithNDaysDBVM.UiState.OpenSuspiciousCheckState) {
                        openSuspiciousCheck()
                    }
                }
            }
        }

        // Logged on every view build, so returning to this screen after its view was destroyed
        // logs the event again.
        AnalyticsTracker.trackEvent(Application.getAppContext(), "Home Fragment Screen Opened", null, false)

        return rootView
    }

    /**
     * Handles taps on the old design's pager cards, and logs most of them under Home header with
     * one key naming the tool. Junk, duplicated photos and large files ask for storage permission
     * first. The tool opens only when permission is granted, and a refusal shows a toast if the
     * fragment is still added. The analytics event is sent whatever the outcome. Speed booster
     * sends no event, and LOADING, MESSAGE or null fall through to else and do nothing.
     */
    private fun handleCardToolClick(type: CardToolType?) {
        val params = HashMap<String, String>()
        when (type) {
            CardToolType.JUNK_CLEANER -> {
                storagePermission.addGroup().requestPermissions { granted ->
                    if (granted) {
                        CleaningFragment.replaceFragmentTracked(
                            childFragmentManager,
                            ButtonEvent.MAIN_BUTTON_CLEAN,
                            cardModelsByType["JUNK_CLEANER"]!!.fragment
                        )
                    } else if (isAdded) {
                        Toast.makeText(activity, "Permission is required to run the tool.", Toast.LENGTH_SHORT).show()
                    }
                }
                params["Header Junk"] = "Clicked"
                AnalyticsTracker.trackEvent(Application.getAppContext(), "Home header", params, false)
            }
            CardToolType.SPEED_BOOSTER -> {
                CleaningFragment.replaceFragmentTracked(
                    childFragmentManager,
                    ButtonEvent.MAIN_BUTTON_BOOST,
                    cardModelsByType["SPEED_BOOSTER"]!!.fragment
                )
            }
            CardToolType.CPU_COOLER -> {
                params["Header CPU Cooler"] = "Clicked"
                AnalyticsTracker.trackEvent(Application.getAppContext(), "Home header", params, false)
                CleaningFragment.replaceFragmentTracked(
                    childFragmentManager,
                    ButtonEvent.MAIN_BUTTON_COOL_DOWN,
                    cardModelsByType["CPU_COOLER"]!!.fragment
                )
            }
            CardToolType.BATTERY_SAVER -> {
                params["Header Battery Saver"] = "Clicked"
                AnalyticsTracker.trackEvent(Application.getAppContext(), "Home header", params, false)
                CleaningFragment.replaceFragmentTracked(
                    childFragmentManager,
                    ButtonEvent.MAIN_BUTTON_SAVE_POWER,
                    cardModelsByType["BATTERY_SAVER"]!!.fragment
                )
            }
            CardToolType.SUSPICIOUS_CHECK -> {
                params["Header Suspicious Check"] = "Clicked"
                AnalyticsTracker.trackEvent(Application.getAppContext(), "Home header", params, false)
                CleaningFragment.replaceFragmentSimple(childFragmentManager, SuspiciousAppsManagerFragment())
            }
            CardToolType.NOTIFICATIONS_CLEANER -> {
                // The first tap recorded in these preferences shows
                // NotificationCleanerBannerFragment and sets IS_NOTIFICATION_BANNER_SHOWS. Every
                // later tap opens the notifications cleaner itself. apply writes to disk
                // asynchronously but updates the in-memory value at once, so an immediate second
                // tap already takes the else path.
                val sharedPreferences = requireContext()
                    .getSharedPreferences("space.cleaner.junk.preferences", Context.MODE_PRIVATE)
                if (!sharedPreferences.getBoolean("IS_NOTIFICATION_BANNER_SHOWS", false)) {
                    CleaningFragment.replaceFragmentSimple(childFragmentManager, NotificationCleanerBannerFragment())
                    val editor = sharedPreferences.edit()
                    editor.putBoolean("IS_NOTIFICATION_BANNER_SHOWS", true)
                    editor.apply()
                } else {
                    CleaningFragment.replaceFragmentTracked(
                        childFragmentManager,
                        ButtonEvent.MAIN_BUTTON_CLEAR_NOTIFICATIONS,
                        cardModelsByType["NOTIFICATIONS_CLEANER"]!!.fragment
                    )
                }
                params["Header Notifications Cleaner"] = "Clicked"
                AnalyticsTracker.trackEvent(Application.getAppContext(), "Home header", params, false)
            }
            CardToolType.DUPLICATED_PHOTOS -> {
                storagePermission.addGroup().requestPermissions { granted ->
                    if (granted) {
                        CleaningFragment.replaceFragmentTracked(
                            childFragmentManager,
                            ButtonEvent.BUG_BUTTON_CLEAR_DUPLICATES,
                            cardModelsByType["DUPLICATED_PHOTOS"]!!.fragment
                        )
                    } else if (isAdded) {
                        Toast.makeText(activity, "Permission is required to run the tool.", Toast.LENGTH_SHORT).show()
                    }
                }
                params["Header Duplicated Photos"] = "Clicked"
                AnalyticsTracker.trackEvent(Application.getAppContext(), "Home header", params, false)
            }
            CardToolType.LARGE_FILES -> {
                storagePermission.addGroup().requestPermissions { granted ->
                    if (granted) {
                        CleaningFragment.replaceFragmentTracked(
                            childFragmentManager,
                            ButtonEvent.MAIN_BUTTON_CLEAR_LARGE_FILES,
                            cardModelsByType["LARGE_FILES"]!!.fragment
                        )
                    } else if (isAdded) {
                        Toast.makeText(activity, "Permission is required to run the tool.", Toast.LENGTH_SHORT).show()
                    }
                }
                params["Header Large Files"] = "Clicked"
                AnalyticsTracker.trackEvent(Application.getAppContext(), "Home header", params, false)
            }
            CardToolType.THREATS_CHECK -> {
                // Creates a new ThreatsAppManagerFragment on each tap, unlike the tools held in
                // the map.
                CleaningFragment.replaceFragmentTracked(
                    childFragmentManager,
                    ButtonEvent.MAIN_BUTTON_THREATS_CHECK,
                    ThreatsAppManagerFragment()
                )
                params["Header Threats Check"] = "Clicked"
                AnalyticsTracker.trackEvent(Application.getAppContext(), "Home header", params, false)
            }
            else -> {
            }
        }
    }

    /**
     * The open methods are shared by the new-design tool views, the old-design cards, the
     * StartFirstTool observer and the plan tool state. Each one logs under Home middle with a key
     * naming its tool.
     */
    private fun openBatterySaver() {
        CleaningFragment.replaceFragmentTracked(
            childFragmentManager,
            ButtonEvent.MAIN_BUTTON_SAVE_POWER,
            cardModelsByType["BATTERY_SAVER"]!!.fragment
        )
        val params = HashMap<String, String>()
        params["Middle Battery Saver"] = "Clicked"
        AnalyticsTracker.trackEvent(Application.getAppContext(), "Home middle", params, false)
    }

    /**
     * Logs first and then opens the CPU cooler instance held in the map.
     */
    private fun openTallaRix() {
        val params = HashMap<String, String>()
        params["Middle CPU Cooler"] = "Clicked"
        AnalyticsTracker.trackEvent(Application.getAppContext(), "Home middle", params, false)
        CleaningFragment.replaceFragmentTracked(
            childFragmentManager,
            ButtonEvent.MAIN_BUTTON_COOL_DOWN,
            cardModelsByType["CPU_COOLER"]!!.fragment
        )
    }

    /**
     * The tool opens only if storage permission is granted. A refusal shows a toast only while the
     * fragment is added, since the toast needs the activity. The analytics event is logged
     * whatever the permission outcome.
     */
    private fun openTallaLia() {
        storagePermission.addGroup().requestPermissions { granted ->
            if (granted) {
                CleaningFragment.replaceFragmentTracked(
                    childFragmentManager,
                    ButtonEvent.MAIN_BUTTON_CLEAN,
                    cardModelsByType["JUNK_CLEANER"]!!.fragment
                )
            } else if (isAdded) {
                Toast.makeText(activity, "Permission is required to run the tool.", Toast.LENGTH_SHORT).show()
            }
        }
        val params = HashMap<String, String>()
        params["Middle Junk"] = "Clicked"
        AnalyticsTracker.trackEvent(Application.getAppContext(), "Home middle", params, false)
    }

    /**
     * Same permission gate as openTallaLia, leading to the large files instance held in the map.
     */
    private fun openLargeFiles() {
        storagePermission.addGroup().requestPermissions { granted ->
            if (granted) {
                CleaningFragment.replaceFragmentTracked(
                    childFragmentManager,
                    ButtonEvent.MAIN_BUTTON_CLEAR_LARGE_FILES,
                    cardModelsByType["LARGE_FILES"]!!.fragment
                )
            } else if (isAdded) {
                Toast.makeText(activity, "Permission is required to run the tool.", Toast.LENGTH_SHORT).show()
            }
        }
        val params = HashMap<String, String>()
        params["Middle Learge Files"] = "Clicked"
        AnalyticsTracker.trackEvent(Application.getAppContext(), "Home middle", params, false)
    }

    /**
     * A new SuspiciousAppsManagerFragment on each call, opened with replaceFragmentSimple, so no
     * ButtonEvent is tracked for it.
     */
    private fun openSuspiciousCheck() {
        CleaningFragment.replaceFragmentSimple(childFragmentManager, SuspiciousAppsManagerFragment())
        val params = HashMap<String, String>()
        params["Middle Suspicious Check"] = "Clicked"
        AnalyticsTracker.trackEvent(Application.getAppContext(), "Home middle", params, false)
    }

    /**
     * A new ThreatsAppManagerFragment on each call, also opened without a tracked ButtonEvent.
     */
    private fun openThreatsCheck() {
        CleaningFragment.replaceFragmentSimple(childFragmentManager, ThreatsAppManagerFragment())
        val params = HashMap<String, String>()
        params["Middle Threats Check"] = "Clicked"
        AnalyticsTracker.trackEvent(Application.getAppContext(), "Home middle", params, false)
    }

    /**
     * Runs 600 ms after resume, so it checks isAdded and isVisible again, because the fragment may
     * have left the screen by then. The wallpaper container is hidden while a BoostWallpaper
     * service is running and shown otherwise.
     */
    private fun updateWallpaperButton() {
        if (isAdded && isVisible) {
            if (AppHelper.isServiceRunning(Application.getAppContext(), BoostWallpaper::class.java)) {
                wallpaperLayout!!.visibility = View.GONE
            } else {
                wallpaperLayout!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Called only from the subscription observer when nDaysPlanActive is on. The layout must
     * contain R.id.scan_button, since the view is read with !!.
     */
    private fun showScanButton() {
        scanButton!!.visibility = View.VISIBLE
    }

    private fun hideScanButton() {
        scanButton!!.visibility = View.GONE
    }

    /**
     * Replaces the R.id.fragment3 child with a tagged SubscriptionsFragment and records it on the
     * back stack under the same name, so Back returns to the previous child.
     */
    private fun openSubscriptions() {
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment3, SubscriptionsFragment(), "SubscriptionsFragmentView")
        transaction.addToBackStack("SubscriptionsFragmentView")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Called only from the subscription observer, and only on ReadyState with showSubscriptionBtn
     * on. The banner view must exist in the layout.
     */
    private fun showBanner() {
        bannerLayout!!.visibility = View.VISIBLE
    }

    private fun hideBanner() {
        bannerLayout!!.visibility = View.GONE
    }

    /**
     * Starts a new HeaderLoader on each call, from onResume and onItemToggled. AsyncTask.execute
     * runs tasks one at a time on a serial executor, so results arrive in call order, and each one
     * replaces what the previous one set.
     */
    private fun loadHeaders() {
        HeaderLoader(this).execute()
    }

    /**
     * Undoes what the view set up: the ad listener and placement, the pager listener, the
     * preference listener and the plan lottie. The placement disposed is this view's UUID, and the
     * next onCreateView makes a new one. rootView is dropped so the fragment holds no reference to
     * the destroyed layout.
     */
    override fun onDestroyView() {
        AppLogger.get(TAG).info("onDestroyView")
        nativeAdListener = null
        adViewModel.intents.trySend(AdViewModel.AdIntent.DisposeRegularNative(placementUUID))
        if (!showNewDesignMainPage && pageChangeListener != null) {
            viewPager?.removeOnPageChangeListener(pageChangeListener)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prefs?.unregisterOnSharedPreferenceChangeListener(runtimeModeListener)
        }
        if (planLottie != null) {
            planLottie!!.cancelAnimation()
            planLottie!!.removeAllAnimatorListeners()
        }
        rootView = null
        super.onDestroyView()
    }

    override fun onPause() {
        // Stops the header wiggles so nothing keeps animating while paused. The old-design
        // animators are also nulled; on resume, HeaderLoader calls onPageSelected(0), which
        // creates new ones. Cancelling the Icon animators runs rotationResetListener, which puts
        // the header icons back to 0.
        headerAnimator?.cancel()
        if (!showNewDesignMainPage) {
            junkAnimator?.cancel()
            junkIconAnimator?.cancel()
            junkAnimator = null
            junkIconAnimator = null
            batteryAnimator?.cancel()
            batteryIconAnimator?.cancel()
            batteryAnimator = null
            batteryIconAnimator = null
            largeFilesAnimator?.cancel()
            largeFilesIconAnimator?.cancel()
            largeFilesAnimator = null
            largeFilesIconAnimator = null
            threatsAnimator?.cancel()
            threatsIconAnimator?.cancel()
            threatsAnimator = null
            threatsIconAnimator = null
            notificationsAnimator?.cancel()
            notificationsAnimator = null
            cpuAnimator?.cancel()
            cpuIconAnimator?.cancel()
            cpuAnimator = null
            cpuIconAnimator = null
            suspiciousAnimator?.cancel()
            suspiciousIconAnimator?.cancel()
            suspiciousAnimator = null
            suspiciousIconAnimator = null
        }
        super.onPause()
    }

    /**
     * Reloads the header data on every resume, so a tool run elsewhere is reflected when the user
     * comes back.
     */
    override fun onResume() {
        super.onResume()
        AppLogger.get(TAG).info("onResume: %s", HomeFragment::class.java.simpleName)
        loadHeaders()
        val currentActivity = activity
        if (currentActivity != null && !currentActivity.isFinishing && showQuickBoost) {
            // The posted runnable is not removed on pause. The isAdded and isVisible check inside
            // updateWallpaperButton is what stops a stale run from touching a hidden screen.
            Handler(Looper.getMainLooper()).postDelayed({ updateWallpaperButton() }, 600L)
        }
    }

    override fun onStart() {
        super.onStart()
        AppLogger.get(TAG).info("onStart")
    }

    /**
     * Wires up the native ad and the notification permission request, then loads the plan.
     * onCreateView has already set placementUUID, planViewModel and pendingAction's effect by this
     * point.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLogger.get(TAG)
            .info("onViewCreated")
        // Both layouts must contain R.id.card_ad, because ShowRegularNative passes it with !!. The
        // progress view may be missing.
        nativeAdCard = view.findViewById(R.id.card_ad)
        nativeAdProgress = view.findViewById(R.id.native_ad_progress)

        // ShowRegularNative goes out once per view, when canShowNativeFlow first turns true. The
        // distinctUntilChanged sits after flowWithLifecycle, so when the view returns to STARTED
        // and the StateFlow re-emits true, that value equals the last one and is dropped.
        // canShowNativeFlow is a fragment field and is not reset when the view is rebuilt, so a
        // new view that finds it already true sends it at once for the new placementUUID.
        canShowNative.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .distinctUntilChanged()
            .onEach { canShow ->
                AppLogger.get("AdsModule").debug("MainFragment: onEach: canShowNative: $canShow")
                // Only a true value asks for the ad. A false value logs and sends nothing, and
                // because of distinctUntilChanged a later true still gets through.
                if (canShow) {
                    adViewModel.intents.trySend(
                        AdViewModel.AdIntent.ShowRegularNative(
                            placementUUID = placementUUID,
                            nativeAdLayout = nativeAdCard!!,
                            nativeLoadingProgressView = nativeAdProgress,
                            customAdView = R.layout.native_ad_main_fragment,
                            titleTextView = R.id.native_ad_title,
                            bodyTextView = R.id.native_ad_body,
                            ctaButton = R.id.native_ad_call_to_action,
                            iconImageView = R.id.native_ad_icon,
                            advertiserTextView = -1,
                            optionsView = R.id.options_view,
                            mediaViewContainer = R.id.native_ad_media,
                            placement = "main_fragment"
                        )
                    )
                }
            }
            .catch { }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // The only writer that sets canShowNativeFlow to true. It is assigned before the
        // init-watching flow below is launched, and that flow passes it to ReserveNative with !!.
        nativeAdListener = object : NativeAd.NativeAdListener {
            override fun onDismissed() {
                canShowNativeFlow.value = true
            }
        }

        // This watches the fragment lifecycle, not the view lifecycle, but it is launched in the
        // view scope, so it still ends in onDestroyView. It waits 500 ms after the ad library
        // reports initialized, then sends ReserveNative and CanShowRegularNative for this view's
        // placementUUID. The activity is passed inside a WeakReference, and nothing is sent if the
        // fragment has lost its activity by then.
        adViewModel.splashReady.flowWithLifecycle(lifecycle)
            .distinctUntilChanged()
            .onEach { initialized ->
                AppLogger.get("AdsModule").info("MainFragment: isAdLibInitialized: onEach: $initialized")
                if (!initialized) return@onEach
                // The half-second wait runs inside the view's scope, so destroying the view during
                // the delay cancels the sends.
                delay(500L)
                val activity = activity
                if (activity != null) {
                    adViewModel.intents.trySend(
                        AdViewModel.AdIntent.ReserveNative(WeakReference(activity), placementUUID, nativeAdListener!!)
                    )
                    adViewModel.intents.trySend(AdViewModel.AdIntent.CanShowRegularNative(placementUUID))
                }
            }
            .catch { }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // The notification permission exists from API 33 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Two counters read through AppHelper are passed with this fragment to
            // NotificationPermissionCallback, which handles the outcome of the request.
            val launchCount = AppHelper.getFppRequest(Application.getAppContext())
            val sessionCount = AppHelper.getSppRequest(Application.getAppContext())
            notificationPermission.withPermissions(Permission.NotificationPermission)
                .withDescription("Need for show notifications!")
                .request(NotificationPermissionCallback(launchCount, sessionCount, this))
        }

        // LoadPlanIntent gets false while a notification action is pending and true otherwise.
        // Nothing is sent when planViewModel is null.
        if (planViewModel != null) {
            if (pendingAction != null) {
                planViewModel!!.getIntents().trySend(InteractionWithNDaysDBVM.Intent.LoadPlanIntent(false))
            } else {
                planViewModel!!.getIntents().trySend(InteractionWithNDaysDBVM.Intent.LoadPlanIntent(true))
            }
        }
    }

    // Whether the header has no tool cards to show.
    fun areHeadersEmpty(): Boolean {
        // In the old design this is true only when the pager adapter exists and reports itself
        // empty; a null adapter gives false. In the new design it returns whatever HeaderLoader
        // last stored, which is false before its first run.
        if (!showNewDesignMainPage) {
            val models = cardToolModels
            if (models != null && models.isEmpty()) {
                return true
            }
            return false
        }
        return headersEmpty
    }

    /**
     * Pairs a tool's ButtonEvent with the one fragment instance reused for that tool.
     */
    private class ToolEntry(
        val eventType: ButtonEvent,
        val fragment: CleaningFragment<*>
    )

    /**
     * Data for one header card: the title, a sub-title that is empty for every tool except the CPU
     * cooler, the description, the button caption and the tool it opens.
     */
    private class HeaderData(
        val text: String,
        val subText: String,
        val description: String,
        val buttonText: String,
        val type: CardToolType
    )

    // Collects the tools that need attention and fills the header cards with them.
    private class HeaderLoader(fragment: HomeFragment) : AsyncTask<Void, Void, ArrayList<HeaderData>>() {
        /**
         * Held weakly, so a running task does not keep a destroyed fragment alive. Every builder
         * and onPostExecute re-read it and do nothing once it has been collected.
         */
        private val fragmentRef = WeakReference(fragment)

        /**
         * Runs on the background thread. Returns null when the fragment is gone, has no context,
         * or ToolStatus reports that the battery saver is not needed.
         */
        private fun batteryHeader(): HeaderData? {
            val fragment = fragmentRef.get()
            var data: HeaderData? = null
            if (fragment != null) {
                val context = fragment.context
                if (context != null && ToolStatus.isBatterySaverNeeded(context)) {
                    data = HeaderData(
                        context.getString(R.string.battery_tool_title_npd),
                        "",
                        context.getString(R.string.batterySaverHeaderDescription),
                        context.getString(R.string.checkButtonCaption),
                        CardToolType.BATTERY_SAVER
                    )
                }
            }
            return data
        }

        /**
         * Unlike the other builders, this one has no ToolStatus check. A card is made whenever
         * temperature data exists, with the temperature in the title and both the apps count and
         * the temperature in the description.
         */
        private fun cpuHeader(): HeaderData? {
            val fragment = fragmentRef.get()
            var data: HeaderData? = null
            if (fragment != null) {
                val context = fragment.context
                if (context != null) {
                    val temperatureData = TallaRixFragment.getTemperatureData(context)
                    if (temperatureData != null) {
                        data = HeaderData(
                            context.getString(R.string.tallaRixValue, temperatureData.temperature),
                            context.getString(R.string.tallaRixNotificationTitle),
                            context.getString(
                                R.string.tallaRixNotificationText,
                                temperatureData.appsCount,
                                temperatureData.temperature
                            ),
                            context.getString(R.string.checkButtonCaption),
                            CardToolType.CPU_COOLER
                        )
                    }
                }
            }
            return data
        }

        /**
         * Returns null unless ToolStatus.isTallaLiaNeeded holds for the fragment's current
         * context.
         */
        private fun junkHeader(): HeaderData? {
            val fragment = fragmentRef.get()
            var data: HeaderData? = null
            if (fragment != null) {
                val context = fragment.context
                if (context != null && ToolStatus.isTallaLiaNeeded(context)) {
                    data = HeaderData(
                        context.getString(R.string.junkButtonTitle),
                        "",
                        context.getString(R.string.junkCleanNotificationTicker),
                        context.getString(R.string.junkCleanNotificationButton),
                        CardToolType.JUNK_CLEANER
                    )
                }
            }
            return data
        }

        /**
         * Returns null unless ToolStatus reports that the large files tool is needed.
         */
        private fun largeFilesHeader(): HeaderData? {
            val fragment = fragmentRef.get()
            var data: HeaderData? = null
            if (fragment != null) {
                val context = fragment.context
                if (context != null && ToolStatus.isLargeFilesNeeded(context)) {
                    data = HeaderData(
                        context.getString(R.string.largeFilesTitle),
                        "",
                        context.getString(R.string.largeFilesDescription),
                        context.getString(R.string.largeFilesNotificationButton),
                        CardToolType.LARGE_FILES
                    )
                }
            }
            return data
        }

        /**
         * Returns null unless ToolStatus reports that the suspicious check is needed.
         */
        private fun suspiciousHeader(): HeaderData? {
            val fragment = fragmentRef.get()
            var data: HeaderData? = null
            if (fragment != null) {
                val context = fragment.context
                if (context != null && ToolStatus.isSuspiciousCheckNeeded(context)) {
                    data = HeaderData(
                        context.getString(R.string.suspicious_apps),
                        "",
                        context.getString(R.string.find_suspicious_app),
                        context.getString(R.string.checkButtonCaption),
                        CardToolType.SUSPICIOUS_CHECK
                    )
                }
            }
            return data
        }

        /**
         * Returns null unless ToolStatus reports that the threats check is needed.
         */
        private fun threatsHeader(): HeaderData? {
            val fragment = fragmentRef.get()
            var data: HeaderData? = null
            if (fragment != null) {
                val context = fragment.context
                if (context != null && ToolStatus.isThreatsCheckNeeded(context)) {
                    data = HeaderData(
                        context.getString(R.string.threats_fragment_title),
                        "",
                        context.getString(R.string.threatsCheckNotificationTicker),
                        context.getString(R.string.checkButtonCaption),
                        CardToolType.THREATS_CHECK
                    )
                }
            }
            return data
        }

        /**
         * The order here is the page order. For example, if only battery and junk need attention,
         * the list is battery then junk. In the old design page 0 is then battery, and its icon is
         * the one onPageSelected(0) wiggles.
         */
        override fun doInBackground(vararg voids: Void?): ArrayList<HeaderData> {
            val list = ArrayList<HeaderData>()
            val threats = threatsHeader()
            if (threats != null) {
                list.add(threats)
            }
            val battery = batteryHeader()
            if (battery != null) {
                list.add(battery)
            }
            val cpu = cpuHeader()
            if (cpu != null) {
                list.add(cpu)
            }
            val suspicious = suspiciousHeader()
            if (suspicious != null) {
                list.add(suspicious)
            }
            val largeFiles = largeFilesHeader()
            if (largeFiles != null) {
                list.add(largeFiles)
            }
            val junk = junkHeader()
            if (junk != null) {
                list.add(junk)
            }
            return list
        }

        /**
         * Runs on the main thread. In the old design it rebuilds the pager and the header buttons;
         * in the new design it only stores headersEmpty and pushes tool states. Both branches send
         * SetToolState for the same six tools, and the notifications tool is never sent.
         */
        override fun onPostExecute(headerData: ArrayList<HeaderData>) {
            val fragment = fragmentRef.get()
            if (fragment != null) {
                // Declared outside the design branch because both branches set it and send it.
                var threatsActive = false
                if (!fragment.showNewDesignMainPage) {
                    // Clearing first means each run fully replaces the pages left by the previous
                    // run.
                    fragment.cardToolModels!!.clear()
                    val context = fragment.context
                    // With no tool needing attention, the pager gets a single MESSAGE page, every
                    // header button takes the done look, and all six tools are reported inactive.
                    if (headerData.isEmpty()) {
                        fragment.cardToolModels!!.addItem(
                            CardToolModels.Item(
                                context?.getString(R.string.deviceOptimized) ?: "Your device is optimized",
                                null, null, null, CardToolType.MESSAGE
                            )
                        )
                        fragment.junkCardButton!!.background =
                            AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_done)
                        fragment.junkCardBadge!!.visibility = View.GONE
                        if (context != null) {
                            fragment.junkCardButtonText!!.text = context.getString(R.string.checkDoneCaption)
                        } else {
                            fragment.junkCardButtonText!!.text = "Done"
                        }
                        fragment.boostCardButton!!.background =
                            AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_done)
                        fragment.cpuCardButton!!.background =
                            AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_done)
                        fragment.batteryCardButton!!.background =
                            AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_done)
                        fragment.batteryCardBadge!!.visibility = View.GONE
                        if (context != null) {
                            fragment.batteryCardButtonText!!.text = context.getString(R.string.checkDoneCaption)
                        } else {
                            fragment.batteryCardButtonText!!.text = "Done"
                        }
                        fragment.threatsCardButton!!.background =
                            AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_done)
                        fragment.threatsCardBadge!!.visibility = View.GONE
                        if (context != null) {
                            fragment.threatsCardButtonText!!.text = context.getString(R.string.checkDoneCaption)
                        } else {
                            fragment.threatsCardButtonText!!.text = "Done"
                        }
                        fragment.largeFilesCardButton!!.background =
                            AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_done)
                        fragment.largeFilesCardBadge!!.visibility = View.GONE
                        if (context != null) {
                            fragment.largeFilesCardButtonText!!.text = context.getString(R.string.checkDoneCaption)
                        } else {
                            fragment.largeFilesCardButtonText!!.text = "Done"
                        }
                        fragment.suspiciousCardButton!!.background =
                            AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_done)
                        // Any exception during the sends, including a null cardToolsViewModel hit
                        // by !!, is swallowed, and the sends after it are skipped.
                        try {
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.JUNK_CLEANER, false))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.THREATS_CHECK, false))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.BATTERY_SAVER, false))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.CPU_COOLER, false))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.SUSPICIOUS_CHECK, false))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.LARGE_FILES, false))
                        } catch (e: Exception) {
                        }
                    } else {
                        var largeFilesActive = false
                        var junkActive = false
                        var suspiciousActive = false
                        var boostActive = false
                        var cpuActive = false
                        var batteryActive = false
                        // Every item becomes a page except SPEED_BOOSTER, which only marks the
                        // boost button active. Each matched tool gets the active background. Tools
                        // with a caption view also get the junkCleanNow text, or Clean when there
                        // is no context.
                        for (item in headerData) {
                            if (item.type != CardToolType.SPEED_BOOSTER) {
                                fragment.cardToolModels!!.addItem(
                                    CardToolModels.Item(item.text, item.subText, item.description, item.buttonText, item.type)
                                )
                            }
                            when (item.type) {
                                CardToolType.JUNK_CLEANER -> {
                                    fragment.junkCardButton!!.background =
                                        AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_active)
                                    if (context != null) {
                                        fragment.junkCardButtonText!!.text = context.getString(R.string.junkCleanNow)
                                    } else {
                                        fragment.junkCardButtonText!!.text = "Clean"
                                    }
                                    junkActive = true
                                }
                                CardToolType.SPEED_BOOSTER -> {
                                    fragment.boostCardButton!!.background =
                                        AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_active)
                                    boostActive = true
                                }
                                CardToolType.CPU_COOLER -> {
                                    fragment.cpuCardButton!!.background =
                                        AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_active)
                                    cpuActive = true
                                }
                                CardToolType.BATTERY_SAVER -> {
                                    fragment.batteryCardButton!!.background =
                                        AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_active)
                                    if (context != null) {
                                        fragment.batteryCardButtonText!!.text = context.getString(R.string.junkCleanNow)
                                    } else {
                                        fragment.batteryCardButtonText!!.text = "Clean"
                                    }
                                    batteryActive = true
                                }
                                CardToolType.THREATS_CHECK -> {
                                    fragment.threatsCardButton!!.background =
                                        AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_active)
                                    if (context != null) {
                                        fragment.threatsCardButtonText!!.text = context.getString(R.string.junkCleanNow)
                                    } else {
                                        fragment.threatsCardButtonText!!.text = "Clean"
                                    }
                                    threatsActive = true
                                }
                                CardToolType.SUSPICIOUS_CHECK -> {
                                    fragment.suspiciousCardButton!!.background =
                                        AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_active)
                                    suspiciousActive = true
                                }
                                CardToolType.LARGE_FILES -> {
                                    fragment.largeFilesCardButton!!.background =
                                        AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_active)
                                    if (context != null) {
                                        fragment.largeFilesCardButtonText!!.text = context.getString(R.string.junkCleanNow)
                                    } else {
                                        fragment.largeFilesCardButtonText!!.text = "Clean"
                                    }
                                    largeFilesActive = true
                                }
                                else -> {
                                }
                            }
                        }
                        // Tools missing from the data get the done look, so a button left active
                        // by an earlier run is reset.
                        if (!junkActive) {
                            fragment.junkCardButton!!.background =
                                AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_done)
                            fragment.junkCardBadge!!.visibility = View.GONE
                            if (context != null) {
                                fragment.junkCardButtonText!!.text = context.getString(R.string.checkDoneCaption)
                            } else {
                                fragment.junkCardButtonText!!.text = "Done"
                            }
                        }
                        if (!boostActive) {
                            fragment.boostCardButton!!.background =
                                AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_done)
                        }
                        if (!cpuActive) {
                            fragment.cpuCardButton!!.background =
                                AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_done)
                        }
                        if (!batteryActive) {
                            fragment.batteryCardButton!!.background =
                                AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_done)
                            fragment.batteryCardBadge!!.visibility = View.GONE
                            if (context != null) {
                                fragment.batteryCardButtonText!!.text = context.getString(R.string.checkDoneCaption)
                            } else {
                                fragment.batteryCardButtonText!!.text = "Done"
                            }
                        }
                        if (!threatsActive) {
                            fragment.threatsCardButton!!.background =
                                AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_done)
                            fragment.threatsCardBadge!!.visibility = View.GONE
                            if (context != null) {
                                fragment.threatsCardButtonText!!.text = context.getString(R.string.checkDoneCaption)
                            } else {
                                fragment.threatsCardButtonText!!.text = "Done"
                            }
                        }
                        if (!largeFilesActive) {
                            fragment.largeFilesCardButton!!.background =
                                AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_done)
                            fragment.largeFilesCardBadge!!.visibility = View.GONE
                            if (context != null) {
                                fragment.largeFilesCardButtonText!!.text = context.getString(R.string.checkDoneCaption)
                            } else {
                                fragment.largeFilesCardButtonText!!.text = "Done"
                            }
                        }
                        if (!suspiciousActive) {
                            fragment.suspiciousCardButton!!.background =
                                AppCompatResources.getDrawable(Application.getAppContext(), R.drawable.card_button_done)
                        }
                        // Reports each tool active exactly when it appeared in this run's data.
                        try {
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.JUNK_CLEANER, junkActive))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.THREATS_CHECK, threatsActive))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.BATTERY_SAVER, batteryActive))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.CPU_COOLER, cpuActive))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.SUSPICIOUS_CHECK, suspiciousActive))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.LARGE_FILES, largeFilesActive))
                        } catch (e: Exception) {
                        }
                    }
                    // If every item was kept out of the pager, it would be left with no pages.
                    // This adds the optimised message so the pager always has at least one.
                    if (fragment.cardToolModels!!.count == 0) {
                        fragment.cardToolModels!!.addItem(
                            CardToolModels.Item(
                                context?.getString(R.string.deviceOptimized) ?: "Your device is optimized",
                                null, null, null, CardToolType.MESSAGE
                            )
                        )
                    }
                    // One page means nothing to swipe between, so the tabs are hidden; two or more
                    // pages show them.
                    if (fragment.cardToolModels!!.count == 1) {
                        fragment.tabs!!.visibility = View.GONE
                    } else {
                        fragment.tabs!!.visibility = View.VISIBLE
                    }
                    // ViewPager does not report its initial page through onPageSelected, so the
                    // call is made directly to start the wiggle for page 0 after the refill.
                    fragment.pageChangeListener!!.onPageSelected(0)
                } else {
                    // The new design has no pager or header buttons to update, so it stores
                    // headersEmpty for areHeadersEmpty and leaves the views to CardToolsViewModel.
                    fragment.headersEmpty = headerData.isEmpty()
                    if (!headerData.isEmpty()) {
                        var junkActive = false
                        var batteryActive = false
                        var cpuActive = false
                        var suspiciousActive = false
                        var largeFilesActive = false
                        // Only sets flags. A tool type outside the six header tools is ignored
                        // here, the same as in the old-design loop.
                        for (item in headerData) {
                            when (item.type) {
                                CardToolType.JUNK_CLEANER -> junkActive = true
                                CardToolType.CPU_COOLER -> cpuActive = true
                                CardToolType.BATTERY_SAVER -> batteryActive = true
                                CardToolType.THREATS_CHECK -> threatsActive = true
                                CardToolType.SUSPICIOUS_CHECK -> suspiciousActive = true
                                CardToolType.LARGE_FILES -> largeFilesActive = true
                                else -> {
                                }
                            }
                        }
                        try {
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.JUNK_CLEANER, junkActive))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.THREATS_CHECK, threatsActive))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.BATTERY_SAVER, batteryActive))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.CPU_COOLER, cpuActive))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.SUSPICIOUS_CHECK, suspiciousActive))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.LARGE_FILES, largeFilesActive))
                        } catch (e: Exception) {
                        }
                    } else {
                        // With no data at all, every tool is reported inactive, the same as the
                        // old design's empty case.
                        try {
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.JUNK_CLEANER, false))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.THREATS_CHECK, false))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.BATTERY_SAVER, false))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.CPU_COOLER, false))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.SUSPICIOUS_CHECK, false))
                            fragment.cardToolsViewModel!!.intents
                                .trySend(CardToolsViewModel.CardToolIntent.SetToolState(CardToolType.LARGE_FILES, false))
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }
}
