/*
 * Keeps the user's chosen language in the default preferences, under a key taken from string
 * resources. It applies the language by changing the process default Locale and the given
 * context's resource configuration in place. setLanguage saves the code and then applies it, while
 * getLocalizedContext reapplies the saved code. Both return the context they were given.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.beltarix.pro.R;

import java.util.Locale;

public class LocaleHelper {

    public static Context setLanguage(Context context, String language) {
        return setLanguageAndApply(context, language);
    }

    public static String getCurrentLanguage(Context context) {
        // The fallback is the current default Locale, which an earlier applyLocale may already
        // have changed, so it can be the last applied language rather than the system one.
        String defaultLanguage = Locale.getDefault().getLanguage();
        return getSavedLanguage(context, defaultLanguage);
    }

    private static String getSavedLanguage(Context context, String defaultLanguage) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_language_key), defaultLanguage);
    }

    private static void saveLanguage(Context context, String language) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.pref_language_key), language);
        editor.apply();
    }

    private static Context setLanguageAndApply(Context context, String language) {
        // Saving first lets getCurrentLanguage return the new code right afterward.
        saveLanguage(context, language);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return applyLocale(context, language);
        }
        return applyLocale(context, language);
    }

    public static Context getLocalizedContext(Context context) {
        return applyLocale(context, getCurrentLanguage(context));
    }

    /**
     * Builds a Locale from a bare language code, so "ar" also switches the layout direction to
     * right-to-left. The configuration object is changed and pushed back into the same resources,
     * and no new context is created.
     */
    private static Context applyLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // Changing the default Locale affects formatting in the whole process, not just this
        // context.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
