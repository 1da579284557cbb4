/*
 * Lists audio files from the media store's audio collection, largest first, and lets the user open
 * or delete them. onCreateView builds the list, subscribes to the activity-scoped
 * SharedExitViewModel and calls scan(), whose FragmentExecutor reads every audio row into
 * elementsAdapter and sorts it by size. clean() runs a second executor that deletes the selected
 * files, adds up the bytes actually freed and passes the total to the intermediate and completion
 * screens. Adapter callbacks onElementAdded and onElementRemoved keep the count label matching the
 * list.
 */
package com.beltarix.pro.otherTools.lorviRio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The adapter is built with this fragment as its listener, so row clicks and list changes are
 * handled here.
 */
public class LorviRioToolFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {

    private View rootView;
    private TextView fragmentTitle;
    private TextView foundedFilesLabel;

    /**
     * While cleaning runs, back does nothing. If rows remain and leaving has not been allowed, the
     * exit modal asks first; its answer returns via SharedExitViewModel.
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
        // Stores the check time under the same LARGE_FILES clean type used for large files.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.LARGE_FILES);

        //Inflating View
        rootView = inflater.inflate(R.layout.large_files_fragment_view, container, false);

        //Setup Views
        View backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(view -> popBack());

        fragmentTitle = rootView.findViewById(R.id.tvFragmentTitle);
        fragmentTitle.setText(R.string.audio_tool_fragment_title);

        foundedFilesLabel = rootView.findViewById(R.id.largeFilesTitleLabel);
        // Locale.US formatting keeps the digits ASCII on every device.
        foundedFilesLabel.setText(String.format(Locale.US, "%d", 0));

        // Created before scan() so the scan executor has an adapter to fill.
        elementsAdapter = new OptimizableLinearElementsAdapter(this);
        elementsList = rootView.findViewById(R.id.elementsList);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.gradient_separator));

        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(dividerItemDecoration);
        elementsList.setAdapter(elementsAdapter);

        // elementsView, elementsEmptyView, loadingView and cleanButton are base class fields set
        // here before scanning begins.
        elementsView = elementsList;

        elementsEmptyView = rootView.findViewById(R.id.elementsEmptyView);

        loadingView = rootView.findViewById(R.id.loadingView);

        cleanButton = rootView.findViewById(R.id.deleteButton);
        cleanButton.setOnClickListener(view -> clean());

        // Activity scope lets the exit modal and this fragment share one ViewModel; observing with
        // the view lifecycle owner ends the subscription when the view is destroyed.
        final SharedExitViewModel viewModel = new ViewModelProvider(requireActivity()).get(SharedExitViewModel.class);
        viewModel.getResultCode().observe(getViewLifecycleOwner(), resultCode -> {
            if (resultCode != null) {
                // RESULT_OK cleans only if the clean button is enabled. RESULT_CANCELED allows
                // leaving, so the next popBack exits without the modal.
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
        // Clears the listener and view references and empties the adapter so nothing keeps the old
        // view alive after destruction.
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
        File file = new File(element.key);
        // A path that no longer exists is skipped quietly and no viewer is started.
        if (file.exists()) {
            String mimeType = Utils.getFileMimeType(file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The content URI comes from the app FileProvider with authority
            // "<package>.fileProvider"; the read grant lets the chosen app open it, and a missing
            // handler is only logged.
            intent.setDataAndType(FileProvider.getUriForFile(getContext(), String.format(Locale.US, "%s.fileProvider", Application.packageName), file), mimeType);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Logger.get().writeLog(this, LogLevel.ERROR, ex);
            }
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
     * These placements are handed to the intermediate screen after cleaning.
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
        // startScanning() launches this executor: onExecute queries and fills the adapter,
        // onPostExecute sorts and refreshes.
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {

                // The external audio collection is queried with no selection, so every audio row
                // in it is read.
                Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;


                String[] projection = new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DATA
                };

                String selection = null;

                // The cursor is closed by try-with-resources even when a row read fails.
                try (Cursor cursor = Application.getAppContext().getContentResolver().query(
                        collection, projection, selection, null, null)) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if a projected column
                    // is absent.
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(idColumn);
                        long fileSize = cursor.getLong(sizeColumn);
                        String path = cursor.getString(dataColumn);


                        File file = new File(path);
                        // Name, icon and dd.MM.yyyy modified date come from the file itself; size
                        // comes from the media store. The absolute path is the key used to open
                        // and delete.
                        OptimizableElement element = new OptimizableElement(Utils.getFileIcon(getContext(), file), file.getName(), new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(file.lastModified()), file.getAbsolutePath(), fileSize, false, null);
                        elementsAdapter.addItem(element);

                        // The row is added before the check, so an interrupt keeps the current row
                        // and stops after it.
                        if (isInterrupted())
                            break;
                    }
                }
            }

            @Override
            protected void onPostExecute() {
                // Descending by size: 3, 12 and 7 end up as 12, 7, 3. Sorting moves items in
                // place, hence the full notifyDataSetChanged.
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
        // A final AtomicLong carries the freed total from onExecute to onPostExecute.
        AtomicLong cleanedFilesSize = new AtomicLong(0);

        YandexMetrica.reportEvent("Clean_Group", "{\"Large_File_Clean\":\"Clicked\"}");
        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                for (OptimizableElement element : elementsAdapter.getSelectedElements()) {
                    // Checked before each delete, so once interrupted no further file is removed.
                    if (isInterrupted())
                        break;

                    File file = new File(element.key);

                    // The total grows only when delete succeeds; the row leaves the list whether
                    // it did or not.
                    if (file.delete())
                        cleanedFilesSize.set(cleanedFilesSize.get() + element.totalBytes);

                    elementsAdapter.removeItem(element);
                }
            }

            @Override
            public void onPostExecute() {
                // The raw freed total feeds the intermediate screen, and its human-readable form
                // fills the completion title.
                showIntermediateFragment(new IntermediateFragmentData(getString(R.string.intermediate_cleaned), 1, "trash_bin.json", cleanedFilesSize.get(), adMobUnitID(), adMobNativeUnitID(), R.drawable.trashcan,
                        new CompletionFragmentData(R.drawable.junk_cleaner_complete_icon, getString(R.string.audio_tool_title),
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
