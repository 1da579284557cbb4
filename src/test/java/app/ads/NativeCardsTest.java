package app.ads;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Screens;

/**
 * Home's native ad card: once the ad library has started, Home reserves a native ad through the
 * app's ad view model and shows it in its card, laid out from the app's own ad layout.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCardsTest {

    @Test
    public void homeShowsTheNativeAdItLoadedInItsCard() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ViewGroup card = Screens.home(main).requireView().findViewById(R.id.card_ad);

        Screens.idleUntil(() -> card.getChildCount() == 1 && card.getChildAt(0) instanceof MaxNativeAdView);
        View cta = card.findViewById(R.id.native_ad_call_to_action);
        assertTrue(cta != null && cta.isShown());
    }
}
