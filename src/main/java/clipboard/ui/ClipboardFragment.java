/*
 * Shows the clipboard history as a paged list and keeps a text box and the system clipboard in
 * step with the chosen entry. PagedElementsViewModel, fed by the app's clipboard history, pushes
 * pages into ClipAdapter, and row taps and deletes come back through adapterListener. An adapter
 * observer scrolls to single inserts near the top and, while autoFillPending is set, selects the
 * first row. ToggleViewModel's primary event switches edit mode, and its secondary event saves the
 * box's text as the selected entry or a new one. onCreateView wires views, observers and view
 * models, and onDestroyView unwinds them.
 */
package clipboard.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;
import app.completion.BackStackMode;
import app.settings.HelpFragment;
import app.viewmodel.EventObserver;
import app.viewmodel.PagedElementsViewModel;
import app.viewmodel.ToggleViewModel;

import analytics.revenue.AdPlacement;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import com.beltarix.pro.domain.ClipboardItemEntity;

public class ClipboardFragment extends CleaningFragment<ClipAdapter> {

    private View rootView;
    private ToggleViewModel screenViewModel;
    /**
     * Entry whose text is in editText and on the clipboard; null when none is chosen. Deletes and
     * saves compare against it with equals.
     */
    private ClipboardItemEntity selectedItem;
    private PagedElementsViewModel viewModel;

    private EditText editText;
    /**
     * Starts true so the first non-empty top row is selected once the list loads. It is cleared
     * when that happens and set again after an edit is saved.
     */
    private AtomicBoolean autoFillPending = new AtomicBoolean(true);

