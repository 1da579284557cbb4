/*
 * Lists the device's videos from MediaStore, largest first, and lets the user open or delete them.
 * onCreateView builds the screen, connects the back and delete buttons and the activity-scoped
 * exit result, then calls scan. The scan executor reads every video row, adds an element per row
 * to the adapter and sorts by size when done. clean runs a second executor over the selected
 * elements, deleting each file and adding up the bytes of successful deletions for the
 * intermediate result screen. popBack blocks leaving during a clean and asks for confirmation
 * while files remain listed.
 */
package com.beltarix.pro.otherTools.syneNor;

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
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Фрагмент инструмента очистки камеры.
 */
public class SyneNorToolFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {
    /**
     * Inflated root view. It is kept between onCreateView and onDestroyView and set to null there.
     */
    private View rootView;

    private TextView fragmentTitle;
    private TextView foundedFilesLabel;

    /**
     * There are three cases. While a clean is in progress, nothing happens. While leaving is not
     * yet permitted and the adapter is non-empty, a confirmation modal is shown. Otherwise, normal
     * back navigation runs. Choosing cancel in the modal comes back through the view model
     * observer, which sets canLeave before calling popBack again.
     */
    @Override
    public void popBack() {
        if (!isCleaningInProcess()) {
            if (!isCanLeave() && elementsAdapter != null && elementsAdapter.getItemCount() > 0) {
                OopsExitModalData oopsData = new OopsExitModalData(getString(R.string.oopsTallaLiaMsg),
                                getString(R.string.oopsTallaLiaButtonOk),
                                getString(R.string.oopsExitModalButtonCancel), 1);
                showOopsExitModal(oopsData);
            }
            else {
                super.popBack();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Records the last-clean-check marker under the LARGE_FILES clean type when the view is
        // created.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.LARGE_FILES);

        rootView = inflater.inflate(R.layout.large_files_fragment_view, container, false);

        View backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> popBack());

        fragmentTitle = rootView.findViewById(R.id.tvFragmentTitle);
        fragmentTitle.setText(R.string.camera_tool_fragment_title);

        foundedFilesLabel = rootView.findViewById(R.id.largeFilesTitleLabel);
        // The counter label starts at 0 and is rewritten by onElementAdded and onElementRemoved.
        // Locale.US keeps the digits ASCII.
        foundedFilesLabel.setText(String.format(Locale.US, "%d", 0));

        // The adapter gets this fragment as its listener, so its events arrive in the callbacks of
        // this class.
        elementsAdapter = new OptimizableLinearElementsAdapter(this);
        elementsList = rootView.findViewById(R.id.elementsList);

        final DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.gradient_separator));
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(itemDecoration);
        elementsList.setAdapter(elementsAdapter);

        elementsView = elementsList;
        elementsEmptyView = rootView.findViewById(R.id.elementsEmptyView);

        loadingView = rootView.findViewById(R.id.loadingView);

        cleanButton = rootView.findViewById(R.id.deleteButton);
        cleanButton.setOnClickListener(v -> clean());

        // Listens on the activity-scoped view model for the exit modal's result. OK launches clean
        // only while the delete button is enabled. CANCELED permits leaving and retries popBack.
        // Null and any other code are ignored.
        final SharedExitViewModel sharedData = new ViewModelProvider(requireActivity()).get(SharedExitViewModel.class);
        sharedData.getResultCode().observe(getViewLifecycleOwner(), value -> {
            if (value != null) {
                if (value == ResultCodes.RESULT_OK.ordinal()) {
                    if (cleanButton.isEnabled()) {
                        clean();
                    }
                }
                else if (value == ResultCodes.RESULT_CANCELED.ordinal()) {
                    setCanLeave(true);
                    popBack();
                }
            }
        });

        scan();
        onLoaded();

