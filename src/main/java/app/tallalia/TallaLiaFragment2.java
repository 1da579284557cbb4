/*
 * Runs the junk-file scan and clean screen. onCreateView builds five fixed categories once and
 * wires their size listeners to three shared byte counters. It then starts the scan at once if
 * storage permission is held; otherwise it shows a permission prompt and waits for the
 * activity-scoped CounterViewModel. startScanner resets and lists the categories, fetches
 * installed app elements and lets each category scan them; its onComplete hides empty categories
 * and checks the rest. runCleaningFlow sends view-model intents, cleans every category and
 * collects screenshot paths. It then hands those paths to FileSizeViewModel and shows the
 * completion screen with the counted totals.
 */
package app.tallalia;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.fragmentWrapper.CompletionArgs;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.main.reminder.NotificationType;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import app.analytics.AppHelper;
import app.analytics.AnalyticsTracker;
import app.analytics.FeatureTracker;
import com.beltarix.pro.utils.HumanReadableSize;
import app.cleanup3.InteractionWithNDaysDBVM;
import app.cleanup3.PlanDetailViewModelFactory;
import app.completion.ConfirmDialogData;
import app.home.CardToolModels;
import app.ui.ActionItem;
import analytics.revenue.AdPlacement;
import app.viewmodel.CardToolsViewModel;
import app.viewmodel.CounterViewModel;
import app.viewmodel.FileSizeViewModel;
import app.viewmodel.ResultCode;
import notifications.InfoFactory;
import notifications.NotificationInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The task, adapter, view and button fields used here are not declared in this class, so they come
 * from CleaningFragment; this class fills them in and passes the tasks to startScanning and
 * startCleaning.
 */
public class TallaLiaFragment2 extends CleaningFragment<JunkItemAdapter> {
    private TextView sizeText;
    private TextView unitText;
    private TextView statusText;
    /**
     * Byte totals fed by the category listeners set in bindCategory. totalBytes drives the big
     * size label, junkBytes the clean button and completion size, and trashBinBytes only the
     * completion description. Each scan's onStart sets all three back to zero.
     */
    private volatile java.util.concurrent.atomic.AtomicLong totalBytes = new java.util.concurrent.atomic.AtomicLong(0);
    private volatile java.util.concurrent.atomic.AtomicLong junkBytes = new java.util.concurrent.atomic.AtomicLong(0);
    private volatile java.util.concurrent.atomic.AtomicLong trashBinBytes = new java.util.concurrent.atomic.AtomicLong(0);

    /**
     * Filled once, because categoriesInitialized stops a recreated view from adding the five
     * categories again; the same objects then serve every scan and clean until onDestroy releases
     * them.
     */
    private List<CategoryItem> categories = new ArrayList<>();
    private boolean categoriesInitialized = false;
    private View rootView;
    private CardToolsViewModel cleanViewModel;
    private InteractionWithNDaysDBVM trashViewModel;
    private FileSizeViewModel trashBinViewModel;

    private void setStatusText(String text) {
        statusText.setText(text);
    }

    /**
     * The description passed is empty, and TallaLiaItem reports null for it regardless.
     */
    private static NotificationInfo buildTallaLiaItem(Context ctx) {
        return new TallaLiaItem(
                NotificationType.JUNK_CLEANER,
                ctx.getResources().getDrawable(R.drawable.ic_bin),
                ctx.getString(R.string.junk_cleaner_item_title),
                "",
                ctx.getString(R.string.junk_cleaner_item_action)
        );
    }

    private void onBackClicked(View view) {
        navigateBack();
    }

    @Override
    public void navigateBack() {
        // Back does nothing while a clean runs. Before the screen is dismissable and once junk has
        // been counted, a confirm dialog replaces leaving. A finished clean or a denied permission
        // sets dismissable, which lets back go straight through.
        if (!isCleaning()) {
            if (!isDismissable() && junkBytes.get() > 0) {
                showDialog(new ConfirmDialogData(
                        getString(R.string.cleaning_exit_title),
                        getString(R.string.cleaning_exit_message),
                        getString(R.string.cleaning_exit_cancel),
                        1
                ));
            } else {
                super.navigateBack();
            }
        }
    }