    private RecyclerView.AdapterDataObserver itemInsertObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            // Only one-item inserts at positions 0 to 15 scroll: one item inserted at 3 scrolls to
            // 3, but a page of 20 inserted at 0 does not.
            if (positionStart <= 15 && itemCount == 1) {
                recyclerView.scrollToPosition(positionStart);

            }
            // select the first item of the list while auto-fill is pending
            if (autoFillPending.get() && recyclerView.getAdapter() instanceof ClipAdapter) {
                // Row 0 can be null on an empty list or a placeholder; the flag then stays set and
                // the next insert tries again.
                ClipboardItemEntity clipItem = ((ClipAdapter) recyclerView.getAdapter()).getItemAt(0);
                if (clipItem != null && !TextUtils.isEmpty(clipItem.getText())) {
                    selectedItem = clipItem;
                    editText.setText(clipItem.getText());
                    copyToClipboard(clipItem.getText());
                    autoFillPending.set(false);
                }
            }
        }
    };

    private ClipItemListener adapterListener = new ClipItemListener() {
        @Override
        public void onItemSelected(ClipboardItemEntity clipItem) {
            // screenViewModel is set to null in onDestroyView, hence the check.
            if (screenViewModel != null) {
                screenViewModel.resetPrimary();
            }
            selectedItem = clipItem;
            editText.setText(clipItem.getText());
            copyToClipboard(clipItem.getText());
        }

        @Override
        public void onItemDelete(View view, ClipboardItemEntity clipItem) {
            // Deleting any other row leaves the box and the clipboard untouched.
            if (clipItem.equals(selectedItem)) {
                selectedItem = null;
                editText.setText("");
                clearClipboard();
            }
            // Analytics params nest as group name, then a map of event key to Clicked.
            Map<String, Map<String, String>> params = new HashMap<>();
            Map<String, String> clickParams = new HashMap<>();
            clickParams.put("Clipboard_Msg_One_Clean", "Clicked");
            params.put("Clipboard_Msg_Clean_Group", clickParams);
            AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Clean_Group", params, false);
            viewModel.deleteItemAsync(clipItem, getContext().getApplicationContext());
        }
    };

    private void clearClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // clearPrimaryClip exists from API 28 on; older systems get an empty plain-text clip with
        // null label and null text instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                clipboard.clearPrimaryClip();
            } catch (Exception ignore) {
            }
        } else {
            ClipData clip = ClipData.newPlainText(null, null);
            clipboard.setPrimaryClip(clip);
        }
    }

    private void onBackClicked(View view) {
        navigateBack();
    }

    private void onInfoClicked(View view) {
        // The help screen goes into this fragment's child fragment manager, not the activity's.
        replaceFragmentSimple(getChildFragmentManager(), new HelpFragment());
    }

    private void onEditToggleClicked(View view) {
        screenViewModel.togglePrimary();
    }

    private void onClearAllClicked(View view) {
        runCleaningFlow();
    }

    /**
     * Passed to submitList as its commit callback, so updateResultViews runs only after the
     * adapter holds the new list.
     */
    private static void onListCommitted(ClipboardFragment clipboardFragment) {
        clipboardFragment.updateResultViews();
    }

    private void onListChanged(PagedList<ClipboardItemEntity> pagedList) {

        // A failure here is logged rather than thrown out of the LiveData observer.
        try {
            ClipboardFragment that = this;
            ((ClipAdapter) adapter).submitList(
                    pagedList,
                    () -> onListCommitted(that));

        } catch (Exception ex) {
            AppLogger.getInstance().logException(this, LogLevel.ERROR, ex);
        }
    }

    private void onEditModeChanged(Boolean enabled) {
        // Edit mode unlocks the box, focuses it and asks for the keyboard. Leaving it only relocks
        // the box and relabels the button; saving arrives as a separate event.
        if (enabled) {
            ((Button) rootView.findViewById(R.id.clipboard_message_edit_button)).setText("Save");
            editText.setEnabled(true);
            editText.requestFocus();
            // The cursor goes after the last character: text of length 5 gives selection 5.
            editText.setSelection(editText.length());
            InputMethodManager imm = (InputMethodManager) Application.getAppContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            ((Button) rootView.findViewById(R.id.clipboard_message_edit_button)).setText("Edit");
            editText.setEnabled(false);
        }
    }

    private void onSaveRequested(Boolean requested) {
        if (requested) {
            if (selectedItem != null) {
                // With a selection, blank text deletes the entry, and both empty and
                // whitespace-only text such as three spaces count as blank. The box itself is left
                // as it is.
                if (TextUtils.isEmpty(editText.getText()) || editText.getText().toString().trim().isEmpty()) {
                    viewModel.deleteItemAsync(selectedItem, Application.getAppContext());
                    clearClipboard();
                    selectedItem = null;
                } else {
                    // A copy of the selected item, under its id, with the new text and the date
                    // set to now is stored: the adapter's item stays as it was, so the list sees
                    // the change.
                    ClipboardItemEntity edited = new ClipboardItemEntity(editText.getText().toString(), new Date(System.currentTimeMillis()));
                    edited.setId(selectedItem.getId());
                    selectedItem = edited;
                    viewModel.selectItemAsync(selectedItem);
                    copyToClipboard(selectedItem.getText());
                    // Re-armed so the next insert that leaves a non-empty row 0 selects that row
                    // again.
                    autoFillPending.set(true);
                }
            } else {
                // Without a selection, non-blank text becomes a new entry with no id set. Blank
                // text is ignored, and autoFillPending is not re-armed on this path.
                if (!TextUtils.isEmpty(editText.getText()) && !editText.getText().toString().trim().isEmpty()) {
                    selectedItem = new ClipboardItemEntity(editText.getText().toString(), new Date(System.currentTimeMillis()));
                    viewModel.selectItemAsync(selectedItem);
                    copyToClipboard(selectedItem.getText());
                }
            }
        }
    }

    private void copyToClipboard(@NonNull String text) {
        ClipboardManager clipboard = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is Application.APP_NAME.
        ClipData clip = ClipData.newPlainText(Application.APP_NAME, text);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.clipboard_message_layout, null);
        setPopMode(BackStackMode.POP_BACK);

        ClipboardFragment that = this;
        rootView.findViewById(R.id.clipboard_message_back_button).setOnClickListener(that::onBackClicked);
        rootView.findViewById(R.id.clipboard_message_info_button).setOnClickListener(that::onInfoClicked);
        editText = rootView.findViewById(R.id.clipboard_message_text_edit);
        rootView.findViewById(R.id.clipboard_message_edit_button)
                .setOnClickListener(that::onEditToggleClicked);

        // Stable ids must be set before setAdapter, since RecyclerView.Adapter refuses the change
        // once it has observers. The adapter then uses entity ids as row ids.
        adapter = new ClipAdapter(adapterListener);
        adapter.setHasStableIds(true);
        recyclerView = rootView.findViewById(R.id.clipboard_message_results_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // resultsView, emptyView, progressView and actionButton are inherited from
        // CleaningFragment and filled from this layout.
        resultsView = recyclerView;
        // Registered right after setAdapter, so the first page's insert already reaches
        // itemInsertObserver.
        adapter.registerAdapterDataObserver(itemInsertObserver);

        emptyView = rootView.findViewById(R.id.clipboard_message_empty_view);
        progressView = rootView.findViewById(R.id.clipboard_message_loading_view);
        actionButton = rootView.findViewById(R.id.clipboard_message_results_clear_button);
        actionButton.setOnClickListener(that::onClearAllClicked);

        // Both view models are scoped to this fragment; initRepository runs on every view
        // creation.
        viewModel = new ViewModelProvider(this).get(PagedElementsViewModel.class);
        viewModel.initRepository(Application.getInstance().getClipboardHistory());
        // Observers use the view's lifecycle, so list and toggle events stop when the view is
        // destroyed.
        viewModel.pagedItems.observe(getViewLifecycleOwner(), this::onListChanged);

        screenViewModel = new ViewModelProvider(this).get(ToggleViewModel.class);
        screenViewModel.primary.observe(getViewLifecycleOwner(), new EventObserver<>(this::onEditModeChanged));
        screenViewModel.secondary.observe(getViewLifecycleOwner(), new EventObserver<>((this::onSaveRequested)));

        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(),
                "Clipboard Message Screen Opened", null, false);
        // Resets the view model's query to an empty string.
        clearInputText();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Teardown runs in this order: observer off the adapter, adapter off the list, LiveData
        // observers removed, then view model and root view references dropped before the base
        // class runs.
        adapter.unregisterAdapterDataObserver(itemInsertObserver);
        recyclerView.setAdapter(null);
        viewModel.pagedItems.removeObservers(this);
        viewModel = null;
        screenViewModel.primary.removeObservers(this);
        screenViewModel.secondary.removeObservers(this);
        screenViewModel = null;
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected AdPlacement createCompletionData() {
        return AdPlacement.NATIVE;
    }

    @Override
    protected boolean isCleaningNeeded() {
        return true;
    }

    @Override
    protected void runCleaningFlow() {
        // Tracks a clear-all click, asks the view model to clear everything if it still exists,
        // then drops the selection and empties the box. Unlike a single delete, this leaves the
        // system clipboard as it is.
        Map<String, Map<String, String>> params = new HashMap<>();
        Map<String, String> clickParams = new HashMap<>();
        clickParams.put("Clipboard_Msg_All_Clean", "Clicked");
        params.put("Clipboard_Msg_Clean_Group", clickParams);
        AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Clean_Group", params, false);
        if (viewModel != null) {
            viewModel.clearAllAsync(getContext().getApplicationContext());
        }
        selectedItem = null;
        editText.setText(null);
    }

    protected void clearInputText() {
        if (viewModel != null) {
            viewModel.query.setValue("");
        }
    }

    @Override
    protected void onRuntimeMode(String mode) {
    }
}
