/*
 * Shows a confirm-to-exit dialog whose button and message texts come from fragment arguments and
 * whose artwork and analytics event are picked by an integer message type. The user's choice goes
 * to an activity-scoped CounterViewModel before the dialog leaves. A native ad may fill the
 * dialog: when a remote config flag is on, onViewCreated reserves a back-dialog ad and asks
 * whether it may show, both keyed by a per-view placement UUID. The ad layer answers by calling
 * the listener's onDismissed, which flips a state flow to true, and a lifecycle-bound collector of
 * that flow then asks for the ad to be rendered into the holder. onDestroyView disposes the
 * placement and resets the flow and view references, so a recreated view starts with a fresh UUID
 * and false.
 */
package app.completion

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.beltarix.pro.Application
import com.beltarix.pro.R

import ads.AdViewModel
import ads.AdViewModel.AdIntent
import ads.core.NativeAd

import app.analytics.AnalyticsTracker
import app.viewmodel.CounterViewModel
import app.viewmodel.ResultCode

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import logging.AppLogger

import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Calling navigateBack on this fragment only shakes the dialog; the two buttons and dismissModal
 * leave through the base class version instead.
 */
class OopsExitModal : BaseNavFragment() {

    companion object{
    }

    private var rootView: View? = null
    /**
     * The dialogContent view that navigateBack animates; it is cleared in onDestroyView.
     */
    private var shakeTarget: View? = null
    /**
     * Set from arguments in onCreateView; the values 0 to 5 are accepted, and the finish methods
     * use it to choose which view-model call they make.
     */
    private var messageType = 0
    private var closeListener : NativeAd.NativeAdListener? = null
    /**
     * Regenerated on every onCreateView, so the reserve, can-show, show and dispose intents all
     * refer to this view alone.
     */
    private lateinit var placementUUID : UUID
    /**
     * Obtained through the activity, so the result set here is read from the same instance the
     * activity holds; the finish methods use !!, so they need onAttach to have run.
     */
    private var activityViewModel: CounterViewModel? = null
    private var adContainer : FrameLayout? = null
    private var scrollView : NestedScrollView? = null
    private var progressBar : ProgressBar? = null

