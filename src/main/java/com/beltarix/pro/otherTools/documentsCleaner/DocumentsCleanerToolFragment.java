/*
 * Lists document files found through MediaStore and lets the user open or delete them.
 * onCreateView builds the list screen, wires the back and delete buttons, subscribes to the
 * activity-scoped SharedExitViewModel and then calls scan. The scan executor queries MediaStore
 * for a fixed set of document MIME types, fills the adapter and sorts it by size. clean builds a
 * second executor that deletes the adapter's selected files, adds up the bytes freed and passes
 * that total to the intermediate result screen. popBack checks the cleaning state and the adapter
 * before letting the user leave.
 */
package com.beltarix.pro.otherTools.documentsCleaner;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Фрагмент инструмента очистки документов.
 */
public class DocumentsCleanerToolFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {
    /**
     * Inflated layout root. It is set in onCreateView and set to null in onDestroyView so the view
     * tree is not held after the view is destroyed.
     */
    private View rootView;

    private TextView fragmentTitle;
    /**
     * Shows how many files the adapter currently holds, as a plain number.
     */
    private TextView foundedFilesLabel;

    /**
     * While a clean is running, the back press is ignored. If leaving is not yet allowed and the
     * list still has entries, an exit modal is shown instead. Its answer comes back through the
     * SharedExitViewModel observer in onCreateView, which on cancel sets canLeave and calls
     * popBack again, so the second call reaches super.popBack. With an empty or missing adapter
     * the fragment leaves at once.
     */
    @Override
    public void popBack() {
        if (!isCleaningInProcess()) {
            if (!isCanLeave() && elementsAdapter != null && elementsAdapter.getItemCount() > 0) {
                final OopsExitModalData oopsData = new OopsExitModalData(getString(R.string.oopsTallaLiaMsg),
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
        // Stores a last-clean-check marker for the LARGE_FILES clean type as soon as the screen is
        // created, before any scan result exists.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.LARGE_FILES);

        rootView = inflater.inflate(R.layout.large_files_fragment_view, container, false);

        final View backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> popBack());

        fragmentTitle = rootView.findViewById(R.id.tvFragmentTitle);
        fragmentTitle.setText(R.string.documents_tool_fragment_title);

        foundedFilesLabel = rootView.findViewById(R.id.largeFilesTitleLabel);
        // Starts the counter at 0. Locale.US keeps the digits ASCII whatever the device locale is.
        foundedFilesLabel.setText(String.format(Locale.US, "%d", 0));

        // The adapter receives this fragment as its IOptimizableElement, so clicks, check changes
        // and add or remove events come back to the callbacks below.
        elementsAdapter = new OptimizableLinearElementsAdapter(this);
        elementsList = rootView.findViewById(R.id.elementsList);

        final DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.gradient_separator));
        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(itemDecoration);
        elementsList.setAdapter(elementsAdapter);

        // elementsView, elementsEmptyView, loadingView and cleanButton are inherited fields the
        // base class works with. The list itself serves as the content view.
        elementsView = elementsList;
        elementsEmptyView = rootView.findViewById(R.id.elementsEmptyView);

        loadingView = rootView.findViewById(R.id.loadingView);

        cleanButton = rootView.findViewById(R.id.deleteButton);
        cleanButton.setOnClickListener(v -> clean());

        // The view model is scoped to the activity, so the exit modal's result can reach this
        // fragment. RESULT_OK starts a clean only if the delete button is enabled. RESULT_CANCELED
        // allows leaving and repeats popBack. Null and other codes are ignored. Observing with the
        // view lifecycle owner ties delivery to the current view.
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

        // Scanning starts on every view creation, and onLoaded is called right after scan returns.
        scan();
        onLoaded();

        return rootView;
    }

    /**
     * The click listener lambda captures the fragment, so it is cleared here. The view references
     * are then set to null and the adapter is emptied before the base class handles its own
     * teardown.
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
     * Opens the tapped file in an external viewer. element.key holds the absolute path set during
     * scan. FileProvider turns it into a content URI under the authority
     * "<packageName>.fileProvider", and FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read
     * it. When no app handles the MIME type, the ActivityNotFoundException is logged and nothing
     * else happens.
     */
    @Override
    public void onElementClicked(OptimizableElement element) {
        final File fileToOpen = new File(element.key);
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
        }
        catch (ActivityNotFoundException e) {
            Logger.get().writeLog(this, LogLevel.ERROR, e);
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
     * Both add and remove rewrite the counter from the adapter's current count instead of
     * adjusting it. For example, after 3 adds and 1 remove it reads 2.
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

    /**
     * The two ad placements are passed on to the intermediate screen after cleaning.
     */
    @Override
    protected AdPlacement adMobUnitID() {
        return AdPlacement.OTHER_TOOLS;
    }

    @Override
    protected AdPlacement adMobNativeUnitID() {
        return AdPlacement.OTHER_TOOLS_NATIVE;
    }

    /**
     * Builds the scan executor and starts it. onExecute queries the external MediaStore Files
     * collection filtered by document MIME types and adds one element per row. onPostExecute sorts
     * the collected elements by size and redraws the list.
     */
    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                final Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                final Uri contentUri;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentUri = MediaStore.Files.getContentUri("external");
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }

