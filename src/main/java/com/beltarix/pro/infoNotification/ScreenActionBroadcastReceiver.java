/*
 * Turns screen-off and screen-on broadcasts into a PAUSE_RESUME start request for
 * InfoNotificationService. The request carries a boolean extra that is true when the screen is
 * off. The last screen state is kept in a field of this receiver instance.
 */
package com.beltarix.pro.infoNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenActionBroadcastReceiver extends BroadcastReceiver {

    private boolean screenOff;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final String action = intent.getAction();

        // Null or empty actions are dropped without starting the service.
        if (action == null || action.isEmpty()) return;

        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            screenOff = true;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
        }

        // Any other non-empty action also reaches this point and sends the previous screenOff
        // value, which is false for a fresh instance.
        Intent i = new Intent(context, InfoNotificationService.class);
        i.setAction(ServiceAction.PAUSE_RESUME.name());
        i.putExtra("screen.state.action.extra", screenOff);
        context.startService(i);

    }
}
