/*
 * Final screen after a task. It reads a required title and icon, plus an optional large title,
 * message and comment, from its arguments, shows the inherited native ad when one is loaded, lists
 * the favourite tools and may offer a battery optimisation dialog. When the observe flag is set,
 * it also watches an activity-scoped screenshot view model, renders up to eight thumbnails and
 * links to the screenshot cleaner. The back action integer from the arguments decides both the
 * BackAction that is set and how popBack() unwinds the stack.
 */
package com.beltarix.pro.fragmentWrapper;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.viewmodel.EventObserver;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.ListOfScreenshotChangeViewModel;
import com.beltarix.pro.favouriteTools.FavouriteTools;
import com.beltarix.pro.favouriteTools.FavouriteToolsAdapter;
import com.beltarix.pro.favouriteTools.whatsappCleaner.Groups;
import com.beltarix.pro.tallaLia.ScreenshotsCleaningFragment;
import com.beltarix.pro.main.userMenu.settings.SettingsFragment;
import com.beltarix.pro.utils.BatteryOptimizationUtil;
import com.beltarix.pro.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class CompletionFragment extends FragmentWrapperCompletion {
    /**
     * Keys of the argument bundle read in onCreateView; BACK_ACTION holds an integer compared
     * against BackAction ordinals.
     */
    static final String TITLE = "ViewTitleExtra";
    static final String ICON = "ViewIconExtra";
    static final String LARGE_TITLE = "ViewLargeTitleExtra";
    static final String MESSAGE = "ViewMessageExtra";
    static final String COMMENT = "ViewCommentExtra";
    static final String OBSERVE_SCREENSHOTE = "ViewObserveExtra";
    static final String BACK_ACTION = "BackAction";

    /**
     * The last list delivered by the view model, kept so the manage button can pass it on.
     */
    private ArrayList<String> currentList;
    /**
     * -1 means no back action was given; 0 and 1 match the ordinals of POP_MAIN and POP_BACK.
     */
    private int backAction = -1;
    private View rootView;

    @Override
    public void popBack() {
        // -1 and 0 both use the inherited behaviour, while 1 queues three popBackStack calls one
        // after another; any other value does nothing.
        switch (backAction) {
            case -1:
                super.popBack();
                break;
            case 0:
                super.popBack();
                break;
            case 1:
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.completion_fragment_view, container, false);

        rootView.findViewById(R.id.backButton).setOnClickListener(view -> popBack());

        if (getArguments() != null) {
           // Only 0 and 1 set a BackAction here; -1 and any other value leave the inherited
           // setting unchanged.
           backAction = getArguments().getInt(BACK_ACTION, -1);
            switch (backAction) {
                case 0:
                    setBackAction(BackAction.POP_MAIN);
                    break;
                case 1:
                    setBackAction(BackAction.POP_BACK);
                    break;
            }
        }

        // The title is required, and a missing title throws before any view is returned.
        String title = getArguments().getString(TITLE);
        if (title == null) {
            throw new RuntimeException("Can't create completion activity. Title is not set");
        }
        ((TextView)rootView.findViewById(R.id.backTitle)).setText(title);
        ((ImageView)rootView.findViewById(R.id.settingsButton)).setOnClickListener(view -> FragmentWrapper.openFragment(getChildFragmentManager(), new SettingsFragment()));

        // getInt returns 0 when the key is absent, so an unset icon fails the above-zero test and
        // throws.
        int iconResID = getArguments().getInt(ICON);
        if (iconResID <= 0) {
            throw new RuntimeException("Can't create completion activity. Icon is not set");
        }
        ((ImageView)rootView.findViewById(R.id.completionIcon)).setImageResource(iconResID);

        // The optional texts are shown as empty strings when they are absent.
        String largeTitle = getArguments().getString(LARGE_TITLE);
        ((TextView)rootView.findViewById(R.id.completionLargeTitle)).setText(largeTitle == null ? "" : largeTitle);

        String message = getArguments().getString(MESSAGE);
        ((TextView)rootView.findViewById(R.id.completionMessage)).setText(message == null ? "" : message);

        String comment = getArguments().getString(COMMENT);
        ((TextView)rootView.findViewById(R.id.completionComment)).setText(comment == null ? "" : comment);

        FrameLayout adBannerView = rootView.findViewById(R.id.adBanner);
        // The ad view is inflated without a parent and attached only after the frame is cleared,
        // so a rebuilt view holds one ad view; with no ad the frame is hidden.
        if (adBanner != null) {
            NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.completion_ad_banner_view, null);
            ((TextView) adView.findViewById(R.id.bannerTitle)).setText(adBanner.getHeadline());
            ((TextView) adView.findViewById(R.id.bannerDescription)).setText(adBanner.getBody());
            Button adButton = adView.findViewById(R.id.bannerButton);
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
        if (getArguments().getBoolean(OBSERVE_SCREENSHOTE, false)) {
            // Scoped to the activity, so the list is shared with any other fragment of that
            // activity that uses the same view model.
            ListOfScreenshotChangeViewModel vm = new ViewModelProvider(requireActivity()).get(ListOfScreenshotChangeViewModel.class);
            vm.CurrentListOfScreenstot.observe(getViewLifecycleOwner(), new EventObserver<>(list -> {
                // Stored even when null or empty, so in that case the manage button does nothing.
                currentList = list;
                if (list != null && !list.isEmpty()) {
                    rootView.findViewById(R.id.llScreenshotsGroup).setVisibility(View.VISIBLE);
                    // The colour is formatted as hex and its first two digits are dropped, which
                    // removes the alpha byte of an opaque colour and leaves RRGGBB for the font
                    // tag that highlights the count.
                    String colorKey = String.format("%x", getResources().getColor(R.color.lightTextColor1)).substring(2);
                    ((TextView)rootView.findViewById(R.id.screenshotFoundTitle)).setText(
                            Html.fromHtml( getString(R.string.screenshot_found, String.format(
                                    Locale.US, "<font color=\"#%s\">%d</font>", colorKey, list.size()
                            ))), TextView.BufferType.SPANNABLE
                    );
                    ((TextView)rootView.findViewById(R.id.elementsSizeLabel)).setText(Utils.convertHumanReadableBytes(vm.getTotalFileSize()).toString().toLowerCase());
                    ImageView[] images = new ImageView[]{
                            (ImageView) rootView.findViewById(R.id.screenshot_1),
                            (ImageView) rootView.findViewById(R.id.screenshot_2),
                            (ImageView) rootView.findViewById(R.id.screenshot_3),
                            (ImageView) rootView.findViewById(R.id.screenshot_4),
                            (ImageView) rootView.findViewById(R.id.screenshot_5),
                            (ImageView) rootView.findViewById(R.id.screenshot_6),
                            (ImageView) rootView.findViewById(R.id.screenshot_7),
                            (ImageView) rootView.findViewById(R.id.screenshot_8)
                    };
                    // The second row of thumbnails appears only when there are more than four
                    // screenshots.
                    if (list.size() > 4) {
                        rootView.findViewById(R.id.llSecondRow).setVisibility(View.VISIBLE);
                    }
                    // Slots 0 to 6 are plain thumbnails, and slot 7 sits in its own frame; when
                    // there are more than eight screenshots it is blurred and overlaid with the
                    // remainder, e.g. 11 screenshots show eight thumbnails and "+3". Index 8 and
                    // above end the loop.
                    for (int i = 0; i < list.size(); i++) {
                        // Each thumbnail is resized to 300 by 300, centre-cropped and given
                        // rounded corners before it is loaded into its slot.
                        RequestCreator creator = Picasso.get()
                                .load(new File(list.get(i)))
                                .resize(300,300).centerCrop()
                                .transform(new RoundedCornersTransformation(8, 8));
                        if (i < 7) {
                            images[i].setVisibility(View.VISIBLE);
                        } else if (i == 7) {
                            rootView.findViewById(R.id.flLastScreenshot).setVisibility(View.VISIBLE);
                            if (list.size() > 8) {
                                creator.transform(new BlurTransformation(getContext(), 5));
                                TextView textView = rootView.findViewById(R.id.additionalScrCnt);
                                textView.setVisibility(View.VISIBLE);
                                textView.setText(String.format(Locale.US, "+%d", list.size() - 8));
                            }
                        } else {
                            break;
                        }
                        creator.into(images[i]);
                    }
                } else {
                    rootView.findViewById(R.id.llScreenshotsGroup).setVisibility(View.GONE);
                }
            }));
            // Opens the screenshot cleaner with the last observed list under the same elements key
            // that the image groups screen reads; it does nothing until a non-empty list has
            // arrived.
            rootView.findViewById(R.id.tvManageScreenshotsButton).setOnClickListener(view -> {
                if (currentList != null && !currentList.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList(Groups.ELEMENTS_KEY, currentList);
                    FragmentWrapper.openFragment(getFragmentManager(), new ScreenshotsCleaningFragment(), bundle);
                }
            });
        }
        // The favourite tools are listed on every completion screen, whatever the arguments say.
        FavouriteToolsAdapter favouriteToolsAdapter = new FavouriteToolsAdapter();
        favouriteToolsAdapter.setItems(FavouriteTools.get(getContext(), getChildFragmentManager()));
        RecyclerView favouriteToolsView = rootView.findViewById(R.id.favouriteToolsView);
        favouriteToolsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        favouriteToolsView.setAdapter(favouriteToolsAdapter);

        // The battery optimisation dialog is offered only when Utils.GoToSettings returns true;
        // both callbacks check getContext() again before they write settings, and a null dialog is
        // skipped.
        if (Utils.GoToSettings(getContext())){
            AlertDialog batteryOptimizationDialog = BatteryOptimizationUtil.getBatteryOptimizationDialog(getContext(),
                    (firstState, secondState) -> { if (getContext() != null) Utils.setIsGoToSettings(getContext()); },
                    () -> { if (getContext() != null) { Utils.setGoToSettingsCount(getContext()); Utils.setMessageFrequency(getContext());} });
            if (batteryOptimizationDialog != null) batteryOptimizationDialog.show();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The reference is dropped along with the view, and observers bound to
        // getViewLifecycleOwner stop at the same point.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The native ad is destroyed with the fragment rather than with its view, so onCreateView
        // can bind the same ad again when the view is rebuilt.
        if (adBanner != null) {
            adBanner.destroy();
            adBanner = null;
        }
        super.onDestroy();
    }
}
