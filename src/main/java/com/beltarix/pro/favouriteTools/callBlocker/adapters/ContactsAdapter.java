/*
 * Shows contacts in a RecyclerView with a check box on each row and keeps a running count of
 * checked rows. setItems replaces the list through a DiffUtil pass and recounts checks from the
 * items' own flags. After that, each check-box toggle updates the item's flag, adjusts the count
 * and notifies the IOptimizableElement if it is still reachable. The checked state lives in the
 * ContactData objects themselves, so it survives row recycling, and getSelectedElements and
 * getCheckedItemsCount let the owner read it.
 */
package com.beltarix.pro.favouriteTools.callBlocker.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.favouriteTools.callBlocker.contentProviderLiveData.ContactData;
import com.beltarix.pro.optimizableElements.IOptimizableElement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactsViewHolder> {
    /**
     * The adapter keeps this one list object for its whole lifetime. setItems clears and refills
     * it rather than replacing it, and the diff callback reads it before the refill.
     */
    private List<ContactData> contactList = new ArrayList<>();
    private volatile AtomicInteger checkedElementsCount = new AtomicInteger(0);
    /**
     * Held weakly so the adapter does not keep the owner alive. Once the owner is collected,
     * toggles still update the count but notify nobody.
     */
    private WeakReference<IOptimizableElement> reference;

    public ContactsAdapter(IOptimizableElement reference) {
        this.reference = new WeakReference<>(reference);
    }

    @NonNull
    @Override
    public ContactsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_or_call_logs_simple_item, parent, false);
        return new ContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactsViewHolder holder, int position) {
        ContactData contact = contactList.get(position);

        holder.circleWithLetter.setText(getFirstLetter(contact));
        if (!TextUtils.isEmpty(contact.getName())) {
            holder.nameOrPhoneNumber.setText(contact.getName());
            // With a name, the name becomes the title and the contact's numbers go on the second
            // line, one per line.
            StringBuilder numbersBuilder = new StringBuilder();
            List<String> shownNumbers = new ArrayList<>();
            for (String number : contact.getNumbers()) {
                // Repeated numbers are shown once; the test is an exact match against the numbers
                // already shown.
                if (!shownNumbers.contains(number)) {
                    shownNumbers.add(number);
                    numbersBuilder.append(number).append('\n');
                }
            }

            // убираем последний перевод строки
            if (numbersBuilder.lastIndexOf("\n") != -1) {
                numbersBuilder.replace(numbersBuilder.length() - 1, numbersBuilder.length(), "");
            }
            holder.phoneNumber.setText(numbersBuilder.toString());
            holder.phoneNumber.setVisibility(View.VISIBLE);
        } else {
            // Without a name, the first number becomes the title and the number line is hidden, so
            // this branch needs at least one number.
            holder.nameOrPhoneNumber.setText(contact.getNumbers().get(0));
            holder.phoneNumber.setVisibility(View.GONE);
        }

        // The old listener is removed first. A recycled holder still carries the previous
        // contact's listener, and setChecked below would otherwise fire it, flipping that
        // contact's flag and moving the count.
        holder.selectedItem.setOnCheckedChangeListener(null);

        holder.selectedItem.setChecked(contact.isChecked());
        // Apart from the recount in setItems, the count changes only through user toggles after
        // binding; contacts already checked when bound are not added to it.
        holder.selectedItem.setOnCheckedChangeListener((callsModel, isChecked) -> {
            contact.setChecked(isChecked);
            if (isChecked) {
                checkedElementsCount.incrementAndGet();
            } else {
                checkedElementsCount.decrementAndGet();
            }

            IOptimizableElement element = reference.get();

            if (element != null) {
                element.onElementCheckedStateChanged(null, isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    public int getCheckedItemsCount() {
        return checkedElementsCount.get();
    }

    /**
     * Scans the whole list on each call and returns the checked contacts in list order. An empty
     * list gives an empty result.
     */
    public List<ContactData> getSelectedElements() {
        List<ContactData> list = new ArrayList<>();
        for (ContactData contact : contactList) {
            if (contact.isChecked()) {
                list.add(contact);
            }
        }
        return list;
    }

    public void setItems(List<ContactData> newEntityList) {
        // The diff must run before the clear below, because ContactsDiffList holds this same list
        // object as its old side and would otherwise compare the new list against an empty one.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ContactsDiffList(this.contactList, newEntityList));
        this.contactList.clear();
        this.contactList.addAll(newEntityList);
        // The count is rebuilt from the new items' flags, so checks already set on incoming
        // objects are counted here even though binding does not count them.
        checkedElementsCount.set(getSelectedElements().size());
        // Updates are dispatched only after the list holds the new items, since the rebinding they
        // trigger reads contactList.
        result.dispatchUpdatesTo(ContactsAdapter.this);
    }

    /**
     * Builds the text for the letter circle. A name "anna" gives "A" and a name "+49 office" gives
     * "+4". A number "555" gives "5", and a number "+1" is only two characters long, so it gives
     * "+". Numbers are not upper-cased, and a number-based result needs at least one number.
     */
    private String getFirstLetter(ContactData contactData) {
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(contactData.getName())) {
            if (contactData.getNumbers().get(0).startsWith("+") && contactData.getNumbers().get(0).length() > 2) {
                builder.append(contactData.getNumbers().get(0).substring(0, 2));
            } else {
                builder.append(contactData.getNumbers().get(0).substring(0, 1));
            }
        } else {
            if (contactData.getName().startsWith("+") && contactData.getName().length() > 2) {
                builder.append(contactData.getName().substring(0, 2));
            } else {
                builder.append(contactData.getName().toUpperCase().substring(0, 1));
            }
        }

        return builder.toString();
    }

    static final class ContactsViewHolder extends RecyclerView.ViewHolder {
        private TextView circleWithLetter;
        private TextView nameOrPhoneNumber;
        private TextView phoneNumber;
        private CheckBox selectedItem;

        ContactsViewHolder(@NonNull View itemView) {
            super(itemView);

            circleWithLetter = itemView.findViewById(R.id.tvCircleWithLetter);
            nameOrPhoneNumber = itemView.findViewById(R.id.tvNameOrPhoneNumber);
            phoneNumber = itemView.findViewById(R.id.tvPhoneNumber);
            selectedItem = itemView.findViewById(R.id.cbSelected);
        }
    }

    /**
     * Matches rows by contact id and treats them as unchanged when ContactData.equals holds.
     * equals does not compare the checked flag, so a difference only in selection causes no
     * rebind.
     */
    private static class ContactsDiffList extends DiffUtil.Callback {
        private List<ContactData> oldEntities;
        private List<ContactData> newEntities;

        ContactsDiffList(List<ContactData> oldEntities, List<ContactData> newEntities) {
            this.oldEntities = oldEntities;
            this.newEntities = newEntities;
        }


        @Override
        public int getOldListSize() {
            return oldEntities.size();
        }

        @Override
        public int getNewListSize() {
            return newEntities.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            long oldId = oldEntities.get(oldItemPosition).getId();
            long newId = newEntities.get(newItemPosition).getId();
            return oldId == newId;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ContactData oldItem = oldEntities.get(oldItemPosition);
            ContactData newItem = newEntities.get(newItemPosition);
            return oldItem.equals(newItem);
        }
    }
}
