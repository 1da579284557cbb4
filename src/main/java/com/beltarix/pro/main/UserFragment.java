/*
 * Shows the user screen: an avatar, a name and a vertical list of menu actions that MenuActions
 * builds with this fragment's child fragment manager. A host may set a StartupAction before the
 * fragment attaches. In onAttach, OPEN_SETTINGS clears the whole child back stack and opens
 * SettingsFragment through FragmentWrapper; other actions do nothing.
 */
package com.beltarix.pro.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.main.userMenu.settings.SettingsFragment;

import app.menu.ActionAdapter;
import app.menu.MenuActions;
import timber.log.Timber;

public class UserFragment extends Fragment implements IFragmentActionListener {
    @Nullable
    private ImageView avatarView;
    @Nullable
    private TextView userNameView;
    private RecyclerView menuItemsView;

    /**
     * Read only in onAttach, so it must be set before the fragment attaches. It is never cleared,
     * so a later reattach runs the same action again.
     */
    @Nullable
    private StartupAction startupAction = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_fragment_view, container, false);

        avatarView = rootView.findViewById(R.id.userAvatar);
        userNameView = rootView.findViewById(R.id.userName);

        ActionAdapter adapter = new ActionAdapter();
        adapter.addItems(MenuActions.buildActions(getContext(), getChildFragmentManager()));
        menuItemsView = rootView.findViewById(R.id.itemsView);
        menuItemsView.setLayoutManager(new LinearLayoutManager(getContext()));
        menuItemsView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void setStartupAction(@Nullable StartupAction action) {
        this.startupAction = action;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Timber.tag("LOGI").d("onAttach: " + context + " --> " + this);

        if (startupAction != null) {
            Fragment fragment = null;
            switch (startupAction) {
                case OPEN_SETTINGS:
                    fragment = new SettingsFragment();
                    break;
            }

            if (fragment != null) {
                // Passing null with POP_BACK_STACK_INCLUSIVE pops every child entry, so settings
                // opens on an empty stack rather than on top of earlier screens.
                getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentWrapper.openFragment(getChildFragmentManager(), fragment);
            }
        }
    }
}
