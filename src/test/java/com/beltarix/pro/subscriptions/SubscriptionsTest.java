package com.beltarix.pro.subscriptions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;
import com.beltarix.pro.utils.Utils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.home.HomeFragment;
import host.Screens;
import host.Seed;

/**
 * The subscription screen from Home's premium banner: it opens, the store (the billing stand-in)
 * sells nothing, so the app stays unpaid even after the trial button is pressed, and close returns
 * to Home.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    @Test
    public void premiumBannerOpensTheOfferAppStaysUnpaidAndCloseReturnsHome() {
        // The splash screen sets the shipped remote config defaults: the premium banner is on.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        HomeFragment home = Screens.home(main);
        View banner = home.requireView().findViewById(R.id.banner_container);
        Screens.idleUntil(banner::isShown);

        banner.performClick();
        Seed.idle(0.5);
        FragmentManager tools = home.getChildFragmentManager();
        SubscriptionsFragment offer = (SubscriptionsFragment) tools.findFragmentByTag("SubscriptionsFragmentView");
        assertTrue(offer != null && offer.requireView().isShown());
        offer.requireView().findViewById(R.id.flFreeSubButton).performClick();
        Seed.idle(0.5);
        assertFalse(Utils.isProductPurchase(main));
        assertTrue(offer.isResumed());

        offer.requireView().findViewById(R.id.btnClose).performClick();
        Seed.idle(0.5);
        assertNull(tools.findFragmentByTag("SubscriptionsFragmentView"));
        assertTrue(home.isResumed() && banner.isShown());
    }
}
