/*
 * Shows a list of files handed in through the fragment arguments, lets the user open any one of
 * them in an outside viewer, and deletes the checked ones. onCreateView wires the layout into the
 * view fields inherited from FragmentWrapper, then calls scan and onLoaded. The scan executor
 * reads the parcelable list stored under Groups.ELEMENTS_KEY into the adapter. clean runs a second
 * executor that deletes each selected file, removes it from the adapter and sums the bytes
 * actually freed; when it ends, that total goes to an intermediate result screen. The adapter's
 * add and remove callbacks keep the file-count label in step with the list.
 */
package com.beltarix.pro.favouriteTools.telegramCleaner.fileGroup;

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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.favouriteTools.telegramCleaner.Groups;
import com.beltarix.pro.fragmentWrapper.BackAction;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.fragmentWrapper.FragmentExecutor;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.fragmentWrapper.IntermediateFragmentData;
import com.beltarix.pro.logger.LogLevel;
import com.beltarix.pro.logger.Logger;
import com.beltarix.pro.optimizableElements.IOptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableLinearElementsAdapter;
import com.beltarix.pro.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class TelegramCleanerFilesGroupFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {
    private TextView foundedFilesLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.telegram_cleaner_files_group_fragment_view, container, false);

        // Back from this screen uses POP_BACK, the same action the on-screen back button performs
        // below.
        setBackAction(BackAction.POP_BACK);

        View backButton = mainView.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> popBack());

        foundedFilesLabel = mainView.findViewById(R.id.filesTitleLabel);
        // The counter starts at zero and is rewritten from the adapter's item count each time an
        // element is added or removed.
        foundedFilesLabel.setText(String.format(Locale.US, "%d", 0));

        // The adapter receives this fragment, which implements the element callbacks further down.
        elementsAdapter = new OptimizableLinearElementsAdapter(this);
        elementsList = mainView.findViewById(R.id.elementsList);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);

        Drawable gradientElementsDivider = AppCompatResources.getDrawable(getContext(), R.drawable.gradient_separator);
        itemDecoration.setDrawable(gradientElementsDivider);

        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(itemDecoration);
        elementsList.setAdapter(elementsAdapter);

        // The same RecyclerView is also stored in the generic elementsView field inherited from
        // FragmentWrapper.
        elementsView = elementsList;

        elementsEmptyView = mainView.findViewById(R.id.elementsEmptyView);
        loadingView = mainView.findViewById(R.id.loadingView);
        cleanButton = mainView.findViewById(R.id.deleteButton);
        cleanButton.setOnClickListener(v -> clean());

        // scan() only builds the executor and hands it to startScanning; the list fills when that
        // executor runs.
        scan();
        onLoaded();

        return mainView;
    }

    /**
     * Both ad placements are also passed, with the freed-bytes total, to the intermediate screen
     * built in clean().
     */
    @Override
    protected AdPlacement adMobUnitID() {
        return AdPlacement.WHATSAPP_CLEANER;
    }

    @Override
    protected AdPlacement adMobNativeUnitID() {
        return AdPlacement.WHATSAPP_CLEANER_NATIVE;
    }

    @Override
    protected boolean canShowInterstitial() {
        return false;
    }

    @Override
    protected void onRuntimeModeSet(String mode) {
    }

    /**
     * The element key is used as a file path. The file is shared through FileProvider under the
     * authority "<packageName>.fileProvider", so that authority must match the provider the app
     * declares, and the viewer is granted read access to the URI. If no app handles the MIME type,
     * the error is logged and nothing opens.
     */
    @Override
    public void onElementClicked(OptimizableElement element) {
        File selectedFile = new File(element.key);
        String fileMimeType = Utils.getFileMimeType(selectedFile);

        Intent showIntent = new Intent(Intent.ACTION_VIEW);
        showIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        showIntent.setDataAndType(FileProvider.getUriForFile(getContext(),
                String.format(Locale.US, "%s.fileProvider", Application.packageName),
                selectedFile), fileMimeType);

        try {
            startActivity(showIntent);
        } catch (ActivityNotFoundException e) {
            Logger.get().writeLog(this,  LogLevel.ERROR, e);
        }
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean isChecked) {
    }

    /**
     * The label is recounted from getItemCount on each change rather than kept as a separate
     * counter.
     */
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

    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                Bundle filesGroup = getArguments();

                // Opening this fragment without arguments makes the scan executor throw.
                if (filesGroup == null) {
                    throw new RuntimeException("Elements bundle is not set");
                }

                ArrayList<OptimizableElement> groups = filesGroup.getParcelableArrayList(Groups.ELEMENTS_KEY);

                // A bundle with no list under ELEMENTS_KEY leaves the list empty and the counter
                // at zero.
                if (groups != null) {
                    elementsAdapter.addAll(groups);
                }
            }
        };

        startScanning();
    }

    @Override
    protected void clean() {
        // An AtomicLong is used as a mutable holder, because the anonymous executor cannot
        // reassign a captured local long; onPostExecute reads the total that onExecute built up.
        AtomicLong cleanedFilesSize = new AtomicLong(0);

        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // Interruption is checked before and after each file, so a stopped run ends after
                // the current file at most and leaves later selected files untouched.
                for (OptimizableElement item : elementsAdapter.getSelectedElements()) {
                    if (isInterrupted()) {
                        break;
                    }

                    File selectedFile = new File(item.key);

                    // Only files that delete() actually removed count toward the total. With
                    // selected files of 10, 20 and 30 bytes, where the 20-byte one fails, the
                    // total is 40. The element is removed from the list either way.
                    if (selectedFile.delete()) {
                        cleanedFilesSize.set(cleanedFilesSize.get() + item.totalBytes);
                    }

                    elementsAdapter.removeItem(item);

                    if (isInterrupted()) {
                        break;
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // The freed total is passed both as a raw byte count and, in human-readable form,
                // inside the completion title. The completion screen returns with POP_BACK.
                showIntermediateFragment(new IntermediateFragmentData(
                        getString(R.string.intermediate_cleaned),
                        1,
                        "trash_bin.json",
                        cleanedFilesSize.get(),
                        adMobUnitID(),
                        adMobNativeUnitID(),
                        R.drawable.trashcan,
                        new CompletionFragmentData(
                                R.drawable.junk_cleaner_complete_icon,
                                getString(R.string.telegram_cleaner_title),
                                getString(R.string.junkCleaningCompleteTitle, Utils.convertHumanReadableBytes(cleanedFilesSize.get()).toString()),
                                false,
                                BackAction.POP_BACK.ordinal()
                        )
                ));
            }

            @Override
            public void onExecutionFinished() {
                setWorkingLayout();
            }
        };

        startCleaning();
    }
}
