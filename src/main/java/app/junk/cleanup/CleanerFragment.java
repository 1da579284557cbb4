/*
 * Hosts the list screen for four file groups: onCreateView builds the groups, binds them to a
 * GroupAdapter and starts a background scan that fills each group in turn. Busy and done signals
 * from any group reach one shared state listener, which swaps the progress view and the results
 * list on the UI thread. Cleaning all groups runs in a separate background task that sums the
 * bytes actually removed and shows a completion screen with that sum. The groups are cleared and
 * rebuilt on each view creation and detached when the fragment is destroyed.
 */
package app.junk.cleanup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.fragmentWrapper.CompletionArgs;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import analytics.revenue.AdPlacement;
import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.tools2.ToolType;
import app.viewmodel.ToolSelectionViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Cleaner fragment for Telegram cleaning.
 */
public class CleanerFragment extends CleaningFragment<GroupAdapter>{
    /**
     * One listener is shared by all groups, so whichever group last changes state decides which
     * view is shown. Both callbacks go through runOnUi because stopBusy is called from the thread
     * that deletes files.
     */
    private final GroupStateListener stateListener=new GroupStateListener(){

        private void showContent(){
            progressView.setVisibility(View.GONE);
            resultsView.setVisibility(View.VISIBLE);
            // Rebinding every row refreshes each group's count and size after a clean.
            adapter.notifyDataSetChanged();
        }

        // Shows progressView, not emptyView, while a group is busy.
        private void showEmpty(){
            resultsView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onEmpty(){
            runOnUi(()->{showEmpty();});
        }

        @Override
        public void onContent(){
            runOnUi(()->{showContent();});
        }
    };
    
    /**
     * Filled in onCreateView; its order is the row order and the order of scanning and cleaning.
     */
    private List<ElementGroup>groups=new ArrayList<>();
    private ToolSelectionViewModel viewModel;



    private void goBack(View view){
        getFragmentManager().popBackStack();
    }

    protected AdPlacement getScreenType(){
        return AdPlacement.WHATSAPP_CLEANER;
    }


    protected void setupTasks(){
        scanTask=new BackgroundTask(){
            @Override
            public void doWork(){
                // Groups are scanned one after another on the task's thread; cancellation is
                // checked only between groups, so a group already scanning finishes its folder.
                for(ElementGroup group:groups){
                    group.scan();
                    if(isCancelled()){
                        break;
                    }
                }
            }
        };

        startScanning();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState){
        View view=inflater.inflate(R.layout.clean_cleaner,container,false);
        View backButton=view.findViewById(R.id.clean_empty_sd_back);
        backButton.setOnClickListener((v)->{
            goBack(v);
        });
        // Cleared first because onCreateView runs again when the view is recreated; without it
        // each group would be added a second time and the list would show eight rows.
        groups.clear();
        groups.add(new CleanGroups.ImagesGroup(this,R.drawable.ic_media_cleaner_photos_icon,
                getString(R.string.clean_media_category_images),stateListener));

        groups.add(new CleanGroups.DocumentsGroup(this,R.drawable.ic_document_documents,
                getString(R.string.doc_sync_screen_documents),stateListener));

        groups.add(new CleanGroups.VideoGroup(this,R.drawable.ic_media_videos_img,
                getString(R.string.telegram_video),stateListener));

        groups.add(new CleanGroups.AudioGroup(this,R.drawable.ic_music_cleaner,
                getString(R.string.clean_holder_music),stateListener));

        // A new adapter is made for each view; setGroups appends, so this relies on the new
        // adapter starting empty.
        adapter=new GroupAdapter(getContext());
        ((GroupAdapter)adapter).setGroups(groups);

        recyclerView=view.findViewById(R.id.clean_recycler_view);
        DividerItemDecoration decoration=new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL);
        decoration.setDrawable(AppCompatResources.getDrawable(getContext(),R.drawable.line_divider));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);

        // The state listener uses resultsView and progressView, so they are assigned before
        // scanning starts.
        resultsView=recyclerView;
        emptyView=view.findViewById(R.id.clean_empty_sd);
        progressView=view.findViewById(R.id.clean_empty_content_progress);

        AnalyticsTracker tracker=AnalyticsTracker.INSTANCE;
        Application app=Application.getInstance();
        tracker.trackEvent(app,"Telegram Cleaner Screen Opened",null,false);
        setupTasks();
        handleRuntimeMode();
        // The view model is scoped to the activity, so the value set here is seen by other
        // fragments of the same activity.
        viewModel=new ViewModelProvider(requireActivity()).get(ToolSelectionViewModel.class);
        viewModel.setToolEnabled(ToolType.TELEGRAM,false);

        return view;
    }

    @Override
    protected  void onRuntimeMode(String mode){
        //no need to do anything
    }

    @Override
    public void onDestroy(){
        // Detaching drops each group's progress listener and its elements, so size updates still
        // posted by a running task no longer reach the old rows.
        for(ElementGroup group:groups){
            group.detach();
        }
        super.onDestroy();
    }

    @Override
    protected AdPlacement createCompletionData(){
        return AdPlacement.WHATSAPP_CLEANER_NATIVE;
    }

    @Override
    protected boolean isCleaningNeeded(){
        return false;
    }

    @Override
    protected void runCleaningFlow(){
        // Holds the sum of the bytes removed from all groups, written on the background thread and
        // read in onFinish. For example, 3 MB and 1 MB give 4 MB.
        AtomicLong totalSize=new AtomicLong(0L);

        // One event for cleaning every group, built in the same shape as each group's own event.
        Map eventMap =new HashMap<>();
        Map<String,String>groupClickMap=new HashMap<>();
        groupClickMap.put("Telegram_All_Clean","Clicked");
        eventMap.put("Telegram_Clean_Group",groupClickMap);
        AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(),"Clean_Group",eventMap,false);

        cleanTask=new BackgroundTask(){
            @Override
            public void doWork(){
                // startBusy is not called here, so the stopBusy inside each clean only acts if a
                // row's clean button already left that group busy.
                for(ElementGroup group:groups){
                    // Read before clean(), because deleting posts size removals that would shrink
                    // the group's total. Files that failed to delete stay in the list and are taken
                    // off again, so only removed bytes are counted.
                    long cleaned=group.getTotalSize();
                    group.clean();
                    for(OptimizableElement element:group.getElements()){
                        cleaned-=element.totalBytes;
                    }
                    // Only this thread writes the sum, so the separate get and set lose no
                    // addition. Example: a 5 MB group whose one failed file is 2 MB adds 3 MB.
                    totalSize.set(totalSize.get()+cleaned);
                    // Cancellation is checked after a group is cleaned and counted, so the sum
                    // includes the last group that ran.
                    if(isCancelled()){
                        break;
                    }
                }
            }

            @Override
            public void onComplete(){
                updateResultViews();
            }

            @Override
            public void onFinish(){
                // Reports the sum of removed bytes, both as the number and as the formatted size
                // in the report text.
                showNotificationCompletion(new CompletionArgs(getString(R.string.clean_complete_title_telegram),1,
                        "trash_bin.json",totalSize.get(),
                        getScreenType(), createCompletionData(), R.drawable.jzvd_play_shrink,
                        new CompletionFragmentData(R.drawable.ic_ads_telegram,getString(R.string.clean_complete_throbber_telegram),
                        getString(R.string.clean_complete_report_telegram,AppHelper.formatFileSize(totalSize.get()).toString()),
                        false),"telegram"));
            }
        };
        startCleaning();
    }


}
