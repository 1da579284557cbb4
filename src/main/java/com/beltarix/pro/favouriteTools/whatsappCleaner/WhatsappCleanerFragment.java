/*
 * Screen that lists seven WhatsApp file groups, scans them in the background and deletes their
 * files after the user confirms. onCreateView rebuilds the groups, binds them through a
 * GroupAdapter to a RecyclerView and wires the clean button to a dialog whose OK button calls
 * clean(); it then starts the scan. scan() and clean() each set up a FragmentExecutor that walks
 * the groups in list order and stops after the current group when interrupted. The cleaning run
 * adds up the bytes freed, and onPostExecute shows that total on the intermediate screen.
 */
package com.beltarix.pro.favouriteTools.whatsappCleaner;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.AllToolsViewModel;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.allToolsList.AllToolsID;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.fragmentWrapper.FragmentExecutor;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.fragmentWrapper.IntermediateFragmentData;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class WhatsappCleanerFragment extends FragmentWrapper<GroupAdapter>
{
    /**
     * One listener instance is shared by all seven groups. Both callbacks post their view changes
     * with runOnUiThread, because views may only be changed on the UI thread and cleaning runs
     * inside cleaningExecutor.
     */
    private final IGroupElementListener groupElementListener = new IGroupElementListener()
    {
        @Override
        public void onCleaningStart()
        {
            runOnUiThread(() ->
            {
                elementsView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            });
        }

        @Override
        public void onCleaningComplete()
        {
            runOnUiThread(() ->
            {
                loadingView.setVisibility(View.GONE);
                elementsView.setVisibility(View.VISIBLE);

                // Redraws the rows so each group reflects whatever its element list holds after
                // cleaning.
                elementsAdapter.notifyDataSetChanged();
            });
        }
    };

    /**
     * The order of this list is the order of the rows and the order in which groups are scanned
     * and cleaned.
     */
    private List<Group> groups = new ArrayList<>();
    private AllToolsViewModel toolUsedModel;

    /**
     * Both ad hooks return fixed placements, which clean() reuses for the intermediate screen.
     */
    @Override
    protected AdPlacement adMobUnitID()
    {
        return AdPlacement.WHATSAPP_CLEANER;
    }

    @Override
    protected AdPlacement adMobNativeUnitID() {
        return AdPlacement.WHATSAPP_CLEANER_NATIVE;
    }

    @Override
    protected void onRuntimeModeSet(String runtimeMode)
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.whatsapp_cleaner_fragment_view, container, false);

        view.findViewById(R.id.backButton).setOnClickListener(v -> getFragmentManager().popBackStack());

        // The field outlives the view, so onCreateView can run again on the same instance; without
        // the clear, a second run would show 14 rows instead of 7.
        groups.clear();

        groups.add(new Groups.ImagesGroup(this, R.drawable.photo_icon, getString(R.string.whatsAppCleanerImagesGroup),
                groupElementListener));
        groups.add(new Groups.ProfilePicturesGroup(this, R.drawable.profile_icon, getString(R.string.whatsAppCleanerProfilePicturesGroup),
                groupElementListener));
        groups.add(new Groups.VideosGroup(this, R.drawable.video_icon, getString(R.string.whatsAppCleanerVideosGroup),
                groupElementListener));
        groups.add(new Groups.AudiosGroup(this, R.drawable.audio_icon, getString(R.string.whatsAppCleanerAudioGroup),
                groupElementListener));
        groups.add(new Groups.VoiceNotesGroup(this, R.drawable.microphone_icon, getString(R.string.whatsAppCleanerVoiceNotesGroup),
                groupElementListener));
        groups.add(new Groups.WallpapersGroup(this, R.drawable.brush_icon, getString(R.string.whatsAppCleanerWallpapersGroup),
                groupElementListener));
        groups.add(new Groups.BackupsGroup(this, R.drawable.backup_icon, getString(R.string.whatsAppCleanerBackupsGroup),
                groupElementListener));

        this.elementsAdapter = new GroupAdapter(getContext());

        ((GroupAdapter)this.elementsAdapter).setItems(this.groups);

        elementsList = view.findViewById(R.id.groupsList);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);

        itemDecoration.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.gradient_separator));

        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(itemDecoration);

        elementsList.setAdapter(elementsAdapter);

        this.elementsView = elementsList;
        this.elementsEmptyView = view.findViewById(R.id.elementsEmptyView);
        this.loadingView = view.findViewById(R.id.loadingView);
        this.cleanButton = view.findViewById(R.id.cleanButton);

        // Files are deleted only from the dialog's positive button; the negative button and
        // cancelling just close the dialog.
        cleanButton.setOnClickListener(v ->
        {
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.whatsAppCleanerWarningTitle)
                    .setMessage(R.string.whatsAppCleanerWarningMessage)
                    .setCancelable(true)
                    .setPositiveButton(R.string.whatsAppCleanerWarningButtonOK, ((d, i) -> clean()))
                    .setNegativeButton(R.string.whatsAppCleanerWarningButtonNO, ((d, i) -> d.dismiss()))
                    .create();

            dialog.show();
        });

        this.scan();
        this.onLoaded();

        toolUsedModel = new ViewModelProvider(requireActivity()).get(AllToolsViewModel.class);

        toolUsedModel.setToolUsed(AllToolsID.WATSAPP_CLEANER, false);

        return view;
    }

    /**
     * Each group's destroy() runs before super.onDestroy().
     */
    @Override
    public void onDestroy()
    {
        for (Group group: this.groups)
        {
            group.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void scan()
    {
        // The executor is stored in scanningExecutor before startScanning() is called.
        // Interruption is checked only after a group finishes, so the group in progress always
        // completes its scan.
        scanningExecutor = new FragmentExecutor()
        {
            @Override
            public void onExecute()
            {
                for(Group group: groups)
                {
                    group.scan();

                    if (this.isInterrupted())
                        break;
                }
            }
        };

        this.startScanning();
    }

    @Override
    protected void clean()
    {
        // An AtomicLong serves as a mutable holder, because the anonymous executor can only
        // capture effectively final locals but must add to this total and read it in
        // onPostExecute.
        AtomicLong cleanedFilesSize = new AtomicLong(0);
        YandexMetrica.reportEvent("Clean_Group", "{\"Whatsapp_Clean_Group\":{\"Whatsapp_All_Clean\":\"Clicked\"}}");

        cleaningExecutor = new FragmentExecutor()
        {
            @Override
            public void onExecute()
            {
                for(Group group: groups)
                {
                    // Size is read before clean() runs, and files that fail to delete stay in the
                    // list and are taken off again. With three listed 10 MB files where one fails
                    // to delete, 20 MB is added.
                    long cleanedSize = group.getSize();

                    group.clean();

                    for (OptimizableElement element : group.getElements())
                        cleanedSize -= element.totalBytes;

                    // If the run is interrupted, the loop breaks after this addition, so groups
                    // that were already cleaned still count toward the total.
                    cleanedFilesSize.set(cleanedFilesSize.get() + cleanedSize);

                    if (this.isInterrupted())
                        break;
                }
            }

            @Override
            public void onPostExecute()
            {
                // The same total is passed as the screen's size and also formatted through
                // Utils.convertHumanReadableBytes into the completion title.
                showIntermediateFragment(new IntermediateFragmentData(
                        getString(R.string.intermediate_cleaned),// String text,
                        1,//int stringFormatArgument,
                        "trash_bin.json",//String animationFileName,
                        cleanedFilesSize.get(),//long size,
                        WhatsappCleanerFragment.this.adMobUnitID(),//AdPlacement adMobID,
                        WhatsappCleanerFragment.this.adMobNativeUnitID(), // native AdPlacement
                        R.drawable.trashcan,
                        new CompletionFragmentData(
                                R.drawable.junk_cleaner_complete_icon,
                                getString(R.string.whatsAppCleanerTitle),
                                getString(R.string.junkCleaningCompleteTitle, Utils.convertHumanReadableBytes(cleanedFilesSize.get())
                                        .toString()),
                                false))
                );
            }

            @Override
            public void onExecutionFinished()
            {
                // Once the cleaning run has finished, the fragment returns to its working layout
                // through setWorkingLayout().
                setWorkingLayout();
            }
        };
        this.startCleaning();
    }

    /**
     * Always returns true, so this screen never blocks an interstitial.
     */
    @Override
    protected boolean canShowInterstitial()
    {
        return true;
    }

    @Override
    public String getBoostTitle(Context context)
    {
        return null;
    }
}
