/*
 * Keeps one process-wide record of where the install came from: the referrer string, the
 * utm_source value parsed from it, and a deferred app link ref and target URI. init loads these
 * from SharedPreferences. When either app link value is missing, init asks the app link library
 * asynchronously, then stores what it returns and reports it to Firebase Analytics and
 * YandexMetrica. saveInstallReferrerFromIntent and getClientId read the same preferences, so init
 * must run first.
 */
package com.beltarix.pro.installReferrer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import bolts.AppLinks;

import com.facebook.applinks.AppLinkData;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;

public class Referrer {

    private static final String SHARED_PREF_NAME = "mob_pref";
    private static final String KEY_INSTALL_REFERRER = "key_install_referrer";
    private static final String KEY_FACEBOOK_REF = "key_facebook_ref";
    private static final String KEY_FACEBOOK_URI = "key_facebook_uri";

    private static final String UTM_SOURCE = "utm_source=";
    private static Referrer INSTANCE;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String referrerUrl;
    private String utmSource;
    private String facebookRef;
    private String facebookUri;
    private SharedPreferences prefs;

    private static final String EXCEPTION_NOT_INITIALIZED = "MobPirate must be initialized firstly by call init() method";

    private Referrer() {}

    /**
     * Creates the singleton lazily. The second null check inside the lock stops two threads that
     * both saw null from creating two instances.
     */
    public static Referrer getInstance() {
        if (INSTANCE == null) {
            synchronized (Referrer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Referrer();
                }
            }
        }
        return INSTANCE;
    }

    public void init(final Activity context) {

        final Context ctx = context.getApplicationContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        // The file name is the package name with "mob_pref" appended directly, with no separator.
        prefs = ctx.getSharedPreferences(ctx.getPackageName() + SHARED_PREF_NAME, Context.MODE_PRIVATE);
        referrerUrl = prefs.getString(KEY_INSTALL_REFERRER, null);
        // A null stored referrer gives a null utmSource.
        utmSource = tryCatchUtmSource(referrerUrl);
        facebookRef = prefs.getString(KEY_FACEBOOK_REF, null);
        facebookUri = prefs.getString(KEY_FACEBOOK_URI, null);

        // The fetch is skipped only when both the ref and the URI are already stored; otherwise
        // the callback may overwrite either of them.
        if (TextUtils.isEmpty(facebookRef) || TextUtils.isEmpty(facebookUri)) {
            AppLinkData.fetchDeferredAppLinkData(ctx, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    if (appLinkData != null) {
                        String ref = appLinkData.getRef();
                        if (!TextUtils.isEmpty(ref)) {
                            prefs.edit().putString(KEY_FACEBOOK_REF, ref).apply();
                            facebookRef = ref;
                        }
                        Uri targetUri = appLinkData.getTargetUri();
                        if (targetUri != null) {
                            prefs.edit().putString(KEY_FACEBOOK_URI, targetUri.toString()).apply();
                            facebookUri = targetUri.toString();
                            Bundle params = new Bundle();
                            // getQueryParameters returns a list, so String.valueOf gives its
                            // bracketed form: [google] for one value, or [] when the parameter is
                            // absent.
                            String data = String.valueOf(targetUri.getQueryParameters("utm_source"));
                            params.putString("source", data);
                            params.putString("campaign", String.valueOf(targetUri.getQueryParameters("utm_campaign")));
                            params.putString("medium", String.valueOf(targetUri.getQueryParameters("utm_medium")));
                            YandexMetrica.reportEvent("utm_source_to_firebase=" + data);
                            mFirebaseAnalytics.logEvent("campaign_details", params);
                            mFirebaseAnalytics.logEvent("app_open", params);
                        }
                    } else {
                        // With no deferred data, falls back to the target URL carried by the
                        // intent that launched the activity passed to init.
                        Uri targetUrlFromInboundIntent = AppLinks.getTargetUrlFromInboundIntent(context, context.getIntent());
                        if (targetUrlFromInboundIntent != null) {
                            if (!targetUrlFromInboundIntent.toString().isEmpty()) {
                                prefs.edit().putString(KEY_FACEBOOK_URI, targetUrlFromInboundIntent.toString()).apply();
                                facebookUri = targetUrlFromInboundIntent.toString();
                                Bundle params = new Bundle();
                                String data = String.valueOf(targetUrlFromInboundIntent.getQueryParameters("utm_source"));
                                params.putString("source", data);
                                params.putString("campaign", String.valueOf(targetUrlFromInboundIntent.getQueryParameters("utm_campaign")));
                                params.putString("medium", String.valueOf(targetUrlFromInboundIntent.getQueryParameters("utm_medium")));
                                YandexMetrica.reportEvent("utm_source_to_firebase=" + data);
                                mFirebaseAnalytics.logEvent("campaign_details", params);
                                mFirebaseAnalytics.logEvent("app_open", params);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Removes every "utm_source=" and keeps the text before the first '&', so
     * "utm_source=google&utm_medium=cpc" gives "google". A null url throws inside the try, which
     * yields null.
     */
    private String tryCatchUtmSource(String url) {
        try {
            return url.replace(UTM_SOURCE, "").split("&")[0];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Throws IllegalStateException if init has not yet set prefs.
     */
    public void saveInstallReferrerFromIntent(String referrer) {

        if (prefs == null) {
            throw new IllegalStateException(EXCEPTION_NOT_INITIALIZED);
        }

        // A stored app link URI takes precedence over the passed referrer. If both are null,
        // nothing is saved and no field changes.
        facebookUri = prefs.getString(KEY_FACEBOOK_URI, null);

        if (facebookUri != null) {
            prefs.edit().putString(KEY_INSTALL_REFERRER, facebookUri).apply();
            referrerUrl = facebookUri;
            utmSource = tryCatchUtmSource(facebookUri);
        } else if (referrer != null) {
            prefs.edit().putString(KEY_INSTALL_REFERRER, referrer).apply();
            referrerUrl = referrer;
            utmSource = tryCatchUtmSource(referrer);
        }
    }

    /**
     * Re-reads the URI from preferences on each call and otherwise returns the parsed utm_source,
     * which may be null. prefs must already have been set by init.
     */
    public String getClientId() {
        facebookUri = prefs.getString(KEY_FACEBOOK_URI, null);
        return facebookUri != null ? facebookUri : utmSource;
    }

}
