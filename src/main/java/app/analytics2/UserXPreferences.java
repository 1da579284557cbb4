/*
 * Stores the SDK's persistent settings and identifiers in the private SharedPreferences file
 * "userx", behind a lazily created singleton. getInstance must be called with a non-null context
 * before the static accessors, since most of them dereference the instance without a guard.
 * Setters use apply, so later reads see the value at once while the disk write happens in the
 * background. Getters supply defaults for missing keys, some taken from Density. The external id
 * is created on first read, and third-party ids are kept as JSON.
 */
package app.analytics2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pro.userx.Density;
import pro.userx.server.model.request.ThirdPartyId;
import pro.userx.server.model.response.SendingMethod;

public class UserXPreferences {
    private static UserXPreferences instance;
    private SharedPreferences sharedPreferences;

    private UserXPreferences(Context context) {
        this.sharedPreferences = context.getSharedPreferences("userx", Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance only on the first call with a non-null context, and later contexts are
     * ignored. Before that, a null context returns null.
     */
    public static UserXPreferences getInstance(Context context) {
        if(instance == null && context != null) {
            instance = new UserXPreferences(context);
        }
        return instance;
    }

    public static void setLastInitInManualMode(boolean value) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putBoolean("LAST_INIT_IN_MANUAL_MODE", value);
        edit.apply();
    }

    public static boolean isLastInitInManualMode() {
        // false when never set.
        return instance.sharedPreferences.getBoolean("LAST_INIT_IN_MANUAL_MODE", false);
    }


    public static void setTriggerModeAllowed(boolean value) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putBoolean("TRIGGER_MODE_ALLOWED", value);
        edit.apply();
    }

    /**
     * Trigger mode counts as allowed until it is explicitly set to false.
     */
    public static boolean getTriggerModeAllowed() {
        return instance.sharedPreferences.getBoolean("TRIGGER_MODE_ALLOWED", true);
    }

