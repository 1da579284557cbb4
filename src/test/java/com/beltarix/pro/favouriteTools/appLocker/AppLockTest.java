package com.beltarix.pro.favouriteTools.appLocker;

import static host.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.infoNotification.InfoNotificationService;
import com.beltarix.pro.main.ActivityMain;
import com.beltarix.pro.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

import host.Seed;

/**
 * The lock screen the info service puts over a locked app lets it through only with the pattern
 * the user set; the picker of apps to lock lists a launcher app whose label is styled text.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /** Draws a pattern across the 3x3 grid, through the cells given (0 to 8, row by row). */
    private static void draw(View grid, int... cells) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * grid.getWidth() / 3;
            float y = (cells[i] / 3 + 0.5f) * grid.getHeight() / 3;
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockScreenRefusesAWrongPatternAndLetsTheRightOneThrough() {
        Application app = RuntimeEnvironment.getApplication();
        Utils.setPasswordPattern(app, "[0, 1, 2]");
        ComponentName bank = new ComponentName("com.example.bank", "com.example.bank.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(bank);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(bank, launcher);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, InfoNotificationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
        ShadowApplication shadowApp = shadowOf(app);

        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class,
                new Intent(app, PasswordActivity.class).putExtra("calling_app", "com.example.bank")).setup().get();
        View grid = lock.findViewById(R.id.pla_pattern);
        TextView status = lock.findViewById(R.id.status);
        assertNull(shadowApp.getNextStartedService());

        draw(grid, 0, 3, 6);
        assertEquals(app.getString(R.string.pattern_lock_wrong), status.getText().toString());
        assertFalse(lock.isFinishing());
        assertNull(shadowApp.getNextStartedActivity());
        assertNull(shadowApp.getNextStartedService());

        draw(grid, 0, 1, 2);
        assertEquals("UNBLOCK_CLEAN", shadowApp.getNextStartedService().getAction());
        assertEquals("com.example.bank", shadowApp.getNextStartedActivity().getComponent().getPackageName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockPickerListsAnAppWhoseLabelIsStyledText() {
        Application app = RuntimeEnvironment.getApplication();
        Seed.app("com.example.bank", "Bank", "com.android.vending", 30000, false);
        ResolveInfo bank = new ResolveInfo();
        bank.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.example.bank", "com.example.bank.Main"));
        bank.nonLocalizedLabel = Html.fromHtml("<b>Bank</b>");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), bank);

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        PermissionAppOnLockFragment picker = new PermissionAppOnLockFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        RecyclerView list = picker.getView().findViewById(R.id.elementsList);
        idleUntil(() -> list.getChildCount() > 0 && "Bank".equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.elementTitle)).getText().toString()));
    }
}
