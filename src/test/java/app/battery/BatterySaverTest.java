package app.battery;

import static host.Screens.home;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.beltarix.pro.fragmentWrapper.IntermediateCompletionFragment;
import com.beltarix.pro.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.completion.CompletionFragment;
import host.Seed;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {

    @Test
    public void homeBatteryCardOptimizesTheListedAppsToItsCompletionAndBackHome() {
        // The splash screen sets the shipped remote config defaults: the MREC is shown.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        Seed.battery(40, 300);
        Seed.animationsOff();
        Seed.app("com.example.game", "Game", "com.android.vending", 4_000_000, true);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.card_view_battery).performClick();
        FragmentManager tools = home(main).getChildFragmentManager();
        Fragment saver = tools.findFragmentById(R.id.primary_fragment_view);
        assertTrue(String.valueOf(saver), saver instanceof BatterySaverFragment);
        RecyclerView apps = saver.requireView().findViewById(R.id.recycler);
        waitFor(() -> apps.getAdapter().getItemCount() == 1);
        Seed.idle(0.5);
        assertEquals(View.VISIBLE, apps.getVisibility());
        View optimize = saver.requireView().findViewById(R.id.action);
        assertEquals(View.VISIBLE, optimize.getVisibility());

        optimize.performClick();
        waitFor(() -> tools.findFragmentByTag("NotificationCleanerCompletionFragmentView") != null);
        Fragment intermediate = tools.findFragmentByTag("NotificationCleanerCompletionFragmentView");
        assertTrue(String.valueOf(intermediate), intermediate instanceof IntermediateCompletionFragment);
        View close = intermediate.requireView().findViewById(R.id.close_button);
        waitFor(close::isEnabled);

        close.performClick();
        waitFor(() -> tools.findFragmentById(R.id.primary_fragment_view) instanceof CompletionFragment);

        main.onBackPressed();
        waitFor(() -> tools.getBackStackEntryCount() == 0);
        assertNull(tools.findFragmentById(R.id.primary_fragment_view));

        // The optimized app is left out for the next five minutes: the saver shows its empty view.
        main.findViewById(R.id.card_view_battery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View empty = tools.findFragmentById(R.id.primary_fragment_view).requireView().findViewById(R.id.empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }
}
