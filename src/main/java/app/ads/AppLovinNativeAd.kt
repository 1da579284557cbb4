/*
 * Wraps one AppLovin MAX native loader for a single ad unit and moves it through AdLoadState.
 * load() starts a request from Idle, and the listener callbacks set Loaded or Failed.
 * renderNativeAd() either shows the held ad (Shown) or drops an expired one and goes back to Idle.
 * The loader and both listeners are attached once in init from the weakly held activity, so every
 * callback lands in this object. Clicks, expiry, load results and show results become analytics
 * events. Paid impressions go to AppMetrica, Firebase and the revenue helpers, and destroy() frees
 * the ad and loader last.
 */
package app.ads

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import ads.core.NativeAd
import ads.state.AdLoadState
import analytics.revenue.AnalyticsUtils
import app.analytics.AnalyticsTracker
import logging.AppLogger
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.google.firebase.analytics.FirebaseAnalytics
import com.beltarix.pro.Application
import com.yandex.metrica.AdRevenue
import com.yandex.metrica.AdType
import com.yandex.metrica.YandexMetrica
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.Currency
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Native ad backed by an AppLovin MAX loader. load() starts a request, while destroy() releases the
 * ad, loader and listeners.
 */
class AppLovinNativeAd(
    adUnitId: String,
    activityRef: WeakReference<Activity>,
    var onAdLoaded: NativeAd.OnNativeAdLoadedListener?,
    var onAdClicked: NativeAd.OnNativeAdClickedListener?,
    var onAdFailedToLoad: NativeAd.NativeRewardListener?,
    val onAdExpired: NativeAd.OnNativeAdExpiredListener?,
    var onPaidEvent: NativeAd.NativeAdCloseListener?
) : NativeAd(adUnitId, activityRef) {

    /**
     * Stays null if the activity was already collected at construction; every use goes through ?.
     * so calls then do nothing.
     */
    private var loader: MaxNativeAdLoader? = null
    /**
     * At most one ad is held: a newer load destroys the previous one, and render or destroy clears
     * it.
     */
    private var loadedAd: MaxAd? = null
    /**
     * Counts consecutive load failures; a successful load resets it to 0.
     */
    private var retryCount = 0
    override var listener: NativeAd.NativeAdListener? = null
    /**
     * The same Runnable instance is posted for every retry, and it calls the loader directly
     * without the Idle check in load().
     */
    private var retryAttempt: Runnable = Runnable { loadNativeAd() }
    /**
     * Bound to the main looper, so the delayed retry runs on the main thread.
     */
    private var retryHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Registered on the loader in init, so each paid impression of this unit is routed to
     * reportAdRevenue.
     */
    private val impressionListener = MaxAdRevenueListener { ad -> activityRef.reportAdRevenue(ad) }
    private val nativeListener: MaxNativeAdListener = object : MaxNativeAdListener() {
        override fun onNativeAdClicked(ad: MaxAd) {
            onAdClicked?.onAdClicked()
            val params: MutableMap<String, Any> = HashMap()
            params["name"] = ad.adUnitId ?: "Unknown"
            params["placement"] = placement ?: "Unknown"
            params["adNetworkName"] = ad.networkName ?: "Unknown"
            AnalyticsTracker.trackEvent(Application.getAppContext(), "Native Clicked", params, false)
        }

        override fun onNativeAdExpired(ad: MaxAd) {
            onAdExpired?.onExpired()
            val params: MutableMap<String, Any> = HashMap()
            params["name"] = ad.adUnitId ?: "Unknown"
            params["placement"] = placement ?: "Unknown"
            params["adNetworkName"] = ad.networkName ?: "unknown"
            AnalyticsTracker.trackEvent(Application.getAppContext(), "Native Expired", params, false)
        }

        override fun onNativeAdLoadFailed(adUnitId: String, loadAdError: MaxError) {
            // The first failure is retried once after a short delay; later failures are reported
            if (retryCount++ < 1) {
                // Example: the first failure sees retryCount 0, which is below 1, so it posts a
                // retry after 1000 ms and retryCount becomes 1. A second failure finds 1, which is
                // not below 1, and takes the else branch.
                val retryDelay = TimeUnit.SECONDS.toMillis(1)
                retryHandler.postDelayed(retryAttempt, retryDelay)
            } else {
                // After Failed, load() does nothing, because it only acts from Idle.
                state = AdLoadState.Failed
                onAdFailedToLoad?.onReward(loadAdError.message, loadAdError.code)
                val params: MutableMap<String, Any> = HashMap()
                params["name"] = adUnitId
                // toSeconds truncates, so a latency of 1800 ms is reported as 1.
                params["latencyInSec"] =
                    TimeUnit.MILLISECONDS.toSeconds(loadAdError.requestLatencyMillis)
                params["error_code"] = loadAdError.code
                params["error_message"] = loadAdError.message
                AnalyticsTracker.trackEvent(Application.getAppContext(), "ADS Failed (native)", params, false)
            }
        }

        override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
            // The previous ad is released through the loader before its reference is overwritten,
            // so it is not left undestroyed.
            if (loadedAd != null) {
                loader?.destroy(loadedAd)
            }
            loadedAd = ad
            // Resetting here gives the next failure its single retry again.
            retryCount = 0
            state = AdLoadState.Loaded
            onAdLoaded?.onAdLoaded(ad)
            val params: MutableMap<String, Any> = HashMap()
            params["name"] = ad.adUnitId
            params["latencyInSec"] = TimeUnit.MILLISECONDS.toSeconds(ad.requestLatencyMillis)
            params["adNetworkName"] = ad.networkName
            AnalyticsTracker.trackEvent(Application.getAppContext(), "ADS loaded (native)", params, false)
        }
    }

    init {
        // No loader is created when the activity is gone, so later load() calls change state
        // without sending a request.
        activityRef.get()?.let { activity ->
            loader = MaxNativeAdLoader(adUnitId, activity).apply {
                setRevenueListener(impressionListener)
                setNativeAdListener(nativeListener)
            }
        }
    }

    /**
     * Extension on the activity reference so get() supplies a context; when the activity is gone,
     * nothing is reported.
     */
    private fun WeakReference<Activity>.reportAdRevenue(maxAd: MaxAd) {
        try {
            val conText = get() ?: return
            // A negative revenue is only logged as a plain event, and no revenue is forwarded
            // anywhere.
            if (maxAd.revenue < 0) {
                AnalyticsTracker.reportEvent(
                    conText.applicationContext,
                    "AppLovin native revenue = ${maxAd.revenue}",
                    null,
                    false
                )
            } else {
                onPaidEvent?.onClosed()
                var networkName = maxAd.networkName
                // TextUtils.isEmpty also returns true for null, so a missing network name is
                // replaced as well.
                if (TextUtils.isEmpty(networkName)) {
                    networkName = "appLovin"
                }
                // BigDecimal(Double) takes the exact binary value of the revenue, and the currency
                // is fixed to USD.
                val revenue = AdRevenue.newBuilder(
                    BigDecimal(maxAd.revenue),
                    Currency.getInstance("USD")
                )
                    .withAdNetwork(networkName)
                    .withAdPlacementId(placement ?: "Unknown")
                    .withAdPlacementName(maxAd.networkPlacement)
                    .withAdType(AdType.NATIVE)
                    .withAdUnitId(maxAd.adUnitId)
                    .withAdUnitName(maxAd.adUnitId)
                    .withPrecision(maxAd.revenuePrecision)
                    .build()
                // The AppMetrica reporter is fetched for each impression rather than cached.
                YandexMetrica.getReporter(
                    conText.applicationContext,
                    "YOUR_APPMETRICA_API_KEY"
                )
                    .reportAdRevenue(revenue)

                val impressionParameters = Bundle()
                val firebaseAnalytics = FirebaseAnalytics.getInstance(conText.applicationContext)
                impressionParameters.putString("ad_platform", "appLovin")
                impressionParameters.putString("ad_source", networkName)
                impressionParameters.putString("ad_format", maxAd.format.label)
                impressionParameters.putString("ad_unit_name", maxAd.adUnitId)
                impressionParameters.putDouble("value", maxAd.revenue)
                impressionParameters.putString("currency", "USD")
                impressionParameters.putString("precision", maxAd.revenuePrecision)
                firebaseAnalytics.logEvent("ad_impression", impressionParameters)
                // Added after the first logEvent, so only paid_ad_impression carries it. Example:
                // revenue 0.5 gives "500000.0".
                impressionParameters.putString("valuemicros", (maxAd.revenue * 1000000).toString())

                firebaseAnalytics.logEvent("paid_ad_impression", impressionParameters)
                // Any exception partway through, including in these helpers, ends reporting for
                // that impression without reaching the caller.
                AnalyticsUtils.logLtv(conText.applicationContext, maxAd.revenue, "USD")
                AnalyticsUtils.logRevenue(conText.applicationContext, maxAd.revenue, "USD")
            }
        } catch (e: Exception) {
            // Revenue reporting failures are ignored
        }
    }

    /**
     * Returns the current state rather than a fixed starting value.
     */
    override fun createInitialState(): AdLoadState {
        return state
    }

    /**
     * After this the loader is null, so load() can no longer request an ad and renderNativeAd()
     * always returns false.
     */
    override fun destroy() {
        // Cleanup resources
        if (loadedAd != null) {
            // Destroys the held ad first, while the loader still exists to do it.
            loader?.destroy(loadedAd)
            loadedAd = null
        }

        // Clear listeners
        onAdLoaded = null
        onAdClicked = null
        onAdFailedToLoad = null
        onPaidEvent = null
        listener = null

        // Destroy loader
        loader?.destroy()
        // With the loader null, a retry still queued on retryHandler runs loadNativeAd and finds
        // no loader to call.
        loader = null
    }

    override fun load() {

        // Only Idle starts a request, so repeated calls while Loading, Loaded, Shown or Failed do
        // nothing.
        if(state == AdLoadState.Idle) {
            state = AdLoadState.Loading
            loader?.loadAd()
        }

    }

    override fun renderNativeAd(
        nativeAdLayout: ViewGroup,
        @LayoutRes customAdView: Int,
        @IdRes titleTextView: Int,
        @IdRes bodyTextView: Int,
        @IdRes advertiserTextView: Int,
        @IdRes iconImageView: Int,
        @IdRes mediaViewContainer: Int,
        @IdRes optionsView: Int,
        @IdRes ctaButton: Int,
        placement: String
    ): Boolean {

        val params: MutableMap<String, Any> = HashMap()
        // Set before the early returns, so later click, expiry and revenue events use this
        // placement even if nothing is shown.
        this.placement = placement

            if (loadedAd == null) {
                return false
            }

            if (loader == null) {
                return false
            }

            // The view is built before the expiry check, so it is also created for an ad that is
            // then discarded.
            val maxNativeAdView = createAdView(
                customAdView,
                titleTextView,
                bodyTextView,
                advertiserTextView,
                iconImageView,
                mediaViewContainer,
                optionsView,
                ctaButton
            )

            // A missing nativeAd counts as expired, so it takes the cleanup path.
            val isExpired = loadedAd?.nativeAd?.isExpired ?: true

            if (isExpired) {

                // Clean up the ad if it's expired
                loader?.destroy(loadedAd)

                params["name"] = loadedAd?.adUnitId ?: "Unknown"
                params["placement"] = this.placement ?: "Unknown"
                params["adNetworkName"] = loadedAd?.networkName ?: "unknown"
                AnalyticsTracker.reportEvent(Application.getAppContext(), "Native expired show", params, false)
                loadedAd = null
                // Back to Idle, so the next load() can request a fresh ad.
                state = AdLoadState.Idle
                return false
            }

            // Null means the activity was collected; the ad is dropped the same way as an expired
            // one.
            if (maxNativeAdView == null) {
                loader?.destroy(loadedAd)
                loadedAd = null
                state = AdLoadState.Idle
                return false
            }

            // The container is cleared before rendering, so only the new ad view remains in it.
            nativeAdLayout.removeAllViews()
            val showSuccess = loader?.render(maxNativeAdView, loadedAd) ?: false
            AppLogger.getLogger("AdsModule").log("DSAppLovinNativeAd: show: ${loadedAd?.networkName}")


            if(showSuccess) {
                state = AdLoadState.Shown
                params["name"] = loadedAd?.adUnitId ?: "Unknown"
                params["placement"] = this.placement ?: "Unknown"
                params["adNetworkName"] = loadedAd?.networkName ?: "unknown"
                AnalyticsTracker.trackEvent(Application.getAppContext(), "Native shown", params, false)
            }else {
                params["name"] = loadedAd?.adUnitId ?: "Unknown"
                params["placement"] = this.placement ?: "Unknown"
                params["adNetworkName"] = loadedAd?.networkName ?: "unknown"
                AnalyticsTracker.trackEvent(Application.getAppContext(), "Native failed show", params, false)
            }
            // The view is added whether or not render succeeded; the Boolean return tells the
            // caller which happened.
            nativeAdLayout.addView(maxNativeAdView)
            return showSuccess

    }

    private fun loadNativeAd() {
        loader?.loadAd()
    }

    private fun createAdView(
        @LayoutRes nativeAdViewLayoutId: Int,
        @IdRes titleTextViewId: Int,
        @IdRes bodyTextViewId: Int,
        @IdRes advertiserTextViewId: Int,
        @IdRes iconImageViewId: Int,
        @IdRes mediaContentViewGroupId: Int,
        @IdRes optionsContentViewGroupId: Int,
        @IdRes callToActionButtonId: Int
    ): MaxNativeAdView? {

        val binder: MaxNativeAdViewBinder = MaxNativeAdViewBinder.Builder(nativeAdViewLayoutId)
            .setTitleTextViewId(titleTextViewId)
            .setBodyTextViewId(bodyTextViewId)
            .setAdvertiserTextViewId(advertiserTextViewId)
            .setIconImageViewId(iconImageViewId)
            .setMediaContentViewGroupId(mediaContentViewGroupId)
            .setOptionsContentViewGroupId(optionsContentViewGroupId)
            .setCallToActionButtonId(callToActionButtonId)
            .build()

        val activity = activityReference.get()
        return if (activity != null) {
            // Built from the binder ids, so the layout must contain views with those ids.
            MaxNativeAdView(binder, activity)
        } else {
            null
        }
    }
}
