/*
 * Wraps one Google Mobile Ads interstitial unit. It loads the ad through a main-thread Handler,
 * keeps the single loaded ad in a field, and reports each lifecycle step both to the constructor's
 * listeners and to analytics. A load result arrives in loadCallback. On success it stores the ad
 * and attaches a paid-event listener and full-screen callbacks; on failure it reschedules
 * loadRunnable with a growing delay. Dismissal, display failure and destroy() all null the ad and
 * post loadRunnable again, while load() presents the stored ad and show() cancels pending reloads
 * and drops every listener and the ad.
 */
package ads.interstitial

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.beltarix.pro.Application
import com.safedk.android.internal.special.SpecialsBridge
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
import java.util.Currency
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class InterstitialAdController(
	private val adUnitId: String,
	activityReference: WeakReference<Activity>,
	var onAdLoaded: OnAdLoadedListener?,
	var onAdShown: OnAdShownListener?,
	var onAdDismissed: OnAdDismissedListener?,
	var onAdClicked: OnAdClickedListener?,
	var onAdFailedToLoad: OnAdFailedToLoadListener?,
	var onAdFailedToShow: OnFailedListener?,
	var onAdImpression: OnAdImpressionListener?,
	var onPaidEvent: OnPaidEventListener?,
	var goToNext: OnHiddenListener?
) : FullscreenAd(adUnitId, activityReference) {
	/**
	 * The only loaded ad, and non-null exactly when isReady() is true. It is nulled on dismissal,
	 * show failure and load failure, and by show() and destroy().
	 */
	private var interstitialAd: InterstitialAd? = null
	/**
	 * Counts consecutive load failures and drives the retry delay in onAdFailedToLoad. It is reset
	 * to zero on any successful load and on dismissal.
	 */
	private var retryCount = 0
	/**
	 * Every reload path posts this same Runnable, so handler.removeCallbacks in show() cancels all
	 * pending posts of it at once.
	 */
	private val loadRunnable = Runnable { loadAd(activityReference, adUnitId) }
	private val handler = Handler(Looper.getMainLooper())

	private fun loadAd(activityRef: WeakReference<Activity>, adUnitId: String) {
		// If the activity has been collected, nothing is requested and no load callback fires, so
		// no retry is scheduled either.
		activityRef.get()?.let {
			InterstitialAd.load(it, adUnitId, AdRequest.Builder().build(), loadCallback)
		}
	}

	override fun isReady(): Boolean {
		return interstitialAd != null
	}

	/**
	 * Cancels any pending reload, then clears every listener and the stored ad. Afterwards
	 * isReady() is false, and SDK callbacks that still arrive find null listeners and only record
	 * analytics.
	 */
	override fun show() {
		handler.removeCallbacks(loadRunnable)
		onAdLoaded = null
		onAdShown = null
		onAdDismissed = null
		onAdClicked = null
		onAdFailedToLoad = null
		onAdFailedToShow = null
		onAdImpression = null
		onPaidEvent = null
		goToNext = null
		interstitialAd = null
	}

	override fun destroy() {
		interstitialAd = null
		// A zero delay still defers the load to a later pass of the main looper instead of running
		// it inside this call.
		handler.postDelayed(loadRunnable, 0)
	}

	/**
	 * Presents the stored ad when both the activity and the ad exist. If the activity is gone or
	 * no ad is loaded, the let chain yields null and the elvis branch calls goToNext, so the
	 * caller moves on without waiting for a dismissal.
	 */
	override fun load() {
		activityReference.get()?.let {
			interstitialAd?.let { ad ->
				SpecialsBridge.interstitialAdShow(ad, it)
			}
		} ?: goToNext?.onHidden()
	}

	private val loadCallback: InterstitialAdLoadCallback =
		object : InterstitialAdLoadCallback() {
			override fun onAdLoaded(ad: InterstitialAd) {
				super.onAdLoaded(ad)
				// A success ends the failure streak, so the next failure waits 2 seconds again.
				retryCount = 0
				// This runs before the ad is stored below, so isReady() queried from inside this
				// listener still reflects the previous field value.
				onAdLoaded?.onAdLoaded(this@InterstitialAdController, null)

				val params = HashMap<String, Any>()
				val loadedAdUnitId = ad.adUnitId
				params["name"] = loadedAdUnitId
				ad.responseInfo.loadedAdapterResponseInfo?.let {
					// toSeconds truncates, so a latency of 1999 ms is logged as 1.
					val latency = TimeUnit.MILLISECONDS.toSeconds(it.latencyMillis)
					params["latencyInSec"] = latency
				}
				val mediationAdapterClassName = ad.responseInfo.mediationAdapterClassName
				params["adNetworkName"] = mediationAdapterClassName ?: "Unknown"
				AnalyticsTracker.trackEvent(Application.getAppContext(), "ADS loaded (interstitial)", params, false)
				interstitialAd = ad

				interstitialAd?.setOnPaidEventListener { adValue ->
					try {
						// Reads the field at payment time rather than the captured ad, so revenue
						// is reported only while the field still holds an ad.
						val ad = interstitialAd
						if (ad != null) {
							var adSource = ad.responseInfo.mediationAdapterClassName
							// A null or empty adapter name falls back to "admob" as the network
							// label.
							if (TextUtils.isEmpty(adSource)) {
								adSource = "admob"
							}
							val impressionRevenue = AdRevenue.newBuilder(
								adValue.valueMicros,
								Currency.getInstance(adValue.currencyCode)
							).withAdNetwork(adSource)
								.withAdPlacementId(ad.adUnitId)
								.withAdType(AdType.INTERSTITIAL)
								.withAdUnitId(ad.adUnitId)
								.withPrecision(adValue.precisionType.toString())
								.build()
							YandexMetrica.getReporter(
								Application.getAppContext(), "YOUR_APPMETRICA_API_KEY"
							).reportAdRevenue(impressionRevenue)
							val context = Application.getAppContext()
							FirebaseAnalytics.getInstance(context).apply {
								val params = Bundle().apply {
									putString("ad_platform", "AdMob")
									putString("ad_source", adSource)
									putString("ad_format", "interstitialAd")
									putString("ad_unit_name", ad.adUnitId)
									// Micros are divided by one million to get currency units, so
									// 1,500,000 micros become 1.5.
									putDouble("value", adValue.valueMicros / 1000000.0)
									putString("valuemicros", adValue.valueMicros.toString())
									putString("currency", adValue.currencyCode)
									putString("precision", adValue.precisionType.toString())
								}
								logEvent("paid_ad_impression", params)
							}
							AnalyticsUtils.logLtv(
								Application.getAppContext(),
								adValue.valueMicros / 1000000.0,
								adValue.currencyCode
							)
							AnalyticsUtils.logRevenue(
								Application.getAppContext(),
								adValue.valueMicros / 1000000.0,
								adValue.currencyCode
							)
						}
					} catch (ex: Exception) {
						// Any exception while building or sending revenue, such as
						// Currency.getInstance rejecting an unknown code, is recorded here instead
						// of being thrown into the SDK callback.
						FirebaseCrashlytics.getInstance().recordException(ex)
					}
				}
				interstitialAd?.fullScreenContentCallback =
					object : FullScreenContentCallback() {
						override fun onAdClicked() {
							onAdClicked?.onAdClicked(this@InterstitialAdController)
							val params = HashMap<String, Any>()
							params["name"] = adUnitId
							params["placement"] = placement ?: "Unknown"
							// The network name is added only when the SDK reports which adapter
							// filled the request.
							interstitialAd?.responseInfo?.loadedAdapterResponseInfo?.let {
								params["adNetworkName"] = it.adSourceName
							}
							AnalyticsTracker.trackEvent(
								Application.getAppContext(), "Interstitial Clicked", params, false
							)
							super.onAdClicked()
						}

						override fun onAdDismissedFullScreenContent() {
							// Clears the ad before notifying listeners, so isReady() is false
							// inside them. An immediate reload is then posted for the next
							// display.
							interstitialAd = null
							retryCount = 0
							onAdDismissed?.onAdDismissed(this@InterstitialAdController)
							goToNext?.onHidden()
							handler.postDelayed(loadRunnable, 0)
							val params = HashMap<String, Any>()
							params["name"] = adUnitId
							params["placement"] = placement ?: "Unknown"
							// Uses the ad captured in onAdLoaded, because the field was already
							// nulled above.
							ad.responseInfo?.loadedAdapterResponseInfo?.let {
								params["adNetworkName"] = it.adSourceName
							}
							AnalyticsTracker.trackEvent(
								Application.getAppContext(), "Interstitial Hidden", params, false
							)
						}

						// For flow purposes this is handled like a dismissal: the ad is dropped, a
						// reload is posted and goToNext fires. Unlike a dismissal, retryCount is
						// left unchanged.
						override fun onAdFailedToShowFullScreenContent(adError: AdError) {
							interstitialAd = null
							handler.postDelayed(loadRunnable, 0)
							onAdFailedToShow?.onFailed(this@InterstitialAdController, adError.code)
							goToNext?.onHidden()

							val params = HashMap<String, Any>()
							params["name"] = adUnitId
							params["placement"] = placement ?: "Unknown"
							ad.responseInfo?.loadedAdapterResponseInfo?.let {
								params["adNetworkName"] = it.adSourceName
							}
							AnalyticsTracker.trackEvent(
								Application.getAppContext(), "Interstitial DisplayFailed", params, false
							)
						}

						override fun onAdImpression() {
							onAdImpression?.onAdImpression(this@InterstitialAdController)
							val params = HashMap<String, Any>()
							params["name"] = adUnitId
							params["placement"] = placement ?: "Unknown"
							interstitialAd?.responseInfo?.loadedAdapterResponseInfo?.let {
								params["adNetworkName"] = it.adSourceName
							}
							AnalyticsTracker.trackEvent(
								Application.getAppContext(), "Interstitial Impression", params, false
							)
							super.onAdImpression()
						}

						override fun onAdShowedFullScreenContent() {
							onAdShown?.onAdShown(this@InterstitialAdController)
							val params = HashMap<String, Any>()
							params["name"] = adUnitId
							params["placement"] = placement ?: "Unknown"
							interstitialAd?.responseInfo?.loadedAdapterResponseInfo?.let {
								params["adNetworkName"] = it.adSourceName
							}
							AnalyticsTracker.trackEvent(
								Application.getAppContext(), "Interstitial Displayed", params, false
							)
						}
					}
			}

			override fun onAdFailedToLoad(adError: LoadAdError) {
				super.onAdFailedToLoad(adError)
				interstitialAd = null
				// No fill sets the counter straight to the cap instead of incrementing it.
				if (adError.code == AdRequest.ERROR_CODE_NO_FILL) {
					retryCount = 6
				} else {
					retryCount++
				}
				// Exponential backoff in seconds, capped at 2^6; no fill jumps straight to the cap
				TimeUnit.SECONDS.toMillis((2.0.pow(min(6, retryCount))).toLong())
					.let {
						// For example, a third consecutive error other than no fill gives
						// retryCount 3, so 2^3 = 8 seconds is posted as 8000 ms. From the sixth
						// failure on, the delay stays at 64000 ms.
						handler.postDelayed(loadRunnable, it)
					}
				// Listeners are told only after the retry is queued, so a listener that calls
				// show() cancels that retry through removeCallbacks.
				onAdFailedToLoad?.onAdFailedToLoad(adError.message, adError.code)
				val params = HashMap<String, Any>()
				params["name"] = adUnitId
				adError.responseInfo?.loadedAdapterResponseInfo?.let {
					val latency = TimeUnit.MILLISECONDS.toSeconds(it.latencyMillis)
					params["latencyInSec"] = latency
				}
				params["error_code"] = adError.code
				params["error_message"] = adError.message
				AnalyticsTracker.trackEvent(Application.getAppContext(), "ADS Failed (interstitial)", params, false)
			}
		}
}
