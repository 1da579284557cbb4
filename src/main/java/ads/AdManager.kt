/*
 * Owns the app's AppLovin MAX ads. It initializes the SDK, keeps at most one each of an
 * interstitial, a rewarded ad and a back fullscreen ad, and keeps two pools of native ads whose
 * entries are bound to a screen placement by a UUID. Callers run initAdLibrary and watch
 * getSdkInitialized, build ads with the init and create methods, start requests with the load
 * methods, and then show or dispose them. All fullscreen ads share one set of listener objects.
 * Through them every fullscreen ad updates the interstitial-running flag in AppHelper and raises
 * nextPending when hidden. Native entries are reserved per placement and then found by that UUID
 * in the show, find and dispose calls.
 */
package ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import app.ads.AppLovinInterstitial
import app.ads.AppLovinNativeAd
import app.analytics.AppHelper
import ads.core.FullscreenAd
import ads.core.NativeAd
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.beltarix.pro.Application
import ads.state.AdLoadState
import states.AppState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import logging.AppLogger
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.UUID

/**
 * Each instance has its own listeners, and their log lines print the instance. After dispose nulls
 * the listeners, any ad built later by this instance receives null listeners.
 */
class AdManager {

    /**
     * Gate checked by initAdLibrary and by every init and create method. Each of them returns
     * without doing anything unless mode is Enabled.
     */
    private var mode: AppState = AppState.Enabled

    /**
     * initInterstitial builds this only while it is null. disposeInterstitial and dispose set it
     * back to null, so a later initInterstitial can build a new one.
     */
    private var interstitialAd: FullscreenAd? = null

    /**
     * Built through the same AppLovinInterstitial type and unit id as the interstitial, and
     * likewise created only while null.
     */
    private var rewardedAd: FullscreenAd? = null

    /**
     * Unlike the other two fullscreen ads, initBackAd replaces this on every call and destroys the
     * previous object first.
     */
    private var backAd: FullscreenAd? = null

    /**
     * Set true only by the SDK initialization callback and set false again by dispose. Exposed
     * read-only through getSdkInitialized.
     */
    private var sdkInitialized = MutableStateFlow(false)

    /**
     * Raised by hiddenListener and cleared only by resetNextPending. A StateFlow does not emit a
     * value equal to its current one, so an observer must reset it before the next hide can show
     * up as a change.
     */
    private var nextPending = MutableStateFlow(false)

    /**
     * Pool of regular natives. An entry with a null requestId is free. reserveNative writes a
     * placement UUID into an entry, and the find, show and dispose methods take the first entry
     * with that UUID.
     */
    private val nativeAds = LinkedList<NativeAd>()
    /**
     * Back-screen pool with the same free/reserved scheme as nativeAds. createBackNative and
     * reserveBackNative fill it.
     */
    private val backNativeAds = LinkedList<NativeAd>()

    /**
     * Read-only view of nextPending for observers that react when a fullscreen ad is hidden.
     */
    fun getNextPending(): StateFlow<Boolean> {
        return nextPending
    }

    /**
     * This and the listeners below are passed to every fullscreen ad this class builds. They are
     * vars so that dispose can drop them.
     */
    private var loadedListener: FullscreenAd.OnAdLoadedListener? =
        object : FullscreenAd.OnAdLoadedListener {
            override fun onAdLoaded(ad: FullscreenAd, maxAd: MaxAd?) {
                AppLogger.tag("AdsModule")
                    .log("DSAdManager: onAdLoaded: callback(${this@AdManager}) ${maxAd?.adUnitId}", )
            }
        }

    private var shownListener: FullscreenAd.OnAdShownListener? =
        object : FullscreenAd.OnAdShownListener {
            override fun onAdShown(ad: FullscreenAd) {
                AppLogger.tag("AdsModule").log("DSAdManager: onAdShown: callback(${this@AdManager})", )
                // Marks an interstitial as running in AppHelper. The flag is cleared again in
                // dismissedListener.
                AppHelper.setInterstitialRunning(Application.getAppContext(), true)
            }
        }

