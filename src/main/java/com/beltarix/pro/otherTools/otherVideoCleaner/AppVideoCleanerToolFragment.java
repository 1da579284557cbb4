/*
 * Lists the video files returned by FindUtils.getOtherVideo(), lets the user open one in another
 * app, and deletes the ones that are selected. onCreateView wires the views that the
 * FragmentWrapper base class uses, subscribes to the shared exit result, and then calls scan().
 * scan() builds a scanning executor that adds each non-empty file to the adapter and then sorts
 * the list by size, largest first. Because the adapter is created with this fragment as its
 * listener, every add or remove calls back here to refresh the found-files count. clean() builds a
 * cleaning executor that deletes the selected files, adds up the bytes freed and passes that total
 * to the intermediate screen.
 */
package com.beltarix.pro.otherTools.otherVideoCleaner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

public class AppVideoCleanerToolFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {

    /**
     * Shows the adapter's current item count; it is set to 0 in onCreateView and then rewritten on
     * each element add or remove.
     */
    private TextView foundedFilesLabel;
    private TextView fragmentTitle;

    @Override
    public void popBack() {
        // While a clean is running, the back action is ignored entirely.
        if (isCleaningInProcess()) return;

        // If leaving has not been allowed yet and files are still listed, back opens the exit
        // modal instead of leaving; with a null or empty adapter it pops straight away.
        if (!isCanLeave() && elementsAdapter != null && elementsAdapter.getItemCount() > 0) {
            this.showOopsExitModal(new OopsExitModalData(getString(R.string.oopsTallaLiaMsg), getString(R.string.oopsTallaLiaButtonOk), getString(R.string.oopsExitModalButtonCancel), 1));
        } else {
            super.popBack();
        }
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.LARGE_FILES);
        rootView = inflater.inflate(R.layout.large_files_fragment_view, container, false);
        View backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(view -> popBack());

        fragmentTitle = rootView.findViewById(R.id.tvFragmentTitle);
        fragmentTitle.setText(R.string.other_video_tool_fragment_title);

        this.foundedFilesLabel = rootView.findViewById(R.id.largeFilesTitleLabel);
        this.foundedFilesLabel.setText(String.format(Locale.US, "%d", 0));

