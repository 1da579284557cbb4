/*
 * Runs an AppLovin MAX app-open ad and reports what it does. Construction creates the ad and
 * starts loading it if the weak context still holds a context. onAppForegrounded shows the ad only
 * when the SDK is initialized and at least two minutes have passed since this ad was last hidden
 * and since the interstitial time kept by AppHelper; if the ad is not ready, it loads it instead.
 * The listener callbacks send AnalyticsTracker events and reload after a hide or a failed display.
 * onAdRevenuePaid forwards each paid impression to AppMetrica, Firebase and the AnalyticsUtils
 * totals, and records any exception with Crashlytics.
 */
package analytics.revenue

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import app.analytics.AnalyticsTracker
import app.analytics.AppHelper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.sdk.AppLovinSdk
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.beltarix.pro.Application
import com.yandex.metrica.AdRevenue
import com.yandex.metrica.AdType
import com.yandex.metrica.YandexMetrica
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.Currency
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Registers itself as both ad listener and revenue listener, so one instance receives the load,
 * display and revenue callbacks.
 */
class AppOpenAdManager(weakContext: WeakReference<Context>) : MaxAdListener, MaxAdRevenueListener {
    private var appOpenAd: MaxAppOpenAd? = null
    private val contextRef: WeakReference<Context> = weakContext
    /**
     * Millisecond time of the last onAdHidden; 0 means no hide yet in this instance, which lets
     * the first foreground pass the gap check.
     */
    private var lastHiddenTime: Long = 0

    /**
     * If the context was already collected, appOpenAd stays null and every later method does
     * nothing, since no other method creates the ad.
     */
    init {
        val context = contextRef.get()
        context?.let {
            appOpenAd = MaxAppOpenAd(AdPlacement.APP_OPEN.placementId, it)
            appOpenAd?.setListener(this)
            appOpenAd?.setRevenueListener(this)
            appOpenAd?.loadAd()
        }
    }

    /**
     * Returns silently in each blocked case; no event records a skipped show.
     */
    private fun showAdIfAllowed() {
        val context = contextRef.get() ?: return
        appOpenAd?.let {
            if (AppLovinSdk.getInstance(context).isInitialized) {

                val now = System.currentTimeMillis()
                // Example: hidden 90 s ago gives 90000 ms, not above 120000, so nothing happens;
                // at 121 s the check passes. abs also lets a wall clock moved back by more than
                // two minutes pass.
                if (lastHiddenTime == 0L || abs(now - lastHiddenTime) > TimeUnit.MINUTES.toMillis(2)) {
                    val intersAdTime = AppHelper.getLastInterstitialTime(Application.getAppContext())
                    // Applies the same two-minute rule to the interstitial time stored by
                    // AppHelper; 0 is treated as no interstitial yet.
                    if (intersAdTime == 0L || abs(now - intersAdTime) > TimeUnit.MINUTES.toMillis(2)) {
                        if (it.isReady) {
                            it.showAd()
                        } else {
                            // When the ad is not ready, this foreground only starts a load; the ad
                            // is shown on a later foreground, because onAdLoaded only reports and
                            // does not show.
                            it.loadAd()
                        }
                    }
                }
            }
        }
    }

    /**
     * After this, appOpenAd is null, so onAppForegrounded and the reload calls in the callbacks
     * have no effect.
     */
    fun destroyAd() {
        appOpenAd?.destroy()
        appOpenAd = null
    }

    fun onAppForegrounded() {
        showAdIfAllowed()
    }

    override fun onAdClicked(ad: MaxAd) {
        AnalyticsTracker.trackEvent(
            Application.getAppContext(),
            "AppOpen Clicked",
            HashMap<String, Any?>().apply {
                this["adNetworkName"] = ad.networkName ?: "appopen"
            },
            false
        )
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        // Starts a new load right away so that a later foreground has an ad to try.
        appOpenAd?.loadAd()
        AnalyticsTracker.trackEvent(
            Application.getAppContext(),
            "AppOpen DisplayFailed",
            HashMap<String, Any?>().apply {
                this["adNetworkName"] = ad.networkName ?: "appopen"
                this["error_code"] = error.code
                this["error_message"] = error.message ?: "Unknown error"
            },
            false
        )
    }

