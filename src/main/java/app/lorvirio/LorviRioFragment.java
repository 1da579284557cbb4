/*
 * Lists the device's audio files in a cleaning screen, deletes the ones the user selects, and
 * opens a chosen file for playback or viewing. onCreateView binds the views into fields the
 * CleaningFragment base uses, creates the adapter with this fragment as its listener, and observes
 * a result code from an activity-scoped CounterViewModel. It then starts the scan. The scan task
 * fills the adapter in doWork and sorts it by size in onFinish. The clean task deletes the
 * selected files while summing the bytes freed, then shows a completion screen. Adapter add and
 * remove callbacks keep the count label current, and onDestroyView drops view references and
 * releases the adapter.
 */
package app.lorvirio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.revenue.AdPlacement;
import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.analytics.FeatureTracker;
import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;
import app.completion.ConfirmDialogData;
import app.viewmodel.CounterViewModel;
import app.viewmodel.ResultCode;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.fragmentWrapper.CompletionArgs;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.videoPlayer.PlayVideoActivity;
import com.safedk.android.utils.Logger;

import elements.LinearElementAdapter;
import elements.ElementListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class LorviRioFragment extends CleaningFragment<LinearElementAdapter> implements ElementListener {

    private TextView titleText;
    /**
     * Shows the adapter's item count; it is rewritten by onElementAdded and onElementRemoved.
     */
    private TextView countText;

    /**
     * Set in onCreateView and cleared in onDestroyView.
     */
    private View rootView;

    /**
     * Left empty, so the mode passed back by handleRuntimeMode at the end of onCreateView changes
     * nothing on this screen.
     */
    @Override
    protected void onRuntimeMode(String mode) {

    }

    protected void loadAudioFiles() {
        // scanTask is assigned before startScanning, so the base class runs this task.
        scanTask =
                new BackgroundTask() {
                    @Override
                    public void doWork() {
                        // Only the external audio collection is queried; no selection or sort
                        // order is given, so every row comes back and ordering is left to
                        // onFinish.
                        Uri audioCollection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                        String[] projection =
                                new String[] {
                                    MediaStore.Audio.Media._ID,
                                    MediaStore.Audio.Media.SIZE,
                                    MediaStore.Audio.Media.DATA};
                        
                                    // try-with-resources closes the cursor on normal exit, on the
                                    // cancellation break and on an exception.
                                    try (Cursor cursor =
                                            Application.getAppContext().getContentResolver()
                                                    .query(
                                                            audioCollection,
                                                            projection,
                                                            null,
                                                            null,
                                                            null)) {
                                        // getColumnIndexOrThrow throws IllegalArgumentException if
                                        // the provider lacks a projected column, which ends the
                                        // scan loop.
                                        int idColumn =
                                            cursor.getColumnIndexOrThrow(
                                                    MediaStore.Audio.Media._ID);
                                        int sizeColumn =
                                            cursor.getColumnIndexOrThrow(
                                                    MediaStore.Audio.Media.SIZE);
                                        int pathColumn =
                                            cursor.getColumnIndexOrThrow(
                                                    MediaStore.Audio.Media.DATA);

                                        while (cursor.moveToNext()) {
                                            long id = cursor.getLong(idColumn);
                                            // The size comes from the media store, not from the
                                            // file, and is what the sort and the cleaned total
                                            // use.
                                            long size = cursor.getLong(sizeColumn);

                                            String path = cursor.getString(pathColumn);
                                            // The File is used only for its name, modification
                                            // time and icon; for a missing file lastModified
                                            // returns 0, so the epoch day is shown.
                                            File file = new File(path);

                                            adapter.addElement(
                                                    new OptimizableElement(
                                                            AppHelper.getFileIcon(
                                                                    getContext(), file),
                                                            file.getName(),
                                                            new SimpleDateFormat(
                                                                            "dd.MM.yyyy",
                                                                            Locale.US)
                                                                    .format(file.lastModified()),
                                                            file.getAbsolutePath(),
                                                            size,
                                                            false,
                                                            null));

                                            // Cancellation is checked after each add, so at most
                                            // one row is added after a cancel request.
                                            if (isCancelled()) {
                                                break;
                                            }
                                        }
                                    }
                                    }

                    @Override
                    protected void onFinish() {
                        // Descending by size: with o1 at 5 MB and o2 at 2 MB, Long.compare(2 MB, 5
                        // MB) is negative, so the 5 MB file comes first; Long.compare also avoids
                        // subtraction overflow.
                        Collections.sort(
                                adapter.getElements(),
                                (o1, o2) -> {
                                    return Long.compare(o2.totalBytes, o1.totalBytes);
                                });

                        // The sort reorders the backing list in place without per-item
                        // notifications, so a full refresh is needed.
                        adapter.notifyDataSetChanged();
                    }
                };

        startScanning();
    }

    @Override
    public void onElementChecked(OptimizableElement element, boolean isChecked) {

    }

    @Override
    protected boolean isCleaningNeeded() {
        return false;
    }

    @Override
    protected void runCleaningFlow() {
        // A holder is needed because doWork and onFinish share the running total and a captured
        // local must be effectively final.
        AtomicLong cleanedAmount = new AtomicLong(0);

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("Audio_clean", "Clicked");
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Clean_Group", eventParams, false);

        cleanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                // Stops between files once the task is cancelled, leaving the remaining selected
                // files untouched.
                Iterator<OptimizableElement> iterator = adapter.getSelectedElements().iterator();

                while (iterator.hasNext() && !isCancelled()) {
                    OptimizableElement element = iterator.next();

                    File file = new File(element.key);
                    // Bytes are counted only for successful deletes, but the element is removed
                    // either way; with 3 MB and 1 MB selected and the second delete failing, the
                    // total is 3 MB and both leave the list.
                    if (file.delete()) {
                        cleanedAmount.set(cleanedAmount.get() + element.totalBytes);
                    }
                    adapter.removeElement(element);
                }
            }

            @Override
            public void onComplete() {
                updateResultViews();
            }

            @Override
            public void onFinish() {
                // The freed total is read once the loop has ended, formatted by
                // AppHelper.formatFileSize and placed into the completion message.
                showNotificationCompletion(
                        new CompletionArgs(
                                getString(R.string.data_clean),
                                1,
                                "trash_bin.json",
                                cleanedAmount.get(),
                                getCategory(),
                                createCompletionData(),
                                R.drawable.image_7,
                                new CompletionFragmentData(
                                        R.drawable.back_7,
                                        getString(R.string.completed),
                                        getString(
                                                R.string.trash_cleaning_completion,
                                                AppHelper.formatFileSize(cleanedAmount.get())
                                                        .toString())),
                                "audio"));
            }
        };

        startCleaning();
    }

    private void onCleanClicked(View view) {
        runCleaningFlow();
    }

    private void onBackClicked(View view) {
        navigateBack();
    }

    /**
     * Compares the shared result code with ResultCode ordinals and ignores null. OK cleans only
     * while the action button is enabled. CANCELED marks the screen dismissable, so the
     * navigateBack call that follows goes straight to super.
     */
    private void onResultChanged(Integer resultCode) {
        if (resultCode != null) {
            if (resultCode == ResultCode.RESULT_OK.ordinal()) {
                if (actionButton.isEnabled()) {
                    runCleaningFlow();
                }
            } else if (resultCode == ResultCode.RESULT_CANCELED.ordinal()) {
                setDismissable(true);
                navigateBack();
            }
        }
    }

    @Override
    public void navigateBack() {
        // Back is ignored while cleaning runs. A non-dismissable screen with items shows a confirm
        // dialog instead of leaving.
        if (!isCleaning()) {
            if (!isDismissable()
                    && adapter != null
                    && adapter.getItemCount()
                            > 0) {
                showDialog(
                        new ConfirmDialogData(
                                getString(R.string.back_question),
                                getString(R.string.if_press_back_cleaning),
                                getString(R.string.tml_ok),
                                1));
            } else {
                super.navigateBack();
            }
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        FeatureTracker.trackFeature(getContext(), FeatureTracker.FeatureType.LARGE_FILES);
        rootView = inflater.inflate(R.layout.large_files_layout, container, false);

        rootView.findViewById(R.id.back_button).setOnClickListener(this::onBackClicked);

        titleText = rootView.findViewById(R.id.title_text_view);
        titleText.setText(R.string.audio_clean);
        countText = rootView.findViewById(R.id.count_text_view);
        // The count starts at 0 until the scan adds rows.
        countText.setText(String.format(Locale.US, "%d", 0));

        // Passing this as listener routes the adapter's add, remove and open callbacks to the
        // methods below.
        adapter = new LinearElementAdapter(this);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
        itemDecoration.setDrawable(
                AppCompatResources.getDrawable(
                        getContext(), R.drawable.divider_recycler_langing_cleaner));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        // The results, empty, progress and action views are assigned before loadAudioFiles, so
        // they are in place when the scan starts.
        resultsView = recyclerView;

        emptyView = rootView.findViewById(R.id.empty_text_view);
        progressView = rootView.findViewById(R.id.scanning_layout);

        actionButton = rootView.findViewById(R.id.main_button);
        actionButton.setOnClickListener(this::onCleanClicked);

        // Scoped to the activity, so codes posted by other fragments of the same activity reach
        // here; the observer follows the view lifecycle and stops after onDestroyView.
        CounterViewModel model = new ViewModelProvider(requireActivity()).get(CounterViewModel.class);
        model.getResultCode().observe(getViewLifecycleOwner(), this::onResultChanged);

        AnalyticsTracker.INSTANCE.trackEvent(
                Application.getAppContext(), "Audio Cleaner page opened", null, false);

        loadAudioFiles();
        handleRuntimeMode();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the click listener and view references before super.onDestroyView, so no callback
        // reaches this screen's views afterwards.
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
    public void onElementAdded(OptimizableElement element) {
        // Reads the adapter's current count, so the label matches the list after each add.
        countText.setText(String.format(Locale.US, "%d", adapter.getItemCount()));
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        countText.setText(String.format(Locale.US, "%d", adapter.getItemCount()));
    }

    protected AdPlacement getCategory() {
        return AdPlacement.OTHER_TOOLS;
    }

    @Override
    protected AdPlacement createCompletionData() {
        return AdPlacement.OTHER_TOOLS_NATIVE;
    }

    @Override
    public void openFile(OptimizableElement element) {
        File file = new File(element.key);
        // A file deleted since the scan opens nothing.
        if (!file.exists()) {
            return;
        }
        String type = AppHelper.getMimeType(file);
        String extension = null;
        try {
            // lastIndexOf gives -1 when there is no dot, so substring(0) yields the whole name:
            // "song.mp3" gives "mp3", "track" gives "track". The comparison below is
            // case-sensitive, so "MP3" falls to the generic viewer.
            extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        } catch (Exception ignored) {
        }
        Intent intent;
        if (extension != null
                && (extension.equals("mp4")
                        || extension.equals("mkv")
                        || extension.equals("wav")
                        || extension.equals("ogg")
                        || extension.equals("mp3"))) {
            // These five extensions, audio included, open in the in-app player through a
            // FileProvider URI whose authority is the package name plus ".fileProvider".
            intent = new Intent(Application.getAppContext(), PlayVideoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.setData(
                    FileProvider.getUriForFile(
                            getContext(),
                            String.format(Locale.US, "%s.fileProvider", Application.packageName),
                            file));
        } else {
            // Other types go to any app handling ACTION_VIEW with the MIME type from AppHelper,
            // with read permission granted on the URI.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(
                    FileProvider.getUriForFile(
                            getContext(),
                            String.format(Locale.US, "%s.fileProvider", Application.packageName),
                            file),
                    type);
        }
        try {
            startActivityLogged(this, intent);
            // The interstitial timer is reset only if the activity started; a missing handler is
            // logged instead of crashing.
            AppHelper.resetInterstitialTime(Application.getAppContext());
        } catch (ActivityNotFoundException e) {
            AppLogger.getInstance().logException(this, LogLevel.ERROR, e);
        }
    }

    // Logs the call and starts the activity; a null intent is ignored.
    public static void startActivityLogged(Fragment fragment, Intent intent) {
        // Logged before the null check, so a null intent is still logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }
}
