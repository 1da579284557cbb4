/*
 * Keeps one AppLovin MAX interstitial loaded, shows it on request, and reports its lifecycle and
 * revenue to analytics. The SDK calls adListener for load, display, click, hide and failure
 * events. Each handler forwards the event to the matching optional listener, then tracks an event
 * with the ad unit and network. Load failures schedule reloadAd() on a main-looper handler with a
 * delay that grows with retryCount, while hide and display failure reload at once. Revenue goes
 * through revenueListener to the companion, which calls the paid and impression listeners and
 * reports to AppMetrica, Firebase and AnalyticsUtils.
 */
package app.ads

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.beltarix.pro.Application
import com.yandex.metrica.AdRevenue
import com.yandex.metrica.AdType
import com.yandex.metrica.YandexMetrica
import ads.core.FullscreenAd
import ads.core.FullscreenAd.OnAdImpressionListener
import ads.core.FullscreenAd.OnPaidEventListener
import ads.core.FullscreenAd.OnAdDismissedListener
import ads.core.FullscreenAd.OnAdShownListener
import ads.core.FullscreenAd.OnFailedListener
import ads.core.FullscreenAd.OnHiddenListener
import ads.core.FullscreenAd.OnAdClickedListener
import ads.core.FullscreenAd.OnAdLoadedListener
import ads.core.FullscreenAd.OnAdFailedToLoadListener
import analytics.revenue.AnalyticsUtils
import app.analytics.AnalyticsTracker
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.Currency
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * Wraps one MaxInterstitialAd and reloads it after a load failure, after it is hidden, and after a
 * display failure.
 */
