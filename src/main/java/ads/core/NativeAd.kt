/*
 * Declares what a native ad must provide: loading, rendering into a layout the caller supplies and
 * destruction, with the Activity held through a WeakReference. The request id, placement and load
 * state are volatile, so writes are seen across threads. Only subclasses can change state, and it
 * starts as Idle from its field initializer, not from createInitialState.
 */
package ads.core

import ads.state.AdLoadState
import android.app.Activity
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.applovin.mediation.MaxAd
import java.lang.ref.WeakReference
import java.util.UUID

abstract class NativeAd(
    adUnitId: String,
    val activityReference: WeakReference<Activity>
) : BaseAd(adUnitId) {

    @Volatile
    var requestId: UUID? = null

    @Volatile
    var placement: String? = null
    /**
     * Creation time in epoch milliseconds, taken once when the instance is built.
     */
    private val createdAtMillis: Long = System.currentTimeMillis()

    @Volatile
    var state: AdLoadState = AdLoadState.Idle
        protected set

    abstract fun load()

    /**
     * Per their annotations, customAdView is a layout resource and the other Int arguments are
     * view ids within that layout.
     */
    abstract fun renderNativeAd(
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
    ): Boolean

    abstract var listener: NativeAdListener?

    abstract fun destroy()

    abstract fun createInitialState(): AdLoadState

    fun interface OnNativeAdLoadedListener {
        fun onAdLoaded(ad: MaxAd?)
    }

    fun interface OnNativeAdClickedListener {
        fun onAdClicked()
    }

    fun interface OnNativeAdExpiredListener {
        fun onExpired()
    }

    fun interface NativeAdListener {
        fun onDismissed()
    }

    fun interface NativeRewardListener {
        fun onReward(placement: String?, amount: Int)
    }

    fun interface NativeAdCloseListener {
        fun onClosed()
    }
}
