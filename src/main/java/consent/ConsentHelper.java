package consent;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.ump.FormError;

import com.google.android.gms.internal.consent_sdk.zzbg;
import com.google.android.gms.internal.consent_sdk.zzbq;
import com.google.android.gms.internal.consent_sdk.zzc;
import com.google.android.gms.internal.consent_sdk.zzct;

/**
 * Utility class for managing the consent form.
 */
public final class ConsentHelper
{

	/**
	 * A listener to be invoked when a consent form is successfully loaded.
	 */
	public interface FormLoadSuccessListener
	{

		/**
		 * Called when a consent form is successfully loaded.
		 *
		 * @param consentForm The loaded consent form instance.
		 */
		void onConsentFormLoadSuccess( @RecentlyNonNull ConsentForm consentForm );

	}

	/**
	 * A listener to be invoked when a consent form fails to load.
	 */
	public interface FormLoadFailureListener
	{
		/**
		 * Called when there was an error loading the consent form.
		 *
		 * @param formError The {@link FormError} describing the error that occurred.
		 */
		void onConsentFormLoadFailure( @RecentlyNonNull FormError formError );

	}

	/**
	 * Returns the {@link ConsentInformation} object associated with the {@link Context}.
	 */
	@RecentlyNonNull
	public static ConsentInformation getConsentInformation( @RecentlyNonNull Context context )
	{
		return zzc.zza( context ).zzb();
	}

	/**
	 * Loads a consent form. If ads can already be requested, {@code onConsentFormDismissed} is
	 * called with null right away. Otherwise the form is loaded; a load error is passed to
	 * {@code onConsentFormDismissed}.
	 *
	 * @param activity        The parent {@link Activity}. Cannot be null.
	 * @param dismissListener The listener that will be called when the form is dismissed. Cannot be
	 *                        null.
	 */
	public static void loadForm( @RecentlyNonNull Activity activity, @RecentlyNonNull ConsentForm.DismissListener dismissListener )
	{
		// If ads can already be requested, no form is loaded. The listener is called on this
		// thread before loadForm returns.
		if ( zzc.zza( activity ).zzb().canRequestAds() )
		{
			dismissListener.onConsentFormDismissed( null );
		}
		else
		{
			zzbq formLoader = zzc.zza( activity ).zzc();
			zzct.zza();
			// The method reference routes a load failure to the same dismiss listener, so the
			// caller handles both outcomes in one callback.
			formLoader.zzb( new zzbg( activity, dismissListener ), dismissListener::onConsentFormDismissed );
		}
	}

	/**
	 * Retrieves a consent form. After requesting a consent form, show it with
	 * {@link ConsentForm#show(Activity, ConsentForm.DismissListener)}
	 *
	 * @param context          The {@link Context} from which the consent form is being requested.
	 * @param successListener  The listener that will be called when the form has successfully loaded.
	 *                         Cannot be null.
	 * @param errorListener    The listener that will be called when the form has failed to load.
	 *                         Cannot be null.
	 */
	public static void requestConsentForm( @RecentlyNonNull Context context, @RecentlyNonNull FormLoadSuccessListener successListener, @RecentlyNonNull FormLoadFailureListener errorListener )
	{
		// Unlike loadForm, this skips the canRequestAds check, so a form is requested even when
		// ads can already be requested.
		zzc.zza( context ).zzc().zzb( successListener, errorListener );
	}

	/**
	 * Shows the privacy options form to the user to adjust their consent choice. The
	 * provided {@link ConsentForm.DismissListener} is invoked when the consent form is dismissed.
	 *
	 * @param activity         The parent {@link Activity}. Cannot be null.
	 * @param dismissListener  The listener that will be called when the form is dismissed. Cannot be
	 *                         null.
	 */
	public static void showPrivacyOptionsForm( @RecentlyNonNull Activity activity, @RecentlyNonNull ConsentForm.DismissListener dismissListener )
	{
		// There is no canRequestAds check here either, so the form is shown whatever the current
		// consent state.
		zzc.zza( activity ).zzc().zze( activity, dismissListener );
	}

}
