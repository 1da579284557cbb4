package consent;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import com.google.android.ump.FormError;

/**
 * A consent form that can be shown to the user.
 * <p>
 * Use {@link ConsentHelper#loadForm(Activity, DismissListener)} to load and show a {@link ConsentForm}.
 */
public interface ConsentForm
{

	/**
	 * Listener for when the consent form is dismissed.
	 */
	interface DismissListener
	{

		/**
		 * Invoked when the consent form is dismissed.
		 *
		 * @param formError The {@link FormError} describing an error, or null if there was none.
		 */
		void onConsentFormDismissed( @Nullable FormError formError );

	}

	/**
	 * Shows the Consent Form. The provided {@link DismissListener} is invoked when the consent form
	 * is dismissed.
	 *
	 * @param activity        The parent {@link Activity}. Cannot be null.
	 * @param dismissListener The listener that will be called when the form is dismissed. Cannot be
	 *                        null.
	 */
	void show( @NonNull Activity activity, @NonNull DismissListener dismissListener );

}
