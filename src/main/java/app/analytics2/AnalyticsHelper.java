/*
 * Links the app to optional third-party libraries and holds third-party ids. It parses a stored
 * JSON map of third-party ids. Through reflection it attaches a console link to Crashlytics, reads
 * the Google advertising id and sends a Google Analytics init event, so a missing library only
 * raises a caught exception. Every method catches its own exceptions, logs them and falls back to
 * an empty map, to null or to doing nothing.
 */
package app.analytics2;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pro.userx.Density;
import pro.userx.server.model.request.ThirdPartyId;

public class AnalyticsHelper {

    /**
     * Returns a new mutable map holding only the APPSFLYER entry. For example, {"APPSFLYER":"abc"}
     * yields one entry, while malformed JSON or an empty value yields an empty map.
     */
    public static Map<ThirdPartyId, String> parseThirdPartyIds(String json) {
        try {
            Map<ThirdPartyId, String> ids = new HashMap<>();
            JSONObject jsonObject = new JSONObject(json);
            String appsflyerKey = ThirdPartyId.APPSFLYER.name();
            String appsflyerId = jsonObject.optString(appsflyerKey);
            // optString returns an empty string for a missing key, so this check keeps absent ids
            // out of the map.
            if(!TextUtils.isEmpty(appsflyerId)) {
                ids.put(ThirdPartyId.APPSFLYER, appsflyerId);
            }
            return ids;
        } catch (Exception e) {
            Logger2.exception("Unable to parseThirdPartyIdsJson! json: " + json, e);
            return new HashMap<>();
        }
    }

    public static void initCrashlytics() {
        try {
            // The link holds the device's external id and Clock.now() taken at call time, so each call
            // builds a fresh link.
            UserXPreferences.getInstance(UserXSdk.getApplication());
            String url = Density.getBaseUrl() + "console/crash"
                    + "/details?externalId="
                    + UserXPreferences.getExternalId()
                    + "&t=" + Clock.now();

            String key = "UserXUrl";

            // setString is static, so invoke gets a null receiver. If the class or method is
            // absent, the reflective exception is caught below and only logged.
            Class<?> crashlyticsClass = Class.forName("com.crashlytics.android.Crashlytics");
            Method set_string_method = crashlyticsClass.getDeclaredMethod("setString", String.class, String.class);
            set_string_method.invoke(null, key, url);
            Logger2.debugInfo("AnalyticsHelper", "initCrashlytics success");
        } catch(Exception e) {
            Logger2.errorIfDebug("AnalyticsHelper", "initCrashlytics error, msg: " + e.getMessage());
        }
    }

    public static String fetchGoogleAdvertisingId(Context context) {
        try {
            // When the client class cannot be found, the method falls through to return null.
            Class<?> advertisingIdClientClass = ReflectionUtils.findClass("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            if (advertisingIdClientClass != null) {
                Method getAdvertisingIdInfoMethod = advertisingIdClientClass.getDeclaredMethod("getAdvertisingIdInfo",
                        Context.class);
                getAdvertisingIdInfoMethod.setAccessible(true);
                // This is a static call with a null receiver, and the Info object it returns is
                // then queried through its own class.
                Object advertisingIdInfo = getAdvertisingIdInfoMethod.invoke(null, context);

                String infoClass = "com.google.android.gms.ads.identifier.AdvertisingIdClient$Info";
                Class<?> advertisingIdClientInfoClass = ReflectionUtils.findClass(infoClass);

                Method getId = advertisingIdClientInfoClass.getDeclaredMethod("getId");

                Object id = getId.invoke(advertisingIdInfo);
                // String.valueOf turns a null id into the text "null", not a null return.
                return String.valueOf(id);
            }
        } catch (Exception exception) {
            String message = exception.getMessage();
            Logger2.errorIfDebug("AnalyticsHelper", "Unable getGoogleAid! Msg: " + message);
        }
        // Reached when the client class is absent or when any reflective step failed.
        return null;
    }

    /**
     * tracker must be an instance of the Tracker class, because send is looked up there and
     * invoked on it. customDimensionIndex picks the dimension that carries the link.
     */
    public static void initGoogleAnalytics(Object tracker, int customDimensionIndex) {
        try {
            UserXPreferences.getInstance(UserXSdk.getApplication());
            String externalId = UserXPreferences.getExternalId();
            String url = Density.getBaseUrl() + "console/videosessions/byDevice?externalId=" + externalId;

            Class<?> eventBuilderClass = Class.forName("com.google.android.gms.analytics.HitBuilders$EventBuilder");
            Constructor<?> constructor = eventBuilderClass.getConstructor(String.class, String.class);
            Object builder = constructor.newInstance("UserX", "Init");
            builder = eventBuilderClass.getMethod("setCustomDimension", int.class, String.class)
                    .invoke(builder, customDimensionIndex, url);
            Object build = eventBuilderClass.getMethod("build").invoke(builder);
            Class<?> trackerClass = Class.forName("com.google.android.gms.analytics.Tracker");
            // build() yields the Map that send takes, which is why send is looked up with a Map
            // parameter.
            trackerClass.getDeclaredMethod("send", Map.class).invoke(tracker, build);
            Logger2.debugInfo("AnalyticsHelper", "initGoogleAnalytics success");
        } catch (Exception e) {
            Logger2.errorIfDebug("AnalyticsHelper", "initGoogleAnalytics error, msg: " + e.getMessage());
        }
    }
}
