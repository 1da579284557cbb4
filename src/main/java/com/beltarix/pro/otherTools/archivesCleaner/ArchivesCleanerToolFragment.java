/*
 * Lists archive files found through the media store and lets the user open or delete them.
 * onCreateView wires the views, subscribes to the activity-scoped SharedExitViewModel, then calls
 * scan(), whose FragmentExecutor queries MediaStore for files with archive MIME types, adds each
 * row to the shared elementsAdapter and finally sorts the list by size. clean() builds a second
 * executor that deletes the selected files, sums the bytes actually freed and hands that total to
 * the intermediate and completion screens. The adapter calls back onElementAdded and
 * onElementRemoved, which keep the found-count label in step with the list.
 */
package com.beltarix.pro.otherTools.archivesCleaner;

import android.content.ActivityNotFoundException;
import android.content.Context;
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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.ResultCodes;
import com.beltarix.pro.ViewModels.SharedExitViewModel;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.fragmentWrapper.FragmentExecutor;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.fragmentWrapper.IntermediateFragmentData;
import com.beltarix.pro.fragmentWrapper.OopsExitModalData;
import com.beltarix.pro.logger.LogLevel;
import com.beltarix.pro.logger.Logger;
import com.beltarix.pro.optimizableElements.IOptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableLinearElementsAdapter;
import com.beltarix.pro.utils.OptimizerUtils;
import com.beltarix.pro.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Acts as its own IOptimizableElement listener: the adapter is built with this, so row clicks and
 * add or remove events come back to these methods.
 */
public class ArchivesCleanerToolFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {

    private View rootView;
    private TextView fragmentTitle;
    /**
     * Shows the number of rows in the adapter; it starts at 0 and is rewritten on each add or
     * remove.
     */
    private TextView foundedFilesLabel;

    /**
     * Back presses are ignored while cleaning runs. With rows still listed and leaving not yet
     * allowed, the exit modal is shown instead of leaving; the user's answer arrives through
     * SharedExitViewModel and is handled by the observer set up in onCreateView.
     */
    @Override
    public void popBack() {
        if (!isCleaningInProcess()) {
            if (!isCanLeave() && elementsAdapter != null && elementsAdapter.getItemCount() > 0) {
                showOopsExitModal(new OopsExitModalData(getString(R.string.oopsTallaLiaMsg), getString(R.string.oopsTallaLiaButtonOk), getString(R.string.oopsExitModalButtonCancel), 1));
            } else {
                super.popBack();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records the time of this check under the LARGE_FILES clean type.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.LARGE_FILES);

        //Inflating View
        rootView = inflater.inflate(R.layout.large_files_fragment_view, container, false);

        //Setup Views
        View backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(view -> popBack());

        fragmentTitle = rootView.findViewById(R.id.tvFragmentTitle);
        fragmentTitle.setText(R.string.archives_tool_fragment_title);

        foundedFilesLabel = rootView.findViewById(R.id.largeFilesTitleLabel);
        // Locale.US keeps the count in ASCII digits whatever the device locale is.
        foundedFilesLabel.setText(String.format(Locale.US, "%d", 0));

        // The adapter must exist before scan() runs, because the scan executor adds rows to it.
        elementsAdapter = new OptimizableLinearElementsAdapter(this);
        elementsList = rootView.findViewById(R.id.elementsList);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.gradient_separator));

        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(dividerItemDecoration);
        elementsList.setAdapter(elementsAdapter);

        // The base class fields elementsView, elementsEmptyView, loadingView and cleanButton are
        // all filled from this layout before scan() starts.
        elementsView = elementsList;

        elementsEmptyView = rootView.findViewById(R.id.elementsEmptyView);

        loadingView = rootView.findViewById(R.id.loadingView);

        cleanButton = rootView.findViewById(R.id.deleteButton);
        cleanButton.setOnClickListener(view -> clean());

        // The ViewModel is scoped to the activity, so the exit modal can post its answer here; the
        // observer is bound to the view lifecycle and stops with the view.
        final SharedExitViewModel viewModel = new ViewModelProvider(requireActivity()).get(SharedExitViewModel.class);
        viewModel.getResultCode().observe(getViewLifecycleOwner(), resultCode -> {
            if (resultCode != null) {
                // OK from the modal starts cleaning, but only while the clean button is enabled;
                // CANCELED sets canLeave first, so the popBack that follows skips the modal and
                // really leaves.
                if (resultCode == ResultCodes.RESULT_OK.ordinal()) {
                    if (cleanButton.isEnabled())
                        clean();
                } else if (resultCode == ResultCodes.RESULT_CANCELED.ordinal()) {
                    setCanLeave(true);
                    popBack();
                }
            }
        });

        scan();

        onLoaded();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (cleanButton != null)
            cleanButton.setOnClickListener(null);

        elementsList = null;
        elementsEmptyView = null;
        elementsView = null;

        if (elementsAdapter != null)
            elementsAdapter.clear();

        rootView = null;

