/*
 * Handles silent push broadcasts. It reads the string extra ".extra.payload", which may be null
 * when absent, logs it under "YMetric", records a "Silent push" analytics event with the
 * application context, and writes the payload to the app log.
 */
package com.beltarix.pro.pushFCM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltarix.pro.Application;

import app.analytics.AnalyticsTracker;
import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;

public class SilentPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String payload = intent.getStringExtra(".extra.payload");

        logging.AppLogger.tag("YMetric")
                .debug("Silent push: payload -> %s",
                        payload
                );

        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Silent push", null, false);
        AppLogger.getInstance().writeLog(SilentPushReceiver.class, LogLevel.INFO, payload);
    }

}
