/*
 * Lists the non-empty video files returned by FindUtils.getOtherVideo, largest first, and deletes
 * the ones the user selects. onCreateView sets up the views, hands them to inherited fields,
 * observes an activity-scoped CounterViewModel result code and starts the scan task. The clean
 * task deletes the selected files, adds up the bytes freed, removes each item from the adapter and
 * finally shows a completion notification with that total. navigateBack does nothing while
 * cleaning runs, and asks for confirmation if items remain listed and the fragment is not
 * dismissable.
 */
package ui.videos;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.fragmentWrapper.CompletionArgs;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.otherTools.otherVideoCleaner.FindUtils;
import com.beltarix.pro.videoPlayer.PlayVideoActivity;
import com.safedk.android.utils.Logger;

import elements.LinearElementAdapter;
import elements.ElementListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import app.completion.ConfirmDialogData;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.analytics.FeatureTracker;

import analytics.revenue.AdPlacement;

import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;

import app.viewmodel.CounterViewModel;
import app.viewmodel.ResultCode;

public class VideoCleanerFragment extends CleaningFragment<LinearElementAdapter> implements ElementListener {


    private View rootView;

    private TextView titleView;
    /**
     * Shows the adapter's item count and is refreshed on every add or remove.
     */
    private TextView countView;
    private void onExitClicked(View view) {
        navigateBack();
    }

    private void onActionClicked(View view) {
        runCleaningFlow();
    }


    /**
     * Codes arrive as enum ordinals. RESULT_OK reruns cleaning only if the action button is
     * enabled. RESULT_CANCELED first marks the fragment dismissable, so the navigateBack that
     * follows skips the confirm dialog and really leaves. Null and any other code are ignored.
     */
    private void onResultChanged(Integer resultCode) {
        if(resultCode != null) {
            if (resultCode == ResultCode.RESULT_OK.ordinal()) {
                if (actionButton.isEnabled()) {
                    runCleaningFlow();
                }
            } else if (resultCode == ResultCode.RESULT_CANCELED.ordinal()) {
                setDismissable(true);
                navigateBack();
            }
        }
    }

    @Override
    public void navigateBack() {
        // While a clean runs, back presses are swallowed.
        if(!isCleaning()) {

            if (!isDismissable() && adapter != null && adapter.getItemCount() > 0) {
                showDialog(new ConfirmDialogData(getString(R.string.action_leave), getString(R.string.dialog_leave_description), getString(R.string.action_back), 1));

            } else {
                // When the list is empty or the fragment is dismissable, the base back-stack
                // behavior applies.
                super.navigateBack();
            }
        }
    }

    /**
     * The count tracks items, not selections, so a check change needs no update.
     */
    @Override
    public void onItemCheckedChanged(OptimizableElement item, boolean state) {

    }

    @Override
    public void onItemAdded(OptimizableElement item) {
        // Locale.US keeps the digits ASCII whatever the device locale.
        countView.setText(String.format(Locale.US,"%d", adapter.getItemCount()));
    }

    protected AdPlacement getAdPlacement(){
        return AdPlacement.OTHER_TOOLS;
    }

    @Override
    public void onItemRemoved(OptimizableElement item) {
        countView.setText(String.format(Locale.US,"%d", adapter.getItemCount()));
    }