    private var dismissedListener: FullscreenAd.OnAdDismissedListener? =
        object : FullscreenAd.OnAdDismissedListener {
            override fun onAdDismissed(ad: FullscreenAd) {
                AppLogger.tag("AdsModule").log("DSAdManager: onAdDismissed: callback(${this@AdManager})", )
                // Because the listener is shared, dismissing any of the three fullscreen ads
                // restarts AppHelper's interstitial timer and then clears the running flag set in
                // shownListener.
                AppHelper.resetInterstitialTime(Application.getAppContext())
                AppHelper.setInterstitialRunning(Application.getAppContext(), false)
            }
        }

    private var clickedListener: FullscreenAd.OnAdClickedListener? =
        object : FullscreenAd.OnAdClickedListener {
            override fun onAdClicked(ad: FullscreenAd) {
                AppLogger.tag("AdsModule").log("DSAdManager: onAdClicked: callback(${this@AdManager})", )
            }
        }

    private var failedToLoadListener: FullscreenAd.OnAdFailedToLoadListener? =
        object : FullscreenAd.OnAdFailedToLoadListener {
            override fun onAdFailedToLoad(message: String?, code: Int) {
                AppLogger.tag("AdsModule").log("DSAdManager: onAdFailedToLoad: callback(${this@AdManager})", )
            }
        }

    private var failedListener: FullscreenAd.OnFailedListener? =
        object : FullscreenAd.OnFailedListener {
            override fun onFailed(ad: FullscreenAd, code: Int) {
                AppLogger.tag("AdsModule").log("DSAdManager: onAdFailedToShow: callback(${this@AdManager})", )
            }
        }

    private var impressionListener: FullscreenAd.OnAdImpressionListener? =
        object : FullscreenAd.OnAdImpressionListener {
            override fun onAdImpression(ad: FullscreenAd) {
                AppLogger.tag("AdsModule").log("DSAdManager: onAdImpression: callback(${this@AdManager})", )
            }
        }

    private var paidEventListener: FullscreenAd.OnPaidEventListener? =
        object : FullscreenAd.OnPaidEventListener {
            override fun onPaidEvent() {
                AppLogger.tag("AdsModule").log("DSAdManager: onPaidEvent: callback(${this@AdManager})", )
            }
        }

    private var hiddenListener: FullscreenAd.OnHiddenListener? =
        object : FullscreenAd.OnHiddenListener {
            override  fun onHidden() {
                AppLogger.tag("AdsModule").log("DSAdManager: goToNext: (${this@AdManager})", )
                // This is the only place that raises nextPending. It stays true until
                // resetNextPending.
                nextPending.value = true
            }
        }

    /**
     * The native listeners are passed to every native in both pools.
     */
    private var nativeLoadedListener: NativeAd.OnNativeAdLoadedListener? =
        object : NativeAd.OnNativeAdLoadedListener {
            override fun onAdLoaded(ad: MaxAd?) {
                AppLogger.tag("AdsModule").log("DSAdManager: onAdLoadedNative: callback(${this@AdManager}) ${ad?.adUnitId}", )
            }
        }

    private var nativeClickListener: NativeAd.OnNativeAdClickedListener? =
        object : NativeAd.OnNativeAdClickedListener {
            override fun onAdClicked() {
                AppLogger.tag("AdsModule").log("DSAdManager: onAdClickedNative: callback(${this@AdManager})", )
            }
        }

    private var nativeRewardListener: NativeAd.NativeRewardListener? =
        object : NativeAd.NativeRewardListener {
            override fun onReward(
                errorMsg: String?,
                errorCode: Int
            ) {
                // The error message and code are only logged here. Nothing in the pools changes on
                // this callback.
                AppLogger.tag("AdsModule").log("DSAdManager: onAdFailedToLoadNative: callback(${this@AdManager}) errorCode = $errorCode errorMsg = $errorMsg", )
            }
        }

    private var nativeExpiredListener: NativeAd.OnNativeAdExpiredListener? =
        object : NativeAd.OnNativeAdExpiredListener {
            override fun onExpired() {
                AppLogger.tag("AdsModule").log("DSAdManager: onAdExpiredNative: callback(${this@AdManager})", )
            }
        }

