/*
 * Lets the user pick contacts and add all of their numbers to the caller blacklist. Once
 * READ_CONTACTS is granted, a fragment-scoped ContactsViewModel loads the contacts and toggles the
 * progress view while loading. It hands the list unchanged to a selectable adapter, or the empty
 * view is shown when the list has no entries. Check changes reported through the
 * IOptimizableElement callbacks update the counter and enable the add button. Pressing the button
 * expands each selected contact into one blacklist entity per number, inserts them through the
 * activity-scoped CallerBlacklistViewModel and pops back.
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
import com.beltarix.pro.ViewModels.CallerBlacklistViewModel;
import com.beltarix.pro.ViewModels.ContactsViewModel;
import com.beltarix.pro.domain.CallerBlacklistEntity;
import com.beltarix.pro.favouriteTools.callBlocker.adapters.ContactsAdapter;
import com.beltarix.pro.favouriteTools.callBlocker.contentProviderLiveData.ContactData;
import com.beltarix.pro.fragmentWrapper.BackAction;
import com.beltarix.pro.fragmentWrapper.FragmentWrapperCompletion;
import com.beltarix.pro.optimizableElements.IOptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class FromContactsFragment extends FragmentWrapperCompletion implements IOptimizableElement {

    public static final String TAG = FromCallsLogFragment.class.getSimpleName();

    private View rootView;
    private TextView emptyView;
    private View progressView;
    private RecyclerView recyclerView;

    private TextView totalSelectedItem;

    private ContactsViewModel contactsViewModel;
    private CallerBlacklistViewModel callBlockerModel;

    private Button addSelectedButton;

    /**
     * Takes this fragment as its IOptimizableElement, whose onElementCheckedStateChanged keeps the
     * counter and the add button in step with the checked count.
     */
    private final ContactsAdapter contactsAdapter = new ContactsAdapter(this);

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Reuses the call log picker's layout; only the title and the empty-state text differ.
        rootView = inflater.inflate(R.layout.from_phone_numbers_fragment, container, false);

        setBackAction(BackAction.POP_BACK);
        rootView.findViewById(R.id.backButton).setOnClickListener(v -> popBack());
        TextView tvToolbarTitle = rootView.findViewById(R.id.tvFragmentTitle);
        tvToolbarTitle.setText(getString(R.string.from_contacts_fragment_title));

        emptyView = rootView.findViewById(R.id.emptyView);
        emptyView.setText(getString(R.string.contacts_empty));
        progressView = rootView.findViewById(R.id.loadingView);

        addSelectedButton = rootView.findViewById(R.id.addSelectedButton);
        // The insert is skipped until onActivityCreated has assigned callBlockerModel. The screen
        // closes only while the button is enabled, which follows the checked count.
        addSelectedButton.setOnClickListener(v -> {
            if (callBlockerModel != null) {
                callBlockerModel.insertAll(getSelectedContacts());
            }
            if (v.isEnabled()) {
                popBack();
            }
        });

        totalSelectedItem = rootView.findViewById(R.id.tvSelectedCount);

        recyclerView = rootView.findViewById(R.id.rvItemList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        // Pixel offsets: 20 above every row except the first and 20 below each row, so
        // neighbouring rows sit 40 apart.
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
        recyclerView.setAdapter(contactsAdapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String READ_CONTACTS = Manifest.permission.READ_CONTACTS;
        // Code 4 here against 3 in the call log screens; it must equal the copy declared in
        // onRequestPermissionsResult.
        int REQUEST_MULTY_PERMISSIONS_CODE = 4;
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            setupViewModel();
        } else {
            requestPermissions(
                    new String[]{READ_CONTACTS},
                    REQUEST_MULTY_PERMISSIONS_CODE
            );
        }

        // Activity scope shares this instance with the other fragments of the same activity; it is
        // assigned even when the permission is still pending.
        callBlockerModel = new ViewModelProvider(getActivity()).get(CallerBlacklistViewModel.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        int REQUEST_MULTY_PERMISSIONS_CODE = 4;
        // Only a grant of READ_CONTACTS starts loading. Otherwise nothing is fetched and the
        // inflated views stay as they are.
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
        addSelectedButton.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        addSelectedButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each number of each selected contact becomes its own entity carrying the contact's name. A
     * contact with a mobile and a home number yields two entities, a contact with no numbers
     * yields none, and an empty selection gives an empty list.
     */
    private List<CallerBlacklistEntity> getSelectedContacts() {
        List<CallerBlacklistEntity> blackList = new ArrayList<>();
        Collection<ContactData> selectedElements = contactsAdapter.getSelectedElements();
        for (ContactData contactData : selectedElements) {
            for (String number : contactData.getNumbers()) {
                final CallerBlacklistEntity entity = new CallerBlacklistEntity(
                        null,
                        contactData.getName(),
                        number,
                        0);
                blackList.add(entity);
            }
        }
        return blackList;
    }

    private void setupViewModel() {
        // Scoped to this fragment, so the same instance is returned across view recreation and
        // configuration changes.
        contactsViewModel = new ViewModelProvider(this).get(ContactsViewModel.class);

        contactsViewModel.isLoading().observe(getViewLifecycleOwner(), isLoading -> {
            if (isLoading) {
                showProgress();
            } else {
                hideProgress();
            }
        });

        // Contacts are shown as delivered, with no merging by number, unlike the call log screens.
        contactsViewModel.getContacts().observe(getViewLifecycleOwner(), contactsData -> {
            if (contactsData != null && !contactsData.isEmpty()) {
                hideEmptyView();
                recyclerView.setVisibility(View.VISIBLE);
                contactsAdapter.setItems(contactsData);
            } else {
                showEmptyView();
                recyclerView.setVisibility(View.GONE);
            }

            // Reached on both branches, so a null or empty result also ends the loading state.
            contactsViewModel.setFinishLoading();
        });

        // The observers are attached before the fetch is started.
        contactsViewModel.fetchContacts();
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean checked) {
        // The count comes from the adapter, not from checked. Three checked contacts show 3
        // whatever their number count, while the insert later adds one entry per number.
        if (contactsAdapter.getCheckedItemsCount() > 0) {
            addSelectedButton.setEnabled(true);
            // Locale.US keeps the digits ASCII on any device locale.
            totalSelectedItem.setText(String.format(Locale.US, "%d", contactsAdapter.getCheckedItemsCount()));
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
