package app.settings;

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

/**
 * Settings screen: lists the items of SettingsItemsFactory. Back pops the manager it was added to.
 */
public class HelpFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        view.findViewById(R.id.backButton).setOnClickListener(v -> getParentFragmentManager().popBackStack());

        // The items get the activity as their context: LanguageItem restarts it and ActionButtonItem
        // shows the consent form over it. New items on each view, so switches reread their state.
        SettingsAdapter adapter = new SettingsAdapter();
        adapter.addItems(SettingsItemsFactory.createSettingsItems(requireActivity()));

        RecyclerView settingsList = view.findViewById(R.id.settingsList);
        settingsList.setLayoutManager(new LinearLayoutManager(getContext()));
        settingsList.setAdapter(adapter);
        return view;
    }
}
