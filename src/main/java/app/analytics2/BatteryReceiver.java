/*
 * Turns a battery broadcast into a percentage and reports it once, unregistering itself first so
 * each registration yields a single reading.
 */
package app.analytics2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.unregisterReceiver(this);
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            // For example, level 45 of scale 50 reports 90; a missing level or a non-positive
            // scale reports -1.
            SystemEventsService.onBatteryLevel((level < 0 || scale <= 0) ? -1 : (level * 100) / scale);
        } catch (Throwable th) {
            Logger2.exception("BatteryReceiver", th);
        }
    }
}
