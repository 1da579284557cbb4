/*
 * Runs the threat check flow for installed apps inside one fragment that switches between four
 * stacked panels: scan progress, threat list, empty result and a per-app permission detail. User
 * taps and scan events become intents queued on the view models' channels. The view models answer
 * through flows that renderThreatState and handleScanState collect, and those methods change which
 * panel is visible and record the live state in currentScreenState. closeScreen reads that state
 * to decide whether back leaves the screen, rescans or does nothing. Interstitial ads, uninstall
 * results and an optional native ad wrapper around the list plug into the same loop.
 */
package app.threats

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacerSettings
import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter
import com.google.android.material.imageview.ShapeableImageView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.beltarix.pro.Application
import com.beltarix.pro.R
import com.beltarix.pro.favouriteTools.threatsChecker.data.AppPermissionData
import com.beltarix.pro.favouriteTools.threatsChecker.data.AppThreatData

import ads.AdViewModel
import analytics.revenue.AdPlacement
import app.analytics.AnalyticsTracker
import app.analytics.AppHelper
import app.analytics.FeatureTracker
import app.cleanup3.InteractionWithNDaysDBVM
import app.cleanup3.PlanDetailViewModelFactory
import app.completion.BaseNavFragment
import app.completion.CompletionFragment
import app.home.CardToolModels
import logging.AppLogger
import app.permissions.ui.PermissionAdapter
import app.threats.adapter.ThreatAppAdapter
import app.viewmodel.CardToolsViewModel

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

/**
 * Only two flows drive this fragment: screen-level states from ThreatAppManagerViewModel and scan
 * progress events from ThreatScanViewModel. Neither handler changes visibility on its own
 * initiative; each one either renders or queues the next intent.
 */
class ThreatsAppManagerFragment : Fragment() {

    // Screens
    private lateinit var scanContentScreen: FrameLayout
    private lateinit var listContentScreen: FrameLayout
    private lateinit var emptyListContentScreen: FrameLayout
    /**
     * Each render branch that changes panels sets one of these four layouts VISIBLE and the other
     * three GONE; Idle and ShowError leave all four untouched.
     */
    private lateinit var threatAppDetailScreen: FrameLayout

    private lateinit var backButtonEmptyList: View
    private lateinit var adBanner: CardView
    private lateinit var loadingView: ProgressBar
    private lateinit var okButtonEmptyList: View
    private lateinit var backButtonDetail: View
    private lateinit var headerAppDetailIcon: ShapeableImageView
    private lateinit var headerAppDetailName: TextView
    private lateinit var headerAppDetailTrustButton: View
    private lateinit var headerAppDetailUninstallButton: View
    private lateinit var detailPermList: RecyclerView

    /**
     * Only the ShowDetailInfo branch sets this, and every other panel-switching branch clears it,
     * so the detail trust button, the uninstall button and the uninstall result act on the app
     * currently shown in detail.
     */
    private var selectedThreatApp: AppThreatData? = null
    /**
     * Kept so onDestroyView can dismiss the uninstall animation dialog if the view goes away while
     * it is still showing.
     */
    private var cleaningDialog: UninstallAnimModalDialog? = null
    /**
     * Registered near the end of onViewCreated and unregistered in onDestroyView, so it is valid
     * only while the view exists.
     */
    private lateinit var uninstallResultLauncher: ActivityResultLauncher<Intent>

    // Remote Config
    private var remoteConfig: FirebaseRemoteConfig? = null
    private var rootView: View? = null
    /**
     * Read from the push flag once per view creation; it chooses between the two interstitial
     * intent variants sent in handleScanState and in the interstitialShowing collector.
     */
    private var isAdFree = false

    // UI components
    private lateinit var pulseAnimation: LottieAnimationView
    private lateinit var progressAnimation: LottieAnimationView
    private lateinit var scanProgressTextValue: TextView
    private lateinit var scanTitle: TextView
    private lateinit var scanDescription: TextView
    private lateinit var appBeingCheckedIcon: ShapeableImageView
    private lateinit var appBeingCheckedName: TextView
    private lateinit var backButtonList: View
    private lateinit var headerListDescription: TextView
    private lateinit var trustAllButton: View
    private lateinit var threatAppList: RecyclerView
    /**
     * Built with the fragment rather than the view, so it survives view recreation; a row tap
     * routes into openThreatDetail instead of switching panels directly.
     */
    private val threatAppAdapter: ThreatAppAdapter = ThreatAppAdapter { app -> openThreatDetail(app) }
    /**
     * Initialized only when showNativeAds is true, so every read of adAdapter in this class sits
     * behind that flag.
     */
    private lateinit var adAdapter: MaxRecyclerAdapter
    /**
     * Copied from remote config in onViewCreated; it picks which adapter the threat list uses.
     */
    private var showNativeAds = false

