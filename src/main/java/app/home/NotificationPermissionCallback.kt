/*
 * Handles the notification permission result: tracks an analytics event and marks a request as
 * made, depending on which stored result is -1; starts the info notification when granted and the
 * option is enabled; shows a toast on denial.
 */
package app.home

import android.widget.Toast

import com.beltarix.pro.Application

import app.analytics.AnalyticsTracker
import app.analytics.AppHelper

internal class NotificationPermissionCallback(
    private val firstResult: Int,
    private val secondResult: Int,
    private val home: HomeFragment
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        if (p1) {
            // The granted branch checks only firstResult; secondResult is ignored here.
            if (firstResult == -1) {
                AnalyticsTracker.trackEvent(Application.getAppContext(), "Notif. perm. granted", null, false)
                AppHelper.markFppRequested(Application.getAppContext())
            }

            if (AppHelper.isOptionSixEnabled(Application.getAppContext())) {
                AppHelper.startInfoNotification(Application.getAppContext())
            }
        } else {
            if (firstResult == -1) {
                AnalyticsTracker.trackEvent(Application.getAppContext(), "Notif. perm. not granted", null, false)
                AppHelper.markFppRequested(Application.getAppContext())
            } else if (secondResult == -1) {
                AnalyticsTracker.trackEvent(Application.getAppContext(), "Notif. perm. not granted", null, false)
                AppHelper.markSppRequested(Application.getAppContext())
            }

            // The toast depends only on the fragment being added, not on the tracking above.
            if (home.isAdded) {
                Toast.makeText(
                    home.activity,
                    "Permission is required to show notifications.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
