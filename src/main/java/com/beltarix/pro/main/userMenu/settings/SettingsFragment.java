/*
 * Hosts the settings screen. It inflates the layout, makes the back button pop the fragment back
 * stack, and fills a RecyclerView with a new SettingAdapter loaded from Settings.get.
 */
package com.beltarix.pro.main.userMenu.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

public class SettingsFragment extends Fragment {

    public static final String SETTINGS_ACTION_TYPE = "beltarix.pro.SETTINGS_ACTION_TYPE";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment_view, container, false);

        view.findViewById(R.id.backButton).setOnClickListener( view1 -> getFragmentManager().popBackStack());

        final SettingAdapter adapter = new SettingAdapter();
        // A new adapter and new setting objects are built each time the view is created, so every
        // switch reads its state from preferences again.
        adapter.setItems(Settings.get(getContext()));

        RecyclerView settingsList = view.findViewById(R.id.settingsList);
        // LinearLayoutManager stacks the cards in one vertical column.
        settingsList.setLayoutManager(new LinearLayoutManager(getContext()));
        settingsList.setAdapter(adapter);

        return view;
    }
}