    /**
     * Scoped to the activity, so its intents channel is shared with any other fragment of that
     * activity that asks for AdViewModel.
     */
    private val viewModel: AdViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { requireActivity().defaultViewModelProviderFactory }
    )
    private var label : String = "Unknown"
    /**
     * False until onDismissed sets it to true; reset to false in onDestroyView so a new view does
     * not start with a stale true.
     */
    private val canShowNativeFlow = MutableStateFlow(false)
    private val canShowNative: StateFlow<Boolean>
        get() = canShowNativeFlow

    override fun onAttach(context: Context) {
        super.onAttach(context)

        activityViewModel =
            ViewModelProvider(requireActivity()).get(
                CounterViewModel::class.java
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_oops_exit, container, false)
        // The previous view's placement was disposed in onDestroyView, so a new UUID keeps the two
        // apart.
        placementUUID = UUID.randomUUID()
        shakeTarget = rootView?.findViewById(R.id.dialogContent)

        setBackBehavior(BackStackMode.POP_BACK)

        // A missing argument or bundle falls back to the string resource, as do the cancel title
        // and message below.
        var btnTextSting: String? = arguments?.getString("ViewBtnOkTitleExtra")
        if (btnTextSting == null) btnTextSting = getString(R.string.okay)
        val btnExit = rootView?.findViewById<Button>(R.id.btnExit)
        btnExit?.text = btnTextSting
        btnExit?.setOnClickListener {
            finishWithOk()
        }


        var stay_title = arguments?.getString("ViewBtnCancelTitleExtra")
        if (stay_title == null) stay_title = getString(R.string.stay)
        val btnCancel = rootView?.findViewById<Button>(R.id.btnCancel)
        btnCancel?.text = stay_title
        btnCancel?.setOnClickListener {
            finishWithCancel()
        }

        val text = arguments?.getString("ViewContentMsgExtra") ?: getString(R.string.do_you_want_exit)
        val tvText = rootView?.findViewById<View>(R.id.title) as? TextView
        tvText?.text = text

        val bgFrame = rootView?.findViewById<FrameLayout>(R.id.bgFrame)
        val imageLeft = rootView?.findViewById<ImageView>(R.id.leftImage)

        // A missing key gives 0 through getInt's default, and a missing bundle gives 0 through the
        // elvis.
        messageType = arguments?.getInt("ViewMessageTypeExtra", 0) ?: 0
        // Each type logs its own event and picks image and background; for example type 4 logs the
        // battery saver event, shows the battery image and uses img_bg_oops. Type 5 keeps the
        // layout's own background.
        when (messageType) {
            1 -> {
                val context = Application.getAppContext()
                AnalyticsTracker.trackEvent(context,
                    "OopsExit Junk clean Screen Opened",
                    null, false)
                imageLeft?.setImageResource(R.drawable.img_battery_oops_ex)
                bgFrame?.background = resources.getDrawable(R.drawable.img_bg_oops_4)
            }
            3 ->{
                val context = Application.getAppContext()
                AnalyticsTracker.trackEvent(context,
                    "OopsExit TallaRix Screen Opened",
                    null, false)
                imageLeft?.setImageResource(R.drawable.img_cou_oops_ex)
                bgFrame?.background = resources.getDrawable(R.drawable.img_bg_oops_4)
            }
            4 -> {
                val context = Application.getAppContext()
                AnalyticsTracker.trackEvent(context,
                    "OopsExit Battery saver Screen Opened",
                    null, false)
                imageLeft?.setImageResource(R.drawable.img_bat_oops_ex)
                bgFrame?.background = resources.getDrawable(R.drawable.img_bg_oops)
            }
            2 -> {
                val context = Application.getAppContext()
                AnalyticsTracker.trackEvent(context,
                    "OopsExit Speed booster Screen Opened",
                    null, false)
                imageLeft?.setImageResource(R.drawable.img_speed_oops_ex)
                bgFrame?.background = resources.getDrawable(R.drawable.img_bg_oops)
            }
            5 -> {
                val context = Application.getAppContext()
                AnalyticsTracker.trackEvent(context,
                    "OopsExit Not full optimize Screen Opened",
                    null, false)
                imageLeft?.setImageResource(R.drawable.img_not_full_optimize)
            }

            // Type 0 logs no analytics event.
            0 -> {
                imageLeft?.setImageResource(R.drawable.img_default_icon)
                bgFrame?.background = resources.getDrawable(R.drawable.img_bg_oops_4)
            }

            else -> {
                // Any other type makes view creation fail with this exception.
                throw RuntimeException("Can't create oop exit activity. Unknown type")
            }
        }


        return rootView
    }

    override fun onDestroyView() {
        closeListener = null

        // The dispose intent is sent while placementUUID still holds this view's value; the flow
        // is then reset so the next view's collector first sees false.
        viewModel.intents.trySend(
            AdIntent.DisposeBackNative(placementUUID)
        ).isSuccess
        canShowNativeFlow.value = false
        scrollView = null
        adContainer = null
        progressBar = null
        this.shakeTarget = null
        this.rootView = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adContainer = view.findViewById(R.id.nativeAdHolder)
        progressBar = view.findViewById(R.id.loader)

        // With flowWithLifecycle, collection only runs while the view is at least started.
        // distinctUntilChanged sits after it, so when a stop and restart re-delivers true, that
        // value matches the last one and is dropped, and the show intent is sent once per change
        // to true.
        canShowNative
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .distinctUntilChanged()
            .onEach { canShowNative ->
                AppLogger.tag("AdsModule").debug("OopsExitModal: onEach: canShowNative: $canShowNative")
                if (canShowNative) {

                    // adContainer and progressBar were looked up above, before collection was
                    // launched.
                    viewModel.intents.trySend(
                        AdIntent.ShowBackNative(
                            placementUUID = placementUUID,
                            nativeAdLayout = adContainer!!,
                            nativeLoadingProgressView = progressBar,
                            customAdView = R.layout.unified_ad_layout_4,
                            titleTextView = R.id.ad_headline,
                            bodyTextView = R.id.ad_body,
                            advertiserTextView = -1,
                            iconImageView = R.id.ad_app_icon,
                            mediaViewContainer = R.id.ad_media,
                            optionsView = R.id.options_view,
                            ctaButton = R.id.ad_call_to_action,
                            placement = "back_dlg"
                        )
                    ).isSuccess
                }
            }
            .catch { t ->
                AppLogger.tag("AdsModule").debug("OopsExitModal: catch: CanShowInterstitial: $t")
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)


        // The ad layer receives this listener as canShow, and its onDismissed call is the only
        // place in this class that sets the flow to true.
        closeListener = object : NativeAd.NativeAdListener {
            override fun onDismissed() {

                canShowNativeFlow.value = true
            }
        }


        // If the fragment has no activity, nothing is reserved and the flow stays false, so no ad
        // is shown.
        val context = activity
        context?.let {
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            // When the flag is false no ad intents are sent for this view.
            val dlgBackBehaviorExitDialogues = firebaseRemoteConfig.getBoolean("show_back_dialog_native")
            if (dlgBackBehaviorExitDialogues) {

                // Reserve is sent before the can-show query, both for the same UUID, and the
                // activity is held only weakly.
                viewModel.intents.trySend(
                    AdIntent.ReserveBackNative(
                        activityRef = WeakReference(context),
                        placementUUID = placementUUID,
                        canShow = closeListener!!
                    )
                ).isSuccess

                viewModel.intents.trySend(
                    AdIntent.CanShowBackNative(placementUUID = placementUUID)
                ).isSuccess

            }
        }
    }



    /**
     * Types 0 to 4 store RESULT_OK as the result code. Type 5 instead passes RESULT_OK's ordinal
     * to setSecondCounter. Other types store nothing, although onCreateView never accepts them.
     * The base navigateBack is then called so the override's shake is skipped.
     */
    private fun finishWithOk() {
        when (messageType) {
            1 -> {
                activityViewModel!!.setResultCode(ResultCode.RESULT_OK)
            }
            3 -> run {

                activityViewModel!!.setResultCode(ResultCode.RESULT_OK)
            }
            4 -> run {

                activityViewModel!!.setResultCode(ResultCode.RESULT_OK)
            }
            2 -> run {

                activityViewModel!!.setResultCode(ResultCode.RESULT_OK)
            }
            0 -> run {

                activityViewModel!!.setResultCode(ResultCode.RESULT_OK)
            }
            5 -> run {
                activityViewModel!!.setSecondCounter(ResultCode.RESULT_OK.ordinal)
            }
            else -> {}
        }
        super.navigateBack()
    }

    /**
     * Mirrors finishWithOk with RESULT_CANCELED: types 0 to 4 set the result code, and type 5
     * passes the ordinal to setSecondCounter.
     */
    private fun finishWithCancel() {
        when (messageType) {
            1 -> {
                activityViewModel!!.setResultCode(ResultCode.RESULT_CANCELED)
            }
            3 -> run {

                activityViewModel!!.setResultCode(ResultCode.RESULT_CANCELED)
            }
            4 -> run {

                activityViewModel!!.setResultCode(ResultCode.RESULT_CANCELED)
            }
            2 -> run {

                activityViewModel!!.setResultCode(ResultCode.RESULT_CANCELED)
            }
            0 -> run {

                activityViewModel!!.setResultCode(ResultCode.RESULT_CANCELED)
            }
            5 -> run {

                activityViewModel!!.setSecondCounter(ResultCode.RESULT_CANCELED.ordinal)
            }
            else -> {}
        }
        super.navigateBack()
    }

    /**
     * Closes the modal as the Exit button does.
     */
    fun dismissModal() {
        finishWithOk()
    }

    /**
     * Moves dialogContent sideways through the keyframes 25, -25, 25, -25, 15, -15, 6, -6 and back
     * to 0 over 500 ms. The fragment stays on screen.
     */
    override fun navigateBack() {
        ObjectAnimator.ofFloat(
            this.shakeTarget,
            "translationX",
            0f,
            25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f
        ).setDuration(500L).start()
    }
}
