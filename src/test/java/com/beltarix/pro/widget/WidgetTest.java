package com.beltarix.pro.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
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

import java.util.List;

import host.Seed;

/**
 * The home-screen widget shows the battery charge and opens the battery saver from its button.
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
        ShadowApplication shadowApp = shadowOf(app);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);

        // Placing the widget updates it, which starts the service that fills its views.
        int widgetId = shadowOf(widgets).createWidget(SimpleAppWidget.class, R.layout.layout_widget_big);
        Robolectric.buildService(UpdateService.class, shadowApp.getNextStartedService()).create().startCommand(0, 1);
        View widget = shadowOf(widgets).getViewFor(widgetId);
        TextView battery = widget.findViewById(R.id.tvBtnBattery);
        assertEquals(app.getString(R.string.act_batt_percent_charged, 40), battery.getText().toString());

        battery.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> broadcasts = shadowApp.getBroadcastIntents();
        new SimpleAppWidget().onReceive(app, broadcasts.get(broadcasts.size() - 1));

        Intent opened = shadowApp.getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), opened.getComponent().getClassName());
        assertEquals("beltarix.pro.BATTERY_SAVER_ACTION_TYPE", opened.getAction());
    }
}
