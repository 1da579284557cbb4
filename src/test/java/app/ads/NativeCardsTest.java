package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import ads.state.AdLoadState;

/**
 * A pooled native ad: load() requests it and it turns Loaded; destroy() releases it, after which
 * it can no longer be rendered.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCardsTest {

    @Test
    public void nativeAdLoadsAndIsReleased() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger loaded = new AtomicInteger();
        AppLovinNativeAd ad = new AppLovinNativeAd("unit", new WeakReference<>(activity),
                a -> loaded.incrementAndGet(), null, null, null, null);

        ad.load();
        assertEquals(AdLoadState.Loading, ad.getState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdLoadState.Loaded, ad.getState());
        assertEquals(1, loaded.get());

        ad.destroy();
        assertFalse(ad.renderNativeAd(new FrameLayout(activity), 0, 0, 0, 0, 0, 0, 0, 0, "test"));
    }
}