        return rootView;
    }

    /**
     * Detaches the click lambda that captures the fragment, sets the view references to null and
     * empties the adapter, then lets the base class finish.
     */
    @Override
    public void onDestroyView() {
        if (cleanButton != null) {
            // Там лямбдочки, обнулим обработчики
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

    /**
     * Opens a listed video in another app only if the file still exists at element.key. Otherwise
     * the tap does nothing. The content URI comes from the "<packageName>.fileProvider" authority
     * with a read grant, and a missing handler is only logged.
     */
    @Override
    public void onElementClicked(OptimizableElement element) {
        File fileToOpen = new File(element.key);
        if (fileToOpen.exists()) {
            final String mimeType = Utils.getFileMimeType(fileToOpen);

            final Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openFileIntent.setDataAndType(
                    FileProvider.getUriForFile(
                            getContext(),
                            String.format(Locale.US, "%s.fileProvider", Application.packageName),
                            fileToOpen),
                    mimeType);

            try {
                startActivity(openFileIntent);
            } catch (ActivityNotFoundException e) {
                Logger.get().writeLog(this, LogLevel.ERROR, e);
            }
        }
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean isChecked) {
        // Ничего не делаем.
    }

    @Override
    protected boolean canShowInterstitial() {
        return false;
    }

    @Override
    protected void onRuntimeModeSet(String mode) {

    }

    /**
     * Both counters read the adapter's count after the change. For example, with 4 videos listed,
     * a removal shows 3.
     */
    @Override
    public void onElementAdded(OptimizableElement element) {
        foundedFilesLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        foundedFilesLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
    }

    @Nullable
    @Override
    public String getBoostTitle(Context context) {
        return null;
    }

    @Override
    protected AdPlacement adMobUnitID() {
        return AdPlacement.OTHER_TOOLS;
    }

    @Override
    protected AdPlacement adMobNativeUnitID() {
        return AdPlacement.OTHER_TOOLS_NATIVE;
    }

    /**
     * Builds and starts the scan executor. onExecute fills the adapter from MediaStore, and
     * onPostExecute reorders it by size.
     */
    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                final Uri collection;
                // From Android Q the video collection is taken for MediaStore.VOLUME_EXTERNAL.
                // Older releases use EXTERNAL_CONTENT_URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                }
                else {
                    collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }

                final String[] projection = new String[] {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DATA,
                };

                // With no selection, every video row in the collection is returned. The query
                // orders by display name, but onPostExecute sorts again by size, so the name order
                // only affects the order in which elements are added.
                String selectionClause = null;

                final String sortOrder = MediaStore.Video.Media.DISPLAY_NAME + " ASC";

                // The cursor is closed by try-with-resources even if the loop breaks or a column
                // lookup throws.
                try (Cursor cursor = Application.getAppContext().getContentResolver().query(
                        collection,
                        projection,
                        selectionClause,
                        null,
                        sortOrder
                )) {
                    // Cache column indices.
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

                    while (cursor.moveToNext()) {
                        // Get values of columns for a given video.
                        long id = cursor.getLong(idColumn);
                        // Read as long, like the id.
                        long size = cursor.getLong(sizeColumn);
                        // The DATA path becomes the element key through getAbsolutePath.
                        // onElementClicked and clean later rebuild a File from that key.
                        String fullPath = cursor.getString(dataColumn);

                        final File f = new File(fullPath);
                        // Each element carries the file name, its lastModified date as dd.MM.yyyy,
                        // the absolute path and the size reported by MediaStore.
                        elementsAdapter.addItem(new OptimizableElement(
                                Utils.getFileIcon(getContext(), f),
                                f.getName(),
                                new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(f.lastModified())),
                                f.getAbsolutePath(),
                                size,
                                false,
                                null)
                        );

                        // The interrupt check follows the add, so the row just read is kept when
                        // the scan stops.
                        if (isInterrupted()) {
                            break;
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute() {
                // Largest first. For example, sizes of 700, 1500 and 40 bytes become 1500, 700 and
                // 40. notifyDataSetChanged is needed so the list shows the new order.
                Collections.sort(elementsAdapter.getElements(), (v1, v2) -> Long.compare(v2.totalBytes, v1.totalBytes));
                elementsAdapter.notifyDataSetChanged();
            }
        };
        startScanning();
    }

    /**
     * Reports a click event to the Clean_Group analytics group, then deletes the selected videos
     * through a cleaning executor. The AtomicLong carries the freed total from onExecute to
     * onPostExecute.
     */
    @Override
    protected void clean() {
        final AtomicLong cleanedMemorySize = new AtomicLong(0);

        YandexMetrica.reportEvent("Clean_Group", "{\"Large_File_Clean\":\"Clicked\"}");

        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                final List<OptimizableElement> selected = elementsAdapter.getSelectedElements();
                // Only successful deletions add their totalBytes, while every visited element
                // leaves the adapter. For example, selecting 10 MB and 4 MB where the 4 MB delete
                // fails reports 10 MB. Interruption breaks the loop and leaves later selections
                // listed.
                for (OptimizableElement element : selected) {
                    if (!isInterrupted()) {
                        if ((new File(element.key)).delete()) {
                            cleanedMemorySize.set(cleanedMemorySize.get() + element.totalBytes);
                        }

                        elementsAdapter.removeItem(element);
                    }
                    else {
                        break;
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // The freed total goes to the intermediate screen as a byte count and, formatted
                // by convertHumanReadableBytes, into the completion title text.
                showIntermediateFragment(
                        new IntermediateFragmentData(
                                getString(R.string.intermediate_cleaned),
                                1,
                                "trash_bin.json",
                                cleanedMemorySize.get(),
                                adMobUnitID(),
                                adMobNativeUnitID(),
                                R.drawable.trashcan,
                                new CompletionFragmentData(
                                        R.drawable.junk_cleaner_complete_icon,
                                        getString(R.string.camera_tool_title),
                                        getString(R.string.junkCleaningCompleteTitle,
                                                Utils.convertHumanReadableBytes(cleanedMemorySize.get()).toString()
                                        )
                                )
                        )
                );
            }

            // Switches back to the working layout once the cleaning executor reports it has
            // finished.
            @Override
            public void onExecutionFinished() {
                setWorkingLayout();
            }
        };
        startCleaning();
    }
}
