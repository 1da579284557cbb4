/*
 * A modal fragment shows a message with OK and Cancel buttons, a header icon chosen by message
 * type, and a native ad below it. It reports the user's choice to a ViewModel shared with the host
 * activity. onAttach obtains that model and onCreateView reads the arguments bundle, picks an ad
 * placement and starts loading. adLoadedListener later fills the ad view and attaches it, and
 * adUnitId, set in onCreateView, is read when the ad reports paid revenue. Back navigation is
 * routed to popBack, which only shakes the dialog. The dialog actually closes through the button
 * handlers, which call the superclass popBack.
 */
package com.beltarix.pro.fragmentWrapper;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.ResultCodes;
import com.beltarix.pro.ViewModels.SharedExitViewModel;
import com.beltarix.pro.admob.ADLoader;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.admob.AnalyticUtils;
import com.beltarix.pro.installReferrer.Referrer;
import com.beltarix.pro.logger.LogLevel;
import com.beltarix.pro.logger.Logger;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;

import java.util.Currency;
import java.util.Locale;

public class OopsExitModal extends FragmentWrapperCompletion {

    public static final int INFO_DEFAULT = 0;
    /**
     * Keys of the arguments bundle that onCreateView reads; MESSAGE is required, and the button
     * titles fall back to string resources.
     */
    public static final String MESSAGE = "ViewContentMsgExtra";
    public static final String MESSAGE_TYPE = "ViewMessageTypeExtra";
    public static final String BTN_OK_TITLE = "ViewBtnOkTitleExtra";
    public static final String BTN_CANCEL_TITLE = "ViewBtnCancelTitleExtra";
    /**
     * Message types 1 to 5 (INFO_DEFAULT is 0) select the header icon, background and ad placement
     * in onCreateView, and the result path in the click handlers.
     */
    public static final int OOPS_JUNK_CLEAN = 1;
    public static final int OOPS_SPEED_BOOSTER = 2;
    public static final int OOPS_CPU_COOLER = 3;
    public static final int OOPS_BATTERY_SAVER = 4;
    public static final int OOPS_NOT_FULLY_OPTIMIZE = 5;
    /**
     * Stays "Unknown" until the type switch in onCreateView sets it; it is sent as ad_unit_name
     * with each paid-impression event.
     */
    private String adUnitId = "Unknown";

    private SharedExitViewModel model;

    private NestedScrollView scrollView;
    private FrameLayout adBannerView;
    private NativeAdView adView;
    private ProgressBar adLoading;

    private View rootView;
    private View dialogWindowView;

    private ADLoader completionAD;

