/*
 * Gathers user consent through the User Messaging Platform and reports the outcome to a caller's
 * listener. A call to requestConsentUpdate first refreshes the consent information. It then loads
 * and shows the consent form if one is required. A failure at either step reaches the same
 * listener, with a FormError or null. One shared instance, created on first use, holds the
 * ConsentInformation that the status properties read.
 */
package ads

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

class ConsentManager private constructor(context: Context) {
    private val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)

    fun requestConsentUpdate(activity: Activity, onConsentGatheringCompleteListener: ConsentGatheringCompleteListener) {
        // Request an update to the consent information.
        val consentStatus = ConsentRequestParameters.Builder()
            .build()
        // On success the flow continues to the form step. A failed update goes straight to the
        // listener with its error, so no form is attempted.
        consentInformation.requestConsentInfoUpdate(activity, consentStatus, {
            onConsentInfoUpdated(activity, onConsentGatheringCompleteListener)
        }) { adError: FormError? -> notifyFailed(onConsentGatheringCompleteListener, adError) }
    }

    // Whether ads can be requested with the current consent state.
    val isConsentRequired: Boolean
        get() = consentInformation.canRequestAds()

    /**
     * True only for status REQUIRED; NOT_REQUIRED and UNKNOWN both give false.
     */
    val isPrivacyOptionsRequired: Boolean
        get() = consentInformation.privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    fun showPrivacyOptionsForm(activity: Activity, onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener)
    }

    // An interface for a listener to be called from the update process.
    fun interface ConsentGatheringCompleteListener {
        fun onConsentGatheringComplete(error: FormError?)
    }

    // Load a consent form.
    private fun onConsentInfoUpdated(activity: Activity, onConsentGatheringCompleteListener: ConsentGatheringCompleteListener) {
        // The error passed to the callback is null when no form was needed or the form finished
        // without a problem.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error -> notifyCompleted(onConsentGatheringCompleteListener, error) }
    }

    // Passes the consent form result to the listener.
    private fun notifyCompleted(onConsentGatheringCompleteListener: ConsentGatheringCompleteListener, error: FormError?) {
        val listener = onConsentGatheringCompleteListener
        listener.onConsentGatheringComplete(error)
    }

    // Passes the consent info update failure to the listener.
    private fun notifyFailed(onConsentGatheringCompleteListener: ConsentGatheringCompleteListener, error: FormError?) {
        val listener = onConsentGatheringCompleteListener
        listener.onConsentGatheringComplete(error)
    }

    companion object {
        @Volatile
        private var instance: ConsentManager? = null

        fun getInstance(context: Context): ConsentManager {
            return instance ?: synchronized(this) {
                instance ?: ConsentManager(context).also { instance = it }
            }
        }
    }
}