        super.onDestroyView();
    }

    @Override
    public void onElementClicked(OptimizableElement element) {
        // element.key holds the absolute path set during scan. The file is shared as a content URI
        // from the app's FileProvider, whose authority is the package name plus ".fileProvider",
        // with read permission granted to the viewer; if no app handles the MIME type the error is
        // only logged.
        File file = new File(element.key);

        String mimeType = Utils.getFileMimeType(file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(FileProvider.getUriForFile(getContext(), String.format(Locale.US, "%s.fileProvider", Application.packageName), file), mimeType);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Logger.get().writeLog(this, LogLevel.ERROR, ex);
        }
    }

    @Override
    public String getBoostTitle(Context context) {
        return null;
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean isChecked) {
    }

    @Override
    public void onElementAdded(OptimizableElement element) {
        foundedFilesLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        foundedFilesLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
    }

    /**
     * Both ad placements are passed on to the intermediate screen shown after cleaning.
     */
    @Override
    protected AdPlacement adMobUnitID() {
        return AdPlacement.OTHER_TOOLS;
    }

    @Override
    protected AdPlacement adMobNativeUnitID() {
        return AdPlacement.OTHER_TOOLS_NATIVE;
    }

    @Override
    protected void onRuntimeModeSet(String runtimeMode) {
    }

    @Override
    protected boolean canShowInterstitial() {
        return false;
    }

    @Override
    protected void scan() {
        // onExecute runs the query and fills the adapter; onPostExecute then sorts and refreshes
        // it. startScanning() launches the executor.
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                Uri collection;

                // On Android 10 and later the VOLUME_EXTERNAL constant names the volume; older
                // releases take the literal volume name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    collection = MediaStore.Files.getContentUri("external");
                }


                String[] projection = new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.DATA
                };

                // Each extension is turned into a MIME type; unknown ones return null and are
                // skipped. Known types are quoted and joined with commas, so two hits A and B give
                // 'A', 'B' and the selection reads mime_type IN ('A', 'B'). If none map, selection
                // stays null and the query has no filter.
                ArrayList<String> mimeTypeExtension = new ArrayList<>(Arrays.asList("zip", "rar", "cdx", "tgz", "gz"));
                StringBuilder stringBuilder = new StringBuilder();
                int addedExtensionCount = 0;

                for (int i = 0; i < mimeTypeExtension.size(); i++) {
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeTypeExtension.get(i));
                    if (mimeType != null) {
                        addedExtensionCount++;

                        // addedExtensionCount counts only mapped types, so a comma goes before
                        // every type except the first.
                        if (addedExtensionCount > 1)
                            stringBuilder.append(", ");

                        stringBuilder.append("'").append(mimeType).append("'");
                    }
                }

                String selection = null;

                if (!stringBuilder.toString().isEmpty()) {
                    selection = MediaStore.Files.FileColumns.MIME_TYPE + " IN (" + stringBuilder.toString() + ")";
                }

                // try-with-resources closes the cursor even if reading a row throws.
                try (Cursor cursor = Application.getAppContext().getContentResolver().query(
                        collection, projection, selection, null, null)) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if a projected column
                    // is missing.
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);

                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(idColumn);
                        long fileSize = cursor.getLong(sizeColumn);
                        String path = cursor.getString(dataColumn);

                        File file = new File(path);
                        // The file on disk supplies the name, icon and last-modified date as
                        // dd.MM.yyyy, while the size comes from the media store row. The absolute
                        // path becomes the key later used for opening and deleting.
                        OptimizableElement element = new OptimizableElement(Utils.getFileIcon(getContext(), file), file.getName(), new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(file.lastModified()), file.getAbsolutePath(), fileSize, false, null);
                        elementsAdapter.addItem(element);

                        // Interruption is checked after adding, so the current row is kept before
                        // the loop stops.
                        if (isInterrupted())
                            break;
                    }
                }

            }

            @Override
            protected void onPostExecute() {
                // Sorts largest first: sizes 5, 20 and 10 become 20, 10, 5. The list is reordered
                // in place, so notifyDataSetChanged redraws it whole.
                Collections.sort(elementsAdapter.getElements(), (o1, o2) -> {
                    return Long.compare(o2.totalBytes, o1.totalBytes);
                });

                elementsAdapter.notifyDataSetChanged();
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        // AtomicLong gives a final local that onExecute can update and onPostExecute can read.
        AtomicLong cleanedFilesSize = new AtomicLong(0);

        YandexMetrica.reportEvent("Clean_Group", "{\"Large_File_Clean\":\"Clicked\"}");
        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // Interruption is checked before each delete, so no file is touched once it is
                // set.
                for (OptimizableElement element : elementsAdapter.getSelectedElements()) {
                    if (isInterrupted())
                        break;

                    File file = new File(element.key);

                    // Only successful deletes add to the freed total, but the row is removed from
                    // the list either way.
                    if (file.delete())
                        cleanedFilesSize.set(cleanedFilesSize.get() + element.totalBytes);

                    elementsAdapter.removeItem(element);
                }
            }

            @Override
            public void onPostExecute() {
                // The freed byte count goes to the intermediate screen as a raw number and,
                // formatted by convertHumanReadableBytes, into the completion title.
                showIntermediateFragment(new IntermediateFragmentData(getString(R.string.intermediate_cleaned), 1, "trash_bin.json", cleanedFilesSize.get(), adMobUnitID(), adMobNativeUnitID(), R.drawable.trashcan,
                        new CompletionFragmentData(R.drawable.junk_cleaner_complete_icon, getString(R.string.archives_tool_title),
                                getString(R.string.junkCleaningCompleteTitle, Utils.convertHumanReadableBytes(cleanedFilesSize.get()).toString()))));
            }

            @Override
            public void onExecutionFinished() {
                setWorkingLayout();
            }
        };

        startCleaning();
    }
}