    private int messageType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoped to the activity, so the result written here is visible to whatever else shares
        // that activity's SharedExitViewModel.
        model = new ViewModelProvider(getActivity()).get(SharedExitViewModel.class);
    }

    // Shakes the dialog instead of closing it
    @Override
    public void popBack(){
        // The offsets swing left and right with shrinking amplitude (25, 15, 6) and end at 0, so
        // the dialog settles back where it started after 500 ms.
        ObjectAnimator translateXAnim =
                ObjectAnimator.ofFloat(dialogWindowView,
                        "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f);
        translateXAnim.setDuration(500);
        translateXAnim.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.oops_modal_view, container, false);
        dialogWindowView = rootView.findViewById(R.id.rlDialogWindow);

        // With POP_BACK selected, back navigation goes to the overridden popBack below, so the
        // dialog shakes rather than closing.
        setBackAction(BackAction.POP_BACK);

        String btnTitleExtra = getArguments().getString(BTN_OK_TITLE);
        String btnTitle = btnTitleExtra != null ? btnTitleExtra : getContext().getString(R.string.oopsExitModalButtonOk);
        Button btnOk = rootView.findViewById(R.id.btnOk);
        btnOk.setText(btnTitle);
        btnOk.setOnClickListener(view -> onOkClick());

        String btnCancelTitleExtra = getArguments().getString(BTN_CANCEL_TITLE);
        String btnCancelTitle = btnCancelTitleExtra != null ? btnCancelTitleExtra : getContext().getString(R.string.oopsExitModalButtonCancel);
        Button btnCancel = rootView.findViewById(R.id.btnCancel);
        btnCancel.setText(btnCancelTitle);
        btnCancel.setOnClickListener(view -> onCancelClick());

        String message = getArguments().getString(MESSAGE);
        // getArguments() must be non-null and must contain MESSAGE, or view creation fails here.
        if (message == null) throw new RuntimeException("Can't create oop exit activity. Message is not set");

        ((TextView) rootView.findViewById(R.id.tvMessage)).setText(message);

        this.completionAD = new ADLoader(getActivity(), AdPlacement.JUNK_CLEANER);
        adLoading = rootView.findViewById(R.id.loadingView);

        // Created before the switch because every branch passes it to loadBanner.
        this.bannerADLoadingListener = new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // Errors with code 10 are not logged, but every failure hides the ad scroll area.
                if (adError.getCode() != 10)
                    Logger.get().writeLog(this, LogLevel.ERROR,
                            String.format(Locale.US, "Failed to load AD with code %d", adError.getCode()));
                if (scrollView != null) scrollView.setVisibility(View.GONE);
            }
        };

        FrameLayout flBgEffectView = rootView.findViewById(R.id.flHeaderBgEffect);
        ImageView ivHeaderIcon = rootView.findViewById(R.id.ivHeaderIcon);

        // A missing type defaults to INFO_DEFAULT; any value outside 0 to 5 reaches the default
        // branch and throws.
        messageType = getArguments().getInt(MESSAGE_TYPE, INFO_DEFAULT);

        switch (messageType) {
            case INFO_DEFAULT:
                ivHeaderIcon.setImageResource(R.drawable.oops_info);
                flBgEffectView.setBackground(getResources().getDrawable(R.drawable.oops_header_bg_1));
                adUnitId = AdPlacement.NATIVE.getPlacementId();
                completionAD.loadBanner(AdPlacement.NATIVE, adLoadedListener, this.bannerADLoadingListener);
                break;
            case OOPS_JUNK_CLEAN:
                adUnitId = AdPlacement.JUNK_CLEANER_NATIVE.getPlacementId();
                completionAD.loadBanner(AdPlacement.JUNK_CLEANER_NATIVE, adLoadedListener, this.bannerADLoadingListener);
                ivHeaderIcon.setImageResource(R.drawable.oops_trash);
                flBgEffectView.setBackground(getResources().getDrawable(R.drawable.oops_header_bg_1));
                break;
            case OOPS_SPEED_BOOSTER:
                adUnitId = AdPlacement.SPEED_BOOSTER_NATIVE.getPlacementId();
                completionAD.loadBanner(AdPlacement.SPEED_BOOSTER_NATIVE, adLoadedListener, this.bannerADLoadingListener);
                ivHeaderIcon.setImageResource(R.drawable.oops_speedometer);
                flBgEffectView.setBackground(getResources().getDrawable(R.drawable.oops_header_bg_2));
                break;
            case OOPS_CPU_COOLER:
                adUnitId = AdPlacement.CPU_COOLER_NATIVE.getPlacementId();
                completionAD.loadBanner(AdPlacement.CPU_COOLER_NATIVE, adLoadedListener, this.bannerADLoadingListener);
                ivHeaderIcon.setImageResource(R.drawable.oops_cooler);
                flBgEffectView.setBackground(getResources().getDrawable(R.drawable.oops_header_bg_1));
                break;
            case OOPS_BATTERY_SAVER:
                adUnitId = AdPlacement.BATTERY_SAVER_NATIVE.getPlacementId();
                completionAD.loadBanner(AdPlacement.BATTERY_SAVER_NATIVE, adLoadedListener, this.bannerADLoadingListener);
                ivHeaderIcon.setImageResource(R.drawable.oops_battery);
                flBgEffectView.setBackground(getResources().getDrawable(R.drawable.oops_header_bg_2));
                break;
            case OOPS_NOT_FULLY_OPTIMIZE:
                ivHeaderIcon.setImageResource(R.drawable.oops_warning);
                adUnitId = AdPlacement.NATIVE.getPlacementId();
                completionAD.loadBanner(AdPlacement.NATIVE, adLoadedListener, bannerADLoadingListener);
                break;
            default:
                throw new RuntimeException("Can't create oop exit activity. Unknown type");
        }

        scrollView = rootView.findViewById(R.id.nsvAd);
        adBannerView = rootView.findViewById(R.id.adBanner);
        // Inflated with no parent so that adLoadedListener can attach it to adBannerView once an
        // ad arrives.
        adView = (NativeAdView) inflater.inflate(R.layout.completion_ad_banner_view, null);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the loaded banner before the view references are dropped.
        this.completionAD.cleanBanner();

        // Views are cleared here, but adLoadedListener is kept until onDestroy.
        bannerADLoadingListener = null;
        scrollView = null;
        dialogWindowView = null;
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        adLoadedListener = null;
        super.onDestroy();
    }

    private AdListener bannerADLoadingListener = null;
    /**
     * Declared as a field initializer, so it exists before onCreateView hands it to loadBanner. On
     * success it binds the headline, body, call to action and media into adView, then swaps adView
     * into the container. A null ad or a missing adView hides the container and the scroll area.
     */
    private NativeAd.OnNativeAdLoadedListener adLoadedListener = nativeAd -> {

        if (nativeAd != null && adView != null)
        {
            // Every paid event is reported to several analytics sinks. Any exception, such as an
            // unknown currency code thrown by Currency.getInstance, is swallowed so that reporting
            // cannot break the ad callback.
            nativeAd.setOnPaidEventListener(adValue -> {
                try
                {
                    String sourceName = "admob";
                    // The source defaults to "admob" and is replaced only by a non-empty mediation
                    // adapter class name.
                    if (nativeAd.getResponseInfo() != null)
                    {
                        String name = nativeAd.getResponseInfo().getMediationAdapterClassName();
                        sourceName = !TextUtils.isEmpty(name) ? name : sourceName;
                    }

                    // The amount is passed in micros with the ad's currency. The payload is a JSON
                    // string with a time-based OrderID, the referrer client id, the precision type
                    // and the fixed AdType "native".
                    Revenue revenue = Revenue.newBuilderWithMicros(adValue.getValueMicros(), Currency.getInstance(adValue.getCurrencyCode()))
                            .withProductID(sourceName)
                            .withQuantity(1)
                            .withPayload("{\"OrderID\":\"" + System.currentTimeMillis() + "\", \"source\":\"" + Referrer.getInstance().getClientId() + "\", \"PrecisionType\":\"" + adValue.getPrecisionType() + "\", \"AdType\":\"native\"}")
                            .build();
                    YandexMetrica.getReporter(com.beltarix.pro.Application.getAppContext(), "YOUR_APPMETRICA_API_KEY").reportRevenue(revenue);

                    FirebaseAnalytics anFirebase = FirebaseAnalytics.getInstance(com.beltarix.pro.Application.getAppContext());
                    Bundle param = new Bundle();
                    param.putString("ad_platform", "AdMob");
                    param.putString("ad_source", sourceName);
                    param.putString("ad_format", "nativeAd");
                    param.putString("ad_unit_name", adUnitId);
                    // Micros are converted to currency units, for example 1250000 micros gives
                    // 1.25, while the raw micros are also kept as a string.
                    param.putDouble("value", adValue.getValueMicros() / 1000000d);
                    param.putString("valuemicros", Long.toString(adValue.getValueMicros()));
                    param.putString("currency", adValue.getCurrencyCode());
                    param.putString("precision", Integer.toString(adValue.getPrecisionType()));

                    anFirebase.logEvent("paid_ad_impression", param);

                    // The lifetime-value and revenue logs receive the same converted amount and
                    // currency as the event above.
                    AnalyticUtils.INSTANCE.logLtv(com.beltarix.pro.Application.getAppContext(), adValue.getValueMicros() / 1000000d, adValue.getCurrencyCode());

                    AnalyticUtils.INSTANCE.logRevenue(com.beltarix.pro.Application.getAppContext(), adValue.getValueMicros() / 1000000d, adValue.getCurrencyCode());
                }
                catch (Exception ignored)
                {}
            });

            TextView tvTitle = adView.findViewById(R.id.bannerTitle);
            tvTitle.setText(nativeAd.getHeadline());

            TextView tvDescription = adView.findViewById(R.id.bannerDescription);
            tvDescription.setText(nativeAd.getBody());

            Button btnCall = adView.findViewById(R.id.bannerButton);
            btnCall.setText(nativeAd.getCallToAction());

            MediaView bannerContent = adView.findViewById(R.id.bannerContent);
            // The MediaView and the call-to-action button must be registered before setNativeAd so
            // that the SDK renders media into them and handles their clicks.
            adView.setMediaView(bannerContent);

            adView.setCallToActionView(btnCall);
            adView.setNativeAd(nativeAd);

           // Removing all views first keeps a later load from adding adView again while it is
           // still a child of the container.
           if (adLoading != null) adLoading.setVisibility(View.GONE);
           adBannerView.removeAllViews();
           adBannerView.addView(adView);
           adBannerView.setVisibility(View.VISIBLE);
        }
        else
        {
            adBannerView.setVisibility(View.GONE);
            if (scrollView != null) scrollView.setVisibility(View.GONE);
        }
    };

    /**
     * Five of the types report RESULT_OK through resultCode, while OOPS_NOT_FULLY_OPTIMIZE passes
     * its ordinal to setAppExit instead. The superclass popBack is called directly so the dialog
     * really closes and skips the shake override.
     */
    private void onOkClick()
    {
        switch(messageType)
        {
            case INFO_DEFAULT:
            case OOPS_CPU_COOLER:
            case OOPS_BATTERY_SAVER:
            case OOPS_JUNK_CLEAN:
            case OOPS_SPEED_BOOSTER:
                model.resultCode(ResultCodes.RESULT_OK);
                break;
            case OOPS_NOT_FULLY_OPTIMIZE:
                model.setAppExit(ResultCodes.RESULT_OK.ordinal());
                break;
            default:
                break;
        }
        super.popBack();
    }

    /**
     * Mirrors onOkClick with RESULT_CANCELED, routed to resultCode or setAppExit by message type,
     * and then closes the dialog through the superclass popBack.
     */
    private void onCancelClick()
    {
        switch(messageType)
        {
            case INFO_DEFAULT:
            case OOPS_CPU_COOLER:
            case OOPS_BATTERY_SAVER:
            case OOPS_JUNK_CLEAN:
            case OOPS_SPEED_BOOSTER:
                model.resultCode(ResultCodes.RESULT_CANCELED);
                break;
            case OOPS_NOT_FULLY_OPTIMIZE:
                model.setAppExit(ResultCodes.RESULT_CANCELED.ordinal());
                break;
            default:
                break;
        }
        super.popBack();
    }
}
