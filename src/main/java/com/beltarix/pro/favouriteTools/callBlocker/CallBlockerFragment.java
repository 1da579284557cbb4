/*
 * Hosts the call blocker tabs in a ViewPager linked to a TabLayout and routes back presses through
 * screens opened inside it. popBack leaves this fragment only when its child back stack is empty;
 * otherwise it forwards the press to the fragment in menuFrame when that is a
 * FragmentWrapperCompletion.
 */
package com.beltarix.pro.favouriteTools.callBlocker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.beltarix.pro.R;
import com.beltarix.pro.favouriteTools.callBlocker.adapters.CallBlockerTabPageAdapter;
import com.beltarix.pro.fragmentWrapper.BackAction;
import com.beltarix.pro.fragmentWrapper.FragmentWrapperCompletion;

public class CallBlockerFragment extends FragmentWrapperCompletion {

  public static final String TAG = "CallBlockerFragment";

  private View rootView;

  public static CallBlockerFragment newInstance() { return new CallBlockerFragment(); }

  @Override
  public void popBack() {
    // An empty child back stack means no nested screen is open, so the base class handles the back
    // press.
    if (getChildFragmentManager().getBackStackEntryCount() == 0) {
      super.popBack();
    } else {
      final Fragment topFragment = getChildFragmentManager().findFragmentById(R.id.menuFrame);

      // If the top fragment is missing, not added or of another type, the back press does nothing.
      if (
              topFragment != null &&
              topFragment.isAdded() &&
              topFragment instanceof FragmentWrapperCompletion
      ) {
        ((FragmentWrapperCompletion)topFragment).popBack();
      }
    }
  }

  @Override
  public View onCreateView(
          @NonNull LayoutInflater inflater,
          @Nullable ViewGroup container,
          @Nullable Bundle savedInstanceState
  ) {
    this.rootView = inflater.inflate(R.layout.call_blocker_fragment, container, false);
    // POP_BACK tells the wrapper to route back presses to popBack, which the back button also
    // calls.
    setBackAction(BackAction.POP_BACK);
    rootView.findViewById(R.id.backButton).setOnClickListener((view) -> popBack());

    // The child fragment manager nests the tab fragments inside this one, and they are the
    // fragments that see it as their parent.
    final CallBlockerTabPageAdapter callBlockerTabPageAdapter = new CallBlockerTabPageAdapter(
            getChildFragmentManager(),
            rootView.getContext().getApplicationContext()
    );

    final ViewPager viewPager = rootView.findViewById(R.id.vpCallBlockerPage);

    viewPager.setAdapter(callBlockerTabPageAdapter);

    TabLayout tabLayout = rootView.findViewById(R.id.tlCallBlockerTab);

    tabLayout.setupWithViewPager(viewPager);

    return rootView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onDestroyView() {

    // Drops the view reference so the destroyed view is not held.
    rootView = null;

    super.onDestroyView();
  }
}
