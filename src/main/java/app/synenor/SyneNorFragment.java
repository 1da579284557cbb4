/*
 * Lists the device's videos from MediaStore, lets the user open one, and deletes the selected ones
 * in the background. onCreateView binds the layout to the views the CleaningFragment base works
 * with, subscribes to an activity-scoped CounterViewModel and starts a scan task that adds one
 * element per video row to the adapter, then sorts the list by size once the scan finishes. The
 * clean button, or an OK result from the view model, starts a second task that deletes the
 * selected files, adds up the bytes actually freed and shows a completion screen with that total.
 * The adapter's add and remove callbacks keep the on-screen count in step with the list.
 */
package app.synenor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.fragmentWrapper.CompletionArgs;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.videoPlayer.PlayVideoActivity;

import elements.LinearElementAdapter;
import elements.ElementListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.analytics.FeatureTracker;
import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;
import app.completion.ConfirmDialogData;
import app.viewmodel.CounterViewModel;
import app.viewmodel.ResultCode;
import analytics.revenue.AdPlacement;

/**
 * Acts as the adapter's listener, so the adapter's add, remove, open and selection events land in
 * the methods below.
 */
public class SyneNorFragment extends CleaningFragment<LinearElementAdapter> implements ElementListener {
    /**
     * Shows the adapter's item count and is rewritten on every element add or remove.
     */
    private TextView countText;
    private TextView titleText;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        FeatureTracker.trackFeature(getContext(), FeatureTracker.FeatureType.LARGE_FILES);

