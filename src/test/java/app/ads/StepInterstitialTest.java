package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The interstitial between steps: load() fetches an ad, show() displays it and the next step is
 * released once it closes, after which a fresh ad is fetched; destroy() ends it for good.
 */
@RunWith(RobolectricTestRunner.class)
public class StepInterstitialTest {

    @Test
    public void loadedAdIsShownThenTheNextStepGoesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger shown = new AtomicInteger();
        AtomicInteger next = new AtomicInteger();
        AppLovinInterstitial ad = new AppLovinInterstitial("unit", new WeakReference<>(activity),
                null, a -> shown.incrementAndGet(), null, null, null, null, null, null, next::incrementAndGet);

        ad.load();
        idle();
        assertTrue(ad.isReady());
        assertEquals(0, next.get());

        ad.show();
        assertEquals(1, shown.get());
        idle();
        assertEquals(1, next.get());
        // Closing the ad starts the next load.
        idle();
        assertTrue(ad.isReady());

        // A destroyed ad neither shows nor calls its listeners again.
        ad.destroy();
        assertFalse(ad.isReady());
        ad.show();
        idle();
        assertEquals(1, next.get());
        assertEquals(1, shown.get());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
