/*
 * Sets up Google Mobile Ads and drives one full-screen ad held in currentAd, reporting progress
 * through two read-only StateFlows. initialize starts the SDK, and its completion callback sets
 * initializedState to true whatever the individual adapters report. loadAd builds a new
 * InterstitialAdController and hands it the listener fields as they stand at that moment. Those
 * listeners log, toggle the interstitial-running flag through AppHelper, and raise readyState when
 * the hidden callback fires. resetReady lowers readyState again, while dispose clears
 * initializedState and every listener field, so a controller built by a later loadAd receives only
 * nulls.
 */
package analytics.revenue

import android.app.Activity
import android.content.Context
import app.analytics.AppHelper
import ads.core.FullscreenAd
import ads.interstitial.InterstitialAdController
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.beltarix.pro.Application
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.lang.ref.WeakReference

class AdMobManager {
    private val TAG = "AdsAdMob"

    /**
     * The one ad instance: replaced on each loadAd call, read by isAdLoaded, and set to null by
     * dispose and releaseAd, after which every safe-call on it does nothing.
     */
    private var currentAd: FullscreenAd? = null

    /**
     * Starts false, becomes true only in onSdkInitialized and goes back to false in dispose;
     * initializedStateState exposes it without write access.
     */
    private val initializedState = MutableStateFlow(false)
    val initializedStateState: StateFlow<Boolean> get() = initializedState

    /**
     * StateFlow emits only on a change of value, so if this is still true from an earlier ad,
     * another hidden callback produces no new emission unless resetReady ran in between.
     */
    private val readyState = MutableStateFlow(false)
    val readyStateState: StateFlow<Boolean> get() = readyState

    /**
     * Each listener is a nullable var so dispose can drop it; `this` inside these lambdas is the
     * AdMobManager instance, which the log lines print.
     */
    private var loadedListener: FullscreenAd.OnAdLoadedListener? = FullscreenAd.OnAdLoadedListener { _, maxAd ->
        logging.AppLogger.tag(TAG).log("DSAdMobManager: onAdLoaded: callback($this) ${maxAd?.adUnitId}")
    }

    private var shownListener: FullscreenAd.OnAdShownListener? = FullscreenAd.OnAdShownListener {
        logging.AppLogger.tag(TAG).log("DSAdMobManager: onAdShown: callback($this)")
        // Uses the application context rather than the activity given to loadAd, so the flag
        // update does not depend on that activity still existing.
        AppHelper.setInterstitialRunning(Application.getAppContext(), true)
    }

    private var dismissedListener: FullscreenAd.OnAdDismissedListener? = FullscreenAd.OnAdDismissedListener {
        logging.AppLogger.tag(TAG).log("DSAdMobManager: onAdDismissed: callback($this)")
        // Updates the interstitial time kept by AppHelper, which AppOpenAdManager reads via
        // getLastInterstitialTime for its two-minute gap, and only then clears the running flag.
        AppHelper.resetInterstitialTime(Application.getAppContext())
        AppHelper.setInterstitialRunning(Application.getAppContext(), false)
    }

    private var clickedListener: FullscreenAd.OnAdClickedListener? = FullscreenAd.OnAdClickedListener {
        logging.AppLogger.tag(TAG).log("DSAdMobManager: onAdClicked: callback($this)")
    }

    private var failedToLoadListener: FullscreenAd.OnAdFailedToLoadListener? = FullscreenAd.OnAdFailedToLoadListener {_, _ ->
        logging.AppLogger.tag(TAG).log("DSAdMobManager: onAdFailedToLoad: callback($this)")
    }

    private var failedToShowListener: FullscreenAd.OnFailedListener? = FullscreenAd.OnFailedListener {_, _ ->
        logging.AppLogger.tag(TAG).log("DSAdMobManager: onAdFailedToShow: callback($this)")
    }

    private var impressionListener: FullscreenAd.OnAdImpressionListener? = FullscreenAd.OnAdImpressionListener {
        logging.AppLogger.tag(TAG).log("DSAdMobManager: onAdImpression: callback($this)")
    }

    private var paidEventListener: FullscreenAd.OnPaidEventListener? = FullscreenAd.OnPaidEventListener {
        logging.AppLogger.tag(TAG).log("DSAdMobManager: onPaidEvent: callback($this)")
    }

    private var goToNextListener: FullscreenAd.OnHiddenListener? = FullscreenAd.OnHiddenListener {
        logging.AppLogger.tag(TAG).log("DSAdMobManager: goToNext: ($this)")
        // Sets readyState from the hidden callback, so collectors of readyStateState learn that
        // the ad has gone away.
        readyState.value = true
    }

    companion object {
        /**
         * Lives in the companion and takes the manager explicitly, so it can reach the private TAG
         * and initializedState of whichever instance called initialize.
         */
        private fun onSdkInitialized(that: AdMobManager, initializationStatus: InitializationStatus) {
            logging.AppLogger.tag(that.TAG).log("DSAdMobManager: initADLibrary: initializeSdk")

            // Check each adapter's status.
            for ((key, value) in initializationStatus.adapterStatusMap) {
                logging.AppLogger.tag(that.TAG).log("DSAdMobManager: name = $key, status = $value")
            }

            // Announce that SDK is ready, even if a mediation network failed to initialize.
            that.initializedState.value = true
        }
    }

    /**
     * The callback arrives asynchronously, so initializedStateState stays false until MobileAds
     * reports completion.
     */
    fun initialize(appContext: Context) {
        MobileAds.initialize(appContext) { initializationStatus ->
            onSdkInitialized(this@AdMobManager, initializationStatus)
        }
    }

    fun isAdLoaded(): Boolean {
        // False when no ad has been created or after currentAd was set to null; otherwise it
        // returns whatever the controller's isReady reports.
        return currentAd?.isReady() ?: false
    }

    fun loadAd(activityRef: WeakReference<Activity>) {
        // The activity is passed as a WeakReference, so the controller does not keep it from being
        // collected; the listeners are the current field values.
        currentAd = InterstitialAdController(
            "YOUR_ADMOB_AD_UNIT_ID",
            activityRef,
            loadedListener,
            shownListener,
            dismissedListener,
            clickedListener,
            failedToLoadListener,
            failedToShowListener,
            impressionListener,
            paidEventListener,
            goToNextListener
        )
    }

    fun resetReady() {
        readyState.value = false
    }


    /**
     * Nulling the listener fields only affects controllers made by later loadAd calls, because an
     * existing controller already holds the references it was given.
     */
    fun dispose() {
        initializedState.value = false

        logging.AppLogger.tag("AdsModule").log("DSAdManager: dispose: $loadedListener")

        loadedListener = null
        shownListener = null
        dismissedListener = null
        clickedListener = null
        failedToLoadListener = null
        failedToShowListener = null
        impressionListener = null
        paidEventListener = null
        goToNextListener = null

        currentAd?.show()
        currentAd = null
    }

    fun showAd() {
        currentAd?.destroy()
    }

    fun releaseAd() {
        currentAd?.show()
        currentAd = null
    }

    fun showPlacement(placement: String) {
        // Sets the placement on the current ad before calling its load; with no current ad, both
        // steps are skipped.
        currentAd?.placement = placement
        currentAd?.load()
    }
}
