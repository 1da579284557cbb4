/*
 * Scans the device's image library in the background and groups photos whose timestamps fall
 * within 15 seconds of a group's first photo. Each group is shown with every photo but one
 * preselected for deletion. The scan task reads MediaStore rows into records, passes them to
 * groupSimilarPhotos, wraps each group in PhotoItems that share one selection listener, and adds
 * them to the adapter. That listener keeps a running count and byte total of the selection, which
 * the counters and the delete button display. The clean task deletes every selected file, then
 * empties the list and shows a completion message.
 */
package app.cache2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.main.reminder.NotificationType;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.analytics.FeatureTracker;
import app.analytics.FeatureTracker.FeatureType;
import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;

import app.home.CardToolModels;

import app.viewmodel.CardToolsViewModel;

import fileinfo.DefaultFileRecord;
import fileinfo.DuplicateGroup;

import analytics.revenue.AdPlacement;

import notifications.InfoFactory;
import notifications.NotificationInfo;

public class DuplicatedPhotosFragment extends CleaningFragment<DuplicatedPhotosAdapter> {
    /**
     * One listener is shared by every PhotoItem the scan creates, so every selection change, from
     * a checkbox or select-all, lands in onItemSelectionChanged.
     */
    private PhotoItem.SelectionListener selectionListener;
    /**
     * Running totals of the selection. The listener changes them, the scan's onStart zeroes them,
     * and updateCounters shows them.
     */
    private volatile AtomicLong selectedSize = new AtomicLong(0);
    private volatile AtomicInteger selectedCount = new AtomicInteger(0);
    /**
     * Matches the EXIF DateTime layout, which uses colons between date parts. It is used only by
     * readExifDate on the scan thread.
     */
    private SimpleDateFormat dateFormat;
    private TextView countText;
    private TextView sizeText;
    private TextView statusText;
    private View rootView;
    private CardToolsViewModel viewModel;

    public DuplicatedPhotosFragment() {
        this.selectionListener = (photoItem, selected) -> onItemSelectionChanged(photoItem, selected);
        this.dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
    }

    /**
     * Creation dates are in milliseconds and the order of the two records does not matter. A gap
     * of 14999 ms matches, while a gap of exactly 15000 ms does not.
     */
    private static Boolean isSameTimeWindow(DefaultFileRecord fileRecord1, DefaultFileRecord fileRecord2) {
        return Math.abs(fileRecord1.getCreationDate() - fileRecord2.getCreationDate()) < 15000;
    }

