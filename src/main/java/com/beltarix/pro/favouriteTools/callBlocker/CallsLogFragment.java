/*
 * Shows the device call log as a list with one row per phone number. After the view is built,
 * onActivityCreated checks the call log and phone state permissions. It then either starts
 * setupViewModel or asks for them, and onRequestPermissionsResult starts setupViewModel once they
 * are granted. setupViewModel observes a fragment-scoped CallLogsViewModel: its loading flag
 * toggles the progress view, and each delivered list is merged by number and handed to the
 * adapter, or replaced by the empty view when it has no entries. Observers are bound to the view
 * lifecycle, so they stop when the view is destroyed.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.CallLogsViewModel;
import com.beltarix.pro.favouriteTools.callBlocker.adapters.CallLogsAdapter;
import com.beltarix.pro.favouriteTools.callBlocker.contentProviderLiveData.CallLogsData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallsLogFragment extends Fragment {

    public static final String TAG = "CallsLogFragment";

    private View rootView;
    private View emptyView;
    private View progressView;
    private RecyclerView recyclerView;

    private CallLogsViewModel callLogsViewModel;

    private Button clearCallLogButton;

    /**
     * Created with the fragment, not with the view, so the same adapter instance is set on each
     * new RecyclerView that onCreateView builds.
     */
    private final CallLogsAdapter callLogsAdapter = new CallLogsAdapter();

    public static CallsLogFragment newInstance() {
        return new CallsLogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.calls_log_fragment, container, false);

        emptyView = rootView.findViewById(R.id.emptyView);
        progressView = rootView.findViewById(R.id.loadingView);

        clearCallLogButton = rootView.findViewById(R.id.cleanButton);
        clearCallLogButton.setOnClickListener(
                v -> Toast.makeText(getContext(), "Not implemented", Toast.LENGTH_LONG).show());

        recyclerView = rootView.findViewById(R.id.rvItemList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // measuring itself again on updates.
        recyclerView.setHasFixedSize(true);
        // Offsets are in pixels: every row but the first gets 20 above and every row gets 20
        // below. Two neighbouring rows therefore end up 40 apart, and the first row sits flush
        // with the top of the list.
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

    /**
     * Runs after onCreateView, so the views and the view lifecycle owner that setupViewModel needs
     * already exist here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String READ_CALL_LOG = Manifest.permission.READ_CALL_LOG;
        String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
        // Must equal the code declared again in onRequestPermissionsResult, or a granted request
        // will never start loading.
        int REQUEST_MULTY_PERMISSIONS_CODE = 3;
        // Loading starts at once only when both permissions are already held; otherwise the system
        // dialog asks for both together.
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            setupViewModel();
        } else {
            requestPermissions(
                    new String[]{READ_CALL_LOG, READ_PHONE_STATE},
                    REQUEST_MULTY_PERMISSIONS_CODE
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result, which belongs to READ_CALL_LOG as the first permission in the
        // request, decides whether loading starts. A denial, or the empty result array of an
        // interrupted request, leaves the list unloaded.
        int REQUEST_MULTY_PERMISSIONS_CODE = 3;
        if (requestCode == REQUEST_MULTY_PERMISSIONS_CODE
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupViewModel();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the reference to the inflated hierarchy so it is not kept while the fragment
        // outlives its view, for example on the back stack.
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
        // The clear button is shown only while there are entries in the list.
        clearCallLogButton.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        clearCallLogButton.setVisibility(View.VISIBLE);
    }

    private void setupViewModel() {
        // Scoped to this fragment, so the same instance comes back when the view is recreated or
        // the configuration changes.
        callLogsViewModel = new ViewModelProvider(this).get(CallLogsViewModel.class);

        // The loading flag controls only the progress view; the list and empty view are switched
        // by the call log observer below.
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
                // The LinkedHashMap keeps numbers in order of first appearance. A copy of the
                // first entry for a number is stored and updated, so a list delivered again counts
                // from 0. For example, entries of 10, 20 and 30 s for one number give a count of 3
                // and a total of 60 s.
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

                // Values come out of the map in first-appearance order, so the rows follow the
                // order in which numbers first appear in the delivered list.
                List<CallLogsData> resultsList = new ArrayList<>(uniqueCallData.values());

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
}
