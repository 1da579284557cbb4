/*
 * Modal completion card that shows a required title, a size formatted to two decimals and an
 * optional measure label taken from its arguments, plus the inherited native ad when one is
 * present. The back action is fixed to POP_BACK, and the close button pops back.
 */
package com.beltarix.pro.fragmentWrapper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.beltarix.pro.R;

import java.util.Locale;

public class CompletionModal extends FragmentWrapperCompletion {
    /**
     * Uses the same key string as CompletionFragment.TITLE.
     */
    static final String TITLE = "ViewTitleExtra";
    static final String SIZE = "ViewSizeExtra";
    static final String MEASURE = "ViewMeasureExtra";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.completion_modal_view, container, false);

        setBackAction(BackAction.POP_BACK);
        rootView.findViewById(R.id.closeButton).setOnClickListener(view -> popBack());

        String title = getArguments().getString(TITLE);
        if (title == null) {
            throw new RuntimeException("Can't create completion activity. Title is not set");
        }
        ((TextView)rootView.findViewById(R.id.completionTitle)).setText(title);

        // getDouble yields 0.0 when the key is absent, which shows as 0.00; e.g. 3.5 shows as
        // 3.50, and Locale.US keeps the dot as the decimal separator.
        double size = getArguments().getDouble(SIZE);
        ((TextView)rootView.findViewById(R.id.completionSize)).setText(String.format(Locale.US, "%.2f", size));

        // Optional; an absent measure is shown as an empty string.
        String message = getArguments().getString(MEASURE);
        ((TextView)rootView.findViewById(R.id.completionMeasure)).setText(message == null ? "" : message);

        FrameLayout adBannerView = rootView.findViewById(R.id.adView);
        // The ad is bound the same way as on the full completion screen, but with the modal's own
        // layout and ids.
        if (adBanner != null) {
            NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.completion_modal_ad_view, null);
            ((TextView) adView.findViewById(R.id.adTitle)).setText(adBanner.getHeadline());
            ((TextView) adView.findViewById(R.id.adDescription)).setText(adBanner.getBody());
            Button adButton = adView.findViewById(R.id.adButton);
            adButton.setText(adBanner.getCallToAction());
            adView.setMediaView((MediaView) adView.findViewById(R.id.bannerContent));
            adView.setCallToActionView(adButton);
            adView.setNativeAd(adBanner);
            adBannerView.removeAllViews();
            adBannerView.addView(adView);
            adBannerView.setVisibility(View.VISIBLE);
        } else {
            adBannerView.setVisibility(View.GONE);
        }

        return rootView;
    }
}
