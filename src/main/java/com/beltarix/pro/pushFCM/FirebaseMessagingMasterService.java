/*
 * Receives Firebase Cloud Messaging callbacks and routes them. A message recognised as belonging
 * to the Metrica push SDK is logged under the "YMetric" tag and passed to a new
 * MetricaMessagingService for processing. Every other message is only logged: its sender always,
 * its data map when it is non-empty, and its notification body when a notification part is
 * present. Every refreshed registration token is forwarded to the Metrica SDK, so that SDK keeps
 * receiving the device's current token.
 */
package com.beltarix.pro.pushFCM;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.yandex.metrica.push.firebase.MetricaMessagingService;


import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;

public class FirebaseMessagingMasterService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // The SDK decides ownership from the message itself. Only its own pushes are processed, so
        // other messages never trigger its display logic.
        if (MetricaMessagingService.isNotificationRelatedToSDK(remoteMessage)) {

            logging.AppLogger.tag("YMetric")
                    .debug("onMessageReceived: message -> %s",
                            remoteMessage.toString()
                    );

            // A fresh instance is created per message rather than kept in a field. The service
            // itself is passed as the Context.
            MetricaMessagingService messagingService = new MetricaMessagingService();
            messagingService.processPush(this, remoteMessage);

        } else {

            AppLogger.getInstance().writeLog(
                    FirebaseMessagingMasterService.class,
                    LogLevel.INFO,
                    "From: " + remoteMessage.getFrom());

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                AppLogger.getInstance().writeLog(
                        FirebaseMessagingMasterService.class,
                        LogLevel.INFO,
                        "Message data payload: " + remoteMessage.getData());
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                AppLogger.getInstance().writeLog(
                        FirebaseMessagingMasterService.class,
                        LogLevel.INFO,
                        "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        // The token is not stored here. Forwarding it on each callback keeps the SDK's copy
        // current after rotation.
        MetricaMessagingService messagingService = new MetricaMessagingService();
        messagingService.processToken(this, token);
    }
}
