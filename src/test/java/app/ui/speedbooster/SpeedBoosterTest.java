package app.ui.speedbooster;

import static host.Screens.home;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.IntermediateCompletionFragment;
import com.beltarix.pro.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.completion.CompletionFragment;
import host.Seed;

@RunWith(RobolectricTestRunner.class)
public class SpeedBoosterTest {

    @Test
    public void homeBoostCardStopsTheRunningAppsToItsCompletionAndBackHome() {
        Seed.animationsOff();
        Seed.app("com.example.game", "Game", "com.android.vending", 4_000_000, true);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.card_view_boost).performClick();
        FragmentManager tools = home(main).getChildFragmentManager();
        Fragment booster = tools.findFragmentById(R.id.primary_fragment_view);
        assertTrue(String.valueOf(booster), booster instanceof SpeedBoosterFragment);
        View boost = booster.requireView().findViewById(R.id.clean_button);
        TextView found = booster.requireView().findViewById(R.id.text_cleared_apps);
        waitFor(() -> "1".contentEquals(found.getText()) && boost.getVisibility() == View.VISIBLE && boost.isEnabled());

        boost.performClick();
        waitFor(() -> tools.findFragmentByTag("NotificationCleanerCompletionFragmentView") != null);
        Fragment intermediate = tools.findFragmentByTag("NotificationCleanerCompletionFragmentView");
        assertTrue(String.valueOf(intermediate), intermediate instanceof IntermediateCompletionFragment);
        assertEquals("com.example.game",
                shadowOf(main.getSystemService(ActivityManager.class)).getBackgroundPackage());
        View close = intermediate.requireView().findViewById(R.id.close_button);
        waitFor(close::isEnabled);
        assertEquals("3.81 MB", ((TextView) intermediate.requireView().findViewById(R.id.finish_enumerated)).getText().toString());

        close.performClick();
        waitFor(() -> tools.findFragmentById(R.id.primary_fragment_view) instanceof CompletionFragment);

        main.onBackPressed();
        waitFor(() -> tools.getBackStackEntryCount() == 0);
        assertNull(tools.findFragmentById(R.id.primary_fragment_view));
    }
}
