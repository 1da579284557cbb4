package com.beltarix.pro.pushFCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;
import com.beltarix.pro.main.SplashScreen;
import com.beltarix.pro.tallaRix.TallaRixFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.analytics.AppHelper;
import app.home.HomeFragment;
import host.Screens;

/**
 * A tapped AppMetrica push opens the splash screen with the push's payload: an action payload
 * opens its tool, an empty one Home.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void actionPushOpensItsTool() {
        Fragment tool = opened("CPU_ACTION").getChildFragmentManager().findFragmentById(R.id.primary_fragment_view);
        assertTrue(String.valueOf(tool), tool instanceof TallaRixFragment);
    }

    @Test
    public void emptyPushPayloadOpensHome() {
        HomeFragment home = opened("");
        assertTrue(home.isVisible());
        assertNull(home.getChildFragmentManager().findFragmentById(R.id.primary_fragment_view));
    }

    /** The Home tab after the push's open intent has gone through the splash to the main screen. */
    private static HomeFragment opened(String payload) {
        Context context = Application.getAppContext();
        // A returning user: the splash goes straight on, without the first-run agreement.
        AppHelper.saveAppVersionCode(context, PreferenceManager.getDefaultSharedPreferences(context));
        // What AppMetrica's push SDK starts when its notification is tapped: the launcher activity.
        Intent open = new Intent("com.yandex.metrica.push.action.OPEN").setClass(context, SplashScreen.class)
                .putExtra(".extra.payload", payload);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, open).setup().get();
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        return Screens.home(main);
    }
}