    private void onCleanClicked(View view) {
        runCleaningFlow();
    }

    /**
     * Codes are compared with ResultCode ordinals. OK starts cleaning only while the clean button
     * is enabled, and scan onStart disables it.
     */
    private void onPermissionResult(Integer code) {
        if (code != null) {
            if (code == ResultCode.RESULT_OK.ordinal()) {
                if (actionButton.isEnabled()) {
                    runCleaningFlow();
                }
            } else if (code == ResultCode.RESULT_CANCELED.ordinal()) {
                // Set before navigateBack so the exit confirmation is skipped and the screen
                // closes.
                setDismissable(true);
                if (scanTask != null) {
                    scanTask.cancel();
                }
                navigateBack();
            }
        }
    }

    /**
     * onCreateView starts the scan itself only when storage permission is already held; otherwise
     * a first-counter value of 1 starts it here.
     */
    private void onScanTriggered(Integer code) {
        if (code != null && code == 1) {
            startScanner();
            handleRuntimeMode();
        }
    }

    @Override
    protected void onRuntimeMode(String mode) {
    }

    private void showSize(HumanReadableSize size) {
        // Locale.US keeps a dot as decimal separator whatever the device locale, so 1.5 shows as
        // "1.50".
        sizeText.setText(String.format(Locale.US, "%.2f", size.size));
        unitText.setText(size.measure);
    }


    /**
     * Listeners report a before/after pair and only the difference is added, so a category growing
     * from 300 to 1000 bytes adds 700. The size is formatted here and only the label update goes
     * to the UI thread.
     */
    private void addScannedBytes(long before, long after) {
        long delta = after - before;
        long current = totalBytes.get();
        totalBytes.set(current + delta);
        HumanReadableSize formatted = AppHelper.formatFileSize(totalBytes.get());
        runOnUi(() -> showSize(formatted));
    }

    private void updateJunkTotalText() {
        String sizeStr = AppHelper.formatFileSize(junkBytes.get()).toString();
        actionButton.setText(getString(R.string.junk_total, sizeStr));
    }

    /**
     * Same delta rule as addScannedBytes; the clean button label is rebuilt on the UI thread from
     * the new total.
     */
    private void addJunkBytes(long before, long after) {
        long delta = after - before;
        long current = junkBytes.get();
        junkBytes.set(current + delta);
        runOnUi(this::updateJunkTotalText);
    }

    /**
     * Updates no view; the value is read only when a clean finishes, for the completion
     * description.
     */
    private void addTrashBinBytes(long before, long after) {
        long current = trashBinBytes.get();
        trashBinBytes.set(current + (after - before));
    }

    /**
     * Matches by case-sensitive path suffix and excludes directories, so "a.JPG" or "b.webp" is
     * not collected.
     */
    private static boolean isImageFile(File f) {
        return f.isFile() && (
                f.getPath().endsWith(".jpg") ||
                        f.getPath().endsWith(".jpeg") ||
                        f.getPath().endsWith(".png")
        );
    }

    /**
     * Runs on every onCreateView, also for categories kept from an earlier view.
     */
    private void bindCategory(CategoryItem cat) {
        cat.setScannedSizeListener(this::addScannedBytes);
        cat.setJunkSizeListener(this::addJunkBytes);
        cat.setTrashBinSizeListener(this::addTrashBinBytes);
    }

