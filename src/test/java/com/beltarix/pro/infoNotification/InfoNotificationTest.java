package com.beltarix.pro.infoNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.beltarix.pro.R;
import com.beltarix.pro.main.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import app.analytics.AppHelper;

/**
 * The info notification the start turns on: its service posts it with the tool buttons, and a
 * retry alarm keeps it coming back.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoNotificationTest {

    @Test
    public void serviceStartedByTheAppPostsItsNotificationAndTheJunkButtonOpensTheCleaner() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);

        AppHelper.startInfoNotification(app);
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        InfoNotificationService service = Robolectric.buildService(InfoNotificationService.class, shadowApp.getNextStartedService())
                .create().startCommand(0, 1).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(32015, shadowOf(service).getLastForegroundNotificationId());
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        shown.findViewById(R.id.junk_cleaner_cb).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowApp.getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), opened.getComponent().getClassName());
        assertEquals("space.cleaner.JUNK_CLEANER_NOTIFICATION_ACTION_TYPE", opened.getAction());
    }
}
