/*
 * Completion screen whose close button pops back and which, when the inherited adBanner is set,
 * fills in a native ad half a second later. The delayed work runs on a main-looper Handler. It
 * copies the ad's body into the screen, builds a NativeAdView with headline, call to action and
 * media, and swaps that view into the banner card. onDestroyView clears pending callbacks, so the
 * delayed work cannot run against a discarded view. Without an ad the ad area is hidden at once.
 */
package com.beltarix.pro.notificationCleaner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.FragmentWrapperCompletion;

public class NotificationCleanerCompletionFragmentView extends FragmentWrapperCompletion {
    /**
     * Delay in milliseconds before the ad is filled in and shown.
     */
    private static final long BANNER_PRESENTATION_TIMEOUT = 500;
    private final Handler bannerHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onDestroyView() {
        // A null token removes every pending runnable and message on this handler, which cancels
        // the ad fill if the view is destroyed within the delay.
        bannerHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.notification_cleaner_completion_fragment_view, container, false);

        v.findViewById(R.id.closeButton).setOnClickListener(view -> popBack());
        // The outer ad area is made visible only after the delayed task has filled the card.
        final LinearLayout adView = v.findViewById(R.id.adView);

        if (adBanner != null) {
            bannerHandler.postDelayed(() -> runOnUiThread(() -> {
                TextView description = v.findViewById(R.id.adDescription);
                description.setText(adBanner.getBody());

                CardView bannerContainer = v.findViewById(R.id.adBanner);
                // Inflated with no parent, so the layout params of the XML root are not applied;
                // addView later gives the view the card's defaults.
                NativeAdView adView_ = (NativeAdView) inflater.inflate(R.layout.completion_ad_banner_view, null);

                TextView bannerTitle = adView_.findViewById(R.id.bannerTitle);
                LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) bannerTitle.getLayoutParams();

                bannerTitle.setText(adBanner.getHeadline());

                TextView bannerDescription = adView_.findViewById(R.id.bannerDescription);
                LinearLayout.LayoutParams descriptionLayoutParams = (LinearLayout.LayoutParams) bannerDescription.getLayoutParams();

                // The description inside the ad view is hidden just below, so the title takes over
                // its bottom margin to keep the same spacing underneath.
                titleLayoutParams.setMargins(titleLayoutParams.leftMargin, titleLayoutParams.topMargin,
                        titleLayoutParams.rightMargin, descriptionLayoutParams.bottomMargin);

                bannerDescription.setVisibility(View.GONE);

                Button bannerButton = adView_.findViewById(R.id.bannerButton);
                bannerButton.setText(adBanner.getCallToAction());

                // Asset views are registered before setNativeAd, which binds the ad to the views
                // already registered.
                adView_.setMediaView((MediaView) adView_.findViewById(R.id.bannerContent));
                adView_.setCallToActionView(bannerButton);
                adView_.setNativeAd(adBanner);

                // Clears any earlier child so the card holds exactly one ad view.
                bannerContainer.removeAllViews();
                bannerContainer.addView(adView_);

                adView.setVisibility(View.VISIBLE);

            }), BANNER_PRESENTATION_TIMEOUT);
        } else {
            adView.setVisibility(View.GONE);
        }

        return v;
    }
}
