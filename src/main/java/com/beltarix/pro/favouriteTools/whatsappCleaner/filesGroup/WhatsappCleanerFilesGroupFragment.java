/*
 * Shows a list of files handed in through the fragment arguments, lets the user open one in an
 * outside viewer, and deletes the selected ones. scan() builds an executor that fills the adapter
 * from the arguments bundle. The adapter is given this fragment as its IOptimizableElement, and
 * the found-files label is refreshed from onElementAdded and onElementRemoved. clean() builds a
 * second executor that deletes the selected files and adds up the bytes actually freed in an
 * AtomicLong. Its onPostExecute reads that total to build the completion screen, and
 * onExecutionFinished restores the working layout.
 */
package com.beltarix.pro.favouriteTools.whatsappCleaner.filesGroup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.favouriteTools.whatsappCleaner.Groups;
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
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

public class WhatsappCleanerFilesGroupFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement
{
    /**
     * Shows the current item count. It is set in onCreateView before scan() runs, because the add
     * and remove callbacks write to it.
     */
    private TextView foundedFilesLabel;

    @Override
    protected AdPlacement adMobUnitID()
    {
        return AdPlacement.WHATSAPP_CLEANER;
    }

    @Override
    protected AdPlacement adMobNativeUnitID()
    {
        return AdPlacement.WHATSAPP_CLEANER_NATIVE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.whatsapp_cleaner_files_group_fragment_view, container, false);
        setBackAction(BackAction.POP_BACK);

        view.findViewById(R.id.backButton).setOnClickListener(v -> popBack());

        foundedFilesLabel = view.findViewById(R.id.filesTitleLabel);
        // Starts at 0, so the label is correct before any elements arrive and when the bundle
        // holds no list.
        foundedFilesLabel.setText(String.format(Locale.US, "%d", 0));

        // Passing this makes the fragment the adapter's IOptimizableElement, which routes element
        // clicks and add or remove events back into the methods below.
        elementsAdapter = new OptimizableLinearElementsAdapter(this);
        elementsList = view.findViewById(R.id.elementsList);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayout.VERTICAL);
        itemDecoration.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.gradient_separator));

        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(itemDecoration);
        elementsList.setAdapter(elementsAdapter);
        // These inherited FragmentWrapper fields are all assigned before scan() and onLoaded() are
        // called below, so they are ready when scanning starts.
        elementsView = elementsList;
        elementsEmptyView = view.findViewById(R.id.elementsEmptyView);
        loadingView = view.findViewById(R.id.loadingView);
        cleanButton = view.findViewById(R.id.deleteButton);
        cleanButton.setOnClickListener(v -> clean());

        scan();
        onLoaded();

        return view;
    }

    @Override
    protected void onRuntimeModeSet(String runtimeMode)
    {
    }

    @Override
    protected boolean canShowInterstitial()
    {
        return false;
    }

    @Override
    public void onElementClicked(OptimizableElement element)
    {
        // The element key is used as an absolute file path, and the MIME type is taken from that
        // file.
        final File file = new File(element.key);
        final String type = com.beltarix.pro.utils.Utils.getFileMimeType(file);

        Intent intent = new Intent("android.intent.action.VIEW");
        // The viewer app gets read access only through this flag on the content URI, because the
        // raw file path is not shared.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The FileProvider authority is the application package name followed by ".fileProvider",
        // so it has to match the provider declared for the app.
        Uri uri = FileProvider.getUriForFile(getContext(), String.format(Locale.US, "%s.fileProvider", Application.packageName), file);

        intent.setDataAndType(uri, type);
        try
        {
            startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            Logger.get().writeLog(this, LogLevel.ERROR, e);
        }
    }

    @Override
    public String getBoostTitle(Context context)
    {
        return null;
    }

    @Override
    public void onElementAdded(OptimizableElement element)
    {
        foundedFilesLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
    }

    @Override
    public void onElementRemoved(OptimizableElement element)
    {
        foundedFilesLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount()));
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean checked)
    {
    }

    @Override
    protected void scan()
    {
        scanningExecutor = new FragmentExecutor()
        {
            @Override
            public void onExecute()
            {
                Bundle bundle = getArguments();
                // The fragment must be created with an arguments bundle. Without one, the scan
                // fails with an exception instead of showing an empty list.
                if(Objects.isNull(bundle))
                    throw new RuntimeException("Elements bundle is not set");

                ArrayList<OptimizableElement> elements = bundle.getParcelableArrayList(Groups.ELEMENTS_KEY);
                // A missing list leaves the adapter empty and the label at 0.
                if(Objects.nonNull(elements))
                    ((OptimizableLinearElementsAdapter) elementsAdapter).addAll(elements);
            }
        };

        startScanning();
    }

    @Override
    protected void clean()
    {
        // Written in onExecute and read in onPostExecute, so the total of freed bytes is shared
        // between both steps.
        final AtomicLong cleanedFilesSize = new AtomicLong(0L);

        cleaningExecutor = new FragmentExecutor()
        {
            @Override
            public void onExecute()
            {
                final List<OptimizableElement> selectElements = ((OptimizableLinearElementsAdapter) elementsAdapter).getSelectedElements();

                for(OptimizableElement element : selectElements)
                {
                    // Interruption is checked both before and after each file, so a cancel stops
                    // between files and never leaves the loop partway through one element.
                    if(isInterrupted()) break;

                    final File file = new File(element.key);

                    // Only files that were really deleted count toward the total. For example,
                    // with selected sizes 100, 200 and 300 where the second delete fails, the
                    // total is 400.
                    if(file.delete())
                        cleanedFilesSize.set(cleanedFilesSize.get() + element.totalBytes);

                    // The element leaves the list even when its delete failed, and each removal
                    // updates the count label through onElementRemoved.
                    elementsAdapter.removeItem(element);

                    if(isInterrupted()) break;
                }
            }

            @Override
            public void onPostExecute()
            {
                // The completion data carries the freed-byte total, and the same total is
                // formatted as human-readable text for the completion title.
                IntermediateFragmentData data = new IntermediateFragmentData(
                        getString(R.string.intermediate_cleaned),
                        1,
                        "trash_bin.json",
                        cleanedFilesSize.get(),
                        adMobUnitID(),
                        adMobNativeUnitID(),
                        R.drawable.trashcan,
                        new CompletionFragmentData(
                                R.drawable.junk_cleaner_complete_icon,
                                getString(R.string.whatsAppCleanerTitle),
                                getString(R.string.junkCleaningCompleteTitle, Utils.convertHumanReadableBytes(cleanedFilesSize.get()).toString()),
                                false,
                                BackAction.POP_BACK.ordinal()
                        )
                );

                showIntermediateFragment(data);
            }

            @Override
            public void onExecutionFinished()
            {
                setWorkingLayout();
            }
        };

        startCleaning();
    }
}
