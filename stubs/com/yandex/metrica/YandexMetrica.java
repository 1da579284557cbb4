// Stand-in for Yandex AppMetrica (com.yandex.metrica): events and revenues are written to the
// Android log instead of being sent; the device id is made once and kept in the app's preferences.
package com.yandex.metrica;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class YandexMetrica {
    private static final String TAG = "AppMetrica";
    private static final Map<String, IReporter> reporters = new HashMap<>();

    private YandexMetrica() {
    }

    public static void reportEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    public static void reportEvent(String eventName, String jsonValue) {
        Log.i(TAG, "event " + eventName + " " + jsonValue);
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.i(TAG, "event " + eventName + " " + attributes);
    }

    public static synchronized IReporter getReporter(Context context, final String apiKey) {
        IReporter reporter = reporters.get(apiKey);
        if (reporter == null) {
            reporter = new IReporter() {
                @Override
                public void reportAdRevenue(AdRevenue adRevenue) {
                    Log.i(TAG, "[" + apiKey + "] ad revenue " + adRevenue);
                }

                @Override
                public void reportRevenue(Revenue revenue) {
                    Log.i(TAG, "[" + apiKey + "] revenue " + revenue);
                }
            };
            reporters.put(apiKey, reporter);
        }
        return reporter;
    }

    public static void requestAppMetricaDeviceID(final AppMetricaDeviceIDListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Context context = ActivityThread.currentApplication();
            if (context == null) {
                listener.onError(AppMetricaDeviceIDListener.Reason.UNKNOWN);
                return;
            }
            SharedPreferences preferences = context.getSharedPreferences("appmetrica", Context.MODE_PRIVATE);
            String deviceId = preferences.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString("device_id", deviceId).apply();
            }
            listener.onLoaded(deviceId);
        });
    }
}
