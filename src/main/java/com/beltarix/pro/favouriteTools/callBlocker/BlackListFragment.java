/*
 * Shows the blocked callers held by CallerBlacklistViewModel in a RecyclerView, switching to an
 * empty view when the list is null or empty. The floating button opens a popup menu with icons
 * forced on; each entry either opens an add screen in the parent fragment's child manager (calls
 * log, contacts, or PatternNumberFragment with number_check_type 0, 1 or 2) or inserts sample
 * callers. Delete clicks on rows pass through onItemClickListener to the view model. onDestroyView
 * clears the adapter items, the listener, the observers and the view references.
 */
package com.beltarix.pro.favouriteTools.callBlocker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.CallerBlacklistViewModel;
import com.beltarix.pro.domain.CallerBlacklistEntity;
import com.beltarix.pro.favouriteTools.callBlocker.adapters.CallersBlacklistAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class BlackListFragment extends Fragment {

  public static final String TAG = "BlackListFragment";

  private View rootView;
  private RecyclerView recyclerView;
  private View emptyView;

  private CallerBlacklistViewModel callBlockerModel;

  /**
   * Created once per fragment and kept across view recreations; onDestroyView empties it and drops
   * its listener, and onCreateView sets the listener again.
   */
  private final CallersBlacklistAdapter blacklistAdapter = new CallersBlacklistAdapter();

  /**
   * Checks for null because the model is only assigned in onActivityCreated and is cleared in
   * onDestroyView.
   */
  private OnBlacklistItemClickListener onItemClickListener = new OnBlacklistItemClickListener() {
    @Override
    public void onDeleteItemClick(CallerBlacklistEntity note) {
      if (callBlockerModel != null) callBlockerModel.deleteBlockedCaller(note);
    }
  };

  public BlackListFragment() {}

  public static BlackListFragment newInstance() { return new BlackListFragment(); }

  @Override
  public View onCreateView(
          @NonNull LayoutInflater inflater,
          @Nullable ViewGroup container,
          @Nullable Bundle savedInstanceState
  ) {
    rootView = inflater.inflate(R.layout.black_list_fragment, container, false);
    emptyView = rootView.findViewById(R.id.blacklistEmptyView);

    blacklistAdapter.setClickListener(onItemClickListener);
    recyclerView = rootView.findViewById(R.id.rvCallerBlacklistItems);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(blacklistAdapter);

    final FloatingActionButton fabAdd = rootView.findViewById(R.id.fabBlacklist);

    // The PopupMenu only supplies the inflated menu; it is shown through the MenuPopupHelper below
    // so setForceShowIcon can display the item icons.
    final PopupMenu fabBlacklistAddMenu = new PopupMenu(getContext(), fabAdd);
    fabBlacklistAddMenu.inflate(R.menu.blacklist_fab);
    fabBlacklistAddMenu.setOnMenuItemClickListener((item) -> {
      // A fresh Bundle per click, so arguments from one choice never reach another screen.
      final Bundle arguments = new Bundle();

      switch (item.getItemId()) {
        case R.id.fromCallsLog:
          arguments.clear();
          // getParentFragment must not be null here; the new screen replaces whatever is in
          // menuFrame of that parent's child manager.
          openFragment(getParentFragment().getChildFragmentManager(), new FromCallsLogFragment(), arguments);
          break;
        case R.id.fromContacts:
          arguments.clear();
          openFragment(getParentFragment().getChildFragmentManager(), new FromContactsFragment(), arguments);
          break;
        case R.id.enterNumber:
          arguments.clear();
          // The values 0, 1 and 2 go with the enterNumber, numberBeginWith and numberContains
          // entries, and all three open the same PatternNumberFragment.
          arguments.putInt("number_check_type", 0);

          openFragment(getParentFragment().getChildFragmentManager(), new PatternNumberFragment(), arguments);
          break;
        case R.id.numberBeginWith:
          arguments.clear();
          arguments.putInt("number_check_type", 1);

          openFragment(getParentFragment().getChildFragmentManager(), new PatternNumberFragment(), arguments);
          break;
        case R.id.numberContains:
          arguments.clear();
          arguments.putInt("number_check_type", 2);

          openFragment(getParentFragment().getChildFragmentManager(), new PatternNumberFragment(), arguments);
          break;
        case R.id.dummyData:
          // Inserts the fixed sample list from getInitializedCallers into the view model.
          if (callBlockerModel != null) callBlockerModel.insertAll(getInitializedCallers());
          break;
      }
      // Logs the title of every chosen item; returning true marks the click as handled.
      Timber.tag("menu title: ").d(item.getTitle().toString());
      return true;
    });

    final MenuPopupHelper menuPopupHelper = new MenuPopupHelper(
            getContext(),
            (MenuBuilder) fabBlacklistAddMenu.getMenu(),
            fabAdd
    );

    menuPopupHelper.setForceShowIcon(true);

    fabAdd.setOnClickListener((view) -> menuPopupHelper.show());

    return rootView;
  }

  /**
   * Fixed sample callers: the last argument is 0 for the first five and 1 or 2 for the last two.
   */
  private static List<CallerBlacklistEntity> getInitializedCallers() {
    return Arrays.asList(
            new CallerBlacklistEntity(0, "Alice", "+70000000099", 0),
            new CallerBlacklistEntity(1, "Alice", "+70000000098", 0),
            new CallerBlacklistEntity(2, "Bob", "+70000000097", 0),
            new CallerBlacklistEntity(3, "Tom", "+70000000096", 0),
            new CallerBlacklistEntity(4, "", "+70000000090", 0),

            //Blacklist type records only test data
            new CallerBlacklistEntity(5, "", "+38050181", 1),
            new CallerBlacklistEntity(6, "", "5951", 2)
    );
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Scoped to the activity, so the blacklist data is shared with other fragments of that
    // activity.
    callBlockerModel = new ViewModelProvider(getActivity()).get(CallerBlacklistViewModel.class);
    callBlockerModel
      .getAllNotes()
      .observe(getViewLifecycleOwner(), (allCallers) -> {
        if (allCallers != null && !allCallers.isEmpty()) {
          blacklistAdapter.setItems(allCallers);
          emptyView.setVisibility(View.GONE);
          recyclerView.setVisibility(View.VISIBLE);
        } else {
          emptyView.setVisibility(View.VISIBLE);
          recyclerView.setVisibility(View.GONE);
        }
    });
  }

  @Override
  public void onDestroyView() {
    blacklistAdapter.setItems(new ArrayList<>());
    blacklistAdapter.setClickListener(null);

    if (callBlockerModel != null) {
      // Observers are removed explicitly and the model dropped, so the delete listener ignores
      // clicks until onActivityCreated runs again.
      callBlockerModel.getAllNotes().removeObservers(getViewLifecycleOwner());
      callBlockerModel = null;
    }

    rootView = null;

    super.onDestroyView();
  }

  private void openFragment(
          @NonNull FragmentManager fragmentManager,
          @NonNull Fragment fragment,
          @Nullable Bundle args
  ) {
    if (fragment.isAdded()) return;
    // A null argument bundle is replaced by an empty one.
    fragment.setArguments(args == null ? new Bundle() : args);
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.replace(R.id.menuFrame, fragment);
    // The back stack entry lets the host's popBack see a non-zero child stack count while this
    // screen is open.
    transaction.addToBackStack(fragment.getTag());
    // commitAllowingStateLoss lets the transaction go through even after state was saved, at the
    // cost of it being lost if that state is restored.
    transaction.commitAllowingStateLoss();
  }
}
