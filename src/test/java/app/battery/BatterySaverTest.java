package app.battery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.home.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {

    @Test
    public void homeBatteryCardOpensTheBatterySaver() {
        // The device's battery state, as the system keeps it sticky.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.card_view_battery).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        HomeFragment home = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                home = (HomeFragment) fragment;
            }
        }
        Fragment shown = home.getChildFragmentManager().findFragmentById(R.id.primary_fragment_view);
        assertTrue(String.valueOf(shown), shown instanceof BatterySaverFragment);
    }
}
