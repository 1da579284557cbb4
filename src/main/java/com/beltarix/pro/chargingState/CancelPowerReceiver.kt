/*
 * Dismisses one posted notification by ID whenever this broadcast is received.
 */
package com.beltarix.pro.chargingState

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class CancelPowerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context yields a null manager, so nothing is cancelled.
        val notificationManager =
            context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.cancel(32017)
    }
}
