/*
 * Rebuilds the widget's RemoteViews on each start. The battery button shows the charge percentage,
 * the storage button shows free and summed sizes, and each clickable view gets a broadcast
 * PendingIntent back to SimpleAppWidget with its own action. The flipper flag in WidgetPrefs picks
 * the path. When it is on, the current tool is rotated if its period has expired, then drawn, the
 * container is advanced and the flag is turned off. When it is off, the container is advanced only
 * for a NEED_FLIP start; otherwise the views are merged by a partial update.
 */
package com.beltarix.pro.widget

import app.analytics.AppHelper
import android.app.PendingIntent
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.os.StatFs
import android.widget.RemoteViews
import com.beltarix.pro.R
import setup.WidgetPrefs
import utils.DeviceUtils
import kotlin.math.ceil

/**
 * Updates the widget on every start command. It is started by the minute alarm and by the
 * flat-action clicks.
 */
class UpdateService : Service() {

    /**
     * Explicit broadcast to SimpleAppWidget, whose onReceive matches this exact action string. The
     * two strings must be changed together.
     */
    private fun batteryBtnIntent(): Intent {
        val intent = Intent(this, SimpleAppWidget::class.java)
        intent.action = "junk.removal.ACTION_BATTERY_BTN_WIDGET"
        return intent
    }

    /**
     * A flat action: on receiving it, SimpleAppWidget turns the flipper off and starts this
     * service again with NEED_FLIP.
     */
    private fun batteryIntent(): Intent {
        val intent = Intent(this, SimpleAppWidget::class.java)
        intent.action = "junk.removal.ACTION_BATTERY_WIDGET"
        return intent
    }


    // Free bytes of the system and data partitions, paired with the summed size of common mount points
    private fun getStorageUsage(): DeviceUtils<Long, Long> {
        // File.totalSpace gives the partition size in bytes, or 0 when the path does not name a
        // partition, so absent mounts add nothing. Paths on the same partition are each counted
        // again.
        val system = java.io.File("/system").totalSpace
        val dev = java.io.File("/dev").totalSpace
        val mnt = java.io.File("/mnt").totalSpace
        val apex = java.io.File("/apex").totalSpace
        val root = java.io.File("/").totalSpace
        val vendor = java.io.File("/vendor").totalSpace
        val cache = java.io.File("/cache").totalSpace
        val cust = java.io.File("/cust").totalSpace
        val data = java.io.File("/data").totalSpace
        val totalBytes = data + mnt + dev + system + vendor + cache + cust + apex + root
        // StatFs.availableBytes counts only the bytes usable by apps and leaves out reserved
        // blocks.
        val rootStat = StatFs(Environment.getRootDirectory().absolutePath)
        val dataStat = StatFs(Environment.getDataDirectory().absolutePath)
        // The first value is free bytes of root plus data. For example, 1 GB and 40 GB free
        // give 41 GB.
        return DeviceUtils(rootStat.availableBytes + dataStat.availableBytes, totalBytes)
    }

    private fun junkBtnIntent(): Intent {
        val intent = Intent(this, SimpleAppWidget::class.java)
        intent.action = "junk.removal.ACTION_JUNK_BTN_WIDGET"
        return intent
    }

    private fun junkIntent(): Intent {
        val intent = Intent(this, SimpleAppWidget::class.java)
        intent.action = "junk.removal.ACTION_JUNK_WIDGET"
        return intent
    }

