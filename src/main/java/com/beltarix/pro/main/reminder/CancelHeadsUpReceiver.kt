/*
 * Dismisses the notification whose id arrives in the broadcast's "headsUpId" int extra.
 */
package com.beltarix.pro.main.reminder

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class CancelHeadsUpReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        val heasUpId = intent?.getIntExtra("headsUpId", 0)
        // Zero is the default for a missing extra, so it is treated as no id and nothing is
        // cancelled.
        if (heasUpId != null && heasUpId != 0)
            notificationManager?.cancel(heasUpId)
    }
}