    /**
     * Starts as ScanningState, so a back press before the first render pops the parent's back
     * stack without showing the completion screen.
     */
    private var currentScreenState: AppState = AppState.ScanningState
    /**
     * Set while this screen waits for its own interstitial check; the uninstall dialog's check
     * shares the activity's AdViewModel and must not end the screen.
     */
    private var awaitingInterstitial = false
    private val permissionAdapter: PermissionAdapter = PermissionAdapter()

    // ViewModels
    private val threatScanViewModel: ThreatAppManagerViewModel by viewModels({ requireParentFragment() })
    /**
     * Activity-scoped, so its events reach every holder of the same activity's instance; the
     * uninstall result is forwarded to the uninstall dialog's state through it.
     */
    private val appsViewModel: UninstallAnimModalDialogVM by activityViewModels()
    private val scanStateViewModel: CardToolsViewModel by activityViewModels()
    /**
     * The factory runs only on first access. It casts the activity's application to Application,
     * so it needs an attached activity whose application is that class, and it builds the view
     * model from four database accessors.
     */
    private val threatsListViewModel: InteractionWithNDaysDBVM by activityViewModels(
        factoryProducer = {
            PlanDetailViewModelFactory(
                (activity?.application as Application).getDatabase().totalInfoDao(),
                (activity?.application as Application).getDatabase().nDaysPlanDao(),
                (activity?.application as Application).getDatabase().appRepository(),
                (activity?.application as Application).getDatabase().dayListRepository()
            )
        })
    private val adsViewModel: AdViewModel by activityViewModels()
    /**
     * Like threatScanViewModel, this is scoped to the parent fragment through
     * requireParentFragment. It outlives this fragment's view, and accessing it when there is no
     * parent fragment throws.
     */
    private val threatActionViewModel: ThreatScanViewModel by viewModels({ requireParentFragment() })

    /**
     * Back and close buttons all route here. In listing or waiting state it leaves and shows the
     * completion screen. While scanning it leaves without one. In detail it goes back to the scan
     * flow. In trusting state it does nothing, so back is swallowed until trust-all finishes.
     */
    private fun closeScreen() {
        when (currentScreenState) {
            is AppState.WaitingState, AppState.ListingState -> {
                // Without this guard, parentFragmentManager would throw if the fragment has
                // already been removed by the time a late button or back event arrives.
                if (isAdded) {
                    parentFragment?.onResume()
                    // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry in the parent's
                    // back stack. The pop is queued, and showCompletionScreen queues its add after
                    // it, so the completion screen is added once the stack is empty.
                    parentFragmentManager.popBackStack(
                        null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                    showCompletionScreen()
                }
            }
            is AppState.ScanningState -> {
                if (isAdded) {
                    parentFragment?.onResume()
                    parentFragmentManager.popBackStack(
                        null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                }
            }
            is AppState.DetailingState -> {
                // Detail is not left directly; the view model is asked for a rescan, and the
                // permission rows of the app just viewed are cleared.
                threatScanViewModel.intents.emit(ThreatAppManagerViewModel.ThreatAppIntent.ScanRequest)
                permissionAdapter.setPermissions(null)
            }
            is AppState.TrustingState -> {}
        }
    }

    private fun showCompletionScreen() {
        val args = Bundle().apply {
            putInt(
                "ViewIconExtra",
                R.drawable.content_completion_threats
            )
            putString(
                "ViewTitleExtra",
                getString(R.string.title_completion_threats_screen)
            )
            putString("ViewLargeTitleExtra", "")
            putString(
                "ViewMessageExtra",
                getString(R.string.subtitle_completion_screen)
            )
            putString("ViewCommentExtra", "")
            // The completion screen is told not to observe anything, gets no preloaded native ad
            // and is given the threats native placement to use instead.
            putBoolean("ViewObserveExtra", false)
        }

        val completionFragment = CompletionFragment().apply {
            arguments = args
            setMaxAd(null)
            setPlacement(AdPlacement.THREATS_NATIVE)
        }

        addFragmentToParent(completionFragment)
    }

    /**
     * Uses add rather than replace, so the completion screen is stacked over primary_fragment_view,
     * the tool container of the tab that opened this screen.
     * commitAllowingStateLoss lets this run after state is saved, at the cost of losing the
     * transaction if the activity is restored.
     */
    private fun addFragmentToParent(fragment: BaseNavFragment) {
        val parentFM = parentFragmentManager
        parentFM.beginTransaction().apply {
            add(R.id.primary_fragment_view, fragment)
            addToBackStack("NotificationCleanerCompletionFragmentView")
            commitAllowingStateLoss()
        }
    }



    /**
     * The dialog opens only when the list has rows. items is captured when the dialog opens, so
     * Yes sends that snapshot to TrustingState even if a row is removed while the dialog is up.
     */
    private fun showTrustAllDialog(view: View) {
        val items = threatAppAdapter.currentList
        if (items.size > 0) {
            val dialogBuilder =
                AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.dialog_title_certify_all_threats_screen))
                    .setPositiveButton(getString(R.string.button_dialog_certify_yes)) { _, _ ->
                        threatScanViewModel.intents.emit(
                            ThreatAppManagerViewModel.ThreatAppIntent.SetFragmentState(
                                AppState.TrustingState,
                                items,
                                null
                            )
                        )
                    }
                    .setNegativeButton(getString(R.string.button_dialog_certify_no)) { _, _ ->
                        // close dialog
                    }

            dialogBuilder.setMessage(getString(R.string.content_subtitle_dialog_certify_threats_screen))
            dialogBuilder.show()
        }
    }