    private fun middleBtnIntent(): Intent {
        val intent = Intent(this, SimpleAppWidget::class.java)
        intent.action = "junk.removal.ACTION_MIDDLE_BTN_WIDGET"
        return intent
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun suspiciousIntent(): Intent {
        val intent = Intent(this, SimpleAppWidget::class.java)
        intent.action = "junk.removal.ACTION_SUSPICIOUS_WIDGET"
        return intent
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val widgetViews = RemoteViews(this.packageName, R.layout.layout_widget_big)
        val thisWidget = ComponentName(this, SimpleAppWidget::class.java)
        val manager = AppWidgetManager.getInstance(this)
        // All click PendingIntents use request code 0 and are told apart by action, so each button
        // keeps its own broadcast.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        // Turning the flipper back on here sends an expired tool into the rotation branch below,
        // even after a flat click turned the flipper off.
        if (WidgetPrefs.isToolExpired(this)) {
            WidgetPrefs.setFlipperEnabled(this, true)
        }
        // With a null receiver, registerReceiver returns the sticky BATTERY_CHANGED intent without
        // registering anything. The !! throws if no such intent is available.
        val batteryStatus = registerReceiver(null, IntentFilter("android.intent.action.BATTERY_CHANGED"))!!
        // Computes level divided by scale, times 100, rounded. For example, level 45 of scale 50
        // gives 0.9 * 100 = 90.
        val level = Math.round(batteryStatus.getIntExtra("level", -1).toFloat() / batteryStatus.getIntExtra("scale", -1) * 100)
        widgetViews.setTextViewText(R.id.tvBtnBattery, getString(R.string.act_batt_percent_charged, level))
        widgetViews.setOnClickPendingIntent(R.id.tvBtnBattery, PendingIntent.getBroadcast(this, 0, this.batteryBtnIntent(), flag))

        // The destructuring takes DeviceUtils' first component as the free bytes and its second as
        // the summed total.
        val (availableDiskSize, totalDiskSize) = this.getStorageUsage()
        val freeSpace = AppHelper.formatFileSize(availableDiskSize)
        val totalSpace = AppHelper.formatFileSize(totalDiskSize)
        // Free size is shown as formatted, while the total is rounded up with ceil. For example, a
        // total of 63.2 GB shows as 64.
        widgetViews.setTextViewText(R.id.tvBtnPhoneCleaner, getString(R.string.main_storage_free, freeSpace.size, freeSpace.measure, ceil(totalSpace.size), totalSpace.measure))
        widgetViews.setOnClickPendingIntent(R.id.tvBtnPhoneCleaner, PendingIntent.getBroadcast(this, 0, this.middleBtnIntent(), flag))
        widgetViews.setOnClickPendingIntent(R.id.layWidgetLeft, PendingIntent.getBroadcast(this, 0, this.junkBtnIntent(), flag))
        if (!WidgetPrefs.isFlipperEnabled(this)) {
            if (intent?.getBooleanExtra("NEED_FLIP", false) == true) {
                // Advances the container to its next child. The full updateAppWidget at the end
                // applies the change.
                widgetViews.showNext(R.id.flWidgetContainer)
            } else {
                // Merge into the existing views so the shown tool stays in place.
                manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thisWidget), widgetViews)
                // Returns early, so the full updateAppWidget below is skipped.
                return super.onStartCommand(intent, flags, startId)
            }
        } else {
            // tool is expected to be 0, 1 or 2. A stored value outside that range is neither
            // rotated nor drawn, which leaves the image and top text unset.
            var tool = WidgetPrefs.getCurrentTool(this)
            // Rotate to the next tool once the current one has expired; it then stays 3 hours
            if (WidgetPrefs.isToolExpired(this)) {
                WidgetPrefs.saveToolShowTime(this)
                // The cycle is 0 battery, 1 suspicious, 2 junk, then back to 0. For example, an
                // expired tool 2 becomes 0.
                when (tool) {
                    0 -> {
                        WidgetPrefs.setCurrentTool(this, 1)
                        tool = 1
                    }

                    1 -> {
                        WidgetPrefs.setCurrentTool(this, 2)
                        tool = 2
                    }

                    2 -> {
                        WidgetPrefs.setCurrentTool(this, 0)
                        tool = 0
                    }
                }
            }
            when (tool) {
                0 -> {
                    widgetViews.setImageViewResource(R.id.imgWidget, R.drawable.ic_widget_flipper_battery)
                    widgetViews.setTextViewText(R.id.tvTopTextWidget, getString(R.string.main_battery))
                    widgetViews.setTextViewText(R.id.tvWidgetOpenButton, getString(R.string.widget_open))
                    widgetViews.setOnClickPendingIntent(R.id.flWidgetImage, PendingIntent.getBroadcast(this, 0, this.batteryIntent(), flag))
                    widgetViews.setOnClickPendingIntent(R.id.tvWidgetOpenButton, PendingIntent.getBroadcast(this, 0, this.batteryIntent(), flag))
                }

                1 -> {
                    widgetViews.setImageViewResource(R.id.imgWidget, R.drawable.ic_widget_flipper_suspicious)
                    widgetViews.setTextViewText(R.id.tvTopTextWidget, getString(R.string.widget_suspicous))
                    widgetViews.setTextViewText(R.id.tvWidgetOpenButton, getString(R.string.widget_open))
                    widgetViews.setOnClickPendingIntent(R.id.flWidgetImage, PendingIntent.getBroadcast(this, 0, this.suspiciousIntent(), flag))
                    widgetViews.setOnClickPendingIntent(R.id.tvWidgetOpenButton, PendingIntent.getBroadcast(this, 0, this.suspiciousIntent(), flag))
                }

                2 -> {
                    widgetViews.setImageViewResource(R.id.imgWidget, R.drawable.ic_widget_flipper_junk)
                    widgetViews.setTextViewText(R.id.tvTopTextWidget, getString(R.string.appmgr_mode_Junk))
                    widgetViews.setTextViewText(R.id.tvWidgetOpenButton, getString(R.string.act_clean))
                    widgetViews.setOnClickPendingIntent(R.id.flWidgetImage, PendingIntent.getBroadcast(this, 0, this.junkIntent(), flag))
                    widgetViews.setOnClickPendingIntent(R.id.tvWidgetOpenButton, PendingIntent.getBroadcast(this, 0, this.junkIntent(), flag))
                }
            }

            // After drawing, the container is advanced and the flipper is turned off. Later alarm
            // starts then take the partial-update branch until the tool expires or a flat click
            // arrives.
            widgetViews.showNext(R.id.flWidgetContainer)
            WidgetPrefs.setFlipperEnabled(this, false)
        }

        // Called with a ComponentName, updateAppWidget replaces the views of every instance of
        // this provider.
        manager.updateAppWidget(thisWidget, widgetViews)
        // The base implementation returns START_STICKY for current target SDKs, and stopSelf is
        // never called here, so the service stays started between alarm deliveries.
        return super.onStartCommand(intent, flags, startId)
    }
}
