/*
 * Reports native ad events from an ad placer in the threats list to analytics. Loads and clicks
 * become tracked events, while each revenue callback sends one paid impression to AppMetrica, then
 * two Firebase events, then the app's LTV and revenue logs, in that order. Every callback fetches
 * the application context itself, so the listener holds no state between calls.
 */
package app.threats

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import analytics.revenue.AnalyticsUtils
import app.analytics.AnalyticsTracker
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.beltarix.pro.Application
import com.yandex.metrica.AdRevenue
import com.yandex.metrica.AdType
import com.yandex.metrica.YandexMetrica
import java.math.BigDecimal
import java.util.Currency
import java.util.HashMap

/**
 * Listener for native ad events in RecyclerView
 */
internal class NativeAdListener: MaxAdPlacer.Listener {
    override fun onAdLoaded(position: Int) {
        val context = Application.getAppContext()
        AnalyticsTracker.trackEvent(context, "ADS loaded threats recycler (native)", null, false)
    }

    /**
     * Removal is not tracked.
     */
    override fun onAdRemoved(position: Int) {
    }

    override fun onAdClicked(maxAd: MaxAd?) {
        val params = HashMap<String, String>()
        // A null ad or a null network name is recorded as unknown.
        params.put("adNetworkName", maxAd?.networkName ?: "unknown")
        val context = Application.getAppContext()
        AnalyticsTracker.trackEvent(context, "Native threats recycler Clicked", params, false)
    }

    override fun onAdRevenuePaid(maxAd: MaxAd?) {
        try {
            if (maxAd == null) return

            val revenue = maxAd.revenue
            // A revenue of exactly -1.0 is reported as its own event and nothing else is sent for
            // that impression.
            if (revenue == -1.0) {
                val context = Application.getAppContext()
                AnalyticsTracker.reportEvent(context, "AppLovin threats recycler native revenue = -1", null, false)
                return
            }

            var networkName = maxAd.networkName
            // isEmpty covers both null and empty names, which fall back to appLovin for AppMetrica
            // and for ad_source.
            if (TextUtils.isEmpty(networkName)) {
                networkName = "appLovin"
            }

            val adRevenueBuilder = AdRevenue.newBuilder(BigDecimal(revenue), Currency.getInstance("USD"))
                .withAdNetwork(networkName)
                .withAdPlacementId(maxAd.placement)
                .withAdPlacementName(maxAd.networkPlacement)
                .withAdType(AdType.NATIVE)
                .withAdUnitId(maxAd.adUnitId)
                .withAdUnitName(maxAd.adUnitId)
                .withPrecision(maxAd.revenuePrecision)

            YandexMetrica.getReporter(Application.getAppContext(), "YOUR_APPMETRICA_API_KEY")
                .reportAdRevenue(adRevenueBuilder.build())

            val firebaseAnalytics = FirebaseAnalytics.getInstance(Application.getAppContext())
            // The same bundle feeds both Firebase events, so paid_ad_impression repeats every
            // ad_impression field.
            val revenueBundle = Bundle()
            revenueBundle.putString("ad_platform", "appLovin")
            revenueBundle.putString("ad_source", networkName)
            revenueBundle.putString("ad_format", maxAd.format.label)
            revenueBundle.putString("ad_unit_name", maxAd.adUnitId)
            revenueBundle.putDouble("value", revenue)
            revenueBundle.putString("currency", "USD")
            revenueBundle.putString("precision", maxAd.revenuePrecision)
            firebaseAnalytics.logEvent("ad_impression", revenueBundle)
            // Added after the first logEvent, so only paid_ad_impression carries it; for example,
            // a revenue of 0.5 gives 500000.0.
            revenueBundle.putString("valuemicros", (revenue * 1000000).toString())
            firebaseAnalytics.logEvent("paid_ad_impression", revenueBundle)

            AnalyticsUtils.logLtv(Application.getAppContext(), revenue, "USD")
            AnalyticsUtils.logRevenue(Application.getAppContext(), revenue, "USD")
        } catch (e: Exception) {
            // Any exception skips the remaining reports and is recorded to Crashlytics instead of
            // escaping the callback.
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.recordException(e)
        }
    }
}
