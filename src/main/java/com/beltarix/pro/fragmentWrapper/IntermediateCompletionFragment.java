/*
 * Runs a short results screen: a Lottie animation plays while a counter climbs toward a value
 * taken from the arguments. When the animation ends, an interstitial ad is offered first, and then
 * the MotionLayout transition moves to its end state. The close button stays disabled until that
 * transition completes, or is enabled at once when the root isn't a MotionLayout. Pressing it then
 * replaces this fragment with a CompletionFragment built from the parcelled
 * CompletionFragmentData. onCreateView reads the arguments, including both ad IDs, which
 * onActivityCreated uses to build one loader for the interstitial and another that loads the
 * native banner handed on to the next screen.
 */
package com.beltarix.pro.fragmentWrapper;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.admob.ADLoader;
import com.beltarix.pro.admob.ADMobID;
import com.beltarix.pro.logger.LogLevel;
import com.beltarix.pro.logger.Logger;
import com.beltarix.pro.utils.Utils;

import java.util.Locale;

public class IntermediateCompletionFragment extends FragmentWrapperCompletion
{
    private static final String TAG =
            "IntermediateCompletionFragment";

    /**
     * Argument keys read in onCreateView; callers must store values under these exact strings with
     * matching types (int, long, boolean, String, Serializable ADMobID, Parcelable
     * CompletionFragmentData).
     */
    public static final String CLEAN_DESCRIPTION =
            "clean_description";

    public static final String TYPE_OF_COUNTER =
            "type_of_counter";

    public static final String ENUMERATED_VALUE =
            "enumerated_value";

    public static final String CAN_SHOW_ENUMERATED =
            "can_show_enumerated";

    public static final String ANIMATION_ASSET_NAME =
            "animation_asset_name";

    public static final String ICON_AFTER_ANIM =
            "end_anim_icon";

    public static final String INTERSTITIAL_ID =
            "interstitioal_id";

    public static final String NATIVE_ID =
            "native_id";

    public static final String COMPLETION_DATA_EXTRAS =
            "completion_data_extras";

    /**
     * Values for TYPE_OF_COUNTER that choose how enumeratedValue is formatted: a plain number, a
     * human-readable byte size, or a number followed by a measure label.
     */
    public static final int TYPE_ENUMERATED =
            0;

    public static final int TYPE_SIZE =
            1;

    public static final int TYPE_TEMPERATURE =
            2;

    /**
     * Asset used when there are no arguments or ANIMATION_ASSET_NAME is absent.
     */
    private static final String DEFAULT_ANIMATION_JSON =
            "trash_bin.json";

    /**
     * Counter fields are only set from the arguments; without them they keep Java defaults
     * (TYPE_ENUMERATED, 0 and false), so the running counter is hidden.
     */
    private int typeOfCounter;

    private long enumeratedValue;

    private boolean canShowEnumerated;

    private ImageView closeButton;

    private LottieAnimationView lottieAnimationView;

    private MotionLayout motionLayout;

    /**
     * Describes the screen shown when the close button is pressed; read from the arguments and
     * required by popBack.
     */
    private CompletionFragmentData completionFragmentData;

    /**
     * Interstitial loader built in onActivityCreated; null until then, which the animation-end
     * listener checks for.
     */
    private ADLoader completionAD;

    private ADMobID adMobInterstitialID;

    /**
     * Second loader used only to fetch the native banner passed on to CompletionFragment.
     */
    private ADLoader newCompletionAD;

    private ADMobID adMobNativeUnitID;

    private View rootView;

    /**
     * Drives the end sequence once the Lottie animation finishes: interstitial first when a loader
     * exists, then the transition, or a direct enable of the close button.
     */
    private Animator.AnimatorListener myAnimatorListener =

