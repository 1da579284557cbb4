/*
 * Shows a permission prompt screen with a header, an optional panel, a fixed list of what access
 * unlocks and an optional native ad, all configured from fragment arguments. The action button
 * starts the storage permission flow: on Android 11 and later it opens the all-files access
 * settings, and on older versions it requests WRITE_EXTERNAL_STORAGE at runtime. The grant is not
 * read from a callback. onResume checks the permission each time the fragment returns to the
 * foreground, and once it is granted it posts ALLOW_ACCESS_PERMIT to the activity-scoped
 * SharedExitViewModel and pops itself.
 */
package com.beltarix.pro.allowAccess;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.SharedExitViewModel;
import com.beltarix.pro.fragmentWrapper.BackAction;
import com.beltarix.pro.fragmentWrapper.FragmentWrapperCompletion;
import com.beltarix.pro.utils.Utils;

public class AllowAccessFragment extends FragmentWrapperCompletion {
    /**
     * Argument keys read in onCreateView. The back title and icon keys are required, and the other
     * keys fall back to empty text or a hidden panel.
     */
    public static final String HEADER_COMMENT = "ViewLargeTitleExtra";
    public static final String TITLE_BACK_BUTTON = "ViewTitleExtra";
    public static final String ICON = "ViewIconExtra";
    public static final String IS_TITLE_PANEL = "ViewTitlePanel";
    public static final String TITLE_PANEL_MESSAGE = "TitlePanelMsgExtra";
    public static final String ACTION_BUTTON_TITLE = "ButtonTitleExtra";
    /**
     * Value posted to SharedExitViewModel.setAllowAccess once storage access is confirmed in
     * onResume.
     */
    public static final int ALLOW_ACCESS_PERMIT = 1;
    public static final int ALLOW_ACCESS_WRITE_EXT_STORAGE_REQUEST_CODE = 2;

    /**
     * Obtained from the activity's ViewModelProvider in onAttach, so every fragment of the same
     * activity that asks for SharedExitViewModel gets this same instance and can observe the
     * access result.
     */
    private SharedExitViewModel model;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        model = new ViewModelProvider(getActivity()).get(SharedExitViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.allow_access_fragment_view, container, false);
        // The arguments are required. Without them the fragment fails at creation instead of
        // showing a half-empty screen.
        if (getArguments() == null) {
            throw new RuntimeException("Can't create completion activity. Arguments are not set");
        }
        root.findViewById(R.id.backButton).setOnClickListener(v -> popBack());

        String backTitle = getArguments().getString(TITLE_BACK_BUTTON);
        if (backTitle == null) {
            throw new RuntimeException("Can't create completion activity. Title is not set");
        }
        TextView header = root.findViewById(R.id.backTitle);
        header.setText(backTitle);

        // getInt returns 0 when the key is absent, so a missing icon and an explicit 0 or negative
        // ID both fail the check below.
        int titleIcon = getArguments().getInt(ICON);
        if (titleIcon <= 0) {
            throw new RuntimeException("Can't create completion activity. Icon is not set");
        }
        ImageView largeIconView = root.findViewById(R.id.headerLargeIcon);
        largeIconView.setImageResource(titleIcon);

        String largeTitle = getArguments().getString(HEADER_COMMENT);
        TextView largeTitleView = root.findViewById(R.id.headerComment);
        largeTitleView.setText(largeTitle != null ? largeTitle : "");

        // The panel is hidden unless the flag is explicitly true. Its message text is still set
        // either way, so a hidden panel holds its text in case it is shown.
        boolean isTitlePanel = getArguments().getBoolean(IS_TITLE_PANEL, false);
        root.findViewById(R.id.contentTitlePanel).setVisibility(isTitlePanel ? View.VISIBLE : View.GONE);
        String titleMessage = getArguments().getString(TITLE_PANEL_MESSAGE);
        TextView contentTitlePanel = root.findViewById(R.id.contentTitleMessage);
        contentTitlePanel.setText(titleMessage != null ? titleMessage : "");

        String buttonTitle = getArguments().getString(ACTION_BUTTON_TITLE);
        Button actionBtn = root.findViewById(R.id.actionButton);
        actionBtn.setText(buttonTitle != null ? buttonTitle: "");
        actionBtn.setOnClickListener(v -> checkPermission());

        FrameLayout adBannerPlace = root.findViewById(R.id.adBanner);

        // adBanner is inherited from the wrapper. When it is present, a native ad view is inflated
        // without a parent and its headline, body and call to action are filled in. setNativeAd
        // comes last, after the asset views are registered, and any previous ad view in the slot
        // is removed first.
        if (adBanner != null) {
            NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.completion_ad_banner_view, null);
            TextView tvBannerTitle = adView.findViewById(R.id.bannerTitle);
            tvBannerTitle.setText(adBanner.getHeadline());
            TextView tvBannerDescription = adView.findViewById(R.id.bannerDescription);
            tvBannerDescription.setText(adBanner.getBody());
            Button btnBannerAction = adView.findViewById(R.id.bannerButton);
            btnBannerAction.setText(adBanner.getCallToAction());
            adView.setMediaView((MediaView) adView.findViewById(R.id.bannerContent));
            adView.setCallToActionView(btnBannerAction);
            adView.setNativeAd(adBanner);
            adBannerPlace.removeAllViews();
            adBannerPlace.addView(adView);
            adBannerPlace.setVisibility(View.VISIBLE);
        } else {
            adBannerPlace.setVisibility(View.GONE);
        }


        // The adapter appends rows, so a fresh adapter is built on each view creation and receives
        // the four fixed rows exactly once.
        AllowAccessItemsAdapter itemsAccessAdapter = new AllowAccessItemsAdapter();
        itemsAccessAdapter.setItems(AllowAccessItems.get(getContext()));
        RecyclerView listView = root.findViewById(R.id.contentItemsView);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(itemsAccessAdapter);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check runs on every resume, which includes the return from the settings screen or
        // the permission dialog. If access was already granted before the screen was shown, it
        // also closes right away on its first resume.
        if (Utils.hasExtStorageWritePermission(getContext())) {
            // The back action is set to POP_BACK before popping, so the exit does not go through
            // any other back behaviour.
            setBackAction(BackAction.POP_BACK);
            model.setAllowAccess(ALLOW_ACCESS_PERMIT);
            popBack();
        }
    }

    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // When all-files access is already granted, nothing is launched, and the onResume
            // check handles closing.
            if (!Utils.hasAllFilesPermission()) {
                Uri pakageName = Uri.parse("package:com.beltarix.pro");
                Intent i = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, pakageName);
                // Where that screen is missing, the general all-files access list opens, then the
                // app details settings screen.
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    try {
                        startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
                    } catch (ActivityNotFoundException e2) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pakageName));
                    }
                }
            }
        } else {
            // The request result is not handled here. Request code 2 only tags the request, and
            // the grant is detected by the onResume check when the fragment comes back to the
            // foreground.
            ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, ALLOW_ACCESS_WRITE_EXT_STORAGE_REQUEST_CODE);
        }
    }
}