class AppLovinInterstitial(
    adUnitId: String,
    activityRef: WeakReference<Activity>,
    onAdLoaded: OnAdLoadedListener?,
    onAdShown: OnAdShownListener?,
    onAdDismissed: OnAdDismissedListener?,
    onAdClicked: OnAdClickedListener?,
    onAdFailedToLoad: OnAdFailedToLoadListener?,
    onAdFailedToShow: OnFailedListener?,
    onAdImpression: OnAdImpressionListener?,
    onPaidEvent: OnPaidEventListener?,
    goToNext: OnHiddenListener?
) :
    FullscreenAd(adUnitId, activityRef) {
    /**
     * Null when the activity was already gone at construction, or after destroy(). Every use
     * checks it first, so in those cases loads, shows and reloads do nothing.
     */
    private var interstitialAd: MaxInterstitialAd? = null
    /**
     * Exponent for the load-retry delay. Each load failure raises it, two specific error codes
     * jump it to 6, and a successful load or a hidden ad resets it to 0.
     */
    private var retryCount = 0

    // Ad Listeners
    private var adLoadedListener: OnAdLoadedListener? = onAdLoaded
    /**
     * Each listener field starts from its constructor argument, can be replaced by its setter, and
     * is set to null by destroy(). Callbacks read these fields through getters at event time, so a
     * replacement applies from the next event on.
     */
    private var adShownListener: OnAdShownListener? = onAdShown
    private var adDismissedListener: OnAdDismissedListener? = onAdDismissed
    private var adClickedListener: OnAdClickedListener? = onAdClicked
    private var adFailedToLoadListener: OnAdFailedToLoadListener? = onAdFailedToLoad
    private var adFailedToShowListener: OnFailedListener? = onAdFailedToShow
    private var adImpressionListener: OnAdImpressionListener? = onAdImpression
    private var paidEventListener: OnPaidEventListener? = onPaidEvent
    private var goToNextListener: OnHiddenListener? = goToNext

    // Intervals
    private val reloadRunnable = Runnable { this.reloadAd() }

    /**
     * Bound to the main looper, so delayed reloads run on the main thread whichever thread posted
     * them.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Passes revenue to the companion function with the weak activity reference, so reporting is
     * skipped if the activity has already been collected.
     */
    private val revenueListener = MaxAdRevenueListener { maxAd ->
        onAdRevenuePaid(
            activityRef, this@AppLovinInterstitial, maxAd
        )
    }

    //Ad Listeners
    private val adListener: MaxAdListener = object : MaxAdListener {
        override fun onAdLoaded(maxAd: MaxAd) {
            // A success ends any backoff, so the next failure starts again with a 2-second delay.
            retryCount = 0

            val listener = getAdLoadedListener()
            if (listener != null) {
                listener.onAdLoaded(this@AppLovinInterstitial, maxAd)
            }

            //Log ad load success
            val eventParams: MutableMap<String, Any> = HashMap()
            eventParams["name"] = maxAd.adUnitId
            // toSeconds truncates, so a latency of 1999 ms is logged as 1.
            eventParams["latencyInSec"] = TimeUnit.MILLISECONDS.toSeconds(maxAd.requestLatencyMillis)
            eventParams["adNetworkName"] = maxAd.networkName
            AnalyticsTracker.trackEvent(
                Application.getAppContext(),
                "ADS loaded (interstitial)",
                eventParams,
                false
            )
        }

        override fun onAdLoadFailed(adUnitId: String, loadAdError: MaxError) {
            // These two codes go straight to the largest delay instead of climbing one step at a
            // time.
            if (loadAdError.code == 204 || loadAdError.code == -5001) {
                retryCount = 6
            } else {
                retryCount++
            }
            // The delay is 2 to the power of retryCount, capped at 6, in seconds. A first failure
            // gives 2 s, a third gives 8 s, and a count of 6 or more gives 64 s. retryCount itself
            // keeps rising past 6; only the exponent is capped.
            val retryDelay = TimeUnit.SECONDS.toMillis(
                2.0.pow(min(6.0, retryCount.toDouble()).toInt().toDouble()).toLong()
            )
            // Each failure posts one more reload. destroy() drops any that are still pending.
            handler.postDelayed(reloadRunnable, retryDelay)

            // The retry is already posted when the listener runs, so a listener that calls
            // destroy() also cancels that retry.
            val listener = getAdFailedToLoadListener()
            if (listener != null) {
                listener.onAdFailedToLoad(loadAdError.message, loadAdError.code)
            }

            // Log ad load failure
            val eventParams: MutableMap<String, Any> = HashMap()
            eventParams["name"] = adUnitId
            eventParams["latencyInSec"] =
                TimeUnit.MILLISECONDS.toSeconds(loadAdError.requestLatencyMillis)
            eventParams["error_code"] = loadAdError.code
            eventParams["error_message"] = loadAdError.message
            AnalyticsTracker.trackEvent(
                Application.getAppContext(),
                "ADS Failed (interstitial)",
                eventParams,
                false
            )
        }

        override fun onAdDisplayed(maxAd: MaxAd) {
            val listener = getAdShownListener()
            if (listener != null) {
                listener.onAdShown(this@AppLovinInterstitial)
            }

            // Log ad view
            val eventParams: MutableMap<String, Any> = HashMap()
            eventParams["name"] = maxAd.adUnitId
            // When the inherited placement is null, "Unknown" is logged instead. The click, hide
            // and display-failure events handle it the same way.
            eventParams["placement"] = placement ?: "Unknown"
            eventParams["adNetworkName"] = maxAd.networkName
            AnalyticsTracker.trackEvent(
                Application.getAppContext(),
                "Interstitial Displayed",
                eventParams,
                false
            )
        }

        override fun onAdClicked(ad: MaxAd) {
            val listener = getAdClickedListener()
            if (listener != null) {
                listener.onAdClicked(this@AppLovinInterstitial)
            }

            // Log ad click event
            val eventParams: MutableMap<String, Any> = HashMap()
            eventParams["name"] = ad.adUnitId
            eventParams["placement"] = placement ?: "Unknown"
            eventParams["adNetworkName"] = ad.networkName
            AnalyticsTracker.trackEvent(
                Application.getAppContext(),
                "Interstitial Clicked",
                eventParams,
                false
            )
        }

        override fun onAdHidden(ad: MaxAd) {
            // Hiding resets the backoff, and the reload below is requested directly rather than
            // through the handler.
            retryCount = 0 // reset the retry count
            val listener = getAdDismissedListener()
            if (listener != null) {
                listener.onAdDismissed(this@AppLovinInterstitial)
            }
            // The next-step listener fires after the dismissed listener, and both fire before the
            // reload is requested.
            val nextListener = getGoToNextListener()
            if (nextListener != null) {
                nextListener.onHidden()
            }

            // Load a new ad after hiding the current ad
            if (interstitialAd != null) {
                interstitialAd!!.loadAd()
            }

            // Log ad hidden event
            val eventParams: MutableMap<String, Any> = HashMap()
            eventParams["name"] = ad.adUnitId
            eventParams["placement"] = placement ?: "Unknown"
            eventParams["adNetworkName"] = ad.networkName
            AnalyticsTracker.trackEvent(
                Application.getAppContext(),
                "Interstitial Hidden",
                eventParams,
                false
            )
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            // Load a new ad in case the ad failed to show
            if (interstitialAd != null) {
                interstitialAd!!.loadAd()
            }

            val listener = getAdFailedToShowListener()
            if (listener != null) {
                listener.onFailed(this@AppLovinInterstitial, error.code)
            }
            // A display failure also calls the next-step listener, so the caller moves on just as
            // it would after a normal hide.
            val nextListener = getGoToNextListener()
            if (nextListener != null) {
                nextListener.onHidden()
            }

            // Log ad display failure
            val eventParams: MutableMap<String, Any> = HashMap()
            eventParams["name"] = ad.adUnitId
            eventParams["placement"] = placement ?: "Unknown"
            eventParams["adNetworkName"] = ad.networkName
            AnalyticsTracker.trackEvent(
                Application.getAppContext(),
                "Interstitial DisplayFailed",
                eventParams,
                false
            )
        }
    }

    init {
        // The activity is held weakly. If it is already gone, interstitialAd stays null: isReady()
        // returns false and show() only calls the next-step listener.
        val activity = activityRef.get()
        if (activity != null) {
            // The SDK listeners are attached only when the ad object is created. Because the app
            // listeners are read through getters on each callback, setters called later still take
            // effect.
            interstitialAd = MaxInterstitialAd(adUnitId, activity)
            interstitialAd?.setListener(adListener)
            interstitialAd?.setRevenueListener(revenueListener)
        }
    }

    fun setAdClickedListener(listener: OnAdClickedListener?) {
        adClickedListener = listener
    } // Add a listener for when the ad is clicked

    fun setAdDismissedListener(listener: OnAdDismissedListener?) {
        adDismissedListener = listener
    } // Add a listener for when the ad is dismissed

    fun setAdFailedToLoadListener(listener: OnAdFailedToLoadListener?) {
        adFailedToLoadListener = listener
    } // Add a listener for when the ad fails to load

    fun setAdFailedToShowListener(listener: OnFailedListener?) {
        adFailedToShowListener = listener
    } // Add a listener for when the ad fails to show

    fun setAdImpressionListener(listener: OnAdImpressionListener?) {
        adImpressionListener = listener
    } // Add a listener for when an ad impression is recorded

    fun setAdLoadedListener(listener: OnAdLoadedListener?) {
        adLoadedListener = listener
    } // Add a listener for when the ad is loaded

    fun setAdShownListener(listener: OnAdShownListener?) {
        adShownListener = listener
    } // Add a listener for when the ad is shown

    fun setPaidEventListener(listener: OnPaidEventListener?) {
        paidEventListener = listener
    } // Add a listener for when a paid event occurs

    /**
     * True only when an SDK ad object exists and it reports a loaded ad.
     */
    override fun isReady(): Boolean {
        return interstitialAd != null && interstitialAd!!.isReady
    }

    /**
     * @brief Clears all listeners and destroys the interstitial ad.
     */
    public override fun destroy() {
        // Drops a reload still waiting after a load failure. Even if one ran after destroy,
        // reloadAd() would find a null ad and do nothing.
        handler.removeCallbacks(reloadRunnable)

        // Remove all listeners
        setAdLoadedListener(null)
        setAdShownListener(null)
        setAdDismissedListener(null)
        setAdClickedListener(null)
        setAdFailedToLoadListener(null)
        setAdFailedToShowListener(null)
        setAdImpressionListener(null)
        setPaidEventListener(null)
        setGoToNextListener(null)

        // Destroy the interstitial ad
        if (interstitialAd != null) {
            interstitialAd!!.destroy()
        }
        // Clearing the field makes isReady() false, and load(), show() and reloadAd() then do
        // nothing. show() does not even call the next-step listener, because that listener was
        // cleared above.
        interstitialAd = null
    }

    /**
     * @brief Loads the interstitial ad unless one is already ready.
     */
    public override fun load() {
        // Load a new ad unless one is ready
        if (interstitialAd != null && interstitialAd!!.isReady) {
        } else if (interstitialAd != null) {
            // Reached only when no ad is ready. A null ad object matches neither branch, so
            // nothing happens.
            interstitialAd!!.loadAd()
        }
    }

    /**
     * @brief Shows the interstitial ad if it is ready, otherwise moves on.
     */
    override fun show() {
        // Show the ad or proceed to the next step
        if (interstitialAd != null && interstitialAd!!.isReady) {
            // Show the ad
            interstitialAd?.showAd()
        } else {
            // With nothing to show, the caller moves on at once through the same listener used
            // after a hide.
            val listener = getGoToNextListener()
            if (listener != null) {
                listener.onHidden()
            }
        }
    }

    /**
     * The next-step listener is the single signal to continue. It is called from show() when
     * nothing is ready, after a hide and after a display failure.
     */
    fun getGoToNextListener(): OnHiddenListener? {
        return goToNextListener
    }

    fun setGoToNextListener(listener: OnHiddenListener?) {
        goToNextListener = listener
    }

    fun getAdClickedListener(): OnAdClickedListener? {
        return adClickedListener
    }

    fun getAdDismissedListener(): OnAdDismissedListener? {
        return adDismissedListener
    }

    fun getAdFailedToLoadListener(): OnAdFailedToLoadListener? {
        return adFailedToLoadListener
    }

    fun getAdFailedToShowListener(): OnFailedListener? {
        return adFailedToShowListener
    }

    /**
     * The impression listener is called only from the revenue callback, not from onAdDisplayed.
     */
    fun getAdImpressionListener(): OnAdImpressionListener? {
        return adImpressionListener
    }

    fun getAdLoadedListener(): OnAdLoadedListener? {
        return adLoadedListener
    }

    fun getAdShownListener(): OnAdShownListener? {
        return adShownListener
    }

    fun getPaidEventListener(): OnPaidEventListener? {
        return paidEventListener
    }

    /**
     * @brief Reloads the interstitial ad.
     */
    private fun reloadAd() {
        // Runs from the handler once a load-failure delay ends. The null check covers the case
        // where destroy() ran first.
        if (interstitialAd != null) {
            interstitialAd!!.loadAd()
        }
    }

    companion object {
        /**
         * Static, so it reaches the instance only through self and the activity only through the
         * weak reference.
         */
        private fun onAdRevenuePaid(
            activityRef: WeakReference<Activity>, self: AppLovinInterstitial, maxAd: MaxAd
        ) {
            // An exception from any step skips the steps after it and is discarded, so it never
            // reaches the SDK callback.
            try {
                // Without a live activity there is no context, so nothing is reported and no
                // listener is called.
                val activity = activityRef.get() ?: return
                // A negative revenue is only logged as an event, and the function stops there. No
                // listener is called and no revenue is reported.
                if (maxAd.revenue < 0) {
                    AnalyticsTracker.reportEvent(
                        activity.applicationContext,
                        "AppLovin interstitial revenue = " + maxAd.revenue,
                        null,
                        false
                    )
                    return
                } else {
                    // Listeners are read through getters, so any cleared by destroy() are not called.
                    val paidListener = self.getPaidEventListener()
                    // The paid listener runs before the impression listener, and both run before
                    // any revenue report is sent.
                    if (paidListener != null) {
                        paidListener.onPaidEvent()
                    }
                    val impressionListener = self.getAdImpressionListener()
                    if (impressionListener != null) {
                        impressionListener.onAdImpression(self)
                    }
                }
                // An empty network name falls back to "appLovin", and that value is used for both
                // AppMetrica and Firebase.
                var networkName = maxAd.networkName
                if (TextUtils.isEmpty(networkName)) networkName = "appLovin"

                // The amount is sent in USD. BigDecimal(Double) keeps the exact binary value of
                // the double rather than a rounded decimal.
                val impressionData: AdRevenue =
                    AdRevenue.newBuilder(BigDecimal(maxAd.revenue), Currency.getInstance("USD"))
                        .withAdNetwork(networkName).withAdPlacementId(
                            self.placement ?: "Unknown"
                        ).withAdPlacementName(maxAd.networkPlacement).withAdType(AdType.INTERSTITIAL)
                        .withAdUnitId(maxAd.adUnitId).withAdUnitName(maxAd.adUnitId)
                        .withPrecision(maxAd.revenuePrecision).build()

                val reporter =
                    YandexMetrica.getReporter(activity.applicationContext, "YOUR_APPMETRICA_API_KEY")
                reporter.reportAdRevenue(impressionData)

                val bundle = Bundle()
                // The platform is always "appLovin", while the source is the mediated network name
                // chosen above.
                bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin")
                bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, networkName)
                bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, maxAd.format.getLabel())
                bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, maxAd.adUnitId)
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, maxAd.revenue)
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD")
                bundle.putString("precision", maxAd.revenuePrecision)

                val firebaseAnalytics = FirebaseAnalytics.getInstance(activity.applicationContext)
                // The same bundle is logged twice, first without valuemicros and then with it
                // added. For a revenue of 0.5, valuemicros is "500000.0", the Double text of the
                // product.
                firebaseAnalytics.logEvent("ad_impression", bundle)
                bundle.putString("valuemicros", (maxAd.revenue * 1000000).toString())
                firebaseAnalytics.logEvent("paid_ad_impression", bundle)

                // Both helpers receive the raw revenue with the USD currency code.
                AnalyticsUtils.logLtv(activity.applicationContext, maxAd.revenue, "USD")
                AnalyticsUtils.logRevenue(activity.applicationContext, maxAd.revenue, "USD")
            } catch (ignored: Exception) {
            }
        }
    }
}
