/*
 * Lists files larger than 10 MiB found anywhere under external storage, and lets the user open
 * them or delete a chosen set. onCreateView builds the list and calls scan, which sets up an
 * executor that walks the storage tree and adds each non-empty large file to the adapter. When the
 * scan finishes, the adapter's list is sorted by size, largest first. onElementAdded and
 * onElementRemoved keep the count label equal to the adapter's item count. clean deletes the
 * selected files in a second executor and adds up the bytes freed for the completion screen. The
 * static check and the notification factory repeat the full storage walk to report a count and a
 * total size.
 */
package com.beltarix.pro.favouriteTools.largeFiles;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.AllToolsViewModel;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.allToolsList.AllToolsID;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.fragmentWrapper.FragmentExecutor;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.fragmentWrapper.IntermediateFragmentData;
import com.beltarix.pro.logger.LogLevel;
import com.beltarix.pro.logger.Logger;
import notifications.InfoFactory;
import notifications.NotificationInfo;
import com.beltarix.pro.main.reminder.NotificationType;
import com.beltarix.pro.optimizableElements.IOptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableLinearElementsAdapter;
import com.beltarix.pro.utils.HumanReadableSize;
import com.beltarix.pro.utils.OptimizerUtils;
import com.beltarix.pro.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class LargeFilesFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. A file must be strictly larger than this to be listed,
     * so a file of exactly 10 MiB is skipped.
     */
    private static final int MINIMUM_LARGE_FILE_SIZE = 10 * 1024 * 1024;

    private TextView foundedFilesLabel;

    private View rootView;

    private AllToolsViewModel toolUsedModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records this visit as the latest large-files check before any scan is started.
        OptimizerUtils.setLastCleanCheck(getContext(), OptimizerUtils.CleanType.LARGE_FILES);

        rootView = inflater.inflate(R.layout.large_files_fragment_view, container, false);
        rootView.findViewById(R.id.backButton).setOnClickListener(v -> popBack());

        foundedFilesLabel = rootView.findViewById(R.id.largeFilesTitleLabel);
        // The label starts at zero and is then rewritten from the adapter's item count by the add
        // and remove callbacks.
        foundedFilesLabel.setText(String.format(Locale.US, "%d", 0));

        elementsAdapter = new OptimizableLinearElementsAdapter(this);
        elementsList = rootView.findViewById(R.id.elementsList);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.gradient_separator));

        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(itemDecoration);
        elementsList.setAdapter(elementsAdapter);

        // Fills the base-class view fields before scan() is called, so the working, empty and
        // loading views are set when scanning begins.
        elementsView = elementsList;
        elementsEmptyView = rootView.findViewById(R.id.elementsEmptyView);
        loadingView = rootView.findViewById(R.id.loadingView);

        cleanButton = rootView.findViewById(R.id.deleteButton);
        cleanButton.setOnClickListener(v -> clean());

        // scan only builds the scanning executor and starts it through the base class's
        // startScanning.
        scan();
        onLoaded();

        toolUsedModel = new ViewModelProvider(requireActivity()).get(AllToolsViewModel.class);
        toolUsedModel.setToolUsed(AllToolsID.LARGE_FILES, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the listener, drops view references and clears the adapter so the destroyed
        // view hierarchy is not kept by the fragment.
        if (cleanButton != null) cleanButton.setOnClickListener(null);
        elementsList = null;
        elementsEmptyView = null;
        elementsView = null;
        if (elementsAdapter != null) elementsAdapter.clear();
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onElementClicked(OptimizableElement element) {
        // element.key holds the absolute path set in scan, so it maps straight back to the file.
        File file = new File(element.key);
        String type = Utils.getFileMimeType(file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the package name plus ".fileProvider", for example "a.b.fileProvider"
        // for package "a.b". It must match a declared FileProvider authority, or getUriForFile
        // throws.
        intent.setDataAndType(FileProvider.getUriForFile(getContext(),
                String.format(Locale.US, "%s.fileProvider", Application.packageName), file), type);

        // If no installed app handles the MIME type, the error is logged and the click does
        // nothing else.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.get().writeLog(this, LogLevel.ERROR, e);
        }
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean checked) {
    }

    @Override
    public void onElementAdded(OptimizableElement element) {
        foundedFilesLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
        foundedFilesLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
    }

    @Override
    public String getBoostTitle(Context context) {
        return null;
    }

    /**
     * Each call to getDescription on the returned info runs a complete recursive scan of external
     * storage.
     */
    public static InfoFactory getStaticNotificationDataInterface() {
        return context -> new NotificationInfo(NotificationType.LARGE_FILES,
                context.getResources().getDrawable(R.drawable.large_file_icon),
                context.getString(R.string.largeFilesNotificationTitle), "",
                context.getString(R.string.largeFilesNotificationButton)) {
            @Override
            public String getDescription() {
                int founded = 0;
                long totalFilesSize = 0;

                List<File> largeFiles = searchLargeFilesInDirectory(Environment.getExternalStorageDirectory());
                for (File file : largeFiles) {
                    ++founded;
                    totalFilesSize += file.length();
                }

                // An empty result leaves the total at 0, and null is returned instead of ticker
                // text.
                if (totalFilesSize == 0) return null;
                return context.getString(R.string.largeFilesNotificationTicker, founded, Utils.convertHumanReadableBytes(totalFilesSize));
            }
        };
    }

    /**
     * Repeats the notification's scan but returns structured data. For example, files of 15 MiB
     * and 20 MiB give count 2 and a size built from 36,700,160 bytes.
     */
    public static LargeFilesData check() {
        int founded = 0;
        long totalFilesSize = 0;

        List<File> largeFiles = searchLargeFilesInDirectory(Environment.getExternalStorageDirectory());
        for (File file : largeFiles) {
            ++founded;
            totalFilesSize += file.length();
        }

        if (totalFilesSize == 0) return null;

        return new LargeFilesData(Utils.convertHumanReadableBytes(totalFilesSize), founded);
    }

    @Override
    protected InfoFactory getNotificationDataInterface() {
        return getStaticNotificationDataInterface();
    }

    @Override
    protected AdPlacement adMobUnitID() {
        return AdPlacement.LARGE_FILES;
    }

    @Override
    protected AdPlacement adMobNativeUnitID() {
        return AdPlacement.LARGE_FILES_NATIVE;
    }

    @Override
    protected boolean canShowInterstitial() {
        return false;
    }

    @Override
    protected void onRuntimeModeSet(String runtimeMode) {
    }

    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor() {

            @Override
            public void onExecute() {
                // The whole tree is walked before any element is added, so nothing appears until
                // the search returns.
                List<File> largeFiles = searchLargeFilesInDirectory(Environment.getExternalStorageDirectory());
                for (File file : largeFiles) {
                    // Files whose length now reads 0 are not added to the list.
                    if (file.length() > 0) {
                        // The element key is the absolute path, which onElementClicked and clean
                        // later use to rebuild the File.
                        elementsAdapter.addItem(new OptimizableElement(
                                Utils.getFileIcon(getContext(), file),
                                file.getName(),
                                new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(file.lastModified()),
                                file.getAbsolutePath(),
                                file.length(),
                                false, null));
                    }

                    // Interruption is checked after each file, so a cancelled scan keeps the
                    // elements added so far.
                    if (isInterrupted()) return;
                }
            }

            @Override
            protected void onPostExecute() {
                // Sorts the adapter's own list in place by totalBytes in descending order, so a 50
                // MiB file comes before a 12 MiB one. notifyDataSetChanged is needed because the
                // adapter was not told about the reorder.
                Collections.sort(elementsAdapter.getElements(), (o1, o2) -> Long.compare(o2.totalBytes, o1.totalBytes));
                elementsAdapter.notifyDataSetChanged();
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        // Holds the freed total so it can be updated inside onExecute and read later in
        // onPostExecute.
        final AtomicLong filesSize = new AtomicLong(0);

        YandexMetrica.reportEvent("Clean_Group", "{\"Large_File_Clean\":\"Clicked\"}");

        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                Iterator<OptimizableElement> iterator = elementsAdapter.getSelectedElements().iterator();
                // Stops between files when interrupted. Files already processed stay deleted and
                // removed from the list.
                while (iterator.hasNext() && !isInterrupted()) {
                    OptimizableElement element = iterator.next();

                    File file = new File(element.key);
                    // Only a successful delete adds to the freed size, but the element is removed
                    // from the list whether or not the delete worked.
                    if (file.delete()) {
                        filesSize.set(filesSize.get() + element.totalBytes);
                    }

                    elementsAdapter.removeItem(element);
                }
            }

            @Override
            public void onPostExecute() {
                // The freed byte total feeds both the intermediate screen and the completion title
                // text.
                showIntermediateFragment(new IntermediateFragmentData(getString(R.string.intermediate_cleaned),
                        1, "trash_bin.json", filesSize.get(), adMobUnitID(), adMobNativeUnitID(), R.drawable.trashcan,
                        new CompletionFragmentData(R.drawable.junk_cleaner_complete_icon,
                                getString(R.string.largeFilesTitle),
                                getString(R.string.junkCleaningCompleteTitle,
                                        Utils.convertHumanReadableBytes(filesSize.get()).toString()),
                                true)));
            }

            @Override
            public void onExecutionFinished() {
                // Runs after cleaning ends and restores the working layout.
                setWorkingLayout();
            }
        };

        startCleaning();
    }

    // Recursively collects files larger than MINIMUM_LARGE_FILE_SIZE
    private static List<File> searchLargeFilesInDirectory(File directory) {
        // Lets the method accept a plain file, which is returned alone if it is over the
        // threshold.
        if (!directory.isDirectory()) {
            return directory.length() > MINIMUM_LARGE_FILE_SIZE ? Collections.singletonList(directory) : Collections.emptyList();
        }

        File[] directories = directory.listFiles();
        // listFiles returns null when a directory cannot be read, and that branch then contributes
        // no files.
        if (directories == null) return Collections.emptyList();

        List<File> largeFiles = new ArrayList<>();
        for (File dir : directories) {
            if (dir.isDirectory()) {
                // Recursion depth follows the directory nesting, and results from subdirectories
                // are merged into one list.
                largeFiles.addAll(searchLargeFilesInDirectory(dir));
            } else if (dir.length() > MINIMUM_LARGE_FILE_SIZE) {
                largeFiles.add(dir);
            }
        }

        return largeFiles;
    }

    /**
     * Result of check(): the human-readable total size and the number of large files found.
     */
    public static class LargeFilesData {
        public HumanReadableSize size;
        public int count;

        public LargeFilesData(HumanReadableSize size, int count) {
            this.size = size;
            this.count = count;
        }
    }
}