    public static void setScreensCompareDisabled(boolean value) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putBoolean("SCREENS_COMPARE_DISABLED", value);
        edit.apply();
    }

    public static boolean isDebug() {
        // Returns false before the instance exists instead of throwing.
        return instance != null && instance.sharedPreferences != null && instance.sharedPreferences.getBoolean("DEBUG", false);
    }

    public static void setDebug(boolean debug) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putBoolean("DEBUG", debug);
        edit.apply();
    }

    public static void setVersionCode(long versionCode) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putLong("VERSION_CODE", versionCode);
        edit.apply();
    }

    public static long getVersionCode() {
        // 0 when no version code has been stored.
        return instance.sharedPreferences.getLong("VERSION_CODE", 0);
    }

    public static boolean isManualVideoRecordEnabled() {
        // A forced flag from Density wins over any stored value. Otherwise the stored value is
        // used, falling back to Density's default.
        return Density.isManualVideoRecordForced() || instance.sharedPreferences.getBoolean("MANUAL_VIDEO_RECORD_ENABLED",
                Density.isManualVideoRecordEnabledByDefault());
    }

    public static void setManualVideoRecordEnabled(boolean manualVideoRecordEnabled) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putBoolean("MANUAL_VIDEO_RECORD_ENABLED", manualVideoRecordEnabled);
        edit.apply();
    }

    public static void setUserId(String userId) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putString("USER_ID", userId);
        edit.apply();
    }

    public static void setCrashlyticsEnabled(boolean value) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putBoolean("CRASHLYTICS_ENABLED", value);
        edit.apply();
    }

    public static void setSendingMethod(SendingMethod sendingMethod) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putString("SENDING_METHOD", sendingMethod.name());
        edit.apply();
    }

    /**
     * Defaults to ANY. A stored name that matches no SendingMethod constant makes valueOf throw
     * IllegalArgumentException.
     */
    public static SendingMethod getSendingMethod() {
        return SendingMethod.valueOf(instance.sharedPreferences.getString("SENDING_METHOD",
                SendingMethod.ANY.name()));
    }

    public static boolean isNeedToUploadAppIcon() {
        return instance.sharedPreferences.getBoolean("NEED_TO_UPLOAD_APP_ICON", false);
    }

    public static void setNeedToUploadAppIcon(boolean value) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putBoolean("NEED_TO_UPLOAD_APP_ICON", value);
        edit.apply();
    }

    /**
     * Enum keys are stored by name, so {APPSFLYER=abc} is saved as {"APPSFLYER":"abc"}. The new
     * JSON fully replaces the previous value.
     */
    public static void setThirdPartyIds(Map<ThirdPartyId, String> ids) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        Map<String, String> m = new HashMap<>();
        for(ThirdPartyId key : ids.keySet()) {
            m.put(key.name(), ids.get(key));
        }
        JSONObject jsonObject = new JSONObject(m);
        edit.putString("THIRD_PARTY_IDS", jsonObject.toString());
        edit.apply();
    }

    /**
     * Returns a new mutable map on each call. A missing key, a failed parse or any exception here
     * gives an empty map.
     */
    public static Map<ThirdPartyId, String> getThirdPartyIds() {
        try {
            String json = instance.sharedPreferences.getString("THIRD_PARTY_IDS", null);
            if (json == null) {
                return new HashMap<>();
            }
            return AnalyticsHelper.parseThirdPartyIds(json);
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Read-modify-write of the whole JSON: the current ids are read, the key is set or
     * overwritten, and the full map is saved again.
     */
    public static void saveThirdPartyId(ThirdPartyId key, String value) {
        Map<ThirdPartyId, String> thirdPartyIds = getThirdPartyIds();
        thirdPartyIds.put(key, value);
        setThirdPartyIds(thirdPartyIds);
    }

    public static String getUserId() {
        // null until setUserId stores a value.
        return instance.sharedPreferences.getString("USER_ID", null);
    }

    public static long getLastConfigsRequestStamp() {
        // 0 until a configs request stamp is stored.
        return instance.sharedPreferences.getLong("LAST_CONFIGS_REQUEST_STAMP", 0);
    }

    public static void setLastConfigsRequestStamp(long value) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putLong("LAST_CONFIGS_REQUEST_STAMP", value);
        edit.apply();
    }

    /**
     * A missing or empty value triggers a newly generated id, which is saved so later calls return
     * the same one.
     */
    public static String getExternalId() {
        String externalId = instance.sharedPreferences.getString("EXTERNAL_ID", "");
        if(TextUtils.isEmpty(externalId)) {
            externalId = DeviceUtils.generateExternalId();
            setExternalId(externalId);
        }
        return externalId;
    }

    /**
     * Private, so the external id is written only by getExternalId when it generates one.
     */
    private static void setExternalId(String value) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putString("EXTERNAL_ID", value);
        edit.apply();
    }

    public static void setApiKey(String value) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putString("API_KEY", value);
        edit.apply();
    }

    public static String getApiKey() {
        // Returns an empty string when no key has been stored.
        return instance.sharedPreferences.getString("API_KEY", "");
    }

    public static void setGaEnabled(boolean value) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putBoolean("GA_ENABLED", value);
        edit.apply();
    }

    public static boolean isAllowRecordSession() {
        // Recording is allowed by default until set otherwise.
        return instance.sharedPreferences.getBoolean("ALLOW_RECORD_SESSION", true);
    }

    public static void setAllowRecordSession(boolean allow) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putBoolean("ALLOW_RECORD_SESSION", allow);
        edit.apply();
    }

    public static boolean isAllowSaveVideo() {
        // The default when unset comes from Density, not from a fixed value.
        return instance.sharedPreferences.getBoolean("ALLOW_SAVE_VIDEO", Density.isSaveVideoAllowedByDefault());
    }

    public static void setAllowSaveVideo(boolean allow) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putBoolean("ALLOW_SAVE_VIDEO", allow);
        edit.apply();
    }

    public static int getFps() {
        // Defaults to 3, and a stored value of 0 or below is also replaced by 3, so the result is
        // always positive.
        int fps = instance.sharedPreferences.getInt("FPS", 3);
        if(fps <= 0) {
            fps = 3;
        }
        return fps;
    }

    public static void setFps(int fps) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putInt("FPS", fps);
        edit.apply();
    }

    public static void setMaxSpaceSize(long size) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putLong("MAX_SPACE_SIZE", size);
        edit.apply();
    }

    public static void setVideoQuality(int quality) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putInt("VIDEO_QUALITY", quality);
        edit.apply();
    }

    public static String getDeviceIdV2() {
        // null until setDeviceIdV2 stores a value.
        return instance.sharedPreferences.getString("DEVICE_ID_V2", null);
    }

    public static void setDeviceIdV2(String deviceId) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putString("DEVICE_ID_V2", deviceId);
        edit.apply();
    }

    /**
     * Turns on recording and video saving through two separate apply calls.
     */
    public static void enableRecordingAndSave() {
        setAllowRecordSession(true);
        setAllowSaveVideo(true);
    }

    public static long getAccountInactiveStartTime() {
        // Both inactive-account values are 0 when never stored.
        return instance.sharedPreferences.getLong("ACCOUNT_INACTIVE_START_TIME", 0);
    }

    public static long getAccountInactiveTime() {
        return instance.sharedPreferences.getLong("ACCOUNT_INACTIVE_TIME", 0);
    }

    public static void setAccountInactiveStartTime(long value) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putLong("ACCOUNT_INACTIVE_START_TIME", value);
        edit.apply();
    }

    public static void setAccountInactiveTime(long value) {
        SharedPreferences.Editor edit = instance.sharedPreferences.edit();
        edit.putLong("ACCOUNT_INACTIVE_TIME", value);
        edit.apply();
    }
}
