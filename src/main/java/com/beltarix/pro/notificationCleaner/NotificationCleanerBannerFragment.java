/*
 * Intro screen with a back button that pops the parent back stack and a clean button that opens
 * NotificationCleanerFragment inside this fragment's own container.
 */
package com.beltarix.pro.notificationCleaner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.beltarix.pro.R;

public class NotificationCleanerBannerFragment extends Fragment {
    public static final String BANNER_STATE_PREFERENCE = "IS_NOTIFICATION_BANNER_SHOWS";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notification_cleaner_banner, container, false);

        // Back pops the manager this fragment was added to, not the child manager that the clean
        // button uses.
        v.findViewById(R.id.backButton).setOnClickListener(view -> getFragmentManager().popBackStack());

        Button cleanButton = v.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(view -> onCleanClicked());

        return v;
    }

    private void onCleanClicked() {
        // The new fragment gets an empty argument bundle.
        Fragment executorFragment = new NotificationCleanerFragment();

        Bundle bundle = new Bundle();
        executorFragment.setArguments(bundle);

        // A child manager, so menuFrame must be a view in this fragment's layout, and the new
        // back-stack entry belongs to this fragment.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.menuFrame, executorFragment);
        transaction.addToBackStack(executorFragment.getTag());
        // Commits even after state has been saved, so the transaction may be lost if the activity
        // is restored.
        transaction.commitAllowingStateLoss();
    }
}
