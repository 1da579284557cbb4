/*
 * Subscription offer screen that shows the trial length, the price and the billing period of the
 * first subscription product from BillingViewModel, and starts the purchase when the trial button
 * is tapped. It first fills the texts with defaults, then fills them again once product details
 * arrive as JSON and parse into SkuDetails. A separate observer saves the entitlement flag and
 * closes the screen once the user is entitled. The premium text ends with a terms sentence whose
 * annotated span opens the terms page.
 */
package com.beltarix.pro.subscriptions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.SkuDetails;
import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.billing.BillingViewModel;
import com.beltarix.pro.billing.localdb.AugmentedSkuDetails;
import com.beltarix.pro.fragmentWrapper.FragmentWrapperCompletion;
import com.beltarix.pro.utils.Utils;

import java.util.Locale;

import org.threeten.bp.Period;

import timber.log.Timber;

public class SubscriptionsFragment extends FragmentWrapperCompletion {

    public static final String TAG = "SubscriptionsFragment";
    /**
     * Trial days shown when no product details exist or the trial period has no day part.
     */
    public final static int DEFAULT_DAY_COUNT = 3;

    private BillingViewModel billingViewModel;

    private View fragmentView;
    private TextView trialButton;
    private TextView premiumInfo;

    private AugmentedSkuDetails augmentedSkuDetails = null;

