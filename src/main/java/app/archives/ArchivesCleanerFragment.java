/*
 * Scans the device's shared media store for archive files, lists them with their sizes and deletes
 * the ones the user selects. onCreateView builds the list, wires both buttons, observes a result
 * code from an activity-scoped CounterViewModel and then starts the scan. The scan task queries
 * the MediaStore Files collection, filtered by MIME types derived from archive extensions, and
 * adds one element per row to the adapter; its onFinish hook sorts the list by size, largest
 * first. runCleaningFlow deletes the selected files, sums the bytes freed and passes that total to
 * a completion screen. The adapter's add and remove callbacks keep the count label current.
 */
package app.archives;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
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

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.analytics.FeatureTracker;
import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;
import app.completion.ConfirmDialogData;
import app.viewmodel.CounterViewModel;
import app.viewmodel.ResultCode;

import analytics.revenue.AdPlacement;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.fragmentWrapper.CompletionArgs;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.safedk.android.utils.Logger;

import elements.LinearElementAdapter;
import elements.ElementListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ArchivesCleanerFragment extends CleaningFragment<LinearElementAdapter> implements ElementListener {

    /**
     * Holds the number of items currently in the adapter; it is rewritten on every add and remove
     * callback.
     */
    private TextView countView;
    private View rootView;
    private TextView titleView;

    /**
     * The clean button only leaves the screen, through the guarded navigateBack; deletion is
     * started by the action button instead.
     */
    private void onCleanButtonClicked(View view) {
        navigateBack();
    }

    private void onStartButtonClicked(View view) {
        runCleaningFlow();
    }

    /**
     * Codes arrive as ResultCode ordinals. OK re-runs cleaning, but only while the action button
     * is enabled. CANCELED marks the screen dismissable first, so navigateBack then exits instead
     * of showing the confirmation dialog. Null and any other code are ignored.
     */
    private void onResultReceived(Integer resultCode) {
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
        // Back navigation is ignored while a clean is running. A non-dismissable screen that still
        // lists items asks for confirmation instead of leaving.
        if (!isCleaning()) {
            if (!isDismissable() &&
                    adapter != null && adapter.getItemCount() > 0) {
                showDialog(new ConfirmDialogData(
                        getString(R.string.leaveonlybroken), getString(R.string.leaveonlybroken_text),
                        getString(R.string.exit), 1));
            } else {
                super.navigateBack();
            }
        }
    }

    /**
     * Selection changes need no action on this screen.
     */
    @Override
    public void onItemSelected(OptimizableElement element, boolean selected) {

    }

    @Override
    public void onItemAdded(OptimizableElement element) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        countView.setText(String.format(Locale.US, "%d", adapter.getItemCount()));
    }

    protected AdPlacement getCategory() {
        return AdPlacement.OTHER_TOOLS;
    }

    @Override
    public void onItemRemoved(OptimizableElement element) {
        countView.setText(String.format(Locale.US, "%d", adapter.getItemCount()));
    }

    /**
     * Assigns the base class's scanTask before startScanning, so the task must exist before that
     * call.
     */
    protected void loadArchives() {
        scanTask = new BackgroundTask() {
            // The arguments are swapped to sort in descending order: for a 5 MB element e1 and a 2
            // MB element e2, compare(2 MB, 5 MB) is negative, so e1 comes first.
            private static int compareBySize(OptimizableElement e1, OptimizableElement e2) {
                return Long.compare(e2.totalBytes, e1.totalBytes);
            }

            @Override
            public void doWork() {

                Uri external;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    // From Q on, the Files collection URI is built from the VOLUME_EXTERNAL
                    // constant; older releases use the literal volume name. In both branches the
                    // Files URI is the one queried.
                    external = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    external = MediaStore.Files.getContentUri("external");
                }

                // DATA supplies the file path that the File object and the list entry are built
                // from.
                final String[] projection = new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.DATA};

                List<String> extensionList = new ArrayList<>(Arrays.asList("zip", "rar", "cdx", "tgz", "gz"));
                StringBuilder mimeTypesBuilder = new StringBuilder();
                int count = 0;
                for (int i = 0; i < extensionList.size(); i++) {
                    // Extensions for which the platform MimeTypeMap knows no type are skipped, so
                    // the filter lists only the types it resolves.
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionList.get(i));
                    if (type != null) {
                        count++;
                        // The comma goes only before the second and later types: two resolved
                        // types give "'a', 'b'".
                        if (count > 1) {
                            mimeTypesBuilder.append(", ");
                        }
                        mimeTypesBuilder
                                .append("'")
                                .append(type)
                                .append("'");
                    }
                }
                // When no extension resolves, the selection is null and the query returns every
                // row of the collection unfiltered.
                String selection = !mimeTypesBuilder.toString().isEmpty() ?
                        MediaStore.Files.FileColumns.MIME_TYPE + " IN (" + mimeTypesBuilder.toString() + ")"
                        : null;

                // Try-with-resources closes the cursor. The MIME types are inlined, so no
                // selection arguments are passed, and the sort order is null because sorting
                // happens in onFinish.
                try (Cursor cursor = Application.getInstance().getContentResolver().query(
                        external,
                        projection,
                        selection,
                        null,
                        null)) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if a requested column
                    // is absent.
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);

                    while (cursor.moveToNext()) {
                        long mediaId = cursor.getLong(idColumn);
                        long mediaPathSize = cursor.getLong(sizeColumn);
                        String mediaPath = cursor.getString(dataColumn);

                        // The size comes from the media store column, not from File.length.
                        // lastModified returns 0 for a missing file, and that value is still
                        // formatted as a date.
                        File file = new File(mediaPath);
                        adapter.addItem(new OptimizableElement(
                                AppHelper.getFileIcon(getContext(), file),
                                file.getName(),
                                new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(file.lastModified()),
                                file.getAbsolutePath(), mediaPathSize,
                                false,
                                null
                        ));

                        // Cancellation is checked after each add, so the current row is still
                        // listed before the loop stops.
                        if (isCancelled()) break;
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Sorts the adapter's backing list in place; notifyDataSetChanged is needed
                // because every position may have changed.
                Collections.sort(adapter.getElements(), (e1, e2) -> compareBySize(e1, e2));
                adapter.notifyDataSetChanged();
            }
        };
        startScanning();
    }

    @Override
    public void openFile(OptimizableElement item) {
        // item.key is used as the file path. FileProvider.getUriForFile needs the authority
        // "<packageName>.fileProvider" to match a provider the app declares.
        File file = new File(item.key);
        String mime = AppHelper.getMimeType(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Without the read grant, the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(getContext(), String.format(Locale.US, "%s.fileProvider", Application.packageName), file);
        intent.setDataAndType(uri, mime);
        try {
            startFragmentActivity(this, intent);
            // The interstitial timer is reset only when the viewer starts. If no app handles the
            // MIME type, the exception is logged and nothing opens.
            AppHelper.resetInterstitialTime(Application.getInstance());
        } catch (ActivityNotFoundException e) {
            AppLogger.getInstance().logException(this, LogLevel.ERROR, e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FeatureTracker.trackFeature(getContext(), FeatureTracker.FeatureType.LARGE_FILES);
        // Reuses a shared junk-removal layout and sets the archive-specific title on it.
        rootView = inflater.inflate(R.layout.abstract_junk_removal_fragment, container, false);

        rootView.findViewById(R.id.btn_clean).setOnClickListener(v -> onCleanButtonClicked(v));
        titleView = rootView.findViewById(R.id.junk_title);
        titleView.setText(R.string.archivecleaner_title);
        countView = rootView.findViewById(R.id.junk_count);
        countView.setText(String.format(Locale.US, "%d", 0));

        // The adapter is created with this fragment as its listener, so add and remove events
        // reach onItemAdded and onItemRemoved.
        adapter = new LinearElementAdapter(this);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
        itemDecoration.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.divider));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        // Hands the list, empty label, progress view and action button to the base class fields it
        // works with.
        resultsView = recyclerView;
        emptyView = rootView.findViewById(R.id.junk_empty_label);
        progressView = rootView.findViewById(R.id.scanning);
        actionButton = rootView.findViewById(R.id.btn_next);
        actionButton.setOnClickListener(v -> onStartButtonClicked(v));

        // The activity scope shares this view model instance with other components of the same
        // activity. Observing with the view lifecycle owner stops delivery once the view is
        // destroyed.
        CounterViewModel viewModel = new ViewModelProvider(requireActivity()).get(CounterViewModel.class);
        viewModel.getResultCode().observe(getViewLifecycleOwner(), integer -> onResultReceived(integer));

        AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(), "Archives Cleaner page opened", null, false);

        // The scan starts only after the adapter and views exist, because doWork adds items to the
        // adapter and onFinish notifies it.
        loadArchives();
        handleRuntimeMode();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the listener and view references, releases the adapter, and calls super last.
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
        // Reports that no cleaning is required for this screen.
        return false;
    }

    @Override
    protected void onRuntimeMode(String key) {
    }

    @Override
    protected void runCleaningFlow() {
        // An AtomicLong gives the anonymous task a mutable total it can capture, since a captured
        // local must be effectively final.
        final AtomicLong freedBytes = new AtomicLong(0);
        Map<String, String> params = new HashMap<>();
        params.put("Archives_clean", "Clicked");
        AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(), "Clean_Group", params, false);

        cleanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                // Rows leave the list whether or not the delete succeeds, but only successful
                // deletes add bytes. For selected files of 3 MB and 1 MB where the second delete
                // fails, both rows go and 3 MB is reported.
                for (OptimizableElement item : adapter.getSelectedElements()) {
                    if (isCancelled()) break;

                    boolean success = new File(item.key).delete();
                    if (success) {
                        freedBytes.set(freedBytes.get() + item.totalBytes);
                    }
                    adapter.removeItem(item);
                }
            }

            @Override
            public void onComplete() {
                updateResultViews();
            }

            @Override
            public void onFinish() {
                // Passes the final freed-byte total, formatted for display, to the completion
                // screen.
                showNotificationCompletion(new CompletionArgs(
                        getString(R.string.app_name),
                        1,
                        "trash_bin.json",
                        freedBytes.get(),
                        getCategory(),
                        createCompletionData(),
                        R.drawable.img_celebration,
                        new CompletionFragmentData(
                                R.drawable.ic_trash_bin,
                                getString(R.string.removed),
                                getString(R.string.test, AppHelper.formatFileSize(freedBytes.get()).toString())
                        ),
                        "archives"
                ));
            }
        };

        startCleaning();
    }

    /**
     * Logs a fixed debug line, then returns quietly on a null intent; otherwise it starts the
     * activity from the given fragment.
     */
    public static void startFragmentActivity(Fragment f, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        f.startActivity(intent);
    }
}
