/*
 * Declares what a full-screen ad must provide: load, a readiness check, show and destroy, all tied
 * to an Activity held through a WeakReference so the ad does not keep it alive. The nested
 * single-method listener interfaces define the callbacks around that lifecycle, and each can be
 * written as a Kotlin lambda.
 */
package ads.core

import android.app.Activity
import com.applovin.mediation.MaxAd
import java.lang.ref.WeakReference

abstract class FullscreenAd(
    adUnitId: String,
    val activityReference: WeakReference<Activity>
) : BaseAd(adUnitId) {

    /**
     * Volatile, so a placement written on one thread is visible to other threads that read it.
     */
    @Volatile
    var placement: String? = null

    abstract fun load()

    abstract fun destroy()

    abstract fun isReady(): Boolean

    abstract fun show()

    fun interface OnHiddenListener {
        fun onHidden()
    }
    fun interface OnAdClickedListener {
        fun onAdClicked(ad: FullscreenAd)
    }
    fun interface OnAdDismissedListener {
        fun onAdDismissed(ad: FullscreenAd)
    }
    fun interface OnAdFailedToLoadListener {
        fun onAdFailedToLoad(message: String?, code: Int)
    }
    fun interface OnFailedListener {
        fun onFailed(ad: FullscreenAd, code: Int)
    }
    fun interface OnAdImpressionListener {
        fun onAdImpression(ad: FullscreenAd)
    }
    fun interface OnAdLoadedListener {
        fun onAdLoaded(ad: FullscreenAd, maxAd: MaxAd?)
    }
    fun interface OnAdShownListener {
        fun onAdShown(ad: FullscreenAd)
    }
    fun interface OnPaidEventListener {
        fun onPaidEvent()
    }
}
