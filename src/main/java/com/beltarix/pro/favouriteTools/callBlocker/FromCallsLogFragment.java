/*
 * Lets the user pick numbers from the call log and add them to the caller blacklist. Once
 * READ_CALL_LOG is granted, a fragment-scoped CallLogsViewModel loads the log. The log is merged
 * into one row per number and shown in a selectable adapter, whose check changes reach this
 * fragment through the IOptimizableElement callbacks. Those callbacks keep the selection counter
 * and the enabled state of the add button in step with the adapter. Pressing the button turns the
 * selected rows into blacklist entities, passes them to an activity-scoped
 * CallerBlacklistViewModel and pops back to the previous screen.
 */
package com.beltarix.pro.favouriteTools.callBlocker;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.CallLogsViewModel;
import com.beltarix.pro.ViewModels.CallerBlacklistViewModel;
import com.beltarix.pro.domain.CallerBlacklistEntity;
import com.beltarix.pro.favouriteTools.callBlocker.adapters.SelectableCallLogsAdapter;
import com.beltarix.pro.favouriteTools.callBlocker.contentProviderLiveData.CallLogsData;
import com.beltarix.pro.fragmentWrapper.BackAction;
import com.beltarix.pro.fragmentWrapper.FragmentWrapperCompletion;
import com.beltarix.pro.optimizableElements.IOptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FromCallsLogFragment extends FragmentWrapperCompletion implements IOptimizableElement {

    public static final String TAG = "FromCallsLogFragment";

    private View rootView;
    private TextView emptyView;
    private View progressView;
    private RecyclerView recyclerView;

    private TextView totalSelectedItem;

    private CallLogsViewModel callLogsViewModel;
    private CallerBlacklistViewModel callBlockerModel;

    private Button addSelectedButton;

    /**
     * Takes this fragment as its IOptimizableElement, whose onElementCheckedStateChanged updates
     * the counter and the add button from the adapter's checked count.
     */
    private final SelectableCallLogsAdapter callLogsAdapter = new SelectableCallLogsAdapter(this);

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.from_phone_numbers_fragment, container, false);

        setBackAction(BackAction.POP_BACK);
        rootView.findViewById(R.id.backButton).setOnClickListener(v -> popBack());
        TextView tvToolbarTitle = rootView.findViewById(R.id.tvFragmentTitle);
        tvToolbarTitle.setText(getString(R.string.from_calls_log_fragment_title));

        emptyView = rootView.findViewById(R.id.emptyView);
        // The layout is shared with the contacts picker, so the title and the empty-state text are
        // set here.
        emptyView.setText(getString(R.string.call_logs_empty));
        progressView = rootView.findViewById(R.id.loadingView);

        addSelectedButton = rootView.findViewById(R.id.addSelectedButton);
        // callBlockerModel is assigned only at the end of onActivityCreated, so the null check
        // skips the insert for a click that comes before that. The screen closes only while the
        // button is enabled, a state that onElementCheckedStateChanged sets from the selection
        // count.
        addSelectedButton.setOnClickListener(v -> {
            if (callBlockerModel != null) {
                callBlockerModel.insertAll(getSelectedCallers());
            }
            if (v.isEnabled()) {
                popBack();
            }
        });

        totalSelectedItem = rootView.findViewById(R.id.tvSelectedCount);

        recyclerView = rootView.findViewById(R.id.rvItemList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        // Same spacing as the plain call log list: 20 pixels above every row but the first and 20
        // below each row.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = 20;
                }
                outRect.bottom = 20;
            }
        });
        recyclerView.setAdapter(callLogsAdapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String READ_CALL_LOG = Manifest.permission.READ_CALL_LOG;
        // Must equal the code declared again in onRequestPermissionsResult. Only READ_CALL_LOG is
        // requested here, so phone state access is not needed for this screen.
        int REQUEST_MULTY_PERMISSIONS_CODE = 3;
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            setupViewModel();
        } else {
            requestPermissions(
                    new String[]{READ_CALL_LOG},
                    REQUEST_MULTY_PERMISSIONS_CODE
            );
        }

        // Scoped to the activity rather than to this fragment, so every fragment of the same
        // activity that asks for this class gets the same instance. It is assigned whether or not
        // the permission was granted.
        callBlockerModel = new ViewModelProvider(getActivity()).get(CallerBlacklistViewModel.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        int REQUEST_MULTY_PERMISSIONS_CODE = 3;
        // Loading starts only when the single requested permission was granted. A denial, or the
        // empty array of an interrupted request, leaves the views as inflated and loads nothing.
        if (requestCode == REQUEST_MULTY_PERMISSIONS_CODE
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupViewModel();
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the inflated hierarchy while the fragment itself may stay alive on the back
        // stack.
        rootView = null;
        super.onDestroyView();
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        // The add button is hidden while there is nothing to pick.
        addSelectedButton.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        addSelectedButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one new entity per selected row from its name and number, and returns an empty list
     * when nothing is selected. Because rows are merged by number, a number called five times
     * still yields a single entity.
     */
    private List<CallerBlacklistEntity> getSelectedCallers() {
        List<CallerBlacklistEntity> blackList = new ArrayList<>();
        Collection<CallLogsData> selectedElements = callLogsAdapter.getSelectedElements();
        for (CallLogsData element : selectedElements) {
            final CallerBlacklistEntity entity = new CallerBlacklistEntity(
                    null,
                    element.getName(),
                    element.getNumber(),
                    0);
            blackList.add(entity);
        }
        return blackList;
    }

    private void setupViewModel() {
        // Scoped to this fragment, so it is a separate instance from the one used by the plain
        // call log screen.
        callLogsViewModel = new ViewModelProvider(this).get(CallLogsViewModel.class);

        callLogsViewModel.isLoading().observe(getViewLifecycleOwner(), isLoading -> {
            if (isLoading) {
                showProgress();
            } else {
                hideProgress();
            }
        });

        callLogsViewModel.getCallLogs().observe(getViewLifecycleOwner(), callData -> {
            if (callData != null && !callData.isEmpty()) {
                hideEmptyView();
                recyclerView.setVisibility(View.VISIBLE);

                // Merge log entries by number, summing call counts and durations
                Map<String, CallLogsData> uniqueCallData = new LinkedHashMap<>();
                // Numbers keep their order of first appearance. A copy of the first entry per
                // number is updated, so a list delivered again counts from 0. For example, entries
                // of 10, 20 and 30 s for one number give a count of 3 and a total of 60 s.
                for (CallLogsData callLogsData : callData) {
                    CallLogsData item = uniqueCallData.get(callLogsData.getNumber());
                    if (item != null) {
                        item.addTotalCallDuration(callLogsData.getDuration());
                        item.incCallsCount();
                    } else {
                        CallLogsData merged = callLogsData.copy();
                        merged.incCallsCount();
                        merged.addTotalCallDuration(merged.getDuration());
                        uniqueCallData.put(merged.getNumber(), merged);
                    }
                }

                List<CallLogsData> resultsList = new ArrayList<>(uniqueCallData.values());

                // Each delivery replaces the adapter's items with a freshly merged list.
                callLogsAdapter.setItems(resultsList);

            } else {
                showEmptyView();
                recyclerView.setVisibility(View.GONE);
            }

            // Reached on both branches, so a null or empty result also ends the loading state.
            callLogsViewModel.setFinishLoading();
        });

        // The observers are attached before the fetch is started.
        callLogsViewModel.fetchCallLogs();
    }

    /**
     * The count is read from the adapter rather than derived from checked, so the counter always
     * matches the adapter. For example, two checked rows show 2 and enable the button; unchecking
     * both shows 0 and disables it, which stops the click handler from closing the screen.
     */
    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean checked) {
        if (callLogsAdapter.getCheckedItemsCount() > 0) {
            addSelectedButton.setEnabled(true);
            // Locale.US keeps the digits ASCII whatever the device locale is.
            totalSelectedItem.setText(String.format(Locale.US, "%d", callLogsAdapter.getCheckedItemsCount()));
        } else {
            addSelectedButton.setEnabled(false);
            totalSelectedItem.setText(String.format(Locale.US, "%d", 0));
        }
    }

    @Override
    public void onElementClicked(OptimizableElement element) {
    }

    @Override
    public void onElementAdded(OptimizableElement element) {
    }

    @Override
    public void onElementRemoved(OptimizableElement element) {
    }
}
