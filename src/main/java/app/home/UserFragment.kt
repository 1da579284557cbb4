/*
 * Builds the user screen: it inflates the layout, fills a menu list, and can show a quick boost
 * switch that opens the live wallpaper picker or clears the wallpaper. It also drives one native
 * ad through intents sent to the activity-scoped AdViewModel, all keyed by a placementUUID created
 * per view. placementUUID must be set in onCreateView before onViewCreated and onDestroyView read
 * it. Once splashReady turns true, the fragment reserves the ad with a listener. That listener's
 * onDismissed sets canShowAd, which sends ShowRegularNative, and onDestroyView sends a dispose for
 * the same UUID.
 */
package app.home

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.beltarix.pro.Application
import com.beltarix.pro.R
import com.beltarix.pro.fragmentWrapper.CleaningFragment.replaceFragmentSimple
import com.beltarix.pro.wallpaper.boostwallpaper.BoostWallpaper
import ads.AdViewModel
import ads.core.NativeAd
import app.analytics.AnalyticsTracker
import app.analytics.AppHelper
import app.menu.ActionAdapter
import app.menu.MenuActions
import app.settings.HelpFragment
import logging.AppLogger
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class UserFragment : Fragment(), ActionHandler {

    private var title: TextView? = null
    private var boostIcon: ImageView? = null
    private var quickBoostSwitch: SwitchCompat? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Read from remote config on every onCreateView; it only decides whether the switch container
     * is set up there.
     */
    private var showQuickBoost = false

    /**
     * Scoped to the host activity, so the ad state and the intents channel outlive this fragment's
     * view.
     */
    private val viewModel: AdViewModel by activityViewModels()

    // Used to open fragment on the child fragment manager
    private var pendingAction: NotificationAction? = null

    /**
     * Takes effect only if called before onAttach, which reads it. It is never cleared, so a later
     * attach replays the same action.
     */
    override fun setPendingAction(action: NotificationAction) {
        pendingAction = action
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppLogger.tag("LOGI").d("onAttach: $context --> $this")
        // Only OPEN_SETTINGS maps to a screen; any other action yields null and changes nothing.
        pendingAction?.let { action ->
            val fragment: Fragment? = when (action) {
                NotificationAction.OPEN_SETTINGS -> HelpFragment()
                else -> null
            }
            fragment?.let {
                // Popping with a null name and INCLUSIVE empties the whole child back stack, so
                // the help screen replaces whatever was open.
                childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                replaceFragmentSimple(childFragmentManager, it)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_user, container, false)
        // A new id for each view. Every ad intent for this view (reserve, can-show, show, dispose)
        // carries it, so views recreated later never share a placement.
        placementUUID = UUID.randomUUID()

        boostIcon = v.findViewById(R.id.boost_anim)
        title = v.findViewById(R.id.title)
        quickBoostSwitch = v.findViewById(R.id.quick_boost_toggle)

        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        showQuickBoost = firebaseRemoteConfig.getBoolean("show_quick_boost_btn")

        // When the flag is false the container keeps the visibility set in the layout.
        if (showQuickBoost) {
            val activity = activity
            if (activity != null && !activity.isFinishing) {
                v.findViewById<View>(R.id.quick_boost_container).visibility = View.VISIBLE
                // The switch state mirrors whether the BoostWallpaper service runs. It is set
                // before the listener is attached, so this initial value does not trigger
                // onQuickBoostToggled.
                quickBoostSwitch?.isChecked =
                    AppHelper.isServiceRunning(activity, BoostWallpaper::class.java)
                quickBoostSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
                    onQuickBoostToggled(buttonView, isChecked)
                }
            } else {
                v.findViewById<View>(R.id.quick_boost_container).visibility = View.GONE
            }
        }

        // Built with childFragmentManager so menu entries can open screens nested inside this
        // fragment.
        val adapter = ActionAdapter().apply {
            addItems(MenuActions.buildActions(context, childFragmentManager))
        }

        recyclerView = v.findViewById(R.id.menu_list)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter

        val application = Application.getAppContext()
        AnalyticsTracker.trackEvent(application, "User page opened", null, false)

        return v
    }

    /**
     * The isPressed check lets only user touches act; the isChecked writes in onResume and
     * refreshQuickBoostState leave isPressed false and are ignored. Checked opens the picker with
     * BoostWallpaper preselected; unchecked clears the wallpaper.
     */
    private fun onQuickBoostToggled(buttonView: CompoundButton?, isChecked: Boolean) {
        val activity = activity
        if (buttonView != null && buttonView.isPressed && activity != null && !activity.isDestroyed && !activity.isFinishing) {
            if (isChecked) {
                val packageManager = activity.packageManager
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
                    putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(activity, BoostWallpaper::class.java)
                    )
                }
                // If no activity handles the intent, nothing is launched and the switch stays
                // checked until onResume syncs it again.
                if (intent.resolveActivity(packageManager) != null) {
                    try {
                        AppLogger.tag("UserFragment").d("QuickBoostSupport")
                        startActivity(intent)
                        AnalyticsTracker.trackEvent(Application.getAppContext(), "User page: LWS start", null, false)
                    } catch (e: Exception) {
                        AppLogger.tag("UserFragment").d("QuickBoostNoSupport")
                        AnalyticsTracker.trackEvent(Application.getAppContext(), "User page: LWS start fail", null, false)
                    }
                }
            } else {
                val wallpaperManager = WallpaperManager.getInstance(activity)
                try {
                    // clear() can throw, for example an IOException; the exception is printed and
                    // the stopped event is not tracked.
                    wallpaperManager.clear()
                    AnalyticsTracker.trackEvent(Application.getAppContext(), "User page: LWS stopped", null, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onDestroyView() {
        // The result of trySend is discarded, so if the channel does not accept the dispose intent
        // it is dropped without notice.
        adListener = null
        viewModel.intents.trySend(AdViewModel.AdIntent.DisposeRegularNative(placementUUID)).isSuccess
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            // Re-syncs after returning from the wallpaper picker. The delayed check catches a
            // service that starts just after the fragment resumes.
            quickBoostSwitch!!.isChecked = AppHelper.isServiceRunning(getActivity(), BoostWallpaper::class.java)
            // Check the wallpaper state again shortly after resuming
            Handler(Looper.getMainLooper()).postDelayed({ refreshQuickBoostState() }, 500L)
        }
    }

    private fun refreshQuickBoostState() {
        // The delayed post is never removed, so it can run after the view is gone or while the
        // fragment is hidden; both cases return early.
        if (!isAdded || !isVisible) return
        quickBoostSwitch!!.isChecked = AppHelper.isServiceRunning(activity, BoostWallpaper::class.java)
    }

    private lateinit var placementUUID: UUID
    /**
     * Starts false, and only the listener's onDismissed sets it to true.
     */
    private val canShowAd = MutableStateFlow(false)
    private var adCard: CardView? = null
    private var adProgress: ProgressBar? = null
    private var adListener: NativeAd.NativeAdListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adCard = view.findViewById(R.id.ad_native_card)
        adProgress = view.findViewById(R.id.ad_native_progress)

        // Collected only while the view is at least STARTED. distinctUntilChanged drops repeated
        // values, so a stream of trues sends ShowRegularNative once per collection.
        canShowAd
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .distinctUntilChanged()
            .onEach { show ->
                AppLogger.tag("AdsModule").e("UserFragment: onEach: canShowNative: $show")
                // A false value sends nothing. adCard!! needs the layout to contain
                // ad_native_card.
                if (show) {
                    viewModel.intents
                        .trySend(
                            AdViewModel.AdIntent.ShowRegularNative(
                                placementUUID = placementUUID,
                                nativeAdLayout = adCard!!,
                                nativeLoadingProgressView = adProgress,
                                customAdView = R.layout.layout_ads_native_user,
                                mediaViewContainer = R.id.ad_native_media,
                                iconImageView = R.id.ad_native_icon,
                                titleTextView = R.id.ad_native_text_title,
                                bodyTextView = R.id.ad_native_text_body,
                                ctaButton = R.id.ad_native_button_cta,
                                advertiserTextView = -1,
                                optionsView = R.id.options_view,
                                placement = "profile_fragment",
                            )
                        )
                        .isSuccess
                }
            }
            .catch { e ->
                AppLogger.tag("AdsModule").e("UserFragment: catch: CanShowInterstitial: $e")
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Must be assigned before the splashReady collector runs, because ReserveNative reads
        // adListener!!. onDestroyView nulls it again.
        adListener = object : NativeAd.NativeAdListener {
            override fun onDismissed() {
                canShowAd.value = true
            }
        }

        // Observe when we are good to go
        viewModel.splashReady
            .flowWithLifecycle(lifecycle)
            .distinctUntilChanged()
            .onEach { ready ->
                AppLogger.tag("AdsModule").d("MainFragment: isAdLibInitialized: onEach: $ready")
                if (ready) {
                    // Waits 500 ms after readiness before reserving. If the view is destroyed
                    // during the wait, the coroutine is cancelled and no intent is sent.
                    delay(500L)
                    // With no attached activity, neither intent is sent for this emission.
                    activity?.let {
                        // The reservation hands over the listener whose onDismissed flips
                        // canShowAd, which makes the first collector send ShowRegularNative for
                        // the same placementUUID.
                        viewModel.intents
                            .trySend(
                                AdViewModel.AdIntent.ReserveNative(
                                    activityRef = WeakReference(it),
                                    placementUUID = placementUUID,
                                    canShow = adListener!!
                                )
                            )
                            .isSuccess

                        // Sent right after the reservation, with the same placementUUID; as with
                        // the other intents, the trySend result is ignored.
                        viewModel.intents
                            .trySend(AdViewModel.AdIntent.CanShowRegularNative(placementUUID)).isSuccess
                    }
                }
            }
            .catch { e ->
                AppLogger.tag("AdsAdMob").e("MainFragment: catch: isAdLibInitialized: $e")
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }
}