    /**
     * Returns an empty list when the path is not a directory or listFiles returns null, as it does
     * on an I/O error.
     */
    private static List<File> listImages(File dir) {
        if (!dir.isDirectory()) {
            return Collections.emptyList();
        }
        File[] children = dir.listFiles(TallaLiaFragment2::isImageFile);
        if (children == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(children);
    }

    private void showStatusText() {
        statusText.setVisibility(View.VISIBLE);
    }

    private void postStatus(String message) {
        runOnUi(() -> setStatusText(message));
    }

    /**
     * Each call of the returned factory builds a fresh item from the context it is given.
     */
    public static InfoFactory createNotificationFactory() {
        return TallaLiaFragment2::buildTallaLiaItem;
    }

    @Override
    protected void showScanningViews() {
        super.showScanningViews();
        // resultsView is the recycler view and is cleared in onDestroyView, hence the null check.
        if (resultsView != null) {
            resultsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void updateResultViews() {
        super.updateResultViews();
    }

    @Override
    protected int getResultCount() {
        // The scan hides the categories that found no junk, so only the others are results.
        int count = 0;
        for (CategoryItem c : categories) {
            if (c.getJunkSize() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Replaces scanTask with a new task and starts it.
     */
    protected void startScanner() {
        scanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                // Each category is reset, unchecked and made uncheckable before going to the
                // adapter, so nothing can be selected until onComplete checks the ones with junk.
                // A cancel ends the loop after the current category and skips the adapter refresh.
                List<CategoryItem> categoriesToAdd = new ArrayList<>();
                for (int i = 0; i < categories.size(); i++) {
                    categories.get(i).reset();
                    categories.get(i).setChecked(false);
                    categories.get(i).setCheckable(false);
                    categoriesToAdd.add(categories.get(i));
                    if (isCancelled()) {
                        break;
                    }
                }
                if (!isCancelled()) {
                    runOnUi(() -> refreshItems(categoriesToAdd));
                }
                runOnUi(this::showScanStarted);
                List<OptimizableElement> optimizableElements = null;
                // From API 26, usage-stats access decides whether true or false is passed; below
                // 26, true is passed. The three status callbacks all post their message to
                // statusText.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (AppHelper.hasUsageStatsPermission(Application.getAppContext())) {
                        optimizableElements = AppHelper.getInstalledAppElements(Application.getAppContext(), true, this::showStatusSdkO);
                    } else {
                        optimizableElements = AppHelper.getInstalledAppElements(Application.getAppContext(), false, this::showStatusLegacy);
                    }
                } else {
                    optimizableElements = AppHelper.getInstalledAppElements(Application.getAppContext(), true, this::showStatusDefault);
                }
                // Every category scans the same app list; a cancel between categories skips the
                // rest.
                if (!isCancelled()) {
                    for (CategoryItem category : categories) {
                        if (isCancelled()) {
                            break;
                        }
                        category.scan(optimizableElements);
                    }
                }
            }

            @Override
            public void onComplete() {
                // Zero-junk categories are hidden. The others are made checkable and checked, and
                // expanded when their adapter holds 4 items or fewer. A category with 3 entries is
                // expanded; one with 5 stays collapsed.
                List<CategoryItem> hasData = new ArrayList<>();
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).getJunkSize() == 0) {
                        categories.get(i).setVisible(false);
                    } else {
                        // Copied to an effectively final local for the delayed lambda.
                        int index = i;
                        categories.get(i).setCheckable(true);
                        categories.get(i).setChecked(true);
                        if (categories.get(i).getAdapter() != null) {
                            int count = categories.get(i).getAdapter().getItemCount();
                            if (count <= 4) {
                                categories.get(i).setExpanded(true);
                                // The row's state is refreshed 200 ms later through the recycler
                                // view's queue.
                                recyclerView.postDelayed(
                                        () -> notifyItemChanged(index),
                                        200
                                );
                            }
                        }
                    }
                }
            }

            private void refreshItems(List<CategoryItem> categoriesToAdd) {
                adapter.addItems(categoriesToAdd);
            }

            private void showScanStarted() {
                showStatusText();
            }

            private void showStatusSdkO(String message) {
                postStatus(message);
            }

            private void showStatusLegacy(String message) {
                postStatus(message);
            }

            private void showStatusDefault(String message) {
                postStatus(message);
            }

            private void notifyItemChanged(int index) {
                adapter.refreshItemState(index);
            }

            @Override
            protected void onStart() {
                // Zeroing here means a rescan starts from 0 before any listener adds deltas. The
                // button stays disabled during the scan. getString needs an attached fragment,
                // hence isAdded.
                totalBytes.set(0);
                junkBytes.set(0);
                trashBinBytes.set(0);
                if (actionButton != null) {
                    actionButton.setEnabled(false);
                    if (isAdded()) {
                        String sizeStr = AppHelper.formatFileSize(junkBytes.get()).toString();
                        actionButton.setText(getString(R.string.junk_total, sizeStr));
                    }
                }
                adapter.clearItems();
            }

            @Override
            protected void onAbort() {
                // Only re-enables the clean button; counters and listed items stay as the scan
                // left them.
                if (actionButton != null) {
                    actionButton.setEnabled(true);
                }
            }
        };
        startScanning();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.junk_cleaner, container, false);
        rootView = root;
        // Not dismissable until a clean finishes or permission is denied, so back can show the
        // exit dialog.
        setDismissable(false);
        rootView.findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        sizeText = rootView.findViewById(R.id.sizeText);
        unitText = rootView.findViewById(R.id.unitText);
        HumanReadableSize initial = AppHelper.formatFileSize(0);
        sizeText.setText(String.format(Locale.US, "%.2f", initial.size));
        unitText.setText(initial.measure);

        if (!categoriesInitialized) {
            categories.add(new CacheCategory(getActivity(), R.drawable.ic_cache, getString(R.string.junk_category_cache)));
            categories.add(new ApkCategory(getActivity(), R.drawable.ic_apk, getString(R.string.junk_category_apk)));
            categories.add(new LogCategory(getActivity(), R.drawable.ic_log, getString(R.string.junk_category_log)));
            categories.add(new ThumbnailCategory(getActivity(), R.drawable.ic_thumbnail, getString(R.string.junk_category_thumbnail)));
            categories.add(new TempCategory(getActivity(), R.drawable.ic_temp, getString(R.string.junk_category_temp)));
            categoriesInitialized = true;
        }
        for (CategoryItem c : categories) {
            bindCategory(c);
        }

        // setHasStableIds must come before setAdapter, because RecyclerView throws once an
        // observer is registered.
        adapter = new JunkItemAdapter(getContext());
        adapter.setHasStableIds(true);
        recyclerView = rootView.findViewById(R.id.resultView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        resultsView = recyclerView;
        emptyView = rootView.findViewById(R.id.emptyView);
        progressView = rootView.findViewById(R.id.progressBar);
        ((android.widget.ProgressBar) progressView).getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        actionButton = rootView.findViewById(R.id.cleanButton);
        actionButton.setOnClickListener(this::onCleanClicked);
        String sizeStr = AppHelper.formatFileSize(junkBytes.get()).toString();
        actionButton.setText(getString(R.string.junk_total, sizeStr));

        statusText = rootView.findViewById(R.id.statusText);

        // Both view models are scoped to the activity, so values posted elsewhere in it reach this
        // fragment. The observers follow the view lifecycle and stop with the view.
        CounterViewModel cmodel = new ViewModelProvider(requireActivity()).get(CounterViewModel.class);
        cmodel.getResultCode().observe(getViewLifecycleOwner(), this::onPermissionResult);
        cmodel.getFirstCounter().observe(getViewLifecycleOwner(), this::onScanTriggered);
        trashBinViewModel = new ViewModelProvider(requireActivity()).get(FileSizeViewModel.class);

        // Without storage permission a prompt is shown and no scan starts here.
        if (!AppHelper.hasStoragePermission(getContext())) {
            ActionItem item = new ActionItem(getString(R.string.permission_junk_files), R.drawable.ic_junkfiles, getString(R.string.permission_junk_files_message), true, getString(R.string.permission_allow), getString(R.string.permission_deny));
            showInfoCompletion(item);
        } else {
            AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Junk Files Screen Opened", null, false);
            startScanner();
            handleRuntimeMode();
        }
        cleanViewModel = new ViewModelProvider(requireActivity()).get(CardToolsViewModel.class);




        // trashViewModel is created only when the application is this app's Application class.
        // Otherwise it stays null and the offer in runCleaningFlow throws inside its try block,
        // which swallows it.
        if (requireActivity().getApplication() instanceof Application) {

            PlanDetailViewModelFactory factory = new PlanDetailViewModelFactory(
                    ((Application) requireActivity().getApplication()).getDatabase().totalInfoDao(),
                    ((Application) requireActivity().getApplication()).getDatabase().nDaysPlanDao(),
                    ((Application) requireActivity().getApplication()).getDatabase().appRepository(),
                    ((Application) requireActivity().getApplication()).getDatabase().dayListRepository()
            );
            trashViewModel = new ViewModelProvider(requireActivity(), factory).get(InteractionWithNDaysDBVM.class);

        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Categories outlive the view, so they are released with the fragment rather than in
        // onDestroyView.
        for (CategoryItem c : categories) {
            c.release();
        }
        trashBinViewModel = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops the listener and view references so the destroyed view is not held. The adapter is
        // emptied here and replaced in the next onCreateView.
        if (actionButton != null) {
            actionButton.setOnClickListener(null);
        }
        recyclerView = null;
        emptyView = null;
        resultsView = null;
        if (adapter != null) {
            adapter.clearItems();
        }
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected AdPlacement createCompletionData() {

        return AdPlacement.JUNK_CLEANER_NATIVE;
    }

    @Override
    protected boolean isCleaningNeeded() {
        return false;
    }

    @Override
    protected void runCleaningFlow() {

        // Analytics and the two intents are sent before cleanTask starts. Any exception from the
        // offers is dropped so cleaning still runs.
        FeatureTracker.track(getContext(), FeatureTracker.FeatureType.JUNK_CLEANER);

        try {
            trashViewModel.getIntents().offer(new InteractionWithNDaysDBVM.Intent.GetMandatoryActionRewardIntent(1));
            cleanViewModel.getIntents().offer(new CardToolsViewModel.CardToolIntent.SetToolState(CardToolModels.CardToolType.JUNK_CLEANER, false));
        } catch (Exception ignore) {
        }

        Map<String, Object> groupEvent = new HashMap<>();
        groupEvent.put("Junk_Cleaner_Clean", "Clicked");
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Clean_Group", groupEvent, false);

        cleanTask = new BackgroundTask() {
            private ArrayList<String> screenshotPaths;

            @Override
            public void doWork() {
                // clean is called on every category in list order, with no checked-state filter in
                // this loop.
                for (CategoryItem c : categories) {
                    c.clean();
                }

                // Without mounted external storage the screenshot search is skipped and
                // screenshotPaths stays null for onFinish.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                } else {
                    return;
                }
                screenshotPaths = new ArrayList<>();

                // Collects non-empty image files from Pictures/Screenshots, then DCIM/Screenshots,
                // under the external storage root. A file whose length check throws is skipped,
                // and a cancel stops each loop.
                for (File imageFile : listImages(new File(Environment.getExternalStorageDirectory(), File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Screenshots"))) {
                    try {
                        if (imageFile.length() > 0) {
                            screenshotPaths.add(imageFile.getAbsolutePath());
                        }

                    } catch (Exception ignored) {

                    }
                    if (isCancelled()) {
                        break;
                    }
                }

                for (File imageFile : listImages(new File(Environment.getExternalStorageDirectory(), File.separator + Environment.DIRECTORY_DCIM + File.separator + "Screenshots"))) {
                    try {
                        if (imageFile.length() > 0) {
                            screenshotPaths.add(imageFile.getAbsolutePath());
                        }
                    } catch (Exception ignored) {

                    }
                    if (isCancelled()) {
                        break;
                    }
                }

            }

            @Override
            public void onFinish() {
                // trashBinViewModel is cleared in onDestroy, hence the check. The paths list may
                // be null when storage was unmounted.
                if (trashBinViewModel != null) {
                    trashBinViewModel.updateFiles(screenshotPaths);
                }
                // The completion reports junkBytes as the cleaned size and trashBinBytes in the
                // small description.
                showNotificationCompletion(
                        new CompletionArgs(
                                getString(R.string.junk_success_message),
                                1,
                                "trash_bin.json",
                                junkBytes.get(),
                                getCleanerType(),
                                createCompletionData(),
                                R.drawable.ic_arrow_next,
                                new CompletionFragmentData(
                                        R.drawable.ic_junk_completion,
                                        getString(R.string.junk_small_notification),
                                        getString(R.string.junk_small_description, AppHelper.formatFileSize(trashBinBytes.get()).toString()),
                                        true
                                ),
                                "junk"
                        )
                );
                // Marks the screen dismissable so a later back skips the exit dialog.
                setDismissable(true);
            }
        };
        startCleaning();
    }

    @Override
    protected InfoFactory getNotificationFactory() {
        return createNotificationFactory();
    }

    protected AdPlacement getCleanerType() {
        return AdPlacement.JUNK_CLEANER;
    }
}
