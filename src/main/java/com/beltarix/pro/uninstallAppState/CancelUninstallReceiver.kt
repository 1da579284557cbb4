/*
 * Cancels one fixed notification id on every broadcast, ignoring the intent's contents.
 */
package com.beltarix.pro.uninstallAppState

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class CancelUninstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // With a null context the manager is null and the cancel is skipped.
        val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.cancel(32018)
    }
}
