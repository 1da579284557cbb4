package com.beltarix.pro.tallaRix;

import static host.Screens.home;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import app.settings.HelpFragment;
import host.Seed;

@RunWith(RobolectricTestRunner.class)
public class CpuCoolerTest {

    @Test
    public void homeCpuCardCoolsTheCpuToItsCompletionAndBackHome() {
        // A battery at 45 degrees (the reading is in tenths) and a running app.
        ActivityMain main = openCooler(450);
        FragmentManager tools = home(main).getChildFragmentManager();
        Fragment cooler = tools.findFragmentById(R.id.primary_fragment_view);
        assertTrue(String.valueOf(cooler), cooler instanceof TallaRixFragment);
        View cool = cooler.requireView().findViewById(R.id.cleanButton);
        TextView temperature = cooler.requireView().findViewById(R.id.temperatureLabel);
        waitFor(() -> "45".contentEquals(temperature.getText()) && cool.getVisibility() == View.VISIBLE);

        cool.performClick();
        waitFor(() -> tools.findFragmentByTag("NotificationCleanerCompletionFragmentView") != null);
        Fragment intermediate = tools.findFragmentByTag("NotificationCleanerCompletionFragmentView");
        assertTrue(String.valueOf(intermediate), intermediate instanceof IntermediateCompletionFragment);
        View close = intermediate.requireView().findViewById(R.id.close_button);
        waitFor(close::isEnabled);
        // 30% off 45 degrees, rounded up: a temperature, with no files label.
        assertEquals("32", ((TextView) intermediate.requireView().findViewById(R.id.finish_enumerated)).getText().toString());

        close.performClick();
        waitFor(() -> tools.findFragmentById(R.id.primary_fragment_view) instanceof CompletionFragment);
        // The completion screen offers the next tool with its button's word, and its help icon
        // opens Help over it.
        View completion = tools.findFragmentById(R.id.primary_fragment_view).requireView();
        TextView next = completion.findViewById(R.id.cardToolCleanButton);
        waitFor(() -> completion.findViewById(R.id.cardToolHeader).getVisibility() == View.VISIBLE);
        assertEquals("Start", next.getText().toString());
        completion.findViewById(R.id.titleIcon).performClick();
        waitFor(() -> tools.findFragmentById(R.id.primary_fragment_view) instanceof HelpFragment);
        main.onBackPressed();
        waitFor(() -> tools.findFragmentById(R.id.primary_fragment_view) instanceof CompletionFragment);

        main.onBackPressed();
        waitFor(() -> tools.getBackStackEntryCount() == 0);
        assertNull(tools.findFragmentById(R.id.primary_fragment_view));
    }

    @Test
    public void coolingACoolCpuKeepsItsTemperature() {
        // At 20 degrees, 30% off would drop below 25, so the cooled value is the reading itself.
        ActivityMain main = openCooler(200);
        FragmentManager tools = home(main).getChildFragmentManager();
        View screen = tools.findFragmentById(R.id.primary_fragment_view).requireView();
        View cool = screen.findViewById(R.id.cleanButton);
        TextView temperature = screen.findViewById(R.id.temperatureLabel);
        waitFor(() -> "20".contentEquals(temperature.getText()) && cool.getVisibility() == View.VISIBLE);

        cool.performClick();
        waitFor(() -> tools.findFragmentByTag("NotificationCleanerCompletionFragmentView") != null);
        View intermediate = tools.findFragmentByTag("NotificationCleanerCompletionFragmentView").requireView();
        waitFor(intermediate.findViewById(R.id.close_button)::isEnabled);
        assertEquals("20", ((TextView) intermediate.findViewById(R.id.finish_enumerated)).getText().toString());
    }

    /** Seeds a battery at the given tenths of a degree and a running app, then opens the cooler from Home. */
    private static ActivityMain openCooler(int tenthsOfC) {
        Seed.battery(80, tenthsOfC);
        Seed.animationsOff();
        Seed.app("com.example.game", "Game", "com.android.vending", 4_000_000, true);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.card_view_cpu).performClick();
        return main;
    }
}
