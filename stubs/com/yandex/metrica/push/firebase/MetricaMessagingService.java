// Stand-in for the AppMetrica push SDK (com.yandex.metrica.push): a message belongs to AppMetrica
// when its data carries the "yamp" payload. processPush hands that payload to the app as a silent
// push broadcast; processToken keeps the push token in the app's preferences.
package com.yandex.metrica.push.firebase;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

public class MetricaMessagingService {
    private static final String PAYLOAD_KEY = "yamp";

    public static boolean isNotificationRelatedToSDK(RemoteMessage message) {
        return message.getData().containsKey(PAYLOAD_KEY);
    }

    public void processPush(Context context, RemoteMessage message) {
        String payload = message.getData().get(PAYLOAD_KEY);
        if (payload == null) {
            return;
        }
        Intent intent = new Intent(context.getPackageName() + ".action.ymp.SILENT_PUSH_RECEIVE");
        intent.setPackage(context.getPackageName());
        intent.putExtra(".extra.payload", payload);
        context.sendBroadcast(intent);
    }

    public void processToken(Context context, String token) {
        context.getSharedPreferences("appmetrica_push", Context.MODE_PRIVATE)
                .edit().putString("push_token", token).apply();
    }
}