    /**
     * Nothing changes on screen here; the detail panel appears only when the view model answers
     * with ShowDetailInfo.
     */
    private fun openThreatDetail(appThreat: AppThreatData) {
        threatScanViewModel.intents.emit(
            ThreatAppManagerViewModel.ThreatAppIntent.SetFragmentState(
                AppState.DetailingState,
                null,
                appThreat
            )
        )
    }

    /**
     * Renders the UI based on the current state.
     *
     * This function is responsible for updating the UI components (visibility, text, animations)
     * according to the state emitted by the ViewModel flow.
     *
     * @param state The [ThreatAppManagerViewModel.ThreatAppUiState] representing the current UI state.
     */
    private fun renderThreatState(state: ThreatAppManagerViewModel.ThreatAppUiState) {
        when (state) {
            ThreatAppManagerViewModel.ThreatAppUiState.Idle -> {}

            // Switches to the list panel without filling it; the rows come later with
            // ShowThreatList.
            ThreatAppManagerViewModel.ThreatAppUiState.ShowLoading -> {
                currentScreenState = AppState.ListingState
                selectedThreatApp = null

                scanContentScreen.visibility = View.GONE
                listContentScreen.visibility = View.VISIBLE
                emptyListContentScreen.visibility = View.GONE
                threatAppDetailScreen.visibility = View.GONE

                pulseAnimation.pauseAnimation()
            }

            ThreatAppManagerViewModel.ThreatAppUiState.ShowScanning -> {
                currentScreenState = AppState.ScanningState
                selectedThreatApp = null

                scanTitle.text = getString(R.string.title_dialog_progress)
                scanDescription.text =
                    getString(R.string.content_subtitle_dialog_progress_threats_screen)

                // The scan animation restarts, and StartScan is queued every time this state
                // renders, so each return to ShowScanning begins a fresh scan.
                pulseAnimation.playAnimation()

                // Reset the progress at the start of a new scan
                progressAnimation.progress = 0f

                scanContentScreen.visibility = View.VISIBLE
                listContentScreen.visibility = View.GONE
                emptyListContentScreen.visibility = View.GONE
                threatAppDetailScreen.visibility = View.GONE

                // Trigger the scan process
                threatActionViewModel.actions.emit(ThreatScanViewModel.UserAction.StartScan)
            }

            is ThreatAppManagerViewModel.ThreatAppUiState.ShowDetailInfo -> {
                currentScreenState = AppState.DetailingState

                // Stored so the trust and uninstall buttons, and the uninstall result callback,
                // know which app to act on.
                selectedThreatApp = state.appData

                scanContentScreen.visibility = View.GONE
                listContentScreen.visibility = View.GONE
                emptyListContentScreen.visibility = View.GONE
                threatAppDetailScreen.visibility = View.VISIBLE

                headerAppDetailIcon.setImageDrawable(state.appData.appIcon)
                headerAppDetailName.text = state.appData.appName

                // 1) Parse the combined permissions string into a clean list
                val permissionList = mutableListOf<AppPermissionData>()
                // The permissions come as one comma-separated string of codes, and each recognized
                // code from "1" to "10" becomes a row with its own title, description and icon;
                // other codes are skipped. The row id is the position in the split string, so "1,
                // 3,12" gives phone with id 0 and camera with id 1, and "12" is dropped.
                state.appData.dangerousPermission
                    .split(',')
                    .forEachIndexed { index, raw ->
                        val key = raw.trim()
                        when (key) {
                            "1" -> permissionList.add(
                                AppPermissionData(
                                    index,
                                    getString(R.string.permission_phone_title),
                                    getString(R.string.permission_phone_desc),
                                    AppCompatResources.getDrawable(threatAppDetailScreen.context, R.drawable.ic_permission_phone)!!
                                )
                            )
                            "2" -> permissionList.add(
                                AppPermissionData(
                                    index,
                                    getString(R.string.permission_location_title),
                                    getString(R.string.permission_location_desc),
                                    AppCompatResources.getDrawable(threatAppDetailScreen.context, R.drawable.ic_permission_location)!!
                                )
                            )
                            "3" -> permissionList.add(
                                AppPermissionData(
                                    index,
                                    getString(R.string.permission_camera_title),
                                    getString(R.string.permission_camera_desc),
                                    AppCompatResources.getDrawable(threatAppDetailScreen.context, R.drawable.ic_permission_camera)!!
                                )
                            )
                            "4" -> permissionList.add(
                                AppPermissionData(
                                    index,
                                    getString(R.string.permission_contacts_title),
                                    getString(R.string.permission_contacts_desc),
                                    AppCompatResources.getDrawable(threatAppDetailScreen.context, R.drawable.ic_permission_contacts)!!
                                )
                            )
                            "5" -> permissionList.add(
                                AppPermissionData(
                                    index,
                                    getString(R.string.permission_calendar_title),
                                    getString(R.string.permission_calendar_desc),
                                    AppCompatResources.getDrawable(threatAppDetailScreen.context, R.drawable.ic_permission_calendar)!!
                                )
                            )
                            "6" -> permissionList.add(
                                AppPermissionData(
                                    index,
                                    getString(R.string.permission_bluetooth_title),
                                    getString(R.string.permission_bluetooth_desc),
                                    AppCompatResources.getDrawable(threatAppDetailScreen.context, R.drawable.ic_permission_bluetooth)!!
                                )
                            )
                            "7" -> permissionList.add(
                                AppPermissionData(
                                    index,
                                    getString(R.string.permission_mic_title),
                                    getString(R.string.permission_mic_desc),
                                    AppCompatResources.getDrawable(threatAppDetailScreen.context, R.drawable.ic_permission_mic)!!
                                )
                            )
                            "8" -> permissionList.add(
                                AppPermissionData(
                                    index,
                                    getString(R.string.permission_storage_title),
                                    getString(R.string.permission_storage_desc),
                                    AppCompatResources.getDrawable(threatAppDetailScreen.context, R.drawable.ic_permission_storage)!!
                                )
                            )
                            "9" -> permissionList.add(
                                AppPermissionData(
                                    index,
                                    getString(R.string.permission_physical_title),
                                    getString(R.string.permission_physical_desc),
                                    AppCompatResources.getDrawable(threatAppDetailScreen.context, R.drawable.ic_permission_physical)!!
                                )
                            )
                            "10" -> permissionList.add(
                                AppPermissionData(
                                    index,
                                    getString(R.string.permission_wifi_title),
                                    getString(R.string.permission_wifi_desc),
                                    AppCompatResources.getDrawable(threatAppDetailScreen.context, R.drawable.ic_permission_wifi)!!
                                )
                            )
                        }
                    }

                // 2) Hand off to the adapter
                permissionAdapter.setPermissions(permissionList)
            }

            is ThreatAppManagerViewModel.ThreatAppUiState.ShowEmpty -> {
                // Waiting is set before the remote config check, so the early close below takes
                // the branch that shows the completion screen.
                currentScreenState = AppState.WaitingState
                selectedThreatApp = null

                // Remote config may skip this screen and close right away
                if (remoteConfig?.getBoolean("dont_show_second_intermediate_screen") == true) {
                    closeScreen()
                    return
                }

                scanContentScreen.visibility = View.GONE
                listContentScreen.visibility = View.GONE
                emptyListContentScreen.visibility = View.VISIBLE
                threatAppDetailScreen.visibility = View.GONE

                pulseAnimation.pauseAnimation()
            }

            is ThreatAppManagerViewModel.ThreatAppUiState.ShowError -> {
            }

            is ThreatAppManagerViewModel.ThreatAppUiState.ShowThreatList -> {
                currentScreenState = AppState.ListingState
                selectedThreatApp = null

                scanContentScreen.visibility = View.GONE
                listContentScreen.visibility = View.VISIBLE
                emptyListContentScreen.visibility = View.GONE
                threatAppDetailScreen.visibility = View.GONE

                pulseAnimation.pauseAnimation()


                // The count goes into the format string and the result is read as HTML; with three
                // threats the string is formatted with 3 before HtmlCompat applies its markup.
                headerListDescription.text = HtmlCompat.fromHtml(
                    (String.format(
                        getText(R.string.content_subtitle_list_threats_screen).toString(),
                        state.appList.size
                    )),
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )

                // A mutable copy is handed over so the adapter does not keep the state's own list.
                threatAppAdapter.updateList(state.appList.toMutableList())
                // The native ad wrapper caches its own row positions, so it has to be told the
                // inner list changed.
                if (showNativeAds) adAdapter.notifyDataSetChanged()
            }

            is ThreatAppManagerViewModel.ThreatAppUiState.TrustAllThreats -> {
                // Trust-all reuses the scan panel with a different description and resets
                // progress; the work itself starts from the TrustAllApps action below, and its end
                // arrives as ScanState.Trusting.
                currentScreenState = AppState.TrustingState
                selectedThreatApp = null

                scanTitle.text = getString(R.string.title_dialog_progress)
                scanDescription.text =
                    getString(R.string.content_subtitle_dialog_progress_certify_threats_screen)

                pulseAnimation.playAnimation()

                progressAnimation.progress = 0f

                scanContentScreen.visibility = View.VISIBLE
                listContentScreen.visibility = View.GONE
                emptyListContentScreen.visibility = View.GONE
                threatAppDetailScreen.visibility = View.GONE

                threatActionViewModel.actions.emit(
                    ThreatScanViewModel.UserAction.TrustAllApps(
                        state.appList
                    )
                )
            }
        }
    }

