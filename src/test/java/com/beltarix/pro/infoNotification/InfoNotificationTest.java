package com.beltarix.pro.infoNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.beltarix.pro.R;
import com.beltarix.pro.favouriteTools.appLocker.PasswordActivity;
import com.beltarix.pro.main.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import app.analytics.AppHelper;
import app.screen.control.ServiceCommand;
import host.Seed;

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

    @Test
    public void appLockerStopsWhileTheScreenIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<InfoNotificationService> service = startLockerOnABankApp(app);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);

        assertNoPasswordScreenAfterASecond(app);
    }

    @Test
    public void appLockerStopsWithItsService() {
        Application app = RuntimeEnvironment.getApplication();
        startLockerOnABankApp(app).destroy();

        assertNoPasswordScreenAfterASecond(app);
    }

    /** Locks a bank app, starts the service and brings the bank app to the front: the password screen opens. */
    private static ServiceController<InfoNotificationService> startLockerOnABankApp(Application app) {
        app.getSharedPreferences("com.beltarix.pro.lockedApp", 0).edit().putBoolean("com.example.bank", true).commit();
        shadowOf(app).grantPermissions("android.permission.PACKAGE_USAGE_STATS");
        ServiceController<InfoNotificationService> service = Robolectric.buildService(InfoNotificationService.class,
                new Intent(app, InfoNotificationService.class).setAction(ServiceCommand.START.name())).create().startCommand(0, 1);
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent("com.example.bank", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        Seed.idle(1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), opened.getComponent().getClassName());
        return service;
    }

    private static void assertNoPasswordScreenAfterASecond(Application app) {
        Seed.idle(0.5);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the checks made before the pause or the stop
        }
        Seed.idle(1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
