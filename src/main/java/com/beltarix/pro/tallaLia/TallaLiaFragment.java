/*
 * Screen that scans several junk categories, shows their combined size and cleans the checked part
 * on request. onCreateView builds the five Junk objects once and wires their size callbacks
 * through prepareJunk. It then either scans right away or first shows an access screen when
 * external storage write permission is missing. scan and clean each run through a
 * FragmentExecutor, and results from the exit modal and the access screen arrive through the
 * activity-scoped SharedExitViewModel. Three AtomicLong counters hold the total, checked and
 * cleaned bytes; the size callbacks update them and scan resets them.
 */
package com.beltarix.pro.tallaLia;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.ListOfScreenshotChangeViewModel;
import com.beltarix.pro.ViewModels.ResultCodes;
import com.beltarix.pro.ViewModels.SharedExitViewModel;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.allowAccess.AllowAccessFragmentData;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.fragmentWrapper.FragmentExecutor;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.fragmentWrapper.IntermediateFragmentData;
import com.beltarix.pro.fragmentWrapper.OopsExitModalData;
import notifications.InfoFactory;
import notifications.NotificationInfo;
import com.beltarix.pro.main.reminder.NotificationType;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.utils.HumanReadableSize;
import com.beltarix.pro.utils.OptimizerUtils;
import com.beltarix.pro.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class TallaLiaFragment extends FragmentWrapper<JunkAdapter> {

    protected boolean canShowInterstitial() {
        return false;
    }

    protected void onRuntimeModeSet(String newMode) {
    }

    protected AdPlacement adMobUnitID() {
        return AdPlacement.JUNK_CLEANER;
    }

    protected AdPlacement adMobNativeUnitID() {
        return AdPlacement.JUNK_CLEANER_NATIVE;
    }

    protected InfoFactory getNotificationDataInterface() {
        return getStaticNotificationDataInterface();
    }

    /**
     * getDescription() returns null, so this notification data gives no computed text of its own.
     */
    public static InfoFactory getStaticNotificationDataInterface() {
        return context -> new NotificationInfo(
                NotificationType.JUNK_CLEANER,
                context.getResources().getDrawable(R.drawable.junk_cleaner_icon),
                context.getString(R.string.junkCleanNotificationTicker),
                "",
                context.getString(R.string.junkCleanNotificationButton)
        ) {
            @Override
            public String getDescription() {
                return null;
            }
        };
    }

    public String getBoostTitle(Context context) {
        return context.getString(R.string.tallaLiaBoostTitle);
    }

    private View rootView;

    private TextView junkSizeLabel, junkMeasuresLabel;

    private TextView scanningProcessText;

    /**
     * Total size of all categories, built from size-change deltas reported by each Junk.
     */
    private volatile AtomicLong junkSize = new AtomicLong(0l);
    /**
     * Bytes currently checked for cleanup. It sets the clean button label, decides whether popBack
     * warns before leaving, and is the amount passed to the intermediate screen.
     */
    private volatile AtomicLong cleanupJunkSize = new AtomicLong(0l);
    /**
     * Bytes reported as cleaned; it fills the completion message after cleaning.
     */
    private volatile AtomicLong cleanedSize = new AtomicLong(0l);

    /**
     * The list lives as long as the fragment, not the view, so scan results survive view
     * recreation.
     */
    private List<Junk> junks = new ArrayList();
    /**
     * Guards against adding the five categories again when onCreateView runs twice for one
     * fragment instance, which would duplicate rows and counts.
     */
    private boolean isJunksAssigned = false;

    private View deepCleanView;
    private Button deepCleanButton;

    private ListOfScreenshotChangeViewModel screenshotModel;

    /**
     * Back does nothing while cleaning runs. If leaving is still blocked and anything is checked,
     * a warning modal replaces navigation; otherwise the normal back step runs.
     */
    @Override
    public void popBack() {
        if (isCleaningInProcess()) {
            return;
        }
        if (!isCanLeave() && cleanupJunkSize.get() > 0) {
            showOopsExitModal(new OopsExitModalData(
                    getString(R.string.oopsTallaLiaMsg),
                    getString(R.string.oopsTallaLiaButtonOk),
                    getString(R.string.oopsExitModalButtonCancel),
                    1
            ));
        } else {
            super.popBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.junk_cleaner_fragment_view, container, false);

        // Leaving stays blocked until cleanup finishes or the exit modal returns a cancel result.
        setCanLeave(false);

        rootView.findViewById(R.id.backButton).setOnClickListener(view -> popBack());

        junkSizeLabel = rootView.findViewById(R.id.junkSizeTitleLabel);
        junkMeasuresLabel = rootView.findViewById(R.id.junkMeasureTitleLabel);
        // The label starts at zero through the same converter the callbacks use, so number and
        // unit stay consistent.
        HumanReadableSize junkSizeHuman = Utils.convertHumanReadableBytes(0);

        junkSizeLabel.setText(String.format(Locale.US, "%.2f",junkSizeHuman.size));
        junkMeasuresLabel.setText(junkSizeHuman.measure);

        if(!isJunksAssigned){
            junks.add(new Junks.CacheJunk(getActivity(), R.drawable.clean_cache_icon, getString(R.string.cleanCacheBlockText)));
            junks.add(new Junks.MemoryJunk(getActivity(), R.drawable.clean_memory_icon, getString(R.string.cleanMemoryBlockText)));
            junks.add(new Junks.ADJunk(getActivity(), R.drawable.clean_ad_icon, getString(R.string.cleanADBlockText)));
            junks.add(new Junks.OldAPKJunk(getActivity(), R.drawable.clean_old_apk_icon, getString(R.string.cleanOldAPKText)));
            junks.add(new Junks.MoreJunk(getActivity(), R.drawable.clean_more_icon, getString(R.string.cleanMoreText)));

            isJunksAssigned = true;
        }

        // Runs on every view creation so each category reports to the labels and button of the
        // current view.
        for(Junk junk : junks){
            prepareJunk(junk);
        }

        elementsAdapter = new JunkAdapter(getContext());
        elementsList = rootView.findViewById(R.id.junksList);
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.setAdapter(elementsAdapter);
        elementsView = elementsList;
        elementsEmptyView = rootView.findViewById(R.id.junksEmptyView);
        loadingView = rootView.findViewById(R.id.junksLoadingBar);

        // Before Lollipop the indeterminate drawable is tinted through DrawableCompat wrap and
        // unwrap; later versions get a SRC_IN color filter on the drawable directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final Drawable progressDrawable = DrawableCompat.wrap(((ProgressBar)loadingView).getIndeterminateDrawable());
            DrawableCompat.setTint(
                    progressDrawable,
                    ContextCompat.getColor(getContext(), R.color.lightAccent2)
            );
            ((ProgressBar)loadingView).setIndeterminateDrawable(
                    DrawableCompat.unwrap(progressDrawable)
            );
        } else {
            ((ProgressBar)loadingView).getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.lightAccent2),
                    PorterDuff.Mode.SRC_IN
            );
        }

        cleanButton = rootView.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(view -> clean());
        // Shows the current checked total, which is zero on first creation but keeps its value
        // when the view is rebuilt.
        cleanButton.setText(getString(R.string.tallaLiaButtonText,
                Utils.convertHumanReadableBytes(cleanupJunkSize.get()).toString()));

        deepCleanView = rootView.findViewById(R.id.allow_deep_clean_perm);

        ((TextView) rootView.findViewById(R.id.tvPermTitle)).setText(R.string.deepCleanTitle);
        ((TextView) rootView.findViewById(R.id.tvPermDescription)).setText(R.string.deepCleanDescription);
        final ImageView permImage = rootView.findViewById(R.id.ivPermIcon);
            permImage.setImageResource(R.drawable.junk_cleaner_icon);
            ImageViewCompat.setImageTintList(
                    permImage,
                    ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.lightBackgroundColor1))
            );
        deepCleanButton = rootView.findViewById(R.id.allowPermButton);

        deepCleanButton.setText(R.string.deepCleanButton);

        // The button and the whole panel both go to requestStatPerm.
        deepCleanButton.setOnClickListener(view -> requestStatPerm());
        deepCleanView.setClickable(true);
        deepCleanView.setOnClickListener(view -> requestStatPerm());

        scanningProcessText = rootView.findViewById(R.id.scanningProcessText);

        // The model is scoped to the activity, so results posted by the exit modal reach this
        // fragment. RESULT_OK cleans only if the clean button is enabled, which onFinal does after
        // scanning. RESULT_CANCELED unblocks leaving, interrupts a running scan and goes back;
        // popBack then navigates because canLeave is now true.
        SharedExitViewModel model = new ViewModelProvider(getActivity()).get(SharedExitViewModel.class);
        model.getResultCode().observe(getViewLifecycleOwner(), val -> {
            if (val == null) {
                return;
            }
            if (val == ResultCodes.RESULT_OK.ordinal()) {
                if (cleanButton.isEnabled()) {
                    clean();
                }
            } else if (val == ResultCodes.RESULT_CANCELED.ordinal()) {
                setCanLeave(true);
                if (scanningExecutor != null) {
                    scanningExecutor.onInterrupt();
                }
                popBack();
            }
        });
        // A value of 1 from the access screen starts the scan that was held back for lack of
        // storage permission.
        model.getAllowAccess().observe(getViewLifecycleOwner(), val -> {
            if (val == null) {
                return;
            }
            if (val == 1) {
                scan();
                onLoaded();
            }
        });

        screenshotModel = new ViewModelProvider(getActivity()).get(ListOfScreenshotChangeViewModel.class);

        // Without write permission nothing is scanned here; the allowAccess observer above starts
        // the scan later.
        if (!Utils.hasExtStorageWritePermission(getContext())) {
            showAllowAccessFragment(new AllowAccessFragmentData(
                    getString(R.string.allowAccessHeaderBackTitle),
                    R.drawable.allow_access_icon,
                    getString(R.string.allowAccessHeaderComment),
                    true,
                    getString(R.string.allowAccessPanelTitle),
                    getString(R.string.allowAccessActionBtnTitle)
            ));
        } else {
            scan();
            onLoaded();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The deep-clean panel appears only on Android O and later while usage-stats permission is
        // missing. The check repeats on every resume, so the panel hides once the user grants the
        // permission in settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Utils.hasStatsPermissions(getContext())) {
            deepCleanView.setVisibility(View.VISIBLE);
        } else {
            deepCleanView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops view references and empties the adapter, but the junks list is kept for the next
        // view.
        if (cleanButton != null) {
            cleanButton.setOnClickListener(null);
        }
        elementsList = null;
        elementsEmptyView = null;
        elementsView = null;
        if (elementsAdapter != null) {
            elementsAdapter.clear();
        }
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Categories are destroyed only when the fragment itself ends, because they outlive its
        // views.
        for(Junk junk : junks){
            junk.destroy();
        }
        screenshotModel = null;
        super.onDestroy();
    }

    private void prepareJunk(Junk junk){
        // Only the difference is applied: a category going from 300 to 500 bytes adds 200 to the
        // total. Label updates are posted through runOnUiThread.
        junk.setOnTotalSizeChanged((oldSize, newSize) -> {
            junkSize.set(junkSize.get() + (newSize - oldSize));

            HumanReadableSize junkSizeHuman = Utils.convertHumanReadableBytes(junkSize.get());

            runOnUiThread(() -> {
                junkSizeLabel.setText(String.format(Locale.US, "%.2f",
                        junkSizeHuman.size));
                junkMeasuresLabel.setText(junkSizeHuman.measure);
            });
        });

        // Same delta rule for checked bytes; unchecking 120 bytes lowers the button total by 120.
        junk.setOnCheckedElementsSizeChanged((oldSize, newSize) -> {
            cleanupJunkSize.set(cleanupJunkSize.get() + (newSize - oldSize));

            runOnUiThread(() -> cleanButton.setText(getString(R.string.tallaLiaButtonText,
                    Utils.convertHumanReadableBytes(cleanupJunkSize.get()).toString())));
        });

        // Adds newSize as it stands and ignores oldSize, so reports of (0, 100) and then (100,
        // 150) add 250.
        junk.setOnCleanedSizeChanged((oldSize, newSize) -> cleanedSize.set(cleanedSize.get() + newSize));
    }

    /**
     * Keeps the list visible during loading, because rows are shown disabled while scanning. The
     * deep-clean controls are disabled here and re-enabled by setWorkingLayout.
     */
    @Override
    protected void setLoadingLayout() {
        super.setLoadingLayout();
        if (elementsView != null) {
            elementsView.setVisibility(View.VISIBLE);
        }
        if (deepCleanView != null && deepCleanButton != null) {
            deepCleanView.setEnabled(false);
            deepCleanButton.setEnabled(false);
        }
    }

    @Override
    protected void setWorkingLayout() {
        super.setWorkingLayout();
        if (deepCleanView != null && deepCleanButton != null) {
            deepCleanView.setEnabled(true);
            deepCleanButton.setEnabled(true);
        }
    }

    @Override
    protected void scan() {
        // onPreExecute zeroes all three counters and empties the adapter so a rescan starts from
        // nothing. The clean button stays disabled until onFinal.
        scanningExecutor = new FragmentExecutor() {
            @Override
            protected void onPreExecute() {
                junkSize.set(0l);
                cleanupJunkSize.set(0l);
                cleanedSize.set(0l);

                if (cleanButton != null) {
                    cleanButton.setEnabled(false);
                    cleanButton.setText(getString(R.string.tallaLiaButtonText,
                            Utils.convertHumanReadableBytes(cleanupJunkSize.get()).toString()));
                }

                elementsAdapter.clear();
                elementsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onExecute() {
                // While scanning, every category is shown but disabled and not expandable. The
                // adapter gets the list only if the scan was not interrupted.
                final List<Junk> sortedJunks = new ArrayList<>();
                for (int i = 0; i < junks.size(); i++) {
                    junks.get(i).show();
                    junks.get(i).setEnabled(false);
                    junks.get(i).setExpandable(false);
                    sortedJunks.add(junks.get(i));
                    if (isInterrupted()) {
                        break;
                    }
                }
                if (!isInterrupted()) {
                    runOnUiThread(() -> {
                        elementsAdapter.setItems(sortedJunks);
                        elementsAdapter.notifyDataSetChanged();
                    });
                }

                runOnUiThread(() -> showScanningProcessTxt());
                // On Android O and later, the flag passed to getInstalledApps follows usage-stats
                // permission; below O it is always true. Progress strings go to
                // scanningProcessText.
                List<OptimizableElement> installedApps = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        (Utils.hasStatsPermissions(getActivity().getBaseContext()) ?
                                Utils.getInstalledApps(getActivity().getBaseContext(), true,
                                        (String progress) -> changeScanningProcessTxt(progress)) :
                                Utils.getInstalledApps(getActivity().getBaseContext(), false,
                                        (String progress) -> changeScanningProcessTxt(progress))) :
                        Utils.getInstalledApps(getActivity().getBaseContext(), true,
                                (String progress) -> changeScanningProcessTxt(progress));

                runOnUiThread(() -> hideScanningProcessTxt());
                // Each category scans the same installed-app list, with an interrupt check before
                // each one.
                if (!isInterrupted()) {
                    for (Junk junk : junks) {
                        if (!isInterrupted()) {
                            junk.scan(installedApps);
                        }
                    }
                }
            }

            @Override
            public void onExecutionFinished() {
                List<Junk> sortedJunks = new ArrayList<>();
                for (int i = 0; i < junks.size(); i++) {
                    // Empty categories are unchecked so they add nothing to cleanup; the rest
                    // become expandable and enabled.
                    if (junks.get(i).getSize() == 0) {
                        junks.get(i).setChecked(false);
                    } else {
                        junks.get(i).setExpandable(true);
                        junks.get(i).setEnabled(true);
                    }
                }
                elementsAdapter.notifyDataSetChanged();
                setWorkingLayout();
            }

            @Override
            protected void onFinal() {
                if (cleanButton != null) {
                    cleanButton.setEnabled(true);
                }
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        // Records the clean time and reports an analytics event before the cleaning work starts.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.JUNK_CLEANER);
        YandexMetrica.reportEvent("Clean_Group", "{\"Junk_Cleaner_Clean\":\"Clicked\"}");
        cleaningExecutor = new FragmentExecutor() {
            private ArrayList<String> screenshotsPath;
            @Override
            public void onExecute() {

                // Categories are cleaned in list order. An interrupt blocks leaving again and
                // skips the remaining categories.
                for (Junk junk : junks) {
                    junk.clean();
                    if (isInterrupted()) {
                        setCanLeave(false);
                        break;
                    }
                }

                // Screenshots are collected only when external storage is mounted; otherwise
                // screenshotsPath stays null and onPostExecute passes that null on.
                String status = Environment.getExternalStorageState();
                if (!status.equals(Environment.MEDIA_MOUNTED)) {
                    return;
                }

                screenshotsPath = new ArrayList<>();

                // Two folders are searched, Pictures/Screenshots and DCIM/Screenshots. Zero-length
                // files are skipped, and exceptions from reading a length are ignored.
                List<File> files = searchScreenshotsInDirectory(
                        new File(
                                Environment.getExternalStorageDirectory(),
                                File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Screenshots"
                        )
                );

                for (File f : files) {
                    try {
                        if (f.length() > 0) {
                            screenshotsPath.add(f.getAbsolutePath());
                        }
                    } catch (Exception e) {
                    }
                    if (isInterrupted()) {
                        break;
                    }
                }

                files = searchScreenshotsInDirectory(
                        new File(
                                Environment.getExternalStorageDirectory(),
                                File.separator + Environment.DIRECTORY_DCIM + File.separator + "Screenshots"
                        )
                );

                for (File f : files) {
                    try {
                        if (f.length() > 0) {
                            screenshotsPath.add(f.getAbsolutePath());
                        }
                    } catch (Exception e) {
                    }
                    if (isInterrupted()) {
                        break;
                    }
                }

            }

            // Unblocks leaving and publishes the screenshot paths. It opens the intermediate
            // screen with the checked total and a completion message built from cleanedSize.
            @Override
            public void onPostExecute() {
                setCanLeave(true);

                if (screenshotModel != null) {
                    screenshotModel.setCurrentListOfScreenstot(screenshotsPath);
                }
                showIntermediateFragment(new IntermediateFragmentData(
                        getString(R.string.intermediate_cleaned),
                        1,
                        "trash_bin.json",
                        cleanupJunkSize.get(),
                        adMobUnitID(),
                        adMobNativeUnitID(),
                        R.drawable.trashcan,
                        new CompletionFragmentData(
                                R.drawable.junk_cleaner_complete_icon,
                                getString(R.string.tallaLiaTitle),
                                getString(R.string.junkCleaningCompleteTitle,
                                        Utils.convertHumanReadableBytes(cleanedSize.get()).toString()),
                                true
                        )
                ));
            }
        };

        startCleaning();
    }

    private void requestStatPerm() {
        // The dialog is shown only when the panel's condition in onResume also holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Utils.hasStatsPermissions(getContext())) {
            Utils.showPermissionsDialog(getContext());
        }
    }

    private void showScanningProcessTxt() {
        scanningProcessText.setVisibility(View.VISIBLE);
    }

    private void hideScanningProcessTxt() {
        scanningProcessText.setVisibility(View.GONE);
    }

    private void changeScanningProcessTxt(String txt) {
        // Called with progress from getInstalledApps during scanning, so the text is set through
        // runOnUiThread.
        runOnUiThread(() -> scanningProcessText.setText(txt));
    }

    /**
     * Returns an empty list when the path is not a directory or cannot be listed. The search does
     * not recurse into subfolders, and the suffix test is case-sensitive, so .JPG is not matched.
     */
    private static List<File> searchScreenshotsInDirectory(File dir) {
        if (!dir.isDirectory()) {
            return Collections.emptyList();
        }
        File[] files = dir.listFiles(
                f -> f.isFile() &&
                        (f.getPath().endsWith(".jpg") || f.getPath().endsWith(".jpeg") || f.getPath().endsWith(".png"))
        );
        if (files == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(files);
    }
}