    /**
     * Handles the state of the ongoing scan process.
     *
     * This function updates the UI to reflect the current progress of the scan,
     * including displaying the app being checked and the overall progress percentage.
     * It also handles the completion of the scan, updating the UI to indicate
     * completion and moving on to the next screen.
     *
     * @param state The [ThreatScanViewModel.ScanState] representing the current state of the scan.
     */
    private fun handleScanState(state: ThreatScanViewModel.ScanState) {
        // Handles the action view model's progress events; only the terminal events queue further
        // work, and those go back into threatScanViewModel or the ad view model.
        when (state) {
            ThreatScanViewModel.ScanState.Idle -> {}

            is ThreatScanViewModel.ScanState.ProcessedElement -> {
                scanProgressTextValue.text = "${state.progressValue}%"

                // progressValue is on a 0 to 100 scale while the Lottie progress takes 0 to 1: 45
                // shows "45%" and sets 0.45f.
                progressAnimation.progress = state.progressValue / 100f

                // A null name or icon keeps whatever the previous event showed.
                state.appName?.let {
                    appBeingCheckedName.text = it
                }

                state.iconDrawable?.let {
                    appBeingCheckedIcon.setImageDrawable(it)
                }
            }

            is ThreatScanViewModel.ScanState.ScanCompleted -> {
                AppLogger.logger("ThreatScanAppFragment").info("handleScanState: Scan completed")
                scanProgressTextValue.text = "100%"

                progressAnimation.progress = 1f

                // A scan with no threats first goes through the interstitial check; the move to
                // the empty panel happens in the regularInterstitialReady collector, not here.
                if (state.appList.isEmpty()) {
                    // Set before the request so that the readiness answer is recognized as
                    // belonging to this screen.
                    awaitingInterstitial = true
                    if (!isAdFree) {
                        adsViewModel.intents.trySend(AdViewModel.AdIntent.CanShowRegularInterstitial)
                    } else {
                        adsViewModel.intents.trySend(AdViewModel.AdIntent.CanShowRegularInterstitial2)
                    }
                } else {
                    scanProgressTextValue.text = "100%"

                    progressAnimation.progress = 1f

                    // With threats found, the list panel is reached with no interstitial, through
                    // SetFragmentState(ListingState) carrying the found apps.
                    threatScanViewModel.intents.emit(
                        ThreatAppManagerViewModel.ThreatAppIntent.SetFragmentState(
                            AppState.ListingState,
                            state.appList
                        )
                    )
                }
            }

            is ThreatScanViewModel.ScanState.Trusting -> {
                AppLogger.logger("ThreatScanAppFragment").info("handleScanState: TrustAllCompleted")
                // Trust-all ends like an empty scan: the same interstitial check, then the waiting
                // panel once the ad reports ready.
                awaitingInterstitial = true
                if (!isAdFree) {
                    adsViewModel.intents.trySend(AdViewModel.AdIntent.CanShowRegularInterstitial)
                } else {
                    adsViewModel.intents.trySend(AdViewModel.AdIntent.CanShowRegularInterstitial2)
                }
                scanProgressTextValue.text = "100%"

                progressAnimation.progress = 1f
            }

            is ThreatScanViewModel.ScanState.RemoveFromThreatList -> {
                val oldList = threatAppAdapter.currentList // current list before update
                val updatedList = oldList.toMutableList().apply {
                    // remove drops the first element equal to appRemoved; if none matches, the
                    // list is resubmitted unchanged.
                    remove(state.appRemoved)
                }

                // The callback runs after the new list is committed, so itemCount already reflects
                // the removal: three rows minus one gives a header of 2.
                threatAppAdapter.submitList(updatedList) {
                    headerListDescription.text =
                        HtmlCompat.fromHtml(
                            String.format(
                                getText(R.string.content_subtitle_list_threats_screen).toString(),
                                threatAppAdapter.itemCount
                            ), HtmlCompat.FROM_HTML_MODE_COMPACT
                        )
                    // CancelScan is queued only after the header is updated, so it follows the
                    // committed removal.
                    threatActionViewModel.actions.emit(ThreatScanViewModel.UserAction.CancelScan)
                }

                if (showNativeAds) adAdapter.notifyDataSetChanged()
            }

            is ThreatScanViewModel.ScanState.Cleared -> {
                // itemCount counts threat rows of the inner adapter only, never native ad rows.
                // Zero leads to the waiting panel, and any remaining threats trigger a new scan.
                if (threatAppAdapter.itemCount == 0) {
                    threatScanViewModel.intents.emit(
                        ThreatAppManagerViewModel.ThreatAppIntent.SetFragmentState(
                            AppState.WaitingState
                        )
                    )
                } else {
                    threatScanViewModel.intents.emit(ThreatAppManagerViewModel.ThreatAppIntent.ScanRequest)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_threat_apps_manager_screen, container, false)

        return rootView
    }

    /**
     * Teardown order: destroy the ad wrapper (only if it was created), drop the dialog, release
     * the result launcher, then clear the view reference before the superclass call.
     */
    override fun onDestroyView() {
        if (showNativeAds) adAdapter.destroy()
        cleaningDialog?.dismissAllowingStateLoss()
        uninstallResultLauncher.unregister()
        rootView = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The push flag is read and then cleared at once, so isAdFree is true only for the first
        // view creation after a push launch.
        isAdFree = AppHelper.isRunningFromPush(view.context)
        AppHelper.setRunningFromPush(view.context, false)

        // Initialize Firebase Remote
        remoteConfig = FirebaseRemoteConfig.getInstance()
        AnalyticsTracker.trackEvent(
            Application.getAppContext(),
            "Threats App Manager Screen Opened",
            null,
            false
        )

        FeatureTracker.trackFeature(
            context,
            FeatureTracker.FeatureType.THREATS_CHECK
        )

        scanStateViewModel.intents.trySend(
            CardToolsViewModel.CardToolIntent.SetToolState(
                CardToolModels.CardToolType.THREATS_CHECK,
                false
            )
        )

        threatsListViewModel.getIntents().trySend(
            InteractionWithNDaysDBVM.Intent.GetMandatoryActionRewardIntent(4)
        )

        //// Screen 1 /////////////////////////////////////////
        scanContentScreen = view.findViewById(R.id.fl_scan_content)

        pulseAnimation = view.findViewById(R.id.lav_pulse)
        progressAnimation = view.findViewById(R.id.lav_progress_bar)
        scanProgressTextValue = view.findViewById(R.id.tv_scan_progress_value)
        scanTitle = view.findViewById(R.id.tv_progress_title)
        scanDescription = view.findViewById(R.id.tv_progress_description)
        appBeingCheckedIcon = view.findViewById(R.id.siv_app_being_checked)
        appBeingCheckedName = view.findViewById(R.id.tv_app_being_checked)

        //// Screen 2 /////////////////////////////////////////
        listContentScreen = view.findViewById(R.id.fl_list_threat)

        backButtonList = view.findViewById(R.id.backButtonList)
        // Back, close, OK and the detail back button all call closeScreen, so currentScreenState
        // alone decides what each one does.
        backButtonList.setOnClickListener { closeScreen() }

        headerListDescription = view.findViewById(R.id.tv_threat_list_description)
        trustAllButton = view.findViewById(R.id.btnListThreatTrustAll)
        trustAllButton.setOnClickListener { showTrustAllDialog(it) }
        threatAppList = view.findViewById(R.id.rvThreatListItem)

        // remoteConfig was assigned a few lines above in this same method.
        showNativeAds =
            remoteConfig!!.getBoolean("show_native_ads_in_recycler")
        if (showNativeAds) {
            val adPlacerSettings = MaxAdPlacerSettings(AdPlacement.NATIVE.placementId)

            // Ads go at adapter positions 1 and 10, and the repeating interval of 9 places more
            // after the last fixed position, roughly 19, 28 and so on in a long list.
            adPlacerSettings.addFixedPosition(1)
            adPlacerSettings.addFixedPosition(10)
            adPlacerSettings.repeatingInterval = 9

            // RecyclerView.Adapter.setHasStableIds throws once the adapter has observers, so this
            // has to run before the adapter is wrapped and attached; the check skips it on view
            // recreation when it is already on.
            if (!threatAppAdapter.hasStableIds()) threatAppAdapter.setHasStableIds(true)

            adAdapter = MaxRecyclerAdapter(adPlacerSettings, threatAppAdapter, requireActivity())
            adAdapter.setListener(NativeAdListener())

            val binder: MaxNativeAdViewBinder =
                MaxNativeAdViewBinder.Builder(R.layout.native_ad_view)
                    .setTitleTextViewId(R.id.ad_headline)
                    .setBodyTextViewId(R.id.ad_body)
                    .setAdvertiserTextViewId(R.id.ad_advertiser)
                    .setIconImageViewId(R.id.ad_app_icon)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .setCallToActionButtonId(R.id.ad_call_to_action)
                    .build()

            adAdapter.adPlacer.setAdSize(-1, -1)
            adAdapter.adPlacer.setNativeAdViewBinder(binder)
        }

        threatAppList.setHasFixedSize(true)
        threatAppList.layoutManager = LinearLayoutManager(
            threatAppList.context,
            RecyclerView.VERTICAL, false
        )
        // The list shows either the ad wrapper, which delegates to threatAppAdapter, or
        // threatAppAdapter itself, never both.
        threatAppList.adapter =
            if (showNativeAds) adAdapter else threatAppAdapter

        threatAppList.addItemDecoration(ThinItemDecoration())

        if (showNativeAds) {
            // Ads load only after the wrapper is attached to the RecyclerView.
            adAdapter.loadAds()
        }

        //// Screen 3 /////////////////////////////////////////
        emptyListContentScreen = view.findViewById(R.id.fl_empty_list_threat)
        backButtonEmptyList = view.findViewById(R.id.closeButton)
        backButtonEmptyList.setOnClickListener { closeScreen() }
        adBanner = view.findViewById(R.id.adBanner)
        loadingView = view.findViewById(R.id.loadingView)
        okButtonEmptyList = view.findViewById(R.id.btnOkAll)
        okButtonEmptyList.setOnClickListener { closeScreen() }

        //// Screen 4 /////////////////////////////////////////
        threatAppDetailScreen = view.findViewById(R.id.fl_detail_app_perm_info)

        backButtonDetail = view.findViewById(R.id.backButtonDetail)
        backButtonDetail.setOnClickListener { closeScreen() }
        headerAppDetailIcon = view.findViewById(R.id.sivAppIconDetail)
        headerAppDetailName = view.findViewById(R.id.tvDetailThreatAppName)
        headerAppDetailTrustButton = view.findViewById(R.id.btnDetailThreatTrust)
        // Does nothing when no app is open in detail; otherwise trusting one app is left to the
        // action view model, whose result returns as a scan event.
        headerAppDetailTrustButton.setOnClickListener {
            selectedThreatApp?.let {
                threatActionViewModel.actions.emit(
                    ThreatScanViewModel.UserAction.TrustOneApp(
                        it
                    )
                )
            }
        }
        headerAppDetailUninstallButton = view.findViewById(R.id.btnDetailThreatUninstall)
        // The animation dialog is shown and the pending flag is set before the uninstall request.
        // The system uninstall screen then returns a result code because of EXTRA_RETURN_RESULT.
        headerAppDetailUninstallButton.setOnClickListener {
            UninstallAnimModalDialog().also { dialog ->
                cleaningDialog = dialog
                dialog.show(childFragmentManager, "CLEANING_ANIMATION_DIALOG")
            }

            FeatureTracker.setUninstallPending(Application.getAppContext(), true)

            selectedThreatApp?.let { app ->
                val packageURI: Uri = Uri.fromParts("package", app.packageName, null)
                val uninstallIntent = Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI)
                uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
                uninstallResultLauncher.launch(uninstallIntent)
            }
        }

        detailPermList = view.findViewById(R.id.rvDetailPermList)
        detailPermList.setHasFixedSize(true)
        detailPermList.layoutManager = LinearLayoutManager(
            detailPermList.context,
            RecyclerView.VERTICAL, false
        )
        detailPermList.adapter = permissionAdapter

        detailPermList.addItemDecoration(ThickItemDecoration())

        /**
         * Observes the scan state flow from the [ThreatScanViewModel] and handles
         * the events emitted while checking the user's installed apps for threats.
         */
        threatActionViewModel.uiStateFlow
            .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
            .distinctUntilChanged()
            .onEach { event ->
                handleScanState(event)
            }
            .onCompletion { cause ->
                cause?.let {
                    // A null cause means the flow ended normally; cancellation when the view is
                    // destroyed arrives as a non-null cause and is logged here too.
                    AppLogger.logger("ThreatsAppManagerFragment").error("onCompletion -> ${it.message}", it)
                }
            }
            .catch { exception ->
                AppLogger.logger("ThreatsAppManagerFragment").error("catchThrow Exception -> ${exception.message}", exception)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        /**
         * Observes the UI state flow from the [ThreatAppManagerViewModel] and updates the UI
         * accordingly to reflect different states such as waiting, listing, scanning, detailing,
         * and trusting.
         */
        threatScanViewModel.uiState
            .onEach { state ->
                renderThreatState(state)
            }
            .onCompletion { cause ->
                cause?.let {
                    // Same logging rule as the scan event collector; this state flow has no
                    // flowWithLifecycle, so it renders whenever the view's scope is alive, even
                    // when stopped.
                    AppLogger.logger("ThreatsAppManagerFragment").error("onCompletion -> ${it.message}", it)
                }
            }
            .catch { exception ->
                AppLogger.logger("ThreatsAppManagerFragment").error("catchThrow Exception -> ${exception.message}", exception)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)


        // The first intent is queued only after both collectors are launched; because intents is a
        // channel, it waits in the queue even if the view model reads it later.
        threatScanViewModel.intents.emit(
            ThreatAppManagerViewModel.ThreatAppIntent.SetFragmentState(
                AppState.ScanningState,
            ),
        )

        /**
         * Shows an interstitial ad whenever one can be shown.
         */
        adsViewModel.interstitialShowing
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .distinctUntilChanged()
            .onEach { canShow ->
                AppLogger.logger("AdsModule")
                    .debug("ThreatsAppManagerFragment: onEach: CanShowInterstitial: $canShow")
                // distinctUntilChanged means the show request fires on each change to true, not
                // again on a repeated true.
                if (canShow) {
                    if (!isAdFree)
                        adsViewModel.intents.trySend(AdViewModel.AdIntent.ShowRegularInterstitial("threats"))
                    else
                        adsViewModel.intents.trySend(AdViewModel.AdIntent.ShowRegularInterstitial2("threats"))
                }
            }
            .catch { exception ->
                AppLogger.logger("ThreatsAppManagerFragment").error("catchThrow Exception -> ${exception.message}", exception)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        /**
         * Once the interstitial this screen asked for is done, resets the ads and moves to the empty
         * list screen.
         */
        adsViewModel.regularInterstitialReady
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .distinctUntilChanged()
            .onEach { isAdsToShow ->
                if (isAdsToShow && awaitingInterstitial) {
                    // Cleared first so that a later readiness signal caused by another holder of
                    // the activity's ad view model cannot move this screen again.
                    awaitingInterstitial = false
                    adsViewModel.intents.trySend(AdViewModel.AdIntent.ResetAds)

                    // The ad may finish after the fragment is removed; in that case no state
                    // change is queued.
                    if (isAdded) {
                        threatScanViewModel.intents.emit(
                            ThreatAppManagerViewModel.ThreatAppIntent.SetFragmentState(
                                AppState.WaitingState,
                            ),
                        )
                    }
                }
            }
            .catch { exception ->
                AppLogger.logger("ThreatsAppManagerFragment").error("catchThrow Exception -> ${exception.message}", exception)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Handle back press
        val backPressedCallback = object : OnBackPressedCallback(true) {
            // The callback is always enabled, so every back press goes to closeScreen, including
            // the TrustingState case where nothing happens.
            override fun handleOnBackPressed() {
                closeScreen()
            }
        }

        // Tied to the view's lifecycle, so the callback is removed when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )

        uninstallResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (isAdded) {
                // Only RESULT_OK counts as uninstalled. Then the dialog is confirmed and the
                // selected app is handed to the action view model. Any other code dismisses the
                // dialog and clears the pending flag set when the uninstall was started.
                if (result.resultCode == RESULT_OK) {
                    appsViewModel.events.emit(UninstallAnimModalDialogVM.DialogIntent.ConfirmIntent)

                    selectedThreatApp?.let { threatActionViewModel.actions.emit(ThreatScanViewModel.UserAction.UninstallApp(it)) }
                } else {
                    appsViewModel.events.emit(UninstallAnimModalDialogVM.DialogIntent.DismissIntent)
                    FeatureTracker.setUninstallPending(Application.getAppContext(), false)
                }
            }
        }

    }

}

/**
 * Queues a request for the view model without suspending; the channels are unlimited, so it is
 * never dropped.
 */
private fun <T> Channel<T>.emit(value: T) {
    // As a private top-level extension it applies only within this file, so every emit on intents,
    // actions and events above goes through trySend and never suspends.
    trySend(value)
}
