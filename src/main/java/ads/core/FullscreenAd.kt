package ads.core

import android.app.Activity
import com.applovin.mediation.MaxAd
import java.lang.ref.WeakReference

/**
 * Holds the activity weakly so a pending ad never keeps a finished activity alive.
 */
abstract class FullscreenAd(
    adUnitId: String,
    val activityReference: WeakReference<Activity>
) : BaseAd(adUnitId) {

    /**
     * Volatile so a placement set on one thread is seen by callbacks running on another.
     */
    @Volatile
    var placement: String? = null

    abstract fun load()

    abstract fun destroy()

    abstract fun isReady(): Boolean

    abstract fun show()

    interface OnHiddenListener {
        fun onHidden()
    }
    interface OnLoadedListener {
        fun onLoaded(ad: FullscreenAd)
    }
    interface OnDisplayedListener {
        fun onDisplayed(ad: FullscreenAd)
    }
    interface OnRewardListener {
        fun onReward(placement: String, amount: Int)
    }
    interface OnFailedListener {
        fun onFailed(ad: FullscreenAd, code: Int)
    }
    interface OnClickListener {
        fun onClick(ad: FullscreenAd)
    }
    interface OnRevenueListener {
        fun onRevenue(ad: FullscreenAd, revenue: MaxAd)
    }
    interface OnExpiredListener {
        fun onExpired(ad: FullscreenAd)
    }
    interface OnDismissedListener {
        fun onDismissed()
    }
}
