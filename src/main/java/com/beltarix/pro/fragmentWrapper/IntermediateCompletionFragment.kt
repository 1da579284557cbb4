/*
 * Plays a progress animation in a dialog, can count a number up alongside it, and then works with
 * the activity's shared ad view model before opening a completion screen. onCreateView reads the
 * arguments, which set the texts, the animation asset, the counter format, the ad placements and
 * the completion data. A remote config flag decides whether a second "finish" stage is shown. When
 * the animation ends, an intent goes to the view model, and the flows collected in onViewCreated
 * react by requesting an interstitial and, once the view model reports it ready, either run the
 * MotionLayout transition or open the completion screen directly. The close button and
 * cancelability stay locked until that second stage completes.
 */
package com.beltarix.pro.fragmentWrapper

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.beltarix.pro.Application
import com.beltarix.pro.R
import app.completion.BaseNavFragment
import app.completion.CompletionFragment
import ads.AdViewModel
import analytics.revenue.AdPlacement
import app.analytics.AppHelper
import app.analytics.events.AppLogger
import app.analytics.events.LogLevel
import logging.AppLogger as AdsLogger
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.Locale

class IntermediateCompletionFragment : AppCompatDialogFragment() {

    companion object {
        private val TAG = IntermediateCompletionFragment::class.java.simpleName
    }

    /**
     * Scoped to the host activity, so other fragments of the same activity see the same ad state
     * and intent channel.
     */
    private val viewModel: AdViewModel by activityViewModels()
    private var rootView: View? = null
    private var animationView: LottieAnimationView? = null
    private var closeButton: ImageView? = null
    private var motionLayout: MotionLayout? = null
    /**
     * When false, the counter view is hidden and no update listener is attached. It becomes true
     * when arguments exist but lack the key.
     */
    private var canShowEnumerated = false
    /**
     * The final counter value. For counter type 0, -1 makes the final text empty.
     */
    private var enumeratedValue: Long = 0
    private var counterType = 0
    private var completionData: CompletionFragmentData? = null
    private var nativeId: AdPlacement? = null
    private var interstitialId: AdPlacement? = null
    /**
     * tool_name is appended in onCreateView, e.g. "intermediate_" plus "junk" gives
     * "intermediate_junk". The result is passed with each interstitial show intent.
     */
    private var eventPrefix = "intermediate_"
    private var remoteConfig: FirebaseRemoteConfig? = null
    /**
     * When true, the MotionLayout stage is never run: the animation end sends
     * CanShowRegularInterstitial2, and readiness goes straight to the completion screen.
     */
    private var skipSecondIntermediate = false
    /**
     * True only when the app was started from a push. It selects between the regular intents and
     * the "2" intents.
     */
    private var canShowAd = false

    override fun getTheme(): Int = R.style.DiscretePickerDialog

    /**
     * The push flag is cleared after reading, so only this dialog takes the push branch and later
     * dialogs in the process use the regular path. This runs before onStart, so both the flows and
     * the animation-end listener see the final value.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        canShowAd = AppHelper.isRunningFromPush(Application.getAppContext())
        if (canShowAd) {
            AppHelper.setRunningFromPush(Application.getAppContext(), false)
        }
    }


    /**
     * This only fires while isCancelable is true, which is set at the same moments the close
     * button is enabled. The check keeps a dismissal from opening the completion screen before
     * that unlock.
     */
    override fun onCancel(dialog: DialogInterface) {
        if (isAdded && closeButton!!.isEnabled) {
            showCompletionScreen(completionData)
        }
        super.onCancel(dialog)
    }

