/*
 * Runs a check of installed apps for suspicious ones and switches between three panels: scan
 * progress, a list of found apps, and an empty-result screen. scanViewModel's state picks the
 * panel and sets navigationState, and uninstallViewModel drives the scan progress, market check,
 * trust-all run and per-app removals. The activity-wide AdViewModel must report a ready
 * interstitial before an empty or finished check can move on. When remote config allows, the
 * found-app list is wrapped in an AppLovin MaxRecyclerAdapter that inserts native ads. Uninstalls
 * go through the system uninstall screen, and its result is passed to the cleanup dialog's view
 * model and to uninstallViewModel.
 */
package app.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SuspiciousAppAdapter
import app.analytics.AnalyticsTracker
import app.analytics.AppHelper
import app.analytics.FeatureTracker
import app.completion.BaseNavFragment
import app.completion.CompletionFragment
import app.cleanup3.InteractionWithNDaysDBVM
import app.cleanup3.PlanDetailViewModelFactory
import states.FragmentState
import app.home.CardToolModels
import logging.AppLogger
import app.threats.UninstallAnimModalDialog
import app.threats.UninstallAnimModalDialogVM
import app.viewmodel.CardToolsViewModel
import ads.AdViewModel
import analytics.revenue.AdPlacement
import analytics.revenue.AnalyticsUtils
import com.airbnb.lottie.LottieAnimationView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacerSettings
import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter
import com.google.android.material.imageview.ShapeableImageView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.beltarix.pro.Application
import com.beltarix.pro.R
import com.beltarix.pro.favouriteTools.suspiciousApps.data.AppPlacedInMarketState
import com.beltarix.pro.favouriteTools.suspiciousApps.data.AppSuspiciousData
import com.yandex.metrica.AdRevenue
import com.yandex.metrica.AdType
import com.yandex.metrica.YandexMetrica
import java.math.BigDecimal
import java.util.Currency
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SuspiciousAppsManagerFragment : Fragment() {

    /**
     * Read from AppHelper.isRunningFromPush on each view creation; it chooses between the plain
     * interstitial intents and their "2" variants.
     */
    private var isPremiumUser = false

    companion object

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment keeps no view reference
     * between those calls.
     */
    private var rootView: View? = null

    /**
     * Holds the app whose uninstall is in progress, so onUninstallResult knows which app to report
     * as removed; the scan, refresh, list and trust states all reset it to null.
     */
    private var selectedApp: AppSuspiciousData? = null

    /**
     * Created once per fragment instance, so it outlives each view; item uninstall taps call back
     * into itemUninstallBtnClick through this function reference.
     */
    private val suspiciousAppAdapter = SuspiciousAppAdapter(::itemUninstallBtnClick)

    /// Start Indicators
    private lateinit var scanContentScreen: FrameLayout
    private lateinit var pulseAnimation: LottieAnimationView
    private lateinit var progressAnimation: LottieAnimationView
    private lateinit var scanProgressTextValue: TextView
    private lateinit var scanTitle: TextView
    private lateinit var scanDescription: TextView
    private lateinit var appIcon: ShapeableImageView
    private lateinit var appName: TextView
    private val scanViewModel: SuspiciousAppsViewModel by viewModels()

    /// End Indicators

    /// Start list suspicious
    private lateinit var listContentScreen: FrameLayout
    private lateinit var backButtonList: View
    private lateinit var headerListDescription: TextView
    private lateinit var trustAllButton: View
    private lateinit var suspiciousAppList: RecyclerView

    /**
     * Initialized only when showNativeAds is true; every use checks showNativeAds first, because
     * reading an uninitialized lateinit throws.
     */
    private lateinit var adAdapter: MaxRecyclerAdapter

    /**
     * Taken from remote config once per view creation, and it decides whether adAdapter exists for
     * that view.
     */
    private var showNativeAds: Boolean = false
    /**
     * These activity-scoped view models are shared with other screens and dialogs of the same
     * activity; the two viewModels() ones live only as long as this fragment.
     */
    private val cleanupViewModel: UninstallAnimModalDialogVM by activityViewModels()
    private val listViewModel: NoInternetDialogViewModel by activityViewModels()
    private val interstitialAdsViewModel: AdViewModel by activityViewModels()
    private val uninstallViewModel: SuspiciousScanViewModel by viewModels()
    private val analyticsViewModel: CardToolsViewModel by activityViewModels()

    /**
     * Records which panel is showing and controls navigateBack: Resetting pops the stack, Waiting
     * and Listing pop it and open the completion screen, Trust ignores back. It starts as
     * Resetting.
     */
    private var navigationState: FragmentState = FragmentState.Resetting

    /**
     * Set while this screen waits for its own interstitial check; the uninstall dialog's check
     * shares the activity's AdViewModel and must not end the screen.
     */
    private var awaitingInterstitial = false

    /// End list suspicious
    /// Start empty list

    private lateinit var emptyListContentScreen: FrameLayout
    private lateinit var backButtonEmptyList: View
    private lateinit var adBannerCard: CardView
    private lateinit var loadingView: ProgressBar
    private lateinit var okButtonEmptyList: View

    /// End empty list
    private var noInternetDialog: NoInternetDialog? = null

    /**
     * Replaced on every uninstall tap; only the latest instance is dismissed when the view is
     * destroyed.
     */
    private var cleaningDialog: UninstallAnimModalDialog? = null

    /**
     * The factory runs when the view model is first accessed, so the fragment must be attached to
     * an activity whose application is the app's Application at that point; all four data sources
     * come from the same database.
     */
    private val bannerViewModel: InteractionWithNDaysDBVM by activityViewModels(
        factoryProducer = {
            // Get reference to database object
            val totalInfoDao = (activity?.application as Application).getDatabase().totalInfoDao()
            val nDaysPlanDao = (activity?.application as Application).getDatabase().nDaysPlanDao()
            val appRepository = (activity?.application as Application).getDatabase().appRepository()
            val dayListRepository = (activity?.application as Application).getDatabase().dayListRepository()

            // Create ViewModel Factory
            PlanDetailViewModelFactory(
                totalInfoDao,
                nDaysPlanDao,
                appRepository,
                dayListRepository
            )
        })

    /**
     * Registered at the end of onViewCreated and unregistered in onDestroyView, so each view gets
     * its own launcher.
     */
    private lateinit var uninstallResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Set in onViewCreated; the Refreshing branch checks isInitialized before reading it.
     */
    private lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        val view = inflater.inflate(R.layout.fragment_suspicious_apps_manager, container, false)

        rootView = view

        return view

    }

    /**
     * Releases what onViewCreated set up for this view before calling super: the ad adapter (only
     * if it was created), the uninstall dialog and the result launcher.
     */
    override fun onDestroyView() {
        // If you had ads loaded, destroy the ad adapter
        if (showNativeAds) {
            adAdapter.destroy()
        }

        // Allows state loss because the view can be torn down after the activity has saved its
        // state.
        cleaningDialog?.dismissAllowingStateLoss()

        uninstallResultLauncher.unregister()

        rootView = null // Clean up the reference


        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The push flag is read and then cleared, so it affects only the first view creation after
        // it is set.
        isPremiumUser = AppHelper.isRunningFromPush(view.context)
        AppHelper.setRunningFromPush(view.context, false)

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        AnalyticsTracker.trackEvent(
            Application.getAppContext(),
            "Suspicious App Manager Screen Opened",
            null,
            false
        )

        FeatureTracker.track(context, FeatureTracker.FeatureType.SUSPICIOUS_CHECK)
        val intent = CardToolsViewModel.CardToolIntent.SetToolState(
            CardToolModels.CardToolType.SUSPICIOUS_CHECK,
            false
        )
        // trySend does not suspend; if the channel refuses the intent, it is dropped without
        // notice.
        analyticsViewModel.intents.trySend(intent)

        bannerViewModel.getIntents().trySend(
            InteractionWithNDaysDBVM.Intent.GetMandatoryActionRewardIntent(5)
        )


        scanContentScreen = view.findViewById(R.id.fl_scan_content)
        pulseAnimation = view.findViewById(R.id.lav_pulse)
        progressAnimation = view.findViewById(R.id.lav_progress_bar)
        scanProgressTextValue = view.findViewById(R.id.tv_scan_progress_value)
        scanTitle = view.findViewById(R.id.tv_progress_title)
        scanDescription = view.findViewById(R.id.tv_progress_description)
        appIcon = view.findViewById(R.id.siv_app_being_checked)
        appName = view.findViewById(R.id.tv_app_being_checked)

        listContentScreen = view.findViewById(R.id.fl_list_suspicious)
        backButtonList = view.findViewById(R.id.backButtonList)

        backButtonList.setOnClickListener {
            onBackButtonClick(it)
        }

        headerListDescription = view.findViewById(R.id.tv_suspicious_list_description)


        trustAllButton = view.findViewById(R.id.btnListSuspiciousTrustAll)
        trustAllButton.setOnClickListener {
            showTrustAllDialog(it)
        }

        suspiciousAppList = view.findViewById(R.id.rvSuspiciousListItem)

        // With this flag off, the list uses suspiciousAppAdapter directly and none of the ad code
        // below runs.
        showNativeAds = mFirebaseRemoteConfig.getBoolean("show_native_ads_in_recycler")

        if (showNativeAds) {
            // CREATE AD PLACER SETTINGS
            val adPlacerSettings = MaxAdPlacerSettings(AdPlacement.NATIVE.placementId)
            // Ads go at adapter positions 1 and 10, and the placer then repeats them at an
            // interval of 9.
            adPlacerSettings.addFixedPosition(1)
            adPlacerSettings.addFixedPosition(10)

            adPlacerSettings.setRepeatingInterval(9)

            // The check matters because the adapter field outlives the view. On a later view
            // creation it is already stable and may still have observers, and
            // RecyclerView.Adapter.setHasStableIds throws when observers are registered.
            if (!suspiciousAppAdapter.hasStableIds()) suspiciousAppAdapter.setHasStableIds(true)

            adAdapter = MaxRecyclerAdapter(adPlacerSettings, suspiciousAppAdapter, requireActivity())

            // The listener only sends analytics and does not change the list or any fragment
            // state.
            adAdapter.setListener(object : MaxAdPlacer.Listener {

                override fun onAdLoaded(i: Int) {
                    AnalyticsTracker.trackEvent(
                        Application.getAppContext(),
                        "ADS loaded sus. recycler (native)",
                        null,
                        false
                    )
                }

                override fun onAdRemoved(i: Int) {
                }

                override fun onAdClicked(maxAd: MaxAd?) {
                    val eventMap = HashMap<String, Any>()

                    eventMap["adNetworkName"] = maxAd?.networkName ?: "unknown"

                    AnalyticsTracker.trackEvent(
                        Application.getAppContext(),
                        "Native sus. recycler Clicked",
                        eventMap,
                        false
                    )
                }


                // A null ad is ignored, and a revenue of -1 is logged only as its own event. Any
                // other value goes to AppMetrica, Firebase and AnalyticsUtils. Exceptions are
                // recorded to Crashlytics, so a reporting failure never escapes this SDK callback.
                override fun onAdRevenuePaid(ad: MaxAd?) {

                    try {
                        if (ad == null) {
                            return
                        }

                        if (ad.revenue == -1.0) {
                            // Applovin registered ad paid with revenue -1
                            AnalyticsTracker.reportEvent(
                                Application.getAppContext(),
                                "AppLovin sus. recycler native revenue = -1", null,
                                false
                            )
                        } else {


                            var adNetworkName: String = ad.networkName
                            // An empty or null network name falls back to "appLovin" so the ad
                            // network field is never blank.
                            if (TextUtils.isEmpty(adNetworkName)) {
                                adNetworkName = "appLovin"
                            }

                            // BigDecimal(Double) keeps the exact binary value of the double rather
                            // than its shortest decimal form.
                            val revenue = AdRevenue
                                .newBuilder(
                                    BigDecimal(ad.revenue),
                                    Currency.getInstance("USD")
                                )
                                .withAdNetwork(adNetworkName)
                                .withAdPlacementId(ad.placement)
                                .withAdPlacementName(ad.networkPlacement)
                                .withAdType(AdType.NATIVE)
                                .withAdUnitId(ad.adUnitId)
                                .withAdUnitName(ad.adUnitId)
                                .withPrecision(ad.revenuePrecision)
                                .build()

                            val yandexMetrica =
                                YandexMetrica.getReporter(
                                    Application.getAppContext(),
                                    "YOUR_APPMETRICA_API_KEY"
                                )
                            yandexMetrica.reportAdRevenue(revenue)

                            val firebaseAnalytics =
                                FirebaseAnalytics.getInstance(Application.getAppContext())
                            // The same Bundle is reused, so paid_ad_impression carries every
                            // ad_impression parameter plus valuemicros.
                            val firebaseParams = Bundle()
                            firebaseParams.putString("ad_platform", "appLovin")
                            firebaseParams.putString("ad_source", adNetworkName)
                            firebaseParams.putString("ad_format", ad.format.label)
                            firebaseParams.putString("ad_unit_name", ad.adUnitId)
                            firebaseParams.putDouble("value", ad.revenue)
                            firebaseParams.putString("currency", "USD")
                            firebaseParams.putString("precision", ad.revenuePrecision)
                            firebaseAnalytics.logEvent("ad_impression", firebaseParams)
                            // Micros are revenue times one million; for example, 0.5 becomes
                            // 500000.0 and is stored as the string "500000.0".
                            val valuemicros = ad.revenue * 1000000
                            firebaseParams.putString("valuemicros", valuemicros.toString())
                            firebaseAnalytics.logEvent("paid_ad_impression", firebaseParams)

                            AnalyticsUtils.logLtv(Application.getAppContext(), ad.revenue, "USD")
                            AnalyticsUtils.logRevenue(Application.getAppContext(), ad.revenue, "USD")
                        }
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }

                }

            })
            // Maps the ids in the native_ad layout to the title, body, advertiser, icon, options
            // and call-to-action slots that the placer fills.
            val binder =
                MaxNativeAdViewBinder.Builder(R.layout.native_ad)
                    .setTitleTextViewId(R.id.title_text_view)
                    .setBodyTextViewId(R.id.body_text_view)
                    .setAdvertiserTextViewId(R.id.advertiser_textView)
                    .setIconImageViewId(R.id.icon_image_view)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .setCallToActionButtonId(R.id.cta_button)
                    .build()

            adAdapter.getAdPlacer().setAdSize(-1, -1)
            adAdapter.getAdPlacer().setNativeAdViewBinder(binder)

        }

        // Set up the suspicious apps list
        suspiciousAppList.setHasFixedSize(true)
        suspiciousAppList.layoutManager = LinearLayoutManager(
            suspiciousAppList.context,
            LinearLayoutManager.VERTICAL,
            false
        )

        // When ads are on, every change to suspiciousAppAdapter is followed by
        // adAdapter.notifyDataSetChanged so the wrapper recalculates its positions.
        suspiciousAppList.adapter = if (showNativeAds) adAdapter else suspiciousAppAdapter

        // Adds 10dp below every row, ad rows included.
        suspiciousAppList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                outRect.bottom =
                    AppHelper.dpToPx(10f, parent.context).toInt()
            }
        })


        if (showNativeAds) {
            // Ads are requested only after the wrapper is attached as the list's adapter.
            adAdapter.loadAds()
        }

        emptyListContentScreen = view.findViewById(R.id.fl_empty_list_suspicious)
        backButtonEmptyList = view.findViewById(R.id.closeButton)
        backButtonEmptyList.setOnClickListener {
            onEmptyBackButtonClick(it)
        }

        adBannerCard = view.findViewById(R.id.adBanner)
        loadingView = view.findViewById(R.id.loadingView)

        okButtonEmptyList = view.findViewById(R.id.btnOkAll)
        okButtonEmptyList.setOnClickListener {
            onOkButtonClick(it)
        }

        // Not gated by flowWithLifecycle, so this runs for as long as the view exists, even while
        // the fragment is stopped.
        listViewModel.uiState.onEach {
            handleListEvent(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // flowWithLifecycle restarts the upstream each time the view reaches STARTED. Because
        // distinctUntilChanged sits after it, a value repeated after a stop and start is still
        // dropped when it equals the last one handled.
        uninstallViewModel.states
            .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
            .distinctUntilChanged()
            .onEach {
                handleCleanupState(it)
            }.onCompletion {
                AppLogger.forTag("SuspiciousAppsFragment").info("onCompletion: handleScanState: $it")
            }.catch {
                AppLogger.forTag("SuspiciousAppsFragment").info("catch: handleScanState: $it")
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Also collected for the whole view lifetime, so panel switches can happen while the
        // fragment is stopped.
        scanViewModel.state.onEach {
            handleScanState(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Resetting is sent on every view creation; scanViewModel decides which state follows.
        scanViewModel.intents.trySend(
            SuspiciousAppsViewModel.Intent.SetFragmentState(
                FragmentState.Resetting
            )
        ).isSuccess


        // Both ad observers are running before any interstitial check can be requested by the scan
        // flow.
        onCanShowRegularInterstitialch()
        onGoToNextBufferedInstance()


        // Always enabled and tied to the view's lifecycle, so system back always goes through
        // navigateBack while the view exists.
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateBack()
            }
        }
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )
        uninstallResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onUninstallResult(result)
        }

    }

    /**
     * Because of distinctUntilChanged, this reacts only when interstitialShowing turns true, not
     * on repeated true values. It then asks to show the interstitial tagged "suspicious", using
     * the "2" intent for isPremiumUser.
     */
    private fun onCanShowRegularInterstitialch() {

        interstitialAdsViewModel.interstitialShowing.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .distinctUntilChanged()
            .onEach {
                AppLogger.forTag("AdsModule")
                    .debug("SuspiciousAppsManagerFragment: onEach: CanShowInterstitial: $it")
                if (it) {
                    if (!isPremiumUser) {
                        interstitialAdsViewModel.intents.trySend(
                            AdViewModel.AdIntent.ShowRegularInterstitial(
                                "suspicious"
                            )
                        ).isSuccess
                    } else {
                        interstitialAdsViewModel.intents.trySend(
                            AdViewModel.AdIntent.ShowRegularInterstitial2(
                                "suspicious"
                            )
                        ).isSuccess
                    }
                }
            }
            .catch {
                AppLogger.forTag("AdsModule")
                    .debug("SuspiciousAppsManagerFragment: catch: CanShowInterstitial: $it")
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

    }

    /**
     * On a true readiness value, this moves the screen on only if this screen asked for the check.
     * The flag is cleared first so that a later true value cannot move it twice. It then resets
     * the ads and sends Waiting, which normally leads to the empty-result panel.
     */
    private fun onGoToNextBufferedInstance() {
        interstitialAdsViewModel.regularInterstitialReady.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .distinctUntilChanged()
            .onEach {
                if (it && awaitingInterstitial) {
                    awaitingInterstitial = false
                    interstitialAdsViewModel.intents.trySend(AdViewModel.AdIntent.ResetAds).isSuccess
                    if (isAdded) {
                        scanViewModel.intents.trySend(
                            SuspiciousAppsViewModel.Intent.SetFragmentState(
                                FragmentState.Waiting
                            )
                        ).isSuccess
                    }
                }
            }
            .catch {
                AppLogger.forTag("AdsModule")
                    .debug("SuspiciousAppsManagerFragment: catch: GoToNext: $it")
            }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Reacts to the no-internet dialog: Dismissed asks scanViewModel to dismiss, which comes back
     * as a Dismissed state and then navigateBack. Exit sends Resetting to start the scan over.
     */
    private fun handleListEvent(uiState: NoInternetDialogViewModel.UiState) {

        when (uiState) {
            NoInternetDialogViewModel.UiState.Dismissed -> {
                scanViewModel.intents.trySend(SuspiciousAppsViewModel.Intent.Dismiss).isSuccess
            }

            NoInternetDialogViewModel.UiState.Idle -> {

            }

            NoInternetDialogViewModel.UiState.Exit -> {
                scanViewModel.intents.trySend(
                    SuspiciousAppsViewModel.Intent.SetFragmentState(
                        FragmentState.Resetting
                    )
                ).isSuccess
            }
        }


    }

    /**
     * The when handles Dismissed, Scanning and Refreshing; ShowSuspiciousList and
     * TrustAllSuspicious are handled by the two if blocks after it.
     */
    private fun handleScanState(uiState: SuspiciousAppsViewModel.UiState) {

        when (uiState) {
            SuspiciousAppsViewModel.UiState.Dismissed -> {
                // The effect depends on navigationState at this moment, so dismissing from the
                // list opens the completion screen, while dismissing during a fresh scan just pops
                // the stack.
                navigateBack()
            }

            SuspiciousAppsViewModel.UiState.Initial -> {

            }

            is SuspiciousAppsViewModel.UiState.ShowSuspiciousList -> {

            }

            SuspiciousAppsViewModel.UiState.Cleared -> {

            }


            SuspiciousAppsViewModel.UiState.Scanning -> {

                // Back during a scan pops the stack without a completion screen.
                navigationState = FragmentState.Resetting

                selectedApp = null

                scanTitle.text = getString(R.string.progress_for_threats_title)
                scanDescription.text = getString(R.string.progress_description)
                pulseAnimation.playAnimation()
                progressAnimation.progress = 0f

                scanContentScreen.visibility = View.VISIBLE
                listContentScreen.visibility = View.GONE
                emptyListContentScreen.visibility = View.GONE

                // Starts the per-app check, whose progress comes back as ProcessedElement states
                // in handleCleanupState.
                uninstallViewModel.events.trySend(SuspiciousScanViewModel.UiEvent.Start).isSuccess

            }


            SuspiciousAppsViewModel.UiState.Refreshing -> {

                // Waiting makes back, and the early exit below, open the completion screen.
                navigationState = FragmentState.Waiting

                selectedApp = null

                // If this remote flag is set, the empty-result panel is skipped. navigateBack then
                // runs in the Waiting state, popping the stack and opening the completion screen.
                if (::mFirebaseRemoteConfig.isInitialized &&
                    mFirebaseRemoteConfig.getBoolean("dont_show_second_intermediate_screen")
                ) {
                    navigateBack()
                    return
                }

                scanContentScreen.visibility = View.GONE
                listContentScreen.visibility = View.GONE
                emptyListContentScreen.visibility = View.VISIBLE
                pulseAnimation.pauseAnimation()

            }

            else -> Unit
        }

        if (uiState is SuspiciousAppsViewModel.UiState.ShowSuspiciousList) {

            navigationState = FragmentState.Listing

            selectedApp = null

            scanContentScreen.visibility = View.GONE
            listContentScreen.visibility = View.VISIBLE
            emptyListContentScreen.visibility = View.GONE
            pulseAnimation.pauseAnimation()

            // The count fills the string's format placeholder before the HTML is parsed; for
            // example, 3 found apps are formatted first and the markup is turned into styled text
            // afterwards.
            val rawString = getText(R.string.unwanted_suspicious_found_list).toString()
            val formattedHtml = String.format(rawString, uiState.appList.size)

            headerListDescription.text = HtmlCompat.fromHtml(formattedHtml, HtmlCompat.FROM_HTML_MODE_COMPACT)

            // toMutableList hands the adapter a new list rather than the state's own list.
            suspiciousAppAdapter.updateList(
                uiState.appList.toMutableList()
            )

            if (showNativeAds) {
                adAdapter.notifyDataSetChanged()
            }

        }

        if (uiState is SuspiciousAppsViewModel.UiState.TrustAllSuspicious) {

            // While trusting, back is ignored because navigateBack has no action for Trust.
            navigationState = FragmentState.Trust

            selectedApp = null

            scanTitle.text = getString(R.string.progress_for_threats_title)
            scanDescription.text = getString(R.string.progress_for_trusted_description)
            pulseAnimation.playAnimation()
            progressAnimation.progress = 0f

            scanContentScreen.visibility = View.VISIBLE
            listContentScreen.visibility = View.GONE
            emptyListContentScreen.visibility = View.GONE

            // The scan panel is reused with the trust description, and uninstallViewModel receives
            // the list that was captured in the state.
            uninstallViewModel.events.trySend(
                SuspiciousScanViewModel.UiEvent.TrustAllApps(
                    uiState.appList
                )
            ).isSuccess

        }


    }


    private fun handleCleanupState(uiState: SuspiciousScanViewModel.UiState) {

        when (uiState) {

            SuspiciousScanViewModel.UiState.Idle -> {

            }

            is SuspiciousScanViewModel.UiState.ProcessedElement -> {

                // The progress value is a percentage: for example, 45 shows "45%" and moves the
                // animation to 0.45.
                scanProgressTextValue.text = "${uiState.progress}%"
                val normalizedProgress: Float = uiState.progress / 100f
                progressAnimation.progress = normalizedProgress
                // A null name or icon keeps whatever the previous step displayed.
                if (uiState.appName != null) {
                    appName.text = uiState.appName
                }
                if (uiState.icon != null) {
                    appIcon.setImageDrawable(uiState.icon)
                }


            }

            is SuspiciousScanViewModel.UiState.RemoveFromSuspiciousList -> {

                // Copies the current list and removes the first element equal to removedApp; if
                // there is none, the list is resubmitted unchanged.
                val list = suspiciousAppAdapter.currentList.toMutableList()
                list.remove(uiState.removedApp)

                // submitList computes the diff asynchronously, so the header is refreshed in the
                // commit callback, once itemCount reflects the removal.
                suspiciousAppAdapter.submitList(
                    list
                ) {
                    refreshHeaderText()
                }

            }

            SuspiciousScanViewModel.UiState.Cleared -> {
                // Uses the inner adapter's count, so ad rows are not counted; the screen moves on
                // only after the last app is gone.
                if (suspiciousAppAdapter.itemCount == 0) {
                    scanViewModel.intents.trySend(
                        SuspiciousAppsViewModel.Intent.SetFragmentState(
                            FragmentState.Waiting
                        )
                    ).isSuccess
                }
            }

            is SuspiciousScanViewModel.UiState.ScanCompleted -> {
                // Launched in the view's lifecycle scope so the request is not sent after the view
                // is destroyed; the copied list goes to the market check.
                viewLifecycleOwner.lifecycle.coroutineScope.launch {
                    if (!isActive) return@launch
                    uninstallViewModel.events.trySend(
                        SuspiciousScanViewModel.UiEvent.StartMarketCheck(
                            uiState.appList.toMutableList()
                        )
                    ).isSuccess
                }

            }

            is SuspiciousScanViewModel.UiState.MarketCheckResult -> {
                viewLifecycleOwner.lifecycleScope.launch {
                    if (!isActive) return@launch
                    // If any app is listed in the market, the no-internet dialog is shown instead
                    // of the results, and its outcome returns through listViewModel to
                    // handleListEvent.
                    if (uiState.appList.firstOrNull {
                            it.appPresentInMarket == AppPlacedInMarketState.Listed
                        } != null) {

                        noInternetDialog = NoInternetDialog()

                        noInternetDialog?.show(childFragmentManager, "NO_INTERNET_DIALOG")

                    } else {
                        scanProgressTextValue.text = "100%"
                        progressAnimation.progress = 1f
                        // With no apps found, the screen waits for the interstitial check;
                        // onGoToNextBufferedInstance then sends Waiting.
                        if (uiState.appList.isEmpty()) {
                            awaitingInterstitial = true
                            if (!isPremiumUser) {
                                interstitialAdsViewModel.intents.trySend(
                                    AdViewModel.AdIntent.CanShowRegularInterstitial
                                ).isSuccess
                            } else {
                                interstitialAdsViewModel.intents.trySend(
                                    AdViewModel.AdIntent.CanShowRegularInterstitial2
                                ).isSuccess
                            }

                            return@launch
                        }

                        scanProgressTextValue.text = "100%"
                        progressAnimation.progress = 1f
                        // Found apps are passed with Listing, which scanViewModel is expected to
                        // turn into the ShowSuspiciousList state handled above.
                        scanViewModel.intents.trySend(
                            SuspiciousAppsViewModel.Intent.SetFragmentState(
                                FragmentState.Listing, uiState.appList
                            )
                        ).isSuccess
                    }
                }

            }

            SuspiciousScanViewModel.UiState.Checked -> {
                // Same interstitial gate as an empty market result; the progress is then shown as
                // complete while the ad check runs.
                awaitingInterstitial = true
                if (!isPremiumUser) {
                    interstitialAdsViewModel.intents.trySend(
                        AdViewModel.AdIntent.CanShowRegularInterstitial
                    ).isSuccess
                } else {
                    interstitialAdsViewModel.intents.trySend(
                        AdViewModel.AdIntent.CanShowRegularInterstitial2
                    ).isSuccess
                }

                scanProgressTextValue.text = "100%"
                progressAnimation.progress = 1f

            }

            else -> Unit
        }


    }


    /**
     * Uses the inner adapter's itemCount so the header counts only apps, not ad rows.
     */
    private fun refreshHeaderText() {
        val rawString = getText(R.string.unwanted_suspicious_found_list).toString()
        val formattedHtml = String.format(rawString, suspiciousAppAdapter.itemCount)

        headerListDescription.text = HtmlCompat.fromHtml(formattedHtml, HtmlCompat.FROM_HTML_MODE_COMPACT)

        if (showNativeAds) {
            adAdapter.notifyDataSetChanged()
        }
    }


// Called when the user taps "Uninstall" on a list item
private fun itemUninstallBtnClick(data: AppSuspiciousData?) {

    // The animation dialog is shown before the system uninstall screen opens. With null data, the
    // dialog still shows and selectedApp becomes null, but no uninstall is launched.
    cleaningDialog = UninstallAnimModalDialog()

    cleaningDialog?.show(childFragmentManager, "CLEANING_ANIMATION_DIALOG")

    // Set to true before launching; a cancelled uninstall sets it back to false in
    // onUninstallResult.
    FeatureTracker.setEnabled(Application.getAppContext(), true)

    selectedApp = data

    data?.let {
        val packageName = it.packageName

        // A "package:" URI names the app to remove, and EXTRA_RETURN_RESULT makes the system
        // uninstaller report a result code back to the launcher.
        val packageUri: Uri = Uri.fromParts("package", packageName, null)
        val intent = Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri)
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
        uninstallResultLauncher.launch(intent)
    }
}

private fun onBackButtonClick(view: View) {
    navigateBack()
}

private fun onEmptyBackButtonClick(view: View) {
    navigateBack()
}

private fun onOkButtonClick(view: View) {
    navigateBack()
}

private fun onUninstallResult(result: ActivityResult) {
    // Results that arrive after the fragment has detached are ignored.
    if (!isAdded) {
        return
    }

    // RESULT_OK confirms the dialog and reports the selected app as removed. Any other code
    // dismisses the dialog and turns the feature flag back off.
    if (result.resultCode == Activity.RESULT_OK) {

        cleanupViewModel.events.trySend(
            UninstallAnimModalDialogVM.DialogIntent.ConfirmIntent
        )

        selectedApp?.let {
            uninstallViewModel.events.trySend(
                SuspiciousScanViewModel.UiEvent.UninstallApp(
                    it
                )
            )
        }

    } else {

        cleanupViewModel.events.trySend(
            UninstallAnimModalDialogVM.DialogIntent.DismissIntent
        )

        FeatureTracker.setEnabled(Application.getAppContext(), false)
        // user cancelled
    }
}

/**
 * Every branch that acts requires isAdded. parentFragment.onResume is called directly before
 * popping. popBackStack with null and INCLUSIVE pops every entry on parentFragmentManager's back
 * stack.
 */
private fun navigateBack() {

    when (navigationState) {
        FragmentState.Resetting -> {

            if (!isAdded) {
                return
            }

            parentFragment?.onResume()
            parentFragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )

        }

        FragmentState.Waiting, FragmentState.Listing -> {
            if (!isAdded) {
                return
            }

            parentFragment?.onResume()

            parentFragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )

            // popBackStack is queued, not immediate, so the completion fragment's add transaction
            // runs after the pop completes.
            showCompletionScreen()
        }

        FragmentState.Trust -> {

        }
    }
}