    private var nativeCloseListener: NativeAd.NativeAdCloseListener? =
        object : NativeAd.NativeAdCloseListener {
            override fun onClosed() {
                AppLogger.tag("AdsModule").log("DSAdManager: onPaidEventNative: callback(${this@AdManager})", )
            }
        }

    fun getSdkInitialized(): StateFlow<Boolean> {
        return sdkInitialized
    }

    /**
     * Does nothing unless mode is Enabled. Otherwise it builds settings that list the unit ids to
     * prepare at initialization, disables location collection, sets both privacy flags to false,
     * selects MAX mediation and starts initialization.
     */
    fun initAdLibrary(appContext:Context) {
        // The outer Disabled check together with the inner Enabled check lets only Enabled
        // through. The same nesting is repeated in the methods below.
        if (mode!=AppState.Disabled) {
            if (mode == AppState.Enabled){
                val settings = AppLovinSdkSettings(appContext).apply {
                    // The interstitial unit id appears twice: the interstitial and the rewarded ad
                    // are both built on it in initInterstitial and initRewarded.
                    initializationAdUnitIds = mutableListOf<String>().apply {
                        add("YOUR_AD_UNIT_ID_1")
                        add("YOUR_NATIVE_AD_UNIT_ID") // Native
                        add("YOUR_BACK_NATIVE_AD_UNIT_ID") // Native BackScreen
                        add("")
                        add("YOUR_INTERSTITIAL_AD_UNIT_ID") // Interstitial
                        add("YOUR_INTERSTITIAL_AD_UNIT_ID") // Video Reward
                    }
                    setLocationCollectionEnabled(false)
                }
                val sdk = AppLovinSdk.getInstance(settings, appContext)

                // Both privacy flags are applied before initializeSdk is called below.
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, appContext)
                AppLovinPrivacySettings.setDoNotSell(false, appContext)

                sdk.setMediationProvider("max")
                // Initialization completes through this callback, not on return. Until it fires,
                // sdkInitialized stays false, so code that waits on getSdkInitialized does not
                // load ads too early.
                sdk.initializeSdk { configuration: AppLovinSdkConfiguration ->
                    AppLogger.tag("AdsModule").log("DSAdManager: initADLibrary: initializeSdk: $configuration")
                    sdkInitialized.value=true
                }
            }
        }
    }

    /**
     * Appends one new native to the back pool on each call, with no size limit. The new entry is
     * free and unloaded until loadAllBackNatives runs or a reservation takes it.
     */
    fun createBackNative(activityRef: WeakReference<Activity>){
        if (mode!=AppState.Disabled) {
            if (mode == AppState.Enabled){
                val nativeAd = AppLovinNativeAd(
                    "YOUR_BACK_NATIVE_AD_UNIT_ID",
                    activityRef,
                    nativeLoadedListener,
                    nativeClickListener,
                    nativeRewardListener,
                    nativeExpiredListener,
                    nativeCloseListener
                )

                backNativeAds.add(nativeAd)
                AppLogger.tag("AdsModule").log("DSAdManager: createBackNative: natives count = ${backNativeAds.size}", )

            }
        }
    }

    /**
     * Adds two unloaded natives on each call, whatever the pool already holds. For example, three
     * calls leave six entries. They start loading only through loadAllNatives.
     */
    fun createNative(activityRef: WeakReference<Activity>){
        if (mode!=AppState.Disabled) {
            if (mode == AppState.Enabled){
                if (nativeAds.isEmpty()) {

                    val nativeAd = AppLovinNativeAd(
                        "YOUR_NATIVE_AD_UNIT_ID",
                        activityRef,
                        nativeLoadedListener,
                        nativeClickListener,
                        nativeRewardListener,
                        nativeExpiredListener,
                        nativeCloseListener
                    )
                    nativeAds.add(nativeAd)

                    val nativeAd2 = AppLovinNativeAd(
                        "YOUR_NATIVE_AD_UNIT_ID",
                        activityRef,
                        nativeLoadedListener,
                        nativeClickListener,
                        nativeRewardListener,
                        nativeExpiredListener,
                        nativeCloseListener
                    )
                    nativeAds.add(nativeAd2)
                } else {

                    val nativeAd = AppLovinNativeAd(
                        "YOUR_NATIVE_AD_UNIT_ID",
                        activityRef,
                        nativeLoadedListener,
                        nativeClickListener,
                        nativeRewardListener,
                        nativeExpiredListener,
                        nativeCloseListener
                    )
                    nativeAds.add(nativeAd)

                    val nativeAd2 = AppLovinNativeAd(
                        "YOUR_NATIVE_AD_UNIT_ID",
                        activityRef,
                        nativeLoadedListener,
                        nativeClickListener,
                        nativeRewardListener,
                        nativeExpiredListener,
                        nativeCloseListener
                    )
                    nativeAds.add(nativeAd2)
                }

                AppLogger.tag("AdsModule")
                    .log("DSAdManager: createNative: natives count = ${nativeAds.size}")
            }
        }


    }


    /**
     * Builds the interstitial once. Later calls keep the existing object and its activity
     * reference until disposeInterstitial or dispose clears it. No load starts here;
     * loadInterstitial does that.
     */
    fun initInterstitial(activityRef: WeakReference<Activity>){
        if (mode != AppState.Disabled) {
            if (mode == AppState.Enabled) {
                if(interstitialAd == null) {
                    interstitialAd = AppLovinInterstitial(
                        "YOUR_INTERSTITIAL_AD_UNIT_ID",
                        activityRef,
                        loadedListener,
                        shownListener,
                        dismissedListener,
                        clickedListener,
                        failedToLoadListener,
                        failedListener,
                        impressionListener,
                        paidEventListener,
                        hiddenListener
                    )
                }
            }
        }
    }

    /**
     * Same pattern as initInterstitial for the rewarded field. loadRewarded must follow before
     * isRewardedReady can become true.
     */
    fun initRewarded(activityRef: WeakReference<Activity>){
            if (mode!=AppState.Disabled) {
                if (mode == AppState.Enabled){
                    if(rewardedAd == null) {
                        rewardedAd = AppLovinInterstitial(
                            "YOUR_INTERSTITIAL_AD_UNIT_ID",
                            activityRef,
                            loadedListener,
                            shownListener,
                            dismissedListener,
                            clickedListener,
                            failedToLoadListener,
                            failedListener,
                            impressionListener,
                            paidEventListener,
                            hiddenListener
                        )
                    }
                }
            }
    }

    /**
     * Builds a fresh back ad with the current activity on every call and destroys the old one
     * first, so only one back ad object is alive at a time. loadBackAd starts its request.
     */
    fun initBackAd(activityRef: WeakReference<Activity>){
        if (mode!=AppState.Disabled) {
            if (mode == AppState.Enabled){
                backAd?.destroy()
                backAd = AppLovinInterstitial(
                    "",
                    activityRef,
                    loadedListener,
                    shownListener,
                    dismissedListener,
                    clickedListener,
                    failedToLoadListener,
                    failedListener,
                    impressionListener,
                    paidEventListener,
                    hiddenListener
                )

            }
        }
    }

    /**
     * Tears down the whole manager. It marks the SDK as not initialized, nulls the shared
     * fullscreen listeners, destroys and clears the three fullscreen ads, nulls four native
     * listeners, and destroys and empties both native pools.
     */
    fun dispose(){
        sdkInitialized.value = false
        AppLogger.tag("AdsModule").log("DSAdManager: dispose: $loadedListener")
        loadedListener = null
        shownListener = null
        dismissedListener = null
        clickedListener = null
        failedToLoadListener = null
        failedListener = null
        impressionListener = null
        paidEventListener = null
        hiddenListener = null

        // Each destroy runs before its field is cleared, and a safe call skips any field that is
        // already null.
        backAd?.destroy()
        backAd = null
        interstitialAd?.destroy()
        interstitialAd = null
        rewardedAd?.destroy()
        rewardedAd=null
        nativeLoadedListener = null
        nativeRewardListener = null
        nativeClickListener = null
        nativeExpiredListener = null

        // Free and reserved natives alike are destroyed before the list is emptied.
        nativeAds.forEach(NativeAd::destroy)
        nativeAds.clear()

        backNativeAds.forEach(NativeAd::destroy)
        backNativeAds.clear()
    }

    /**
     * Removes and destroys the first back native reserved for the UUID. An unknown UUID is only
     * logged. Free entries never match because their requestId is null.
     */
    fun disposeBackNativeByUuid(placementUUID:UUID){
        val ad = backNativeAds.firstOrNull{it.requestId != null && it.requestId==placementUUID }
        if (ad!=null) {
            // The ad is removed from the pool before destroy runs, so the pool no longer holds it
            // even if destroy throws.
            val removed = backNativeAds.remove(ad)
            AppLogger.tag("AdsModule").log("DSAdManager: disposeBackNativeByUUID: $removed natives count = ${backNativeAds.size}")
            ad.destroy()
        }
        else{
            AppLogger.tag("AdsModule").log("DSAdManager: disposeBackNative: placementUUID not found!!!")
        }
    }

    /**
     * Same removal as disposeBackNativeByUuid, applied to the regular pool.
     */
    fun disposeNativeByUuid(placementUUID:UUID){
        val ad = nativeAds.firstOrNull{it.requestId != null && it.requestId==placementUUID }
        if (ad!=null) {
            val removed = nativeAds.remove(ad)
            AppLogger.tag("AdsModule").log("DSAdManager: disposeNativeByUUID: ${ad.requestId} $removed natives count = ${nativeAds.size}")
            ad.destroy()
        }
        else{
            AppLogger.tag("AdsModule").log("DSAdManager: disposeNative: placementUUID not found!!!")
        }
    }

    /**
     * Returns the first back native reserved for the UUID, or null if none is.
     */
    fun findBackNativeByUuid(placementUUID: java.util.UUID): NativeAd? {
        return backNativeAds.firstOrNull{it.requestId != null && it.requestId==placementUUID }
    }

    /**
     * Returns the first regular native reserved for the UUID, or null if none is.
     */
    fun findNativeByUuid(placementUUID: UUID):NativeAd?{
        return  nativeAds.firstOrNull{it.requestId != null && it.requestId==placementUUID }
    }

    /**
     * Destroys and clears the interstitial so that initInterstitial can build a new one. Nothing
     * happens when the field is already null.
     */
    fun disposeInterstitial(){
        interstitialAd?.destroy()
        interstitialAd = null
    }

    /**
     * Clears the rewarded ad in the same way, so initRewarded can build it again.
     */
    fun disposeRewarded(){
        rewardedAd?.destroy()
        rewardedAd = null
    }

    /**
     * Destroys and clears the back ad. initBackAd replaces it anyway, so this matters mainly when
     * no new back ad follows.
     */
    fun disposeBackAd(){
        backAd?.destroy()
        backAd = null
    }
    /**
     * Calls load on every back native, free or reserved, without checking its state.
     */
    fun loadAllBackNatives(){
        backNativeAds.forEach(NativeAd::load)
    }
    /**
     * Calls load on every regular native, free or reserved, without checking its state.
     */
    fun loadAllNatives(){
        nativeAds.forEach(NativeAd::load)
    }
    /**
     * Does nothing until initInterstitial has run, and again after the interstitial is disposed.
     */
    fun loadInterstitial(){
        interstitialAd?.load()
    }
    fun loadRewarded(){
        rewardedAd?.load()
    }
    fun loadBackAd(){
        backAd?.load()
    }

    /**
     * The pool grows by one on every call. For example, with one free entry, that entry goes to
     * this placement and a new free entry starts loading. With none free, a new reserved entry is
     * created and loaded instead.
     */
    fun reserveBackNative(activityRef: WeakReference<Activity>,placementUUID: UUID, canShow: NativeAd.NativeAdListener){
        // take a free (unreserved) back native and refill the pool with a freshly loading one
        val nativeAd = backNativeAds.firstOrNull{it.requestId == null}
        if (nativeAd!=null) {
            // Reserving only sets requestId and the caller's listener. The ad keeps its current
            // state, so an entry from createBackNative that was never loaded stays Idle.
            nativeAd.requestId = placementUUID
            nativeAd.listener = canShow
            val nativeAd2 = AppLovinNativeAd(
                "YOUR_BACK_NATIVE_AD_UNIT_ID",
                activityRef,
                nativeLoadedListener,
                nativeClickListener,
                nativeRewardListener,
                nativeExpiredListener,
                nativeCloseListener
            )
            // The replacement starts loading at once and stays free for a later reservation.
            nativeAd2.load()
            backNativeAds.add(nativeAd2)
        }
        else {
            // No free entry is left, so a new entry is created, reserved for this placement and
            // loaded.
            val nativeAd2 = AppLovinNativeAd(
                "YOUR_BACK_NATIVE_AD_UNIT_ID",
                activityRef,
                nativeLoadedListener,
                nativeClickListener,
                nativeRewardListener,
                nativeExpiredListener,
                nativeCloseListener
            )
            nativeAd2.requestId = placementUUID
            nativeAd2.listener = canShow
            nativeAd2.load()
            backNativeAds.add(nativeAd2)
        }
    }

    /**
     * Same reservation scheme as reserveBackNative, applied to nativeAds. The pool grows by one on
     * each call whichever branch runs.
     */
    fun reserveNative(activityRef: WeakReference<Activity>,placementUUID: java.util.UUID, canShow: NativeAd.NativeAdListener){
        // take a free (unreserved) native and refill the pool with a freshly loading one
        val nativeAd = nativeAds.firstOrNull{it.requestId == null}
        AppLogger.tag("AdsModule").log("DSAdManager: reserveNative: $placementUUID (${nativeAd})")
        if (nativeAd!=null) {
            nativeAd.requestId = placementUUID
            nativeAd.listener = canShow
            val nativeAd2 = AppLovinNativeAd(
                "YOUR_NATIVE_AD_UNIT_ID",
                activityRef,
                nativeLoadedListener,
                nativeClickListener,
                nativeRewardListener,
                nativeExpiredListener,
                nativeCloseListener
            )
            nativeAd2.load()
            nativeAds.add(nativeAd2)
        }
        else {
            val nativeAd2 =  AppLovinNativeAd(
                "YOUR_NATIVE_AD_UNIT_ID",
                activityRef,
                nativeLoadedListener,
                nativeClickListener,
                nativeRewardListener,
                nativeExpiredListener,
                nativeCloseListener
            );
            nativeAd2.requestId = placementUUID
            nativeAd2.listener = canShow
            nativeAd2.load();
            nativeAds.add(nativeAd2)
        }
    }

    /**
     * Clears nextPending after an observer has handled a hide, so the next hide shows up as a
     * change again.
     */
    fun resetNextPending(){
        nextPending.value = false
    }

    /**
     * Renders the back native reserved for the UUID into nativeAdLayout only when its state is
     * Loaded. In Idle, Loading or Failed, and for an unknown UUID, the layout is hidden instead.
     * The progress bar is changed only on the Loaded path.
     */
    fun showBackNative(placementUUID: UUID, nativeAdLayout: ViewGroup, bar: ProgressBar?, @LayoutRes layoutId:Int, @IdRes idMedia: Int, @IdRes idTitle: Int,
                       @IdRes idBody: Int, @IdRes idCallToAction: Int, @IdRes idStar: Int, @IdRes idLogo: Int, @IdRes idBackground: Int, placement: String){

        val nativeAd = backNativeAds.firstOrNull{it.requestId != null && it.requestId==placementUUID }

        if (nativeAd!=null) {
            // No load is started here. An ad still Idle or Loading leaves the layout hidden, and
            // showing it later needs another call to this method.
            when(nativeAd.state) {
                AdLoadState.Idle -> {
                    nativeAdLayout.visibility = View.GONE
                }
                AdLoadState.Loading -> {
                    nativeAdLayout.visibility = View.GONE
                }
                AdLoadState.Loaded -> {
                    bar?.visibility = View.GONE
                    // When renderNativeAd returns false, the layout is hidden, just as for a
                    // failed load.
                    if (!nativeAd.renderNativeAd(nativeAdLayout, layoutId, idMedia, idTitle, idBody, idCallToAction, idStar, idLogo, idBackground, placement)) {
                        nativeAdLayout.visibility = View.GONE
                    }
                }
                AdLoadState.Failed -> {
                    nativeAdLayout.visibility = View.GONE
                }
                // A Shown ad keeps the layout's visibility as it is, so the ad is not rendered a
                // second time.
                AdLoadState.Shown -> {
                    AppLogger.tag("AdsModule").log("DSAdManager: showBackNative: already shown!!!")
                }
                else -> {}
            }
        }
        else{
            nativeAdLayout.visibility = View.GONE
            AppLogger.tag("AdsModule").log("DSAdManager: showNative: placementUUID not found!!!")
        }
    }

    /**
     * Same state handling as showBackNative, applied to the regular pool.
     */
    fun showNative(placementUUID: java.util.UUID, nativeAdLayout: ViewGroup,bar: ProgressBar?, @LayoutRes layoutId:Int, @IdRes idMedia: Int, @IdRes idTitle: Int,
                   @IdRes idBody: Int, @IdRes idCallToAction: Int, @IdRes idStar: Int, @IdRes idLogo: Int, @IdRes idBackground: Int, placement: String){
        val nativeAd = nativeAds.firstOrNull{it.requestId != null && it.requestId==placementUUID }
        if (nativeAd!=null) {
            when(nativeAd.state) {
                AdLoadState.Idle -> {
                    nativeAdLayout.visibility = View.GONE
                }
                AdLoadState.Loading -> {
                    nativeAdLayout.visibility = View.GONE
                }
                AdLoadState.Loaded -> {
                    bar?.visibility = View.GONE
                    if (!nativeAd.renderNativeAd(nativeAdLayout, layoutId, idMedia, idTitle, idBody, idCallToAction, idStar, idLogo, idBackground, placement)) {
                        nativeAdLayout.visibility = View.GONE
                    }
                }
                AdLoadState.Failed -> {
                    nativeAdLayout.visibility = View.GONE
                }
                AdLoadState.Shown -> {
                    AppLogger.tag("AdsModule").log("DSAdManager: showNative: already shown!!!")
                }
            }
        }
        else{
            nativeAdLayout.visibility = View.GONE
            AppLogger.tag("AdsModule").log("DSAdManager: showNative: placementUUID not found!!!")
        }
    }

    /**
     * The placement is written before show is called. Both calls do nothing when the interstitial
     * was never created; isInterstitialReady can be checked first.
     */
    fun showInterstitial(placement: String){
        interstitialAd?.placement = placement
        interstitialAd?.show()
    }
    /**
     * Same as showInterstitial, applied to the rewarded ad.
     */
    fun showRewarded(placement: String){
        rewardedAd?.placement = placement
        rewardedAd?.show()
    }

    fun showBackAd(placement: String){
        backAd?.placement = placement
        backAd?.show()
    }

    /**
     * Returns false both when the interstitial is null and when it reports that it is not ready.
     */
    fun isInterstitialReady(): Boolean {
        return interstitialAd?.isReady() ?: false
    }

    fun isRewardedReady(): Boolean {
        return rewardedAd?.isReady() ?: false
    }

    fun isBackAdReady(): Boolean {
        return backAd?.isReady() ?: false
    }

    /**
     * Unlike showNative, this also counts Idle, Loading and Shown as showable; only Failed is
     * excluded.
     */
    fun isNativeShowable(nativeAd:NativeAd?): Boolean {
        // This checks the current state. A null ad yields false.
        return nativeAd != null && nativeAd.state != AdLoadState.Failed
    }

    companion object
}