    /**
     * Kept as a field so onDestroyView can remove this exact instance.
     */
    private val animatorListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            // nothing
        }

        override fun onAnimationEnd(animation: Animator) {
            // Regular path: asks for a regular interstitial. Any show request then arrives through
            // the interstitialShowing flow.
            if (!canShowAd) {
                viewModel.intents.trySend(AdViewModel.AdIntent.CanShowRegularInterstitial).isSuccess
            } else {
                // Push path: without the skip flag, the finish stage plays at once. With it, the
                // "2" interstitial check is requested instead.
                if (!skipSecondIntermediate) {
                    if (motionLayout != null) {
                        motionLayout!!.setInterpolatedProgress(0f)
                        motionLayout!!.transitionToEnd()
                    } else {
                        isCancelable = true
                        closeButton!!.isEnabled = true
                    }
                } else {
                    viewModel.intents.trySend(AdViewModel.AdIntent.CanShowRegularInterstitial2).isSuccess
                }
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            // nothing
        }

        override fun onAnimationRepeat(animation: Animator) {
            // nothing
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Dismissal stays blocked until the animation and ad sequence unlocks it.
        isCancelable = false
        
        rootView = inflater.inflate(R.layout.fragment_intermediate_completion, container, false)

        // Only a MotionLayout root gets the finish transition. Whenever a transition completes,
        // its listener unlocks closing.
        if (rootView is MotionLayout) {
            motionLayout = rootView as MotionLayout?
            motionLayout!!.setTransitionListener(object : MotionLayout.TransitionListener {
                override fun onTransitionStarted(
                    motionLayout: MotionLayout,
                    startId: Int,
                    endId: Int,
                ) {
                }

                override fun onTransitionChange(
                    motionLayout: MotionLayout,
                    startId: Int,
                    endId: Int,
                    progress: Float,
                ) {
                }

                override fun onTransitionCompleted(
                    motionLayout: MotionLayout,
                    currentId: Int,
                ) {
                    isCancelable = true
                    closeButton!!.isEnabled = true
                }

                override fun onTransitionTrigger(
                    motionLayout: MotionLayout,
                    triggerId: Int,
                    positive: Boolean,
                    progress: Float,
                ) {
                }
            })
        }

        remoteConfig = FirebaseRemoteConfig.getInstance()
        // Read on each view creation, using whatever value remote config holds at that moment.
        skipSecondIntermediate = remoteConfig!!.getBoolean("dont_show_second_intermediate_screen")

        closeButton = rootView?.findViewById(R.id.close_button)
        closeButton?.isEnabled = false
        closeButton?.setOnClickListener(View.OnClickListener { v: View -> onCloseClicked(v) })

        var animationName: String? = "trash_bin.json"

        val counterView = rootView!!.findViewById<TextView>(R.id.enumerated)

        // Defaults keep both placements set even when there are no arguments. When arguments
        // exist, they are overwritten below.
        if (interstitialId == null) {
            interstitialId = AdPlacement.JUNK_CLEANER
        }

        if (nativeId == null) {
            nativeId = AdPlacement.JUNK_CLEANER_NATIVE
        }

        if (arguments != null) {
            counterType = arguments!!.getInt("type_of_counter", 0)
            enumeratedValue = arguments!!.getLong("enumerated_value", 0)
            // Defaults to true here, unlike the field's initial false.
            canShowEnumerated = arguments!!.getBoolean("can_show_enumerated", true)
            eventPrefix += arguments!!.getString("tool_name", "unknown")
            rootView!!.let {
                it.findViewById<TextView>(R.id.progress_text)
                    .text = arguments!!.getString("clean_description", "")
            }
            rootView!!.let {
                it.findViewById<TextView>(R.id.finish_progress_text)
                    .text = arguments!!.getString("finish_description", "")
            }

            animationName = arguments!!.getString("animation_asset_name", "trash_bin.json")
            // -1 acts as a sentinel that keeps the icon defined in the layout.
            val res = arguments!!.getInt("end_anim_icon", -1)
            if (res != -1) {
                rootView!!.findViewById<ImageView>(R.id.finishIcon).setImageDrawable(
                    AppCompatResources.getDrawable(Application.getAppContext(), res)
                )
            }

            // A missing key casts null, and the elvis operator then restores the default. The key
            // must match the caller's spelling exactly.
            interstitialId = arguments?.getSerializable("interstitioal_id") as AdPlacement? ?: AdPlacement.JUNK_CLEANER
            nativeId = arguments?.getSerializable("native_id") as AdPlacement? ?: AdPlacement.JUNK_CLEANER_NATIVE
            // May stay null. showCompletionScreen dereferences it with !!.
            completionData = arguments!!.getParcelable("completion_data_extras")
        }

        // Counter type: 0 - plain number, 1 - file size, 2 - number with a files label
        when (counterType) {
            0 ->
                rootView!!.let {
                    // Example: 42 shows "42", while -1 leaves the final text empty.
                    it.findViewById<TextView>(R.id.finish_enumerated).text = if (enumeratedValue != -1L)
                            String.format(Locale.US, "%d", enumeratedValue)
                        else
                            ""
                }
            1 ->
                rootView!!.let {
                    // Shows the full value formatted as a file size by AppHelper.formatFileSize.
                    it.findViewById<TextView>(R.id.finish_enumerated).text = AppHelper.formatFileSize(enumeratedValue).toString()
                }
            2 ->
                rootView!!.let {
                    // Example: 7 becomes "7" followed by a space and the files_count_text string.
                    // Other counter types leave the layout text unchanged.
                    it.findViewById<TextView>(R.id.finish_enumerated).text = String.format(
                    Locale.US, "%d %s",
                    enumeratedValue,
                    getString(R.string.files_count_text)
                )
                }
        }

        animationView = rootView?.findViewById(R.id.animation)
        animationView?.setAnimation(animationName)
        animationView?.setRenderMode(RenderMode.AUTOMATIC)
        animationView?.enableMergePathsForKitKatAndAbove(true)
        animationView?.addAnimatorListener(animatorListener)
        // Every animation frame feeds its progress fraction into the counter.
        if (canShowEnumerated) animationView?.addAnimatorUpdateListener { animator ->
            onCounterUpdate(
                counterView,
                animator
            )
        }
        else if (counterView != null) counterView.visibility = View.GONE
        // When the animation ends, animatorListener drives the next step.
        animationView?.playAnimation()

        return rootView
    }

    override fun onDestroyView() {
        motionLayout = null
        // Cancelling an animator can also deliver an end callback. Removing the listener first
        // keeps that callback from sending ad intents or touching released views.
        animationView!!.removeAnimatorListener(animatorListener)
        animationView!!.cancelAnimation()
        rootView = null
        super.onDestroyView()
    }

    /**
     * The dialog is dismissed on every click, but the completion screen opens only once the button
     * has been unlocked.
     */
    private fun onCloseClicked( view: View) {
        if (isAdded && closeButton?.isEnabled == true) {
            showCompletionScreen(completionData)
        }
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Clears ad state first, so values left over from earlier screens do not drive this
        // dialog.
        viewModel.intents.trySend(AdViewModel.AdIntent.ResetAds).isSuccess

        // Collection runs only while the view is at least STARTED, and distinctUntilChanged
        // ignores repeated equal values. A true value therefore requests one show until it turns
        // false again.
        viewModel.interstitialShowing.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .distinctUntilChanged()
            .onEach { canShowInterstitial: Boolean ->
                AdsLogger.forTag("AdsModule").info("IntermediateCompletionFragment: onEach: CanShowInterstitial: $canShowInterstitial")
                if (canShowInterstitial) {
                        // The regular or "2" show intent matches the path the animation end took,
                        // tagged with eventPrefix for logging.
                        if (!canShowAd) {
                            viewModel.intents.trySend(AdViewModel.AdIntent.ShowRegularInterstitial( eventPrefix)).isSuccess
                        } else {
                            viewModel.intents.trySend(AdViewModel.AdIntent.ShowRegularInterstitial2( eventPrefix)).isSuccess
                        }
                }
            }
            .catch { e ->
                AdsLogger.forTag("AdsModule").info("IntermediateCompletionFragment: catch: CanShowInterstitial: $e")
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // A true value means the ad step is finished and the dialog can move to its finish stage.
        viewModel.regularInterstitialReady.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .distinctUntilChanged()
            .onEach { canShowNext: Boolean ->
                AdsLogger.forTag("AdsModule").info("IntermediateCompletionFragment: onEach: GoToNext: $canShowNext")
                if (canShowNext) {
                    // Ad state is reset before the isAdded check, so a detached dialog still
                    // clears it.
                    viewModel.intents.trySend(AdViewModel.AdIntent.ResetAds).isSuccess
                    if (!isAdded) {
                        return@onEach
                    }

                    if (!skipSecondIntermediate) {
                        if (motionLayout != null) {
                            motionLayout!!.setInterpolatedProgress(0f)
                            motionLayout!!.transitionToEnd()
                        } else {
                            isCancelable = true
                            closeButton!!.isEnabled = true
                        }
                    } else {
                        // Skip path: no finish stage, so the dialog goes straight to the
                        // completion screen and closes itself.
                        showCompletionScreen(completionData)
                        dismissAllowingStateLoss()
                    }
                }
            }
            .catch { e ->
                AdsLogger.forTag("AdsModule").info("IntermediateCompletionFragment: catch: GoToNext: $e")
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun onCounterUpdate(
        counterView: TextView?,
        animator: ValueAnimator,
    ) {
        // The fraction is rounded to whole percent, so the counter takes at most 101 distinct
        // values. Example: value 250 at fraction 0.333 gives 33, then 250 * 33 / 100.0 = 82.5,
        // which rounds to 83.
        val currentProcent = Math.round(animator.animatedFraction * 100)

        // Only types 0 and 1 update while the animation runs. Type 2 keeps the layout text until
        // the end.
        when (counterType) {
            0 ->
                counterView?.text = String.format(
                    Locale.US, "%d",
                    Math.round(enumeratedValue * currentProcent / 100.0)
                )
            1 -> counterView?.text = AppHelper.formatFileSize(
                    Math.round(
                        enumeratedValue * currentProcent / 100.0
                    )
                ).toString()
        }
    }

    /**
     * Copies the completion data into the bundle keys that CompletionFragment is given.
     * completionData must be non-null, or the !! throws.
     */
    private fun showCompletionScreen(completionData: CompletionFragmentData?) {
        val bundle = Bundle()
        bundle.putInt("ViewIconExtra", completionData!!.icon)
        bundle.putString("ViewTitleExtra", completionData.title)
        bundle.putString("ViewLargeTitleExtra", completionData.largeTitle)
        bundle.putString("ViewMessageExtra", completionData.message)
        bundle.putString("ViewCommentExtra", completionData.comment)
        bundle.putBoolean("ViewObserveExtra", completionData.observeScreenshot)
        bundle.putInt("BackAction", completionData.backAction)
        val fragment = CompletionFragment()
        fragment.arguments = bundle
        fragment.setMaxAd( null)
        // The native placement chosen from arguments, or the default, goes to the completion
        // screen.
        fragment.setPlacement(nativeId)
        showFragment(fragment)
    }

    private fun showFragment(fragment: BaseNavFragment) {
        // The deprecated getter returns the manager this fragment is attached to, or null when it
        // is detached.
        val fragmentManager = this.fragmentManager
        if (fragmentManager != null) {
            val transaction = fragmentManager.beginTransaction()
            // Replaces the host's primary container rather than a view inside this dialog. Adding
            // the transaction to the back stack lets back navigation undo it.
            transaction.replace(R.id.primary_fragment_view, fragment)
            transaction.addToBackStack("ASD_ZXC_QWE")
            // Allowing state loss lets the commit succeed after the state has been saved, though
            // the transaction can then be lost on restore.
            transaction.commitAllowingStateLoss()
        } else {
            AppLogger.getInstance().log(
                this,
                LogLevel.ERROR, "Can't show completion fragment. Fragment manager is undefined"
            )
        }
    }
}