            new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    if (completionAD != null)
                    {
                        // The interstitial's result is not inspected; whatever it is, the sequence
                        // continues, with the view work posted through runOnUiThread.
                        completionAD.showInterstitial(result ->
                            runOnUiThread(() ->
                            {
                                if (motionLayout != null)
                                {
                                    // Resetting progress to 0 before transitionToEnd makes the
                                    // transition run from its start state; its completion is what
                                    // enables closeButton.
                                    motionLayout.setInterpolatedProgress(0);
                                    motionLayout.transitionToEnd();
                                }
                                else
                                {
                                    // Without a MotionLayout no transition listener was
                                    // registered, so the button is enabled here instead.
                                    closeButton.setEnabled(true);
                                }
                            })
                        );
                    }
                    else
                    {
                        if (motionLayout != null)
                        {
                            motionLayout.setInterpolatedProgress(0);
                            motionLayout.transitionToEnd();
                        }
                        else
                        {
                            closeButton.setEnabled(true);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
            };

    /**
     * Called from the close button's click listener; isAdded guards against a click after detach,
     * and while closeButton is disabled the call does nothing.
     */
    @Override
    public void popBack()
    {
        if (isAdded())
        {
            if (closeButton.isEnabled())
            {
                showCompletionFragment(completionFragmentData);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        rootView =
                inflater.inflate(
                        R.layout.intermediate_completion_fragment,
                        container,
                        false);

        // The layout root may or may not be a MotionLayout; only when it is does a transition
        // listener enable the close button at the end of the transition.
        if (rootView instanceof MotionLayout)
        {
            motionLayout = (MotionLayout) rootView;
            motionLayout.setTransitionListener(
                    new MotionLayout.TransitionListener()
                    {
                        @Override
                        public void onTransitionStarted(MotionLayout motionLayout,
                                                        int i, int i1)
                        {
                        }

                        @Override
                        public void onTransitionChange(MotionLayout motionLayout,
                                                       int i, int i1, float v)
                        {
                        }

                        @Override
                        public void onTransitionCompleted(
                                MotionLayout motionLayout,
                                int i)
                        {
                            closeButton.setEnabled(true);
                        }

                        @Override
                        public void onTransitionTrigger(MotionLayout motionLayout,
                                                        int i, boolean b,
                                                        float v)
                        {
                        }
                    });
        }

        // Registers POP_BACK as this fragment's back action with the base class.
        setBackAction(BackAction.POP_BACK);

        closeButton = rootView.findViewById(R.id.closeButton);
        // Starts disabled; it is enabled only at the end of the animation, ad and transition
        // sequence.
        closeButton.setEnabled(false);
        closeButton.setOnClickListener(v -> popBack());

        String animationAssetName =
                DEFAULT_ANIMATION_JSON;

        if (getArguments() != null)
        {
            typeOfCounter =
                    getArguments()
                            .getInt(TYPE_OF_COUNTER,
                                    TYPE_ENUMERATED);
            enumeratedValue =
                    getArguments()
                            .getLong(ENUMERATED_VALUE,
                                    0);
            // Defaults to true when a bundle exists but lacks the key, unlike the false field
            // default used when there are no arguments at all.
            canShowEnumerated =
                    getArguments()
                            .getBoolean(CAN_SHOW_ENUMERATED,
                                    true);
            String cleanDescription =
                    getArguments()
                            .getString(CLEAN_DESCRIPTION,
                                    "");

            // The same description is shown in both the running view and the finished view.
            TextView tvCleanDescription =
                    rootView.findViewById(R.id.tvCleanDescription);
            tvCleanDescription.setText(cleanDescription);

            TextView tvFinishCleanDescription =
                    rootView.findViewById(R.id.tvFinishCleanDescription);
            tvFinishCleanDescription.setText(cleanDescription);

            animationAssetName =
                    getArguments()
                            .getString(ANIMATION_ASSET_NAME,
                                    DEFAULT_ANIMATION_JSON);

            int endAnimIcon =
                    getArguments()
                            .getInt(ICON_AFTER_ANIM,
                                    -1);

            // -1 means no icon was given, which leaves ivFinishIcon as the layout sets it.
            if (endAnimIcon != -1)
            {
                ImageView ivFinishIcon =
                        rootView.findViewById(R.id.ivFinishIcon);
                ivFinishIcon.setImageDrawable(
                        AppCompatResources.getDrawable(
                                Application.getAppContext(),
                                endAnimIcon));
            }

            // Falls back to fixed placements when the serializable IDs are missing; both IDs are
            // used later in onActivityCreated.
            adMobInterstitialID =
                    (ADMobID) getArguments().getSerializable(INTERSTITIAL_ID);
            if (adMobInterstitialID == null)
            {
                adMobInterstitialID = ADMobID.JUNK_CLEANER;
            }

            adMobNativeUnitID =
                    (ADMobID) getArguments().getSerializable(NATIVE_ID);
            if (adMobNativeUnitID == null)
            {
                adMobNativeUnitID = ADMobID.JUNK_CLEANER_NATIVE;
            }

            completionFragmentData =
                    getArguments().getParcelable(COMPLETION_DATA_EXTRAS);
        }

        TextView tvCleanSize =
                rootView.findViewById(R.id.tvCleanSize);

        // Sets the final figure once; with no default branch, an unknown type leaves
        // tvFinishCleanSize as the layout has it.
        switch(typeOfCounter)
        {
            case TYPE_ENUMERATED:
                // -1 marks that no final number is shown; the missing-key default 0 still prints
                // "0".
                if (enumeratedValue != -1)
                {
                    TextView tvFinishCleanSize =
                            rootView.findViewById(R.id.tvFinishCleanSize);
                    tvFinishCleanSize.setText(
                            String.format(
                                    Locale.US,
                                    "%d",
                                    enumeratedValue));
                }
                else
                {
                    TextView tvFinishCleanSize =
                            rootView.findViewById(R.id.tvFinishCleanSize);
                    tvFinishCleanSize.setText("");
                }
                break;
            case TYPE_SIZE:
                TextView tvFinishCleanSize =
                        rootView.findViewById(R.id.tvFinishCleanSize);
                // Utils.convertHumanReadableBytes turns the raw byte count into display text.
                tvFinishCleanSize.setText(
                        Utils.convertHumanReadableBytes(enumeratedValue).toString());
                break;
            case TYPE_TEMPERATURE:
                // Reuses the variable declared in the TYPE_SIZE case, which is in scope across the
                // switch but not initialised on this path, hence the plain assignment.
                tvFinishCleanSize =
                        rootView.findViewById(R.id.tvFinishCleanSize);
                tvFinishCleanSize.setText(
                        String.format(
                        Locale.US,
                        "%d %s",
                        enumeratedValue,
                        getString(R.string.tallaRixMeasureLabel)));
        }

        // setAnimation loads the named JSON file from the app's assets.
        lottieAnimationView =
                rootView.findViewById(R.id.animIcon);
        lottieAnimationView.setAnimation(animationAssetName);
        lottieAnimationView.setRenderMode(RenderMode.AUTOMATIC);
        lottieAnimationView.enableMergePathsForKitKatAndAbove(true);
        // The same listener instance is removed again in onDestroyView.
        lottieAnimationView.addAnimatorListener(myAnimatorListener);

        if (canShowEnumerated)
        {
            // Counts the shown value up in step with the animation progress
            lottieAnimationView.addAnimatorUpdateListener(
                    animation ->
                    {
                        // Shown value = round(percent × enumeratedValue / 100), where percent is
                        // the animated fraction rounded to a whole percent; e.g. fraction 0.42
                        // with enumeratedValue 250 gives percent 42, 42 × 250 = 10500, /100 = 105,
                        // so the counter moves in 1% steps of the total.
                        float value = animation.getAnimatedFraction();
                        int percentValue =
                                Math.round(value * 100f);

                        switch (typeOfCounter)
                        {
                            case TYPE_ENUMERATED:
                                // percentValue * enumeratedValue is an int times a long, so the
                                // product is computed as a long before the cast to double.
                                tvCleanSize.setText(
                                        String.format(
                                                Locale.US,
                                                "%d",
                                                Math.round((double) (percentValue * enumeratedValue)/100.0)));
                                break;
                            // TYPE_TEMPERATURE has no case here, so tvCleanSize is not updated
                            // while animating for that type.
                            case TYPE_SIZE:
                                tvCleanSize.setText(
                                        Utils.convertHumanReadableBytes(
                                                Math.round((double) (percentValue * enumeratedValue)/100.0)
                                        ).toString());
                                break;
                        }
                    }
            );
        }
        else
        {
            // With the counter off, its view is removed from the layout rather than left showing a
            // static value.
            tvCleanSize.setVisibility(View.GONE);
        }

        // Playback starts before the ad loaders exist; onAnimationEnd tolerates a null
        // completionAD.
        lottieAnimationView.playAnimation();

        return rootView;
    }

    /**
     * Runs after onCreateView; fills the adView section from the inherited adBanner only when both
     * the container and the ad are present, otherwise the section keeps its layout visibility.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        LinearLayout adviewLT =
                view.findViewById(R.id.adView);

        if (adviewLT != null && adBanner != null)
        {
            TextView adDescription =
                    view.findViewById(R.id.adDescription);
            adDescription.setText(adBanner.getBody());

            CardView adbannerLT =
                    view.findViewById(R.id.adBanner);

            // Inflated with no parent; it is attached to adbannerLT below.
            NativeAdView adv =
                    (NativeAdView) LayoutInflater
                            .from(adviewLT.getContext())
                            .inflate(R.layout.completion_ad_banner_view,
                                    null);

            TextView adbannerTitle =
                    adv.findViewById(R.id.bannerTitle);
            LinearLayout.LayoutParams adbannerTitleLayoutParams =
                    (LinearLayout.LayoutParams) adbannerTitle.getLayoutParams();

            adbannerTitle.setText(adBanner.getHeadline());

            TextView adbannerDescription =
                    adv.findViewById(R.id.bannerDescription);
            // The description is hidden below, so the title takes over its bottom margin to keep
            // the banner's spacing.
            LinearLayout.LayoutParams adbannerDescriptionLayoutParams =
                    (LinearLayout.LayoutParams) adbannerDescription.getLayoutParams();

            // margins: left, top, right, bottom
            adbannerTitleLayoutParams.setMargins(
                    adbannerTitleLayoutParams.leftMargin,
                    adbannerTitleLayoutParams.topMargin,
                    adbannerTitleLayoutParams.rightMargin,
                    adbannerDescriptionLayoutParams.bottomMargin);

            adbannerDescription.setVisibility(View.GONE);

            Button adbannerButton =
                    adv.findViewById(R.id.bannerButton);
            adbannerButton.setText(adBanner.getCallToAction());

            MediaView adbannerContent =
                    adv.findViewById(R.id.bannerContent);

            // setNativeAd comes after the media and call-to-action views are assigned, so the ad
            // is bound with those assets already registered.
            adv.setMediaView(adbannerContent);
            adv.setCallToActionView(adbannerButton);
            adv.setNativeAd(adBanner);

            // Clears earlier content so only one ad view sits in the card.
            adbannerLT.removeAllViews();
            adbannerLT.addView(adv);

            adviewLT.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after onCreateView, so adMobInterstitialID has already been read from the arguments.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        completionAD =
                new ADLoader(
                        getActivity(),
                        adMobInterstitialID);

        completionAD.checkAndSetAdEnable();

        // Preloading lets the interstitial be shown as soon as the animation ends.
        completionAD.preloadInterstitial();

        // EMPTY_ADS is the loader's own ID; the native unit is passed to loadBanner, and
        // showCompletionFragment later takes the result through getBanner.
        newCompletionAD =
                new ADLoader(
                        getActivity(),
                        ADMobID.EMPTY_ADS);

        newCompletionAD.checkAndSetAdEnable();

        newCompletionAD.loadBanner(
                adMobNativeUnitID
        );
    }

    /**
     * Clearing motionLayout before cancelling means an end callback arriving afterwards takes the
     * closeButton branch rather than transitioning a released layout.
     */
    @Override
    public void onDestroyView()
    {
        if (completionAD != null)
        {
            completionAD.cleanBanner();
        }

        motionLayout = null;
        lottieAnimationView.cancelAnimation();
        lottieAnimationView.removeAnimatorListener(myAnimatorListener);
        rootView = null;
        super.onDestroyView();
    }

    private void showCompletionFragment(
            final CompletionFragmentData data)
    {
        // Copies CompletionFragmentData into a Bundle under these string keys; data must be
        // non-null, so popBack depends on COMPLETION_DATA_EXTRAS having been supplied.
        Bundle args = new Bundle();
        args.putInt("ViewIconExtra", data.icon);
        args.putString("ViewTitleExtra", data.title);
        args.putString("ViewLargeTitleExtra", data.largeTitle);
        args.putString("ViewMessageExtra", data.message);
        args.putString("ViewCommentExtra", data.comment);
        args.putBoolean("ViewObserveExtra", data.observeScreenshot);
        args.putInt("BackAction", data.backAction);

        // Typed as the base class, so setADBanner needs the cast to CompletionFragment; the banner
        // passed is whatever newCompletionAD holds at this moment.
        final FragmentWrapperCompletion completionFragment = new CompletionFragment();
        completionFragment.setArguments(args);

        ((CompletionFragment) completionFragment).setADBanner(newCompletionAD.getBanner());


        showCompletionFragment(completionFragment);
    }

    private void showCompletionFragment(final FragmentWrapperCompletion fragment)
    {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null)
        {
            FragmentTransaction transaction =
                    fragmentManager.beginTransaction();
            // replace swaps this fragment out of menuFrame; adding to the back stack lets back
            // navigation return to it.
            transaction.replace(R.id.menuFrame, fragment);
            transaction.addToBackStack("ASD_ZXC_QWE");
            // commitAllowingStateLoss commits even after state is saved, at the cost that the
            // change may be lost if the activity is recreated.
            transaction.commitAllowingStateLoss();
        }
        else
        {
            // Without a FragmentManager nothing is shown and the error is only logged.
            Logger
                    .get()
                    .writeLog(this, LogLevel.ERROR, "Can't show completion fragment. Fragment manager is undefined");
        }
    }
}
