package com.beltarix.pro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.beltarix.pro.R;
import com.beltarix.pro.main.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

import host.Seed;

/**
 * The home-screen widget shows the battery charge and a tool from its first update, and opens the
 * battery saver from their buttons; each tool stays 3 hours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest {

    /** The home screen: an update sent for the provider reaches each of its placed widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void widgetUpdateFillsItsViewsAndTheBatteryButtonOpensTheBatterySaver() {
        Application app = RuntimeEnvironment.getApplication();
        Seed.battery(40, 300);
        // 1 GB free of the system partition and 40 GB of the data partition, in 4 KB blocks.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 524_288, 262_144, 262_144);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_777_216, 10_485_760, 10_485_760);
        ShadowApplication shadowApp = shadowOf(app);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);

        // Placing the first widget enables the provider, then updates it, which starts the service
        // that fills its views.
        new SimpleAppWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        int widgetId = shadowOf(widgets).createWidget(SimpleAppWidget.class, R.layout.layout_widget_big);
        Robolectric.buildService(UpdateService.class, shadowApp.getNextStartedService()).create().startCommand(0, 1);
        View widget = shadowOf(widgets).getViewFor(widgetId);
        TextView battery = widget.findViewById(R.id.tvBtnBattery);
        assertEquals(app.getString(R.string.act_batt_percent_charged, 40), battery.getText().toString());
        // The storage button shows the free space first: 41 GB.
        String storage = ((TextView) widget.findViewById(R.id.tvBtnPhoneCleaner)).getText().toString();
        assertTrue(storage, storage.startsWith("41.0 "));
        TextView tool = widget.findViewById(R.id.tvTopTextWidget);
        TextView open = widget.findViewById(R.id.tvWidgetOpenButton);
        assertEquals(app.getString(R.string.main_battery), tool.getText().toString());
        assertEquals(app.getString(R.string.widget_open), open.getText().toString());

        for (View button : new View[] {battery, open}) {
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> broadcasts = shadowApp.getBroadcastIntents();
            new SimpleAppWidget().onReceive(app, broadcasts.get(broadcasts.size() - 1));

            Intent opened = shadowApp.getNextStartedActivity();
            assertEquals(SplashScreen.class.getName(), opened.getComponent().getClassName());
            assertEquals("beltarix.pro.BATTERY_SAVER_ACTION_TYPE", opened.getAction());
        }

        // Three hours on, the minute update shows the next tool, which stays on the update after.
        app.getSharedPreferences("widget_preference", Context.MODE_PRIVATE).edit()
                .putLong("widget_show_tool_time", System.currentTimeMillis() - 3 * 60 * 60 * 1000L).commit();
        for (int update = 0; update < 2; update++) {
            Robolectric.buildService(UpdateService.class).create().startCommand(0, 2 + update);
            assertEquals(app.getString(R.string.widget_suspicous), tool.getText().toString());
        }
    }
}
