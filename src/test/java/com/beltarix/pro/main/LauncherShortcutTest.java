package com.beltarix.pro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.tallaRix.TallaRixFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.util.concurrent.TimeUnit;

import app.analytics.AppHelper;
import app.home.HomeFragment;

/**
 * The CPU cooler's launcher shortcut, as the launcher reads it from the splash screen's
 * "android.app.shortcuts" meta-data, goes through the splash to the main screen and opens the tool.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherShortcutTest {

    @Test
    public void cpuCoolerShortcutOpensTheCpuCooler() throws Exception {
        Context context = Application.getAppContext();
        // A returning user: the splash goes straight on, without the first-run agreement.
        AppHelper.saveAppVersionCode(context, PreferenceManager.getDefaultSharedPreferences(context));
        int shortcuts = context.getPackageManager().getActivityInfo(new ComponentName(context, SplashScreen.class),
                PackageManager.GET_META_DATA).metaData.getInt("android.app.shortcuts");
        Intent shortcut = shortcutIntent(context, shortcuts, "cpu_cooler");
        assertEquals(SplashScreen.class.getName(), shortcut.getComponent().getClassName());

        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, shortcut).setup();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                shown = fragment.getChildFragmentManager().findFragmentById(R.id.primary_fragment_view);
            }
        }
        assertTrue(String.valueOf(shown), shown instanceof TallaRixFragment);
    }

    /** The intent of one shortcut of the launcher's shortcuts resource. */
    private static Intent shortcutIntent(Context context, int xml, String id) throws Exception {
        XmlResourceParser parser = context.getResources().getXml(xml);
        String android = "http://schemas.android.com/apk/res/android";
        String current = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("shortcut".equals(parser.getName())) {
                current = parser.getAttributeValue(android, "shortcutId");
            } else if ("intent".equals(parser.getName()) && id.equals(current)) {
                return new Intent(parser.getAttributeValue(android, "action"))
                        .setClassName(parser.getAttributeValue(android, "targetPackage"),
                                parser.getAttributeValue(android, "targetClass"));
            }
        }
        throw new AssertionError("no shortcut " + id);
    }
}
