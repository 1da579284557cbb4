package com.beltarix.pro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.beltarix.pro.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.home.HomeFragment;
import host.Screens;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunAgreementLeadsThroughTheSplashToHomeWithItsThreeTabs() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        Button agree = splash.get().findViewById(R.id.btn_agree);
        CheckBox checkbox = splash.get().findViewById(R.id.checkbox_1);
        assertFalse(agree.isEnabled());

        checkbox.performClick();
        agree.performClick();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        HomeFragment home = Screens.home(main);
        assertTrue(home.isResumed() && home.requireView().isShown());
        assertTrue(main.findViewById(R.id.card_view_junk).isShown());
        BottomNavigationView tabs = main.findViewById(R.id.bottomNavigation);
        assertEquals(3, tabs.getMenu().size());
        assertEquals(R.id.tab_main, tabs.getSelectedItemId());
        assertTrue(main.findViewById(R.id.tab_main).isShown());
        assertTrue(main.findViewById(R.id.tab_all_tools).isShown());
        assertTrue(main.findViewById(R.id.tab_user).isShown());
    }
}