        // The view is not attached to the container here; the fragment framework attaches the
        // returned view.
        rootView = inflater.inflate(R.layout.fragment_camera_cleaner, container, false);
        rootView.findViewById(R.id.backButton).setOnClickListener(this::onBackClicked);
        titleText = rootView.findViewById(R.id.title_text);
        titleText.setText(R.string.camera_cleaner);
        countText = rootView.findViewById(R.id.count_text);
        // Formatting with Locale.US keeps the digits ASCII whatever the device language is.
        countText.setText(String.format(Locale.US, "%d", 0));
        adapter = new LinearElementAdapter( this);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable decorator = AppCompatResources.getDrawable(getContext(), R.drawable.item_decorator);
        itemDecorator.setDrawable(decorator);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(itemDecorator);
        recyclerView.setAdapter(adapter);
        // The list is also handed to the base class as its results view, next to the empty icon,
        // progress bar and action button below.
        resultsView = recyclerView;
        emptyView = rootView.findViewById(R.id.empty_icon);
        progressView = rootView.findViewById(R.id.progress_bar);
        actionButton = rootView.findViewById(R.id.action_button);
        actionButton.setOnClickListener(this::onCleanClicked);
        // Scoping the view model to the activity shares it with other screens, and observing with
        // the view lifecycle owner ends the subscription when the view is destroyed.
        final CounterViewModel viewModel = new ViewModelProvider(requireActivity()).get(CounterViewModel.class);
        viewModel.getResultCode().observe(getViewLifecycleOwner(),
                this::onResultChanged);

        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Camera Cleaner page opened", null, false);
        // loadVideos runs before handleRuntimeMode, so the scan is already started when the
        // runtime mode is applied.
        loadVideos();
        handleRuntimeMode();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaching the click listener and dropping the view references before super lets the
        // destroyed view hierarchy be released while the fragment itself lives on.
        if (actionButton != null) {
            actionButton.setOnClickListener(null);
        }
        recyclerView = null;
        emptyView = null;
        resultsView = null;
        if (adapter != null) {
            adapter.release();
        }
        rootView = null;
        super.onDestroyView();
    }

    @Override
    protected AdPlacement createCompletionData() {
        return AdPlacement.OTHER_TOOLS_NATIVE;
    }

    @Override
    protected boolean isCleaningNeeded() {
        return false;
    }

    @Override
    public void openFile(OptimizableElement item) {
        // item.key holds the absolute path stored during the scan. If the file no longer exists,
        // nothing happens.
        final File file = new File(item.key);
        if (file.exists()) {
            String extension = null;
            final String mimeType = AppHelper.getMimeType(file);
            Intent intent = null;
            try {
                // If the name has no dot, lastIndexOf gives -1 and the whole name becomes the
                // extension. The match below is case-sensitive, so "clip.MP4" yields "MP4" and
                // goes to the generic viewer.
                extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            } catch (Exception ignored) {
            }
            if (extension != null && (extension.equals("mp4") || extension.equals("mkv")
                    || extension.equals("mov") || extension.equals("avi") || extension.equals("mp3"))) {
                // Listed media types, mp3 included, open in the in-app player through an explicit
                // intent carrying a FileProvider content URI.
                intent = new Intent(Application.getAppContext(), PlayVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setData(FileProvider.getUriForFile(getContext(),
                        String.format(Locale.US, "%s.fileProvider", Application.packageName), file));

            } else {
                // Other files go to any app that handles ACTION_VIEW for the detected MIME type,
                // with read permission granted on the content URI.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(getContext(),
                                String.format(Locale.US, "%s.fileProvider", Application.packageName), file),
                        mimeType);
            }
            try {
                startActivity(intent);
                // The interstitial timer is reset only after an activity was started. When none
                // can handle the intent, the exception is logged and the reset is skipped.
                AppHelper.resetInterstitialTime(Application.getAppContext());
            } catch (ActivityNotFoundException e) {
                AppLogger.getInstance().logException(this, LogLevel.ERROR, e);
            }
        }
    }


    @Override
    public void onSelectionChanged(OptimizableElement item, boolean selected) {

    }

    @Override
    public void onElementAdded(OptimizableElement element) {
        countText.setText(String.format(Locale.US, "%d", adapter.getItemCount()));
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        countText.setText(String.format(Locale.US, "%d", adapter.getItemCount()));
    }

    private void onBackClicked(View view) {
        navigateBack();
    }

    private void onCleanClicked(View view) {
        runCleaningFlow();
    }

    private void onResultChanged(Integer result) {
        if (result != null) {
            // The observed Integer is compared with enum ordinals. OK starts cleaning only while
            // the action button is enabled.
            if (result.intValue() == ResultCode.RESULT_OK.ordinal()) {
                if (actionButton.isEnabled()) {
                    runCleaningFlow();
                }
            } else if (result.intValue() == ResultCode.RESULT_CANCELED.ordinal()) {
                // setDismissable(true) is called before navigateBack(), whose first check after
                // the cleaning guard is isDismissable().
                setDismissable(true);
                navigateBack();
            }
        }
    }

    @Override
    protected void onRuntimeMode(String runtimeMode) {

    }

    protected void loadVideos() {
        scanTask = new BackgroundTask() {

            @Override
            public void doWork() {
                Uri collection;
                // From Android Q on, the external volume's video URI is requested by name. Older
                // versions use the fixed external content URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    collection = MediaStore.Video.Media.getContentUri(
                            MediaStore.VOLUME_EXTERNAL);
                } else {
                    collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }

                final String[] projection = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DATA,
                };

                // Display videos in alphabetical order based on their display name.
                final String sortOrder =
                        MediaStore.Video.Media.DISPLAY_NAME + " ASC";

                File file;
                try (Cursor cursor = Application.getAppContext().getContentResolver().query(
                        collection,
                        projection,
                        null,
                        null,
                        sortOrder
                )) {
                    // Cache column indices.
                    int idColumn = cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media._ID);
                    // The size comes from MediaStore's SIZE column, not from the file on disk, and
                    // later drives both the sort and the freed-bytes total.
                    int sizeColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    while (cursor.moveToNext()) {
                        cursor.getLong(idColumn);
                        long size = cursor.getLong(sizeColumn);
                        String data = cursor.getString(dataColumn);
                        file = new File(data);
                        // Each element stores the file icon, the name, the last-modified date as
                        // dd.MM.yyyy, the absolute path as its key, the byte size, false and null.
                        OptimizableElement element = new OptimizableElement(AppHelper.getFileIcon(
                                SyneNorFragment.this.getContext(), file),
                                file.getName(), new SimpleDateFormat("dd.MM.yyyy", Locale.US).format
                                (file.lastModified()), file.getAbsolutePath(),
                                size, false, null);
                        adapter.addElement(element);
                        // Cancellation is checked after each add, so the row being handled when
                        // cancel arrives is still added.
                        if (isCancelled()) {
                            break;
                        }
                    }
                }
            }

            private static int compareBySizeDesc(OptimizableElement item1, OptimizableElement item2) {
                // The arguments are swapped to sort largest first: sizes 5 MB, 20 MB and 1 MB end
                // up as 20, 5, 1.
                return Long.compare(item2.totalBytes, item1.totalBytes);
            }

            @Override
            protected void onFinish() {
                // The adapter's list is sorted in place, so the whole data set is refreshed
                // afterwards. This replaces the name order in which rows appeared during the scan.
                Collections.sort(adapter.getElements(), (item1, item2) -> compareBySizeDesc(item1, item2));
                adapter.notifyDataSetChanged();
            }

        };
        // The task is stored in the inherited scanTask field before startScanning() is called.
        startScanning();
    }

    @Override
    public void navigateBack() {
        // Back presses are ignored while a cleaning task runs.
        if (!isCleaning()) {
            if (isDismissable()) {
                super.navigateBack();
            } else if (adapter != null && adapter.getItemCount() > 0) {
                showDialog(new ConfirmDialogData(getString(R.string.confirm_exit_title),
                        getString(R.string.discard_message), getString(R.string.discard_button), 1));
            } else {
                super.navigateBack();
            }
        }
    }

    protected AdPlacement getCategory() {
        return AdPlacement.OTHER_TOOLS;
    }

    @Override
    protected void runCleaningFlow() {
        // An AtomicLong is a final holder for the running total, shared by doWork and onFinish of
        // the anonymous task.
        final AtomicLong cleanupSize = new AtomicLong(0);
        Map<String, String> params = new HashMap<>();
        params.put("Camera_clean", "Clicked");
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Clean_Group", params, false);
        cleanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                Collection<OptimizableElement> items = adapter.getSelectedElements();
                for (OptimizableElement item : items) {
                    // Cancellation is checked before each file, so the remaining selected items
                    // stay untouched.
                    if (isCancelled()) {
                        break;
                    }
                    File file = new File(item.key);
                    // Only a successful delete adds to the total, but the element leaves the list
                    // either way. With 300 MB and 200 MB selected and the second delete failing,
                    // 300 MB is reported and both rows disappear.
                    if (file.delete()) {
                        cleanupSize.set(cleanupSize.get() + item.totalBytes);
                    }
                    adapter.removeElement(item);
                }
            }

            @Override
            public void onComplete() {
                updateResultViews();
            }

            @Override
            public void onFinish() {
                // The completion screen shows the freed bytes formatted by
                // AppHelper.formatFileSize, together with the camera icons, the trash-bin
                // animation name and the ad placements from the methods above.
                showNotificationCompletion(new CompletionArgs(getString(R.string.camera_messages),
                        1, "trash_bin.json", cleanupSize.get(),
                        getCategory(), createCompletionData(), R.drawable.ic_camera, new
                        CompletionFragmentData(R.drawable.ic_camera_big, getString(R.string.camera_completed),
                        getString(R.string.camera_messages_freed, AppHelper.formatFileSize(cleanupSize.get()).toString())),
                        "camera"));

            }
        };
        startCleaning();
    }
}
