package com.beltarix.pro.pushFCM;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * A push sent through AppMetrica arrives at the messaging service, which hands its payload to the
 * silent-push receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void metricaPushReachesTheSilentPushReceiver() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "metrica")
                .putExtra("yamp", "{\"campaign\":\"spring\"}");

        Robolectric.buildService(FirebaseMessagingMasterService.class, message).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        boolean received = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("#CLEANER")) {
            received |= item.msg.contains("SilentPushReceiver") && item.msg.contains("{\"campaign\":\"spring\"}");
        }
        assertTrue(received);
    }
}
