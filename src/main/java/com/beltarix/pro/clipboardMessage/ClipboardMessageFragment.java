/*
 * Shows the clipboard history as a paged list, keeps one selected entry in an editable text field
 * and copies it to the system clipboard. onCreateView wires the adapter, an item ViewModel that
 * supplies the paged list and stores changes, and a UI-state ViewModel whose edit and apply events
 * switch the field and save edits. An adapter data observer selects the top entry while firstLoad
 * is set, and saving an edit sets it again. Row taps select or delete entries through
 * onItemClickListener, and onDestroyView detaches observers and drops the ViewModels and view.
 */
package com.beltarix.pro.clipboardMessage;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.ClipboardFragmentViewModel;
import com.beltarix.pro.ViewModels.ClipboardItemViewModel;
import app.viewmodel.EventObserver;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.domain.ClipboardItemEntity;
import com.beltarix.pro.fragmentWrapper.BackAction;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.logger.LogLevel;
import com.beltarix.pro.logger.Logger;
import com.beltarix.pro.main.userMenu.settings.SettingsFragment;
import com.yandex.metrica.YandexMetrica;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class ClipboardMessageFragment extends FragmentWrapper<ClipboardMessageAdapter> {
	
	public static final String CLIPBOARD_NOTIFICATIONS_ACTION_TYPE = "space.cleaner.CLIPBOARD_NOTIFICATIONS_ACTION_TYPE";
	private static final String TAG = "ClipboardMessageFragment";
	private ClipboardItemViewModel model;
	private EditText selectedItemMessage;
	
	private ClipboardItemEntity currentSelected;
	
	/**
	 * True until an insertion gives a top item with non-empty text. It is set again after an
	 * edited entry is saved, so the next insertion selects the top item again.
	 */
	private AtomicBoolean firstLoad = new AtomicBoolean(true);
	
	private ClipboardFragmentViewModel stateUIModel;
	private View view;
	
	private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			super.onItemRangeInserted(positionStart, itemCount);
			
			// A single inserted item within the first 16 positions (0 to 15) is scrolled into
			// view, such as a new entry at 0. Larger batches, such as a first page load, do not
			// scroll.
			if ((positionStart <= 15) && (itemCount == 1)) {
				elementsList.scrollToPosition(positionStart);
			}
			
			// If item 0 is missing or its text is empty, firstLoad stays set and the next
			// insertion tries again.
			if (firstLoad.get() && elementsList.getAdapter() instanceof ClipboardMessageAdapter) {
				ClipboardItemEntity clipboardItemEntity = ((ClipboardMessageAdapter) elementsList.getAdapter()).getItemAtPosition(0);
				if (clipboardItemEntity != null && !TextUtils.isEmpty(clipboardItemEntity.getClipboardMessage())) {
					currentSelected = clipboardItemEntity;
					selectedItemMessage.setText(clipboardItemEntity.getClipboardMessage());
					//Set top item msg to clipboard
					setClipboardMessage(clipboardItemEntity.getClipboardMessage());
					
					firstLoad.set(false);
				}
			}
		}
	};
	
	/**
	 * Puts the text on the system clipboard with the app package name as label. It needs an
	 * attached fragment, because getContext is dereferenced directly.
	 */
	private void setClipboardMessage(String message) {
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		android.content.ClipData clip = android.content.ClipData.newPlainText(Application.packageName,
		                                                                      message);
		clipboard.setPrimaryClip(clip);
	}
	
	private void clearClipboard() {
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// clearPrimaryClip exists only from API 28, and its exceptions are ignored. Older versions
		// overwrite the clip with an empty plain-text clip instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				clipboard.clearPrimaryClip();
			} catch (Exception e) {
				// do nothing
			}
		} else {
			android.content.ClipData clip = android.content.ClipData.newPlainText(null, null);
			clipboard.setPrimaryClip(clip);
		}
	}
	
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(ClipboardItemEntity currentItem) {
			// discard pending edits
			if (stateUIModel != null) {
				stateUIModel.discardClipboardChanges();
			}
			
			currentSelected = currentItem;
			selectedItemMessage.setText(currentItem.getClipboardMessage());
			
			//Set item clicked
			setClipboardMessage(currentItem.getClipboardMessage());
		}
		
		@Override
		public void onDeleteItemClick(View view, ClipboardItemEntity currentItem) {
			// The field and system clipboard are cleared only when the deleted row is the selected
			// one; other deletions leave the selection.
			if (currentItem.equals(currentSelected)) {
				currentSelected = null;
				selectedItemMessage.setText("");
				clearClipboard();
			}
			// An analytics event for a single-item delete is sent before the model deletes the
			// item.
			YandexMetrica.reportEvent("Clean_Group",
			                          "{\"Clipboard_Msg_Clean_Group\":{" +
					                          "\"Clipboard_Msg_One_Clean\":" +
					                          "\"Clicked\"" +
					                          "}}");
			
			model.deleteClipboardItem(currentItem, getContext().getApplicationContext());
		}
	};
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = LayoutInflater.from(getContext()).inflate(R.layout.clipboard_manager_fragment_view, null);
		
		setBackAction(BackAction.POP_BACK);
		
		view.findViewById(R.id.backButton).setOnClickListener(view -> popBack());
		
		view.findViewById(R.id.ivClipboardSettingsButton).setOnClickListener(view ->
				                                                                     openFragment(getChildFragmentManager(), new SettingsFragment()));
		
		selectedItemMessage = view.findViewById(R.id.tvClipboardText);
		
		// The button only raises the edit event; the isCurrentClipboardEdited observer below
		// changes the field and label.
		view.findViewById(R.id.tvEditCurrentClipboard).setOnClickListener(view -> {
			stateUIModel.setCurrentClipboardEdited();
		});
		
		//Recycler View
		
		elementsAdapter = new ClipboardMessageAdapter(onItemClickListener);
		// Stable ids come from ClipboardMessageAdapter.getItemId.
		elementsAdapter.setHasStableIds(true);
		elementsList = view.findViewById(R.id.clipboardMessageList);
		elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
		elementsList.setAdapter(elementsAdapter);
		
		elementsList.setHasFixedSize(true);
		elementsView = elementsList;
		
		// Registered before any list is submitted, so the first page's insertion triggers the
		// top-item selection.
		elementsAdapter.registerAdapterDataObserver(adapterDataObserver);
		
		elementsEmptyView = view.findViewById(R.id.clipboardEmptyView);
		loadingView = view.findViewById(R.id.loadingView);
		
		cleanButton = view.findViewById(R.id.cleanButton);
		cleanButton.setOnClickListener(view -> clean());
		
		model = new ViewModelProvider(this).get(ClipboardItemViewModel.class);
		model.initAllTeams(Application.getInstance().getClipboardHistory());
		model.clipboardItemAllList.observe(getViewLifecycleOwner(), pl -> {
			
			try {
				((ClipboardMessageAdapter) elementsAdapter).submitList(pl, () -> {
					setWorkingLayout();
				});
			} catch (Exception e) {
				Logger.get().writeLog(this, LogLevel.ERROR, e);
			}
		});
		
		stateUIModel = new ViewModelProvider(this).get(ClipboardFragmentViewModel.class);
		stateUIModel.isCurrentClipboardEdited.observe(getViewLifecycleOwner(), new EventObserver<>(isEdited -> {
			
			// Edit mode enables the field, focuses it, puts the cursor at the end and asks for the
			// soft keyboard. Leaving it disables the field again, and the button label switches
			// between "Save" and "Edit".
			if (isEdited) {
				((Button) view.findViewById(R.id.tvEditCurrentClipboard)).setText("Save");
				selectedItemMessage.setEnabled(true);
				selectedItemMessage.requestFocus();
				
				selectedItemMessage.setSelection(selectedItemMessage.length());
				
				InputMethodManager imm = (InputMethodManager) Application.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(selectedItemMessage, InputMethodManager.SHOW_IMPLICIT);
			} else {
				((Button) view.findViewById(R.id.tvEditCurrentClipboard)).setText("Edit");
				selectedItemMessage.setEnabled(false);
			}
		}));
		
		stateUIModel.applyChanges.observe(getViewLifecycleOwner(), new EventObserver<>(applyChanges -> {
			
			// Three cases: an existing selection with real text is updated, re-saved with a fresh
			// time and copied. An existing selection with blank text is deleted and the clipboard
			// cleared. No selection with real text creates and saves a new entry.
			if (applyChanges) {
				if (currentSelected != null) {
					// Whitespace-only text counts as empty, so "   " deletes the selected entry
					// instead of saving it.
					if (!TextUtils.isEmpty(selectedItemMessage.getText()) && !selectedItemMessage.getText().toString().trim().isEmpty()) {
						currentSelected.setClipboardMessage(selectedItemMessage.getText().toString());
						currentSelected.setCreationTime(new Date(System.currentTimeMillis()));
						model.insertClipboardItem(currentSelected);
						//Set top element msg to clipboard
						setClipboardMessage(currentSelected.getClipboardMessage());
						//setting default
						firstLoad.set(true);
						
					} else {
						model.deleteClipboardItem(currentSelected, Application.getAppContext());
						clearClipboard();
						currentSelected = null;
					}
				} else {
					if (!TextUtils.isEmpty(selectedItemMessage.getText()) && !selectedItemMessage.getText().toString().trim().isEmpty()) {
						currentSelected = new ClipboardItemEntity(selectedItemMessage.getText().toString(), new Date(System.currentTimeMillis()));
						model.insertClipboardItem(currentSelected);
						//Set top element msg to clipboard
						setClipboardMessage(currentSelected.getClipboardMessage());
					}
				}
			}
		}));
		
		// Called after model is set, because scan does nothing while model is null.
		scan();
		return view;
	}
	
	@Override
	public void onAttach(Context context) {
		
		super.onAttach(context);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		
		// The data observer is unregistered before the adapter is detached. model and stateUIModel
		// become null, so later scan or clean calls skip the model.
		elementsAdapter.unregisterAdapterDataObserver(adapterDataObserver);
		
		elementsList.setAdapter(null);
		model.clipboardItemAllList.removeObservers(this);
		model = null;
		
		stateUIModel.isCurrentClipboardEdited.removeObservers(this);
		stateUIModel.applyChanges.removeObservers(this);
		stateUIModel = null;
		
		view = null;
		
		super.onDestroyView();
	}
	
	@Override
	protected void onRuntimeModeSet(String runtimeMode) {
	}
	
	@Override
	protected void scan() {
		
		if (model != null) {
			// Resets the filter text to an empty string.
			model.filterTextAll.setValue("");
		}
		
	}
	
	@Override
	protected void clean() {
		// Sends an analytics event, deletes all entries through the model if it exists, then
		// clears the selection and the field; the system clipboard is not touched.
		YandexMetrica.reportEvent("Clean_Group",
		                          "{\"Clipboard_Msg_Clean_Group\":{" +
				                          "\"Clipboard_Msg_All_Clean\":" +
				                          "\"Clicked\"" +
				                          "}}");
		if (model != null) {
			model.deleteAllClipboardItem(getContext().getApplicationContext());
		}
		
		currentSelected = null;
		selectedItemMessage.setText(null);
	}
	
	@Override
	protected AdPlacement adMobUnitID() {
		return AdPlacement.ON_START;
	}
	
	@Override
	protected AdPlacement adMobNativeUnitID() {
		return AdPlacement.NATIVE;
	}
	
	@Override
	protected boolean canShowInterstitial() {
		return true;
	}
	
	@Override
	public String getBoostTitle(Context context) {
		// No boost title is shown for this screen.
		return null;
	}
}
