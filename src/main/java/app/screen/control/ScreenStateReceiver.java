/*
 * Tracks screen on/off broadcasts and forwards each one to InfoNotificationService as a
 * PAUSE_RESUME command, whose boolean extra "screen.state.action.extra" is true while the screen
 * is off.
 */
package app.screen.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltarix.pro.infoNotification.InfoNotificationService;

public class ScreenStateReceiver extends BroadcastReceiver {
    private boolean screenOff;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(action!=null && !action.isEmpty()) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOff = true;

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenOff = false;
            }

            // Other non-empty actions also reach this point and resend the current screenOff
            // value; any exception from starting the service is swallowed.
            Intent i = new Intent(context, InfoNotificationService.class);
            i.setAction(ServiceCommand.PAUSE_RESUME.name());
            i.putExtra("screen.state.action.extra", screenOff);

            try {
                context.startService(i);
            } catch (Exception ignored) {
            }
        }
    }

}
