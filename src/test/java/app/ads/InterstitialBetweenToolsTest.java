package app.ads;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.analytics.AppHelper;
import app.completion.CompletionFragment;
import app.home.HomeFragment;
import app.tallalia.TallaLiaFragment2;
import app.threats.ThreatsAppManagerFragment;
import host.Seed;

/**
 * The app's interstitial between a tool and the next: after the splash the ad library starts and
 * the main screen loads an interstitial; a finished tool's finish screen shows it, and once it is
 * closed the flow goes on to the completion screen with the tools to run next.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialBetweenToolsTest {

    @Test
    public void interstitialBetweenTwoToolsShowsClosesAndTheFlowGoesOn() {
        Seed.animationsOff();
        Seed.allFilesAccess(true);
        Seed.file("Download/app.log", 3_000_000);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Seed.idle(1.0);
        main.findViewById(R.id.card_view_junk).performClick();
        Seed.idle(3.0);
        FragmentManager tools = home(main).getChildFragmentManager();
        Fragment junk = tools.findFragmentById(R.id.primary_fragment_view);
        assertTrue(String.valueOf(junk), junk instanceof TallaLiaFragment2);

        long start = System.currentTimeMillis();
        junk.requireView().findViewById(R.id.cleanButton).performClick();
        // The finish screen's animation, then the interstitial; its close button is released once
        // the ad is closed, well before the 12 s the screen waits for an ad that is not ready.
        View close = null;
        for (int i = 0; i < 16 && (close == null || !close.isEnabled()); i++) {
            Seed.idle(0.5);
            Fragment finish = tools.findFragmentByTag("NotificationCleanerCompletionFragmentView");
            close = finish == null || finish.getView() == null ? null : finish.getView().findViewById(R.id.close_button);
        }
        assertTrue(AppHelper.getLastInterstitialTime(main) >= start);
        assertTrue(close.isEnabled());

        close.performClick();
        Seed.idle(1.0);
        Fragment completion = tools.findFragmentById(R.id.primary_fragment_view);
        assertTrue(String.valueOf(completion), completion instanceof CompletionFragment);
        // The next tool, offered on the completion screen, opens.
        View next = completion.requireView().findViewById(R.id.cardToolCleanButton);
        assertTrue(next.isShown());
        next.performClick();
        Seed.idle(1.0);
        Fragment tool = tools.findFragmentById(R.id.primary_fragment_view);
        assertTrue(String.valueOf(tool), tool instanceof ThreatsAppManagerFragment);
    }

    private static HomeFragment home(ActivityMain main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        throw new AssertionError("no Home");
    }
}