    override fun onAdDisplayed(ad: MaxAd) {
        AnalyticsTracker.trackEvent(
            Application.getAppContext(),
            "AppOpen Displayed",
            HashMap<String, Any?>().apply {
                this["adNetworkName"] = ad.networkName ?: "appopen"
            },
            false
        )
    }

    override fun onAdHidden(ad: MaxAd) {
        lastHiddenTime = System.currentTimeMillis() // <-- выставляем время закрытия
        // Reloads right after the hide, so an ad may already be ready once the two-minute gap has
        // passed.
        appOpenAd?.loadAd()
        AnalyticsTracker.trackEvent(
            Application.getAppContext(),
            "AppOpen Hidden",
            HashMap<String, Any?>().apply {
                this["adNetworkName"] = ad.networkName ?: "appopen"
            },
            false
        )
    }

    /**
     * No retry here; the next load starts only on a later foreground, hide or display failure.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        AnalyticsTracker.trackEvent(
            Application.getAppContext(),
            "ADS Failed (AppOpen)",
            HashMap<String, Any?>().apply {
                this["name"] = adUnitId
                this["error_code"] = error.code
                this["error_message"] = error.message ?: "Unknown error"
            },
            false
        )
    }

    override fun onAdLoaded(ad: MaxAd) {
        AnalyticsTracker.trackEvent(
            Application.getAppContext(),
            "ADS loaded (AppOpen)",
            HashMap<String, Any?>().apply {
                this["name"] = ad.adUnitId ?: "appopen"
                this["adNetworkName"] = ad.networkName ?: "unknown"
            },
            false
        )
    }

    /**
     * An exact -1.0 revenue is reported as its own event and returns before any revenue reporting,
     * so it never reaches AppMetrica, Firebase or the totals.
     */
    override fun onAdRevenuePaid(maxAd: MaxAd) {
        try {
            if (maxAd.revenue == -1.0) {
                AnalyticsTracker.reportEvent(Application.getAppContext(),
                    "AppLovin AppOpen revenue = -1",
                    null,
                    false
                )
                return
            }

            // A null or empty network name falls back to appLovin, which is used as the ad network
            // in AppMetrica and as ad_source in Firebase.
            var source = maxAd.networkName
            if (TextUtils.isEmpty(source)) {
                source = "appLovin"
            }

            // Для рекламы в Метрике
            val adRevenue = AdRevenue.newBuilder(
                BigDecimal(maxAd.revenue),
                Currency.getInstance("USD")
            )
                .withAdNetwork(source)
                .withAdPlacementId(maxAd.placement)
                .withAdPlacementName(maxAd.networkPlacement)
                .withAdType(AdType.OTHER)
                .withAdUnitId(maxAd.adUnitId)
                .withAdUnitName(maxAd.adUnitId)
                .withPrecision(maxAd.revenuePrecision)
                .build()

            val reporter = YandexMetrica.getReporter(
                Application.getAppContext(),
                "YOUR_APPMETRICA_API_KEY"
            )
            reporter.reportAdRevenue(adRevenue)

            val firebaseAnalytics = FirebaseAnalytics.getInstance(
                Application.getAppContext()
            )
            // One bundle serves both Firebase events below; the second event gets every key of the
            // first plus valuemicros.
            val params = Bundle()

            // Для Firebase
            params.putString("ad_platform", "appLovin")
            params.putString("ad_source", source)
            params.putString("ad_format", maxAd.format.label)
            params.putString("ad_unit_name", maxAd.adUnitId)
            params.putDouble("value", maxAd.revenue)
            params.putString("currency", "USD")
            params.putString("precision", maxAd.revenuePrecision)
            firebaseAnalytics.logEvent("ad_impression", params)

            // Revenue scaled to millionths and sent as text; for example, 0.25 becomes "250000.0".
            params.putString("valuemicros", (maxAd.revenue * 1000000).toString())
            firebaseAnalytics.logEvent("paid_ad_impression", params)

            // Accumulate earnings
            AnalyticsUtils.logLtv(Application.getAppContext(), maxAd.revenue, "USD")
            // Like logLtv above, this receives the unscaled maxAd.revenue even though the
            // AnalyticsUtils parameter is named valueMicros.
            AnalyticsUtils.logRevenue(Application.getAppContext(), maxAd.revenue, "USD")
        } catch (e: Exception) {
            // Any exception is recorded rather than rethrown, so the steps after the failing one
            // are skipped for this impression only.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