    /**
     * Returns the EXIF DateTime as epoch milliseconds in the default time zone. It returns 0 when
     * the tag is missing, does not parse or the file cannot be read, and the scan treats 0 as no
     * date and skips the photo.
     */
    private long readExifDate(File imageFile) {
        long exifTimestamp = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imageFile.getAbsolutePath());
            String exifDate = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            if (exifDate != null) {

                try {
                    Date date = this.dateFormat.parse(exifDate);
                    if (date != null) {
                        exifTimestamp = date.getTime();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return exifTimestamp;
    }

    /**
     * The factory defers building the notification until a context is supplied.
     */
    public static InfoFactory createInfoFactory() {
        return context -> DuplicatedPhotosFragment.createInfo(context);
    }

    /**
     * The primary text is empty; the secondary string is passed on, but DuplicatedPhotosInfo
     * reports null for it.
     */
    private static NotificationInfo createInfo(Context context) {
        return new DuplicatedPhotosInfo(
                NotificationType.DUPLICATED_PHOTOS,
                context.getResources().getDrawable(R.drawable.ic_card_duplicatephotos),
                context.getString(R.string.notification_duplicated_photos),
                "",
                context.getString(R.string.notification_duplicated_photos_description),
                context
        );
    }

    /**
     * Touches views, so it has to run on the UI thread; onItemSelectionChanged posts it through
     * runOnUi.
     */
    private void updateCounters() {
        this.countText.setText(String.format(Locale.US, "%d", this.selectedCount.get()));
        this.sizeText.setText(AppHelper.formatFileSize(this.selectedSize.get()).toString());
        this.actionButton.setText(getString(R.string.duplicated_photos_delete, this.selectedCount.get()));
    }

    /**
     * Adds or removes one photo and its size. With totals of 3 photos and 5,000,000 bytes,
     * selecting a 2,000,000-byte photo gives 4 and 7,000,000. PhotoItem calls back only on a real
     * change, so a photo is never counted twice in one direction.
     */
    private void onItemSelectionChanged(PhotoItem photoItem, boolean selected) {
        this.selectedCount.set(this.selectedCount.get() + (selected ? 1 : -1));
        this.selectedSize.set(this.selectedSize.get() + (selected ? photoItem.size : -photoItem.size));

        runOnUi(() -> updateCounters());
    }

    /**
     * The back button leaves the screen without deleting anything.
     */
    private void onActionClick(View view) {
        navigateBack();
    }

    /**
     * Select-all reaches every photo, but photos whose selectable flag is false stay unselected.
     * That is the kept last photo of each group unless the user ticked it, or a photo the user
     * unticked.
     */
    private void onSelectAllChanged(TextView textViewSelectText, CompoundButton swButton, boolean value) {
        adapter.setAllSelected(value);
        textViewSelectText.setText(getString(value ? R.string.general_select_all_on : R.string.general_select_all_off));
    }

    private void onCleanButtonClick(View view) {
        runCleaningFlow();
    }

    /**
     * Greedy grouping: the first remaining record is the seed, and every later record within 15 s
     * of the seed joins it. Only groups of two or more are kept, and the input list is empty on
     * return. With times 0, 10, 20 and 40 s, seed 0 takes 10 but not 20, then 20 and 40 stay
     * alone, so one group {0, 10} results. Progress rises once per record, so with these four
     * records it reports 0, 1, 2 and 3 of 4. A null or empty list gives an empty result.
     */
    private static List<DuplicateGroup> groupSimilarPhotos(LinkedList<DefaultFileRecord> fileRecordList, @Nullable ProgressCallback progressCallback) {
        ArrayList<DuplicateGroup> newDuplicateGroupList = new ArrayList<>();
        if (fileRecordList != null) {
            if (!fileRecordList.isEmpty()) {
                int total = fileRecordList.size();
                int processed = 0;
                do {
                    // The seed leaves the list first, so the scan below sees only other records.
                    DefaultFileRecord itemFileRecord = fileRecordList.removeFirst();
                    List<DefaultFileRecord> duplicatedItems = new ArrayList<>();
                    duplicatedItems.add(itemFileRecord);
                    ListIterator<DefaultFileRecord> iter = fileRecordList.listIterator();
                    while (iter.hasNext()) {
                        DefaultFileRecord nextFileRecord = iter.next();
                        // Members are compared with the seed only, not with each other, so a group
                        // can span at most 15 s on each side of the seed.
                        if (isSameTimeWindow(nextFileRecord, itemFileRecord)) {
                            duplicatedItems.add(nextFileRecord);
                            // Removing through the iterator puts a record in at most one group and
                            // stops it becoming a later seed.
                            iter.remove();
                            if (progressCallback != null) {
                                progressCallback.onProgress(processed, total);
                                processed++;
                            }
                        }
                    }
                    // A seed that matched nothing is dropped.
                    if (duplicatedItems.size() > 1) {
                        newDuplicateGroupList.add(new DuplicateGroup(duplicatedItems));
                    }
                    if (progressCallback != null) {
                        progressCallback.onProgress(processed, total);
                        // update the processed counter
                        processed ++;
                    }
                    // check if we have more file records
                } while (!fileRecordList.isEmpty());
            }
        }
        return newDuplicateGroupList;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // track the feature usage
        FeatureTracker.trackFeature(getContext(), FeatureType.DUPLICATED_PHOTOS);
        try {
            // Offers a SetToolState intent with false for this tool to the activity's shared
            // ViewModel; any exception is swallowed, so the screen still opens.
            this.viewModel = new ViewModelProvider(requireActivity()).get(CardToolsViewModel.class);
            this.viewModel.getIntents().offer(new CardToolsViewModel.CardToolIntent.SetToolState(CardToolModels.CardToolType.DUPLICATED_PHOTOS, false));
        } catch (Exception e) {
        }

        this.rootView = inflater.inflate(R.layout.fragment_duplicated_photos_tool, container, false);
        this.rootView.findViewById(R.id.btnBack).setOnClickListener(view -> onActionClick(view));
        this.countText = this.rootView.findViewById(R.id.duplicatedPhotos_textCount);
        this.countText.setText(String.format(Locale.US, "%d", 0));
        this.sizeText = this.rootView.findViewById(R.id.duplicatedPhotos_textSize);
        this.sizeText.setText(AppHelper.formatFileSize(0).toString());
        // The adapter keeps the activity so it can post list changes to the UI thread.
        this.adapter = new DuplicatedPhotosAdapter(getActivity());
        this.recyclerView = this.rootView.findViewById(R.id.duplicatedPhotos_photosListView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Orientation 1 is vertical, giving a divider between group rows.
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        this.recyclerView.setAdapter(this.adapter);
        this.resultsView = this.rootView.findViewById(R.id.photoItemGroup_photoList);
        this.emptyView = this.rootView.findViewById(R.id.duplicatedPhotos_emptyHolder);
        this.progressView = this.rootView.findViewById(R.id.duplicatedPhotos_scanProgress);
        this.statusText = this.rootView.findViewById(R.id.duplicatedPhotos_statusText);
        this.statusText.setText(getString(R.string.duplicated_photos_progress_indicator, 0, 0));
        TextView selectAllStatusTextView = this.rootView.findViewById(R.id.duplicatedPhotos_selectAllText);
        ((SwitchCompat) this.rootView.findViewById(R.id.duplicatedPhotos_selectAllButton)).setOnCheckedChangeListener((swButton, value) -> onSelectAllChanged(selectAllStatusTextView, swButton, value));
        this.actionButton = this.rootView.findViewById(R.id.duplicatedPhotos_removeButton);
        this.actionButton.setOnClickListener(view -> onCleanButtonClick(view));
        this.actionButton.setText(getString(R.string.duplicated_photos_delete, 0));

        // track the screen opening
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Duplicated Photos Screen Opened", null, false);

        // The scan starts as soon as the view exists, so the adapter and statusText it uses have
        // to be assigned above this call.
        startScan();

        handleRuntimeMode();

        return this.rootView;
    }


    @Override
    public void onDestroyView() {
        if (this.actionButton != null) {
            this.actionButton.setOnClickListener(null);
        }
        this.recyclerView = null;
        this.emptyView = null;
        this.resultsView = null;
        if (this.adapter != null) {
            ((DuplicatedPhotosAdapter) this.adapter).clearGroups();
        }
        this.rootView = null;
        super.onDestroyView();
    }




    @Override
    protected AdPlacement createCompletionData() {
        return AdPlacement.DUPLICATED_PHOTOS_NATIVE;
    }

    @Override
    protected boolean isCleaningNeeded() {
        return true;
    }

    @Override
    protected void runCleaningFlow() {

        // track the clean click
        Map<String, String> params = new HashMap<>();
        params.put("Duplicated_Photo_Clean", "Clicked");

        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Clean_Group", params, false);

        this.cleanTask = new BackgroundTask() {
            @Override
            public void doWork() {
                // The selection is collected once, when the work starts. A failed delete is logged
                // and the loop goes on, while a cancel stops it after the current file.
                for (PhotoItem photoEntry : ((DuplicatedPhotosAdapter) DuplicatedPhotosFragment.this.adapter).getSelectedPhotos()) {
                    if (!new File(photoEntry.path).delete()) {
                        AppLogger.getInstance().log(this, LogLevel.WARNING, String.format(Locale.US, "An error occurred while deleting %s file", new Object[]{photoEntry.path}));
                    }
                    if (isCancelled()) {
                        break;
                    }
                }
            }

            @Override
            public void onFinish() {
                ((DuplicatedPhotosAdapter) DuplicatedPhotosFragment.this.adapter).clearGroups();
                DuplicatedPhotosFragment.this.showMessageCompletion(new CompletionFragmentData(R.drawable.icon_scancompleted, DuplicatedPhotosFragment.this.getString(R.string.duplicated_photos_removal_completed), DuplicatedPhotosFragment.this.getString(R.string.finish_button)));
            }
        };
        startCleaning();
    }

    @Override
    protected InfoFactory getNotificationFactory() {
        return DuplicatedPhotosFragment.createInfoFactory();
    }

    protected void startScan() {
        // Builds the scan task: read the image rows, group them, then add each group to the
        // adapter, with progress shown in statusText.
        this.scanTask = new BackgroundTask() {

            // These helpers change statusText, so they are only called through runOnUi.
            private void showTotalCount(int total) {
                DuplicatedPhotosFragment.this.statusText.setText(DuplicatedPhotosFragment.this.getString(R.string.duplicated_photos_progress_indicator, 0, total));
            }

            private void showProgress(int current, int total) {
                DuplicatedPhotosFragment.this.statusText.setText(DuplicatedPhotosFragment.this.getString(R.string.duplicated_photos_progress_indicator, current, total));
            }

            private void postProgress(int current, int total) {
                runOnUi(() -> showProgress(current, total));
            }

            // The PhotoItem constructor presets the selection without calling the listener, so
            // preselected photos are counted here by sending a true change through it.
            private void notifySelected(PhotoItem photoItem) {
                selectionListener.onSelectionChanged(photoItem, true);
            }

            @Override
            public void doWork() {
                LinkedList<DefaultFileRecord> photoList = new LinkedList<>();
                Uri imageCursorUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                String[] columnsToSelect = new String[]{"_size", "date_modified", "_data"};
                // a failed query or a failed read ends the scan with the photos read so far
                try (Cursor imageCursor = Application.getAppContext().getContentResolver().query(imageCursorUri, columnsToSelect, null, null, "date_modified DESC")) {
                    // Rows come newest first by modification time, and a missing column throws and
                    // ends the scan.
                    int columnSizeIndex = imageCursor.getColumnIndexOrThrow("_size");
                    int columnDateIndex = imageCursor.getColumnIndexOrThrow("date_modified");
                    int columnPathIndex = imageCursor.getColumnIndexOrThrow("_data");
                    // The row count is the first total shown; later progress uses the number of
                    // kept records, which can be smaller.
                    int total = imageCursor.getCount();
                    runOnUi(() -> showTotalCount(total));
                    while (imageCursor.moveToNext()) {
                        long sizeBytes = imageCursor.getLong(columnSizeIndex);
                        // date_modified is in seconds and is turned into milliseconds, the unit
                        // isSameTimeWindow and Date expect.
                        long lastModifiedDate = imageCursor.getLong(columnDateIndex) * 1000;
                        String filePath = imageCursor.getString(columnPathIndex);
                        File imageFile = new File(filePath);
                        // A zero modification time falls back to the EXIF date.
                        if (lastModifiedDate == 0) {
                            lastModifiedDate = DuplicatedPhotosFragment.this.readExifDate(imageFile);
                        }
                        // Rows whose file is gone, or that have no date from either source, are
                        // skipped.
                        if (imageFile.exists() && lastModifiedDate != 0) {
                            photoList.add(new DefaultFileRecord(filePath, sizeBytes, lastModifiedDate));
                        }
                        // After a cancel, the rows read so far are still grouped below.
                        if (isCancelled()) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    AppLogger.getInstance().log(this, LogLevel.WARNING, String.format(Locale.US, "An error occurred while reading the photo list: %s", e));
                }
                // Grouping reports progress through postProgress, which moves each update to the
                // UI thread.
                for (DuplicateGroup itemGroup : DuplicatedPhotosFragment.groupSimilarPhotos(photoList, (current, total2) -> postProgress(current, total2))) {
                    List<DefaultFileRecord> source = itemGroup.getFiles();
                    List<PhotoItem> photoItems = new ArrayList<>();
                    for (int ii = 0; ii < source.size(); ii++) {
                        // Every photo but the last in a group starts selected and selectable, so a
                        // group of three starts as selected, selected, kept.
                        PhotoItem photoItem = new PhotoItem(source.get(ii).getPath(), source.get(ii).getImageSize(), source.get(ii).getCreationDate(), ii != source.size() - 1);
                        photoItem.setListener(selectionListener);
                        photoItems.add(photoItem);
                        if (photoItem.isSelected()) {
                            runOnUi(() -> notifySelected(photoItem));
                        }
                        // A cancel mid-group stops building it. The partial group, which holds at
                        // least one photo, is still added before the return below.
                        if (isCancelled()) {
                            break;
                        }
                    }
                    //add group to the adapter and notify the UI
                    ((DuplicatedPhotosAdapter) DuplicatedPhotosFragment.this.adapter).addGroup(new DuplicatedPhotosAdapter.GroupItem(photoItems.get(photoItems.size() - 1).date, photoItems));
                    if (isCancelled()) {
                        return;
                    }
                }
            }

            @Override
            protected void onFinish() {
                // The status line is hidden once the scan ends.
                statusText.setVisibility(View.GONE);
            }

            @Override
            protected void onStart() {
                // Zeroes the totals and empties the list, so a rescan starts fresh.
                statusText.setVisibility(View.VISIBLE);
                selectedCount.set(0);
                selectedSize.set(0);
                ((DuplicatedPhotosAdapter) DuplicatedPhotosFragment.this.adapter).clearGroups();
            }
        };
        startScanning();
    }

    @Override
    protected void onRuntimeMode(String mode) {
    }

    @Override
    protected boolean shouldStartImmediately() {
        return false;
    }
}