    /**
     * Opens the terms page in a viewer. updateDrawState turns off the default link underline; the
     * underline the user sees comes from the separate UnderlineSpan added in setPremiumText.
     */
    private ClickableSpan clickableSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://legal-pages.example/terms.html"));
            startActivity(intent);
            widget.invalidate();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.subscriptions_fragment_view_v2, container, false);

        fragmentView.findViewById(R.id.btnClose).setOnClickListener(view -> popBack());

        // Taps do nothing until the first product has arrived from the billing view model.
        fragmentView.findViewById(R.id.flFreeSubButton).setOnClickListener(view -> {
            if (augmentedSkuDetails != null) {
                inAppSubscribe(augmentedSkuDetails);
            }
        });

        premiumInfo = fragmentView.findViewById(R.id.tvPremiumInfo);
        // The same view is both the purchase click target and the trial label.
        trialButton = fragmentView.findViewById(R.id.flFreeSubButton);

        billingViewModel = new ViewModelProvider(requireActivity()).get(BillingViewModel.class);

        // A null status is ignored. An entitled status stores true through setProductPurchase
        // and closes the screen.
        billingViewModel.getGoldStatusLiveData().observe(requireActivity(), premiumStatus -> {
            if (premiumStatus != null) {
                if (!premiumStatus.getEntitled()){
                    Utils.setProductPurchase(Application.getAppContext(),
                            false);
                } else {
                    Utils.setProductPurchase(Application.getAppContext(),
                            true);
                    popBack();
                }
            }
        });

        // Only the first product of the list is used. An empty list keeps the default texts.
        billingViewModel.getSubsSkuDetailsListLiveData().observe(requireActivity(), augmentedSkuDetails1 -> {

            Timber.tag(TAG).d(augmentedSkuDetails1.toString());
            if (!augmentedSkuDetails1.isEmpty()) {

                augmentedSkuDetails = augmentedSkuDetails1.get(0);

                String jsonSkuDetails = augmentedSkuDetails1.get(0).getOriginalJson();
                if (jsonSkuDetails != null) {

                    try {

                        // A JSON parse failure is ignored, so the texts keep whatever they showed
                        // before.
                        SkuDetails skuDetails = new SkuDetails(jsonSkuDetails);
                        setTrialButtonText(skuDetails);
                        setPremiumText(premiumInfo, skuDetails);

                    } catch (Exception ignored)  {
                    }
                }
            }
        });

        // Defaults are shown at once (3 days, $99.99, yearly), before any billing data arrives.
        setTrialButtonText(null);
        setPremiumText(premiumInfo, null);

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // Removes the product-list observer registered on the activity before the view goes away.
        if (billingViewModel != null) {
            billingViewModel.getSubsSkuDetailsListLiveData().removeObservers(requireActivity());
            billingViewModel = null;
        }
        augmentedSkuDetails = null;
        fragmentView = null;
        super.onDestroyView();
    }

    private void inAppSubscribe(AugmentedSkuDetails augmentedSkuDetails) {
        Activity activity = getActivity();
        if (activity != null) {
            // Makes sure the activity carries an intent before the purchase flow is started from
            // it.
            if (activity.getIntent() == null) {
                activity.setIntent(new Intent());
            }
            billingViewModel.makePurchase(activity, augmentedSkuDetails);
        }
    }

    /**
     * Reads the ISO-8601 trial period. "P7D" gives 7 days and "P1W" parses to 7 days, but "P1M"
     * has 0 days and keeps the default 3. Parse errors also keep the default.
     */
    private void setTrialButtonText(SkuDetails skuDetails) {

        String buttonText = getString(R.string.try_free_sub_button_text_v2);
        int values = DEFAULT_DAY_COUNT;

        if (skuDetails != null) {
            if (!skuDetails.getFreeTrialPeriod().isEmpty()) {
                try {
                    Period trialPeriod = Period.parse(skuDetails.getFreeTrialPeriod());

                    if (trialPeriod.getDays() > 0) {
                        values = trialPeriod.getDays();
                    }
                } catch (Exception ignored) {
                }
            }
        }

        trialButton.setText(String.format(Locale.US, buttonText, values));
    }

    /**
     * Formats the trial days, price and period text into the premium string, then appends the
     * styled terms sentence. Each value falls back to a default when the product has none.
     */
    private void setPremiumText(TextView textView, SkuDetails skuDetails) {

        String formatedText = getString(R.string.free_premium_trial_text);
        String finalPrice = "$99.99";

        int trialCount = DEFAULT_DAY_COUNT;
        String perText = getString(R.string.in_year);


        if (skuDetails != null) {
            if (!skuDetails.getFreeTrialPeriod().isEmpty()) {
                try {
                    Period trialPeriod = Period.parse(skuDetails.getFreeTrialPeriod());
                    if (trialPeriod.getDays() > 0) {
                        trialCount = trialPeriod.getDays();
                    }
                } catch (Exception ignored) {
                }
            }

            if (!skuDetails.getSubscriptionPeriod().isEmpty()) {
                try {
                    Period trialPeriod = Period.parse(skuDetails.getSubscriptionPeriod());

                    // Any month part selects "per month", but a year part overrides it. "P1M"
                    // gives per month, while "P1Y" and "P1Y6M" give per year, and "P2W" keeps the
                    // default per year.
                    if (trialPeriod.getMonths() != 0) {
                        perText = getString(R.string.in_month);
                    }

                    if (trialPeriod.getYears() > 0) {
                        perText = getString(R.string.in_year);
                    }
                } catch (Exception ignored) {
                }
            }

            if (!skuDetails.getPrice().isEmpty()) {
                finalPrice = skuDetails.getPrice();
            }
        }

        // setText replaces the earlier text, so repeated calls never stack the terms sentence
        // twice.
        textView.setText(String.format(Locale.US, formatedText, trialCount, finalPrice, perText));

        // The terms string comes from a resource with annotation markup; the styling is rebuilt on
        // a mutable copy at the same offsets.
        SpannedString spannedString =  (SpannedString) getText(R.string.read_more_in_terms_of_use);
        SpannableString linkedFormatSpannable = new SpannableString(spannedString);

        Annotation[] anns = spannedString.getSpans(0, spannedString.length(), Annotation.class);

        if (anns != null && anns.length > 0) {
            for (Annotation ann : anns) {
                String annValue = ann.getValue();
                // Only the annotation valued "terms_link" becomes clickable. Every annotation,
                // whatever its value, is made bold and underlined.
                if (annValue.equals("terms_link")) {
                    linkedFormatSpannable.setSpan(clickableSpan,
                            spannedString.getSpanStart(ann),
                            spannedString.getSpanEnd(ann),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                linkedFormatSpannable.setSpan(new StyleSpan(Typeface.BOLD),
                        spannedString.getSpanStart(ann),
                        spannedString.getSpanEnd(ann),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                linkedFormatSpannable.setSpan(new UnderlineSpan(),
                        spannedString.getSpanStart(ann),
                        spannedString.getSpanEnd(ann),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        textView.append(linkedFormatSpannable);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