    /**
     * scanTask must be assigned before startScanning runs it.
     */
    protected void loadVideoFiles(){
        scanTask = new BackgroundTask() {

            // Descending by size because j is compared before i: a 5 MB file sorts ahead of a 2 MB
            // one.
            private static int compareBySize(OptimizableElement i, OptimizableElement j) {
                return Long.compare(j.totalBytes, i.totalBytes);
            }

            @Override
            public void doWork() {
                for (File f : FindUtils.getOtherVideo()) {
                    // Zero-length files are skipped. The date is formatted as day.month.year.
                    if(f.length() > 0) {
                        adapter.addElement(new OptimizableElement(AppHelper.getFileIcon(getContext(), f), f.getName(), new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(Long.valueOf(f.lastModified())), f.getAbsolutePath(), f.length(),false,null));
                    }
                    // Cancellation is checked after each file, so the file in progress is still
                    // handled before the loop stops.
                    if (isCancelled()){
                        break;
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Items are added unsorted during the scan. The list from getElements is sorted
                // here, and then the adapter is told all of its data changed.
                java.util.Collections.sort(adapter.getElements(), (i, j) -> compareBySize(i, j));
                adapter.notifyDataSetChanged();
            }
        };

        startScanning();
    }

    @Override
    public void openFile(OptimizableElement item) {
        // Media files open in the built-in player, anything else in an external viewer
        File mediaFile = new File(item.key);
        String mime = AppHelper.getMimeType(mediaFile);
        String extension = null;
        try {
            // The extension is the text after the last dot. With no dot, lastIndexOf gives -1, so
            // the whole name is used: "clip" yields "clip". The comparison below is case
            // sensitive, so "MP4" goes to the external viewer.
            extension = mediaFile.getName().substring(mediaFile.getName().lastIndexOf(".") + 1);
        }catch (Exception ignored){}

        Intent intent;
        if (extension!=null&&(extension.equals("mp4")||extension.equals("mkv")||extension.equals("mov")||extension.equals("avi")||extension.equals("mp3"))) {
            intent = new Intent(Application.getAppContext(), PlayVideoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The authority is the package name plus ".fileProvider". It must match a declared
            // FileProvider, or getUriForFile throws.
            intent.setData(FileProvider.getUriForFile(getContext(), String.format(Locale.US,"%s.fileProvider", Application.packageName), mediaFile));
        }else {
            intent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the external app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(getContext(), String.format(Locale.US,"%s.fileProvider", Application.packageName), mediaFile), mime);
        }
        try{
            // The interstitial timer resets only after a successful start. If no app handles the
            // intent, the exception is logged and the timer is left alone.
            startFragmentActivity(this,intent);
            AppHelper.resetInterstitialTime(Application.getAppContext());
        }
        catch (ActivityNotFoundException e){
            AppLogger.getInstance().logException(this, LogLevel.ERROR,e);
        }

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        FeatureTracker.FeatureType featureName=FeatureTracker.FeatureType.LARGE_FILES;
        FeatureTracker.trackFeature(getContext(), featureName);
        rootView = inflater.inflate(R.layout.content_base_cleaner, container, false);
        rootView.findViewById(R.id.action_bar_home).setOnClickListener(this::onExitClicked);

        titleView = rootView.findViewById(R.id.action_bar_title);
        titleView.setText(R.string.nav_video);


        countView = rootView.findViewById(R.id.home_item_count);
        // Starts at 0 before the scan adds items.
        countView.setText(String.format(Locale.US,"%d", 0));

        adapter = new LinearElementAdapter(this);
        recyclerView = rootView.findViewById(R.id.elements_recycler_view);
        DividerItemDecoration itemDecor = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.divider3));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addItemDecoration(itemDecor);
        recyclerView.setAdapter(adapter);

        // The recycler, empty view and loading screen go into inherited fields used elsewhere.
        resultsView = recyclerView;
        emptyView = rootView.findViewById(R.id.no_results);
        progressView = rootView.findViewById(R.id.loading_screen);

        actionButton = rootView.findViewById(R.id.cleaner_action);
        actionButton.setOnClickListener(this::onActionClicked);

        // Scoped to the activity so the result code is shared across that activity. Observing with
        // the view lifecycle owner stops delivery once the view is destroyed.
        CounterViewModel viewModel = new ViewModelProvider(requireActivity()).get(CounterViewModel.class);

        viewModel.getResultCode().observe(getViewLifecycleOwner(), resultCode -> onResultChanged(resultCode));

        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Apps video Cleaner page opened", null, false);

        // The scan starts only after the adapter exists, because the scan task adds elements to
        // it.
        loadVideoFiles();
        handleRuntimeMode();
        return rootView;
    }


    @Override
    public void onDestroyView() {

        // Listener and view references are dropped and the adapter released before super.
        // countView and titleView keep their references.
        if(actionButton != null) {
            actionButton.setOnClickListener(null);
        }

        recyclerView = null;
        emptyView = null;
        resultsView = null;

        if(adapter != null) {
            adapter.release();
        }

        rootView = null;
        super.onDestroyView();
    }


    @Override
    protected void onRuntimeMode(String mode) {

    }

    /**
     * Despite its name, this returns the native placement, passed as the second placement in
     * CompletionArgs.
     */
    @Override
    protected AdPlacement createCompletionData(){
            return AdPlacement.OTHER_TOOLS_NATIVE;
    }
    @Override
    protected boolean isCleaningNeeded() {
        return false;
    }
    @Override
    protected void runCleaningFlow() {
        // AtomicLong gives the anonymous task a mutable total to capture, since a captured plain
        // local must be effectively final.
        AtomicLong freedBytes = new AtomicLong(0);
        Map<String, Object> eventParameters = new HashMap<>();
        eventParameters.put("AppVideo_clean", "Clicked");
           AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(),"Clean_Group",eventParameters, false);
        // Create the cleaning task right in the method
        cleanTask = new BackgroundTask() {
            @Override
            public void doWork() {

                for (OptimizableElement item : adapter.getSelectedElements()) {
                    if (isCancelled()) break;

                    File file = new File(item.key);
                    // Bytes are counted only when the delete succeeds: deleting 10 MB and 4 MB
                    // files where the second fails reports 10 MB. The item leaves the list either
                    // way.
                    if (file.delete()) {
                        freedBytes.set(freedBytes.get() + item.totalBytes);

                    }

                    adapter.removeElement(item);
                }
            }

            @Override
            public void onComplete(){

                updateResultViews();
            }
            @Override
            public void onFinish() {
                // Uses the freed total twice: raw in CompletionArgs, and formatted by AppHelper
                // for the description text.
                showNotificationCompletion(new CompletionArgs(getString(R.string.title_videos),1,"trash_bin.json",freedBytes.get(),getAdPlacement(),createCompletionData(), R.drawable.notification_icon_video,
                        new CompletionFragmentData(R.drawable.ic_place_holder_video, getString(R.string.dialog_complete_optimize_videos), getString(R.string.dialog_complete_description, AppHelper.formatFileSize(freedBytes.get()).toString())),"other_video"));

            }
        };

        startCleaning();
    }

    /**
     * Static helper that ignores a null intent and otherwise starts the activity from the given
     * fragment. ActivityNotFoundException propagates to the caller, which openFile catches.
     */
    public static void startFragmentActivity(Fragment fr, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if(intent == null) return;

        fr.startActivity(intent);
    }
}