                final String[] projection = new String[] {
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DATA,
                };

                String selectionClause = null;
                MimeTypeMap map = MimeTypeMap.getSingleton();
                // Extensions whose MIME types make up the filter. An extension that the platform
                // MimeTypeMap does not know is dropped and does not fail the query.
                final List<String> fileExt = new ArrayList<>(Arrays.asList("txt", "doc", "docx", "pdf", "xls", "xlsx", "ppt", "pptx", "rtf"));

                // Получаем mime-types и составляем sql-запрос на их основе.
                final StringBuilder sb = new StringBuilder();
                // addedTypes counts only extensions that resolved, so the separator goes before
                // every type but the first. For example, if only txt and pdf resolve, to
                // text/plain and application/pdf, the clause becomes mime_type IN ('text/plain',
                // 'application/pdf').
                for (int index = 0, addedTypes = 0; index < fileExt.size(); index++) {
                    String mimeType = map.getMimeTypeFromExtension(fileExt.get(index));
                    if (mimeType != null) {
                        addedTypes++;
                        if (addedTypes > 1) {
                            sb.append(", ");
                        }
                        sb.append("'").append(mimeType).append("'");
                    }
                }
                // If no extension resolved, selectionClause stays null and the query returns every
                // file row in the collection, not only documents.
                if (!sb.toString().isEmpty()) {
                    selectionClause = MediaStore.Files.FileColumns.MIME_TYPE.concat(" IN (").concat(sb.toString()).concat(")");
                }

                // try-with-resources closes the cursor even when the loop breaks early or a column
                // lookup throws.
                try (Cursor cursor = Application.getAppContext().getContentResolver().query(
                        contentUri,
                        projection,
                        selectionClause,
                        null,
                        null
                )) {
                    // Cache column indices.
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

                    while (cursor.moveToNext()) {
                        // Get values of columns for a given file.
                        long id = cursor.getLong(idColumn);
                        // Read as long, like the id.
                        long size = cursor.getLong(sizeColumn);
                        // The DATA column gives the filesystem path. The File built from it
                        // supplies the name, the icon and the last-modified date. Its absolute
                        // path becomes the element key that onElementClicked and clean read back
                        // later.
                        String fullPath = cursor.getString(dataColumn);

                        final File f = new File(fullPath);

                        // The date text is the file's lastModified formatted as
                        // day.month.four-digit year. The size comes from the MediaStore row, not
                        // from the File.
                        elementsAdapter.addItem(new OptimizableElement(
                                Utils.getFileIcon(getContext(), f),
                                f.getName(),
                                new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(f.lastModified())),
                                f.getAbsolutePath(),
                                size,
                                false,
                                null)
                        );

                        // Interruption is checked after the row is added, so the current row is
                        // kept before the loop stops.
                        if (isInterrupted()) {
                            break;
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute() {
                // Sorts largest first, because Long.compare(v2, v1) reverses natural order. For
                // example, sizes 5, 20 and 1 become 20, 5 and 1. The sort works on the list
                // getElements returns, and notifyDataSetChanged redraws the list in the new order.
                Collections.sort(elementsAdapter.getElements(), (v1, v2) -> Long.compare(v2.totalBytes, v1.totalBytes));
                elementsAdapter.notifyDataSetChanged();
            }
        };
        startScanning();
    }

    /**
     * Deletes the selected files and reports the freed total. The AtomicLong is a mutable holder
     * that the anonymous executor can capture; onExecute fills it and onPostExecute reads it.
     */
    @Override
    protected void clean() {
        final AtomicLong cleanedMemorySize = new AtomicLong(0);

        // Reports a click event under the Clean_Group analytics group before any deletion starts.
        YandexMetrica.reportEvent("Clean_Group", "{\"Large_File_Clean\":\"Clicked\"}");

        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                final List<OptimizableElement> selected = elementsAdapter.getSelectedElements();
                // Bytes are counted only for files whose delete succeeded, but every visited
                // element is removed from the adapter either way. For example, with 3 MB and 2 MB
                // selected and the second delete failing, the total is 3 MB and both rows
                // disappear. An interruption stops the loop, and the remaining elements stay in
                // place.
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
                // The intermediate screen gets the freed byte total both as a number and, inside
                // the completion data, as human-readable text in the junkCleaningCompleteTitle
                // string.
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
                                        getString(R.string.documents_tool_title),
                                        getString(R.string.junkCleaningCompleteTitle,
                                                Utils.convertHumanReadableBytes(cleanedMemorySize.get()).toString()
                                        )
                                )
                        )
                );
            }

            @Override
            public void onExecutionFinished() {
                setWorkingLayout();
            }
        };
        startCleaning();
    }
}