        // The adapter gets this fragment as its IOptimizableElement, so clicks and list changes
        // come back to the callbacks below.
        this.elementsAdapter = new OptimizableLinearElementsAdapter(this);
        this.elementsList = rootView.findViewById(R.id.elementsList);
        DividerItemDecoration itemsDivider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.gradient_separator);
        itemsDivider.setDrawable(dividerDrawable);
        this.elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        this.elementsList.addItemDecoration(itemsDivider);
        this.elementsList.setAdapter(this.elementsAdapter);

        // The list itself serves as elementsView; together with elementsEmptyView and loadingView,
        // these are the views handed to the base class fields.
        this.elementsView = this.elementsList;
        this.elementsEmptyView = rootView.findViewById(R.id.elementsEmptyView);
        this.loadingView = rootView.findViewById(R.id.loadingView);

        this.cleanButton = rootView.findViewById(R.id.deleteButton);
        this.cleanButton.setOnClickListener(v -> clean());

        // Customize OOPS event
        SharedExitViewModel exitViewModel = new ViewModelProvider(requireActivity()).get(SharedExitViewModel.class);
        // Results are matched by ResultCodes ordinal. OK starts a clean only when the clean button
        // is enabled. CANCELED sets canLeave first, so the popBack that follows passes the modal
        // check and leaves.
        exitViewModel.getResultCode().observe(getViewLifecycleOwner(), result -> {
            if (result != null) {
                if (result == ResultCodes.RESULT_OK.ordinal()) {
                    if (cleanButton.isEnabled()) {
                        clean();
                    }
                } else if (result == ResultCodes.RESULT_CANCELED.ordinal()) {
                    setCanLeave(true);
                    popBack();
                }
            }
        });

        // The scan is started before onLoaded, while the view is being created.
        scan();
        onLoaded();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener is detached and the view fields are nulled, so nothing holds the destroyed
        // view hierarchy; the adapter is cleared and then replaced by a new one in the next
        // onCreateView.
        if (cleanButton != null) {
            cleanButton.setOnClickListener(null);
        }

        this.elementsList = null;
        this.elementsEmptyView = null;
        this.elementsView = null;
        if (elementsAdapter != null) {
            elementsAdapter.clear();
        }
        rootView = null;

        super.onDestroyView();
    }

    @Override
    public void onElementClicked(OptimizableElement element) {
        // element.key is the file's absolute path, as set in scan().
        File selectedElement = new File(element.key);
        String mimeType = Utils.getFileMimeType(selectedElement);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The content URI comes from FileProvider using the authority packageName +
        // ".fileProvider", and the read-grant flag lets the viewer app open it. If no app can
        // handle the intent, the exception is only logged.
        intent.setDataAndType(FileProvider.getUriForFile(getContext(), String.format(Locale.US, "%s.fileProvider", Application.packageName), selectedElement), mimeType);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Logger.get().writeLog(this, LogLevel.ERROR, ex);
        }
    }

    /**
     * Changes in checked state need no action in this tool.
     */
    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean isChecked) {
    }

    @Override
    public void onElementAdded(OptimizableElement element) {
        // Counts the adapter after each change, so it stays correct whatever order items arrive
        // in.
        this.foundedFilesLabel.setText(String.format(Locale.US, "%d", this.elementsAdapter.getItemCount()));
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        this.foundedFilesLabel.setText(String.format(Locale.US, "%d", this.elementsAdapter.getItemCount()));
    }

    @Override
    public String getBoostTitle(Context context) {
        return null;
    }

    @Override
    protected void onRuntimeModeSet(String mode) {
    }

    @Override
    protected AdPlacement adMobUnitID() {
        return AdPlacement.OTHER_TOOLS;
    }

    @Override
    protected AdPlacement adMobNativeUnitID() {
        return AdPlacement.OTHER_TOOLS_NATIVE;
    }

    @Override
    protected boolean canShowInterstitial() {
        // This tool never requests an interstitial.
        return false;
    }

    @Override
    protected void scan() {
        this.scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // The interrupt check comes after each file, so a cancelled scan stops once the
                // current file has been handled.
                for (File file : FindUtils.getOtherVideo()) {
                    // Zero-length files are skipped. Each added element holds an icon, the name,
                    // the last-modified date as day.month.year, the absolute path as key and the
                    // length as totalBytes.
                    if (file.length() > 0) {
                        // Add only files with not empty size
                        ((OptimizableLinearElementsAdapter)elementsAdapter).addItem(new OptimizableElement(Utils.getFileIcon(getContext(), file), file.getName(), new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(file.lastModified()), file.getAbsolutePath(), file.length(), false, null));
                    }

                    if (isInterrupted()) {
                        break;
                    }
                }
            }

            @Override
            protected void onPostExecute() {
                // The comparator puts element2 first, so the order is descending (for example 5 MB
                // before 2 MB). The element list is sorted in place, which is why the whole data
                // set is then reported as changed.
                Collections.sort(((OptimizableLinearElementsAdapter) elementsAdapter).getElements(), (element1, element2) -> Long.compare(element2.totalBytes, element1.totalBytes));
                ((OptimizableLinearElementsAdapter) elementsAdapter).notifyDataSetChanged();
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        // An AtomicLong is used because locals captured by the anonymous executor must be
        // effectively final, yet the total has to grow inside it.
        AtomicLong cleanedFilesSize = new AtomicLong(0);

        YandexMetrica.reportEvent("Clean_Group","{\"Large_File_Clean\":\"Clicked\"}");

        this.cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // Goes through the adapter's selected elements and checks for an interrupt before
                // each deletion.
                for (OptimizableElement element : ((OptimizableLinearElementsAdapter)elementsAdapter).getSelectedElements()) {
                    if (isInterrupted()) {
                        break;
                    }

                    File toRemove = new File(element.key);
                    // Only a successful delete adds to the total; for example, 3 MB and 1 MB
                    // selected with the second delete failing gives 3 MB. The element is removed
                    // from the adapter in both cases.
                    if (toRemove.delete()) {
                        cleanedFilesSize.set(cleanedFilesSize.get() + element.totalBytes);
                    }

                    ((OptimizableLinearElementsAdapter)elementsAdapter).removeItem(element);
                }
            }

            @Override
            public void onPostExecute() {
                // The intermediate screen gets the freed total and both ad placements; the
                // completion text formats the same total as human-readable bytes.
                showIntermediateFragment(new IntermediateFragmentData(getString(R.string.intermediate_cleaned), 1, "trash_bin.json", cleanedFilesSize.get(), adMobUnitID(), adMobNativeUnitID(), R.drawable.trashcan,
                        new CompletionFragmentData(R.drawable.junk_cleaner_complete_icon, getString(R.string.other_video_tool_title), getString(R.string.junkCleaningCompleteTitle, Utils.convertHumanReadableBytes(cleanedFilesSize.get()).toString()))));
            }

            @Override
            public void onExecutionFinished() {
                // Restores the working layout when the cleaning execution finishes.
                setWorkingLayout();
            }
        };

        startCleaning();
    }
}
