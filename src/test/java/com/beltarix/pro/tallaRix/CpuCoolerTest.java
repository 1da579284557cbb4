package com.beltarix.pro.tallaRix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.home.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class CpuCoolerTest {

    @Test
    public void homeCpuCardOpensTheCpuCooler() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.card_view_cpu).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        HomeFragment home = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                home = (HomeFragment) fragment;
            }
        }
        Fragment shown = home.getChildFragmentManager().findFragmentById(R.id.primary_fragment_view);
        assertTrue(String.valueOf(shown), shown instanceof TallaRixFragment);
    }
}