/**
 * The completion screen gets an icon, title and message, empty strings for the large title and
 * comment, observation turned off, and the suspicious native ad placement with no preloaded ad.
 */
private fun showCompletionScreen() {
    // Form the arguments bundle.

    val completionBundle = Bundle()
    completionBundle.putInt("ViewIconExtra", R.drawable.completion_suspicious_icon)
    completionBundle.putString("ViewTitleExtra", getString(R.string.completion_suspicious_title))
    completionBundle.putString("ViewLargeTitleExtra", "")
    completionBundle.putString("ViewMessageExtra", getString(R.string.completion_suspicious))
    completionBundle.putString("ViewCommentExtra", "")
    completionBundle.putBoolean("ViewObserveExtra", false)

    // Create completion screen & show.
    val completionFragment = CompletionFragment()
    completionFragment.arguments = completionBundle
    completionFragment.setMaxAd(null)
    completionFragment.setPlacement(AdPlacement.SUSPICIOUS_NATIVE)
    showFragment(completionFragment)
}

/**
 * The fragment is added on top of flContainerView rather than replacing it.
 * commitAllowingStateLoss lets this run even after state is saved, in which case the transaction
 * is not restored.
 */
private fun showFragment(fr: BaseNavFragment) {
    val fragmentManager: FragmentManager = parentFragmentManager
    val transaction: FragmentTransaction = fragmentManager.beginTransaction()
    transaction.add(R.id.flContainerView, fr)
    transaction.addToBackStack("NotificationCleanerCompletionFragmentView")
    transaction.commitAllowingStateLoss()
}


private fun showTrustAllDialog(view: View) {

    // The list is captured when the dialog opens, so confirming trusts the apps as they were at
    // that moment, even if the list changes meanwhile.
    val threatsAppList = suspiciousAppAdapter.currentList

    // With an empty list, no dialog is shown and the tap does nothing.
    if (threatsAppList.size > 0) {
        val builder = AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.trust_dialog_title))
            .setPositiveButton(getString(R.string.clean)) { di, i ->
                trustAllApps(
                    threatsAppList,
                    di,
                    i
                )
            }
            .setNegativeButton(getString(R.string.cancel)) { di, i ->
                onCancelTrust(
                    di,
                    i
                )
            }
        builder.setMessage(getString(R.string.trust_dialog_message))
        builder.show()
    }
}

/**
 * Sends the Trust state with the captured list; scanViewModel decides the next state from it.
 */
private fun trustAllApps(threatsAppList: List<AppSuspiciousData>, di: DialogInterface, i: Int) {
    scanViewModel.intents.trySend(
        SuspiciousAppsViewModel.Intent.SetFragmentState(
            FragmentState.Trust, threatsAppList, null
        )
    ).isSuccess
}

private fun onCancelTrust(di: DialogInterface, i: Int) {
}

}
