/*
 * RecyclerView adapter with one row per duplicate group, where each row holds a horizontal inner
 * list fed by DuplicatesElementsAdapter. Groups are appended from the scanning thread through
 * addElement, which posts to the UI thread. The fragment reads getSelectedElements when cleaning
 * and calls changeSelectionForItems from its switch. Each group remembers its bound view holder,
 * so selection changes refresh only the inner rows that are on screen.
 */
package com.beltarix.pro.duplicatedPhotos;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class DuplicatesAdapter extends RecyclerView.Adapter<DuplicatesAdapter.DuplicatesViewHolder> {

    /**
     * Passed with notifyItemChanged so that a selection refresh arrives as a partial update rather
     * than a full rebind.
     */
    static final String SELECTION_CHANGED_PAYLOAD = "selectionChanged";

    private final List<DuplicatesElementsGroup> elementsGroup = new ArrayList<>();
    private final Activity context;

    DuplicatesAdapter(Activity context) {
        this.context = context;
    }

    void addElement(DuplicatesElementsGroup elements) {
        // The calling thread may be the scanning thread, so both the list change and the
        // notification are posted to the UI thread.
        context.runOnUiThread(() -> {
            elementsGroup.add(elements);
            notifyItemInserted(elementsGroup.size() - 1);
        });
    }

    List<DuplicatesElement> getSelectedElements() {
        List<DuplicatesElement> selectedElements = new ArrayList<>();

        for (DuplicatesElementsGroup group : elementsGroup) {
            for (DuplicatesElement element : group.duplicates) {
                if (element.isChecked()) {
                    selectedElements.add(element);
                }
            }
        }

        return selectedElements;
    }

    void changeSelectionForItems(boolean isChecked) {
        for (int i = 0; i < elementsGroup.size(); i++) {
            DuplicatesElementsGroup group = elementsGroup.get(i);
            for (DuplicatesElement element : group.duplicates) {
                // Element states change at once on the calling thread; only the inner-list
                // notification for each group is posted to the UI thread.
                element.changeCheckingState(isChecked);
            }

            context.runOnUiThread(() -> this.notifyItemsUpdated(group, SELECTION_CHANGED_PAYLOAD));
        }
    }

    void clear() {
        // The list empties at once on the calling thread while the notification is posted, so
        // getItemCount reports zero before the view is told.
        elementsGroup.clear();

        context.runOnUiThread(this::notifyDataSetChanged);
    }

    @Override
    public DuplicatesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DuplicatesViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.duplicated_photos_group_view, parent, false));
    }

    @Override
    public void onBindViewHolder(DuplicatesViewHolder holder, int position) {
        DuplicatesElementsGroup elements = elementsGroup.get(position);
        // Linking the holder to the group lets notifyItemsUpdated reach this row's inner list for
        // as long as it stays bound.
        elements.elementsViewHolder = holder;

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy", Locale.US);
        holder.date.setText(format.format(elements.date));
        // A new inner adapter is built on every bind and given this group's element list.
        DuplicatesElementsAdapter elementsAdapter = new DuplicatesElementsAdapter(context);
        holder.elements.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.elements.setItemAnimator(null);
        holder.elements.setAdapter(elementsAdapter);

        holder.elements.setHasFixedSize(true);
        holder.elements.setItemViewCacheSize(50);
        holder.elements.setDrawingCacheEnabled(true);
        holder.elements.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        elementsAdapter.setElements(elements.duplicates);
    }

    @Override
    public void onViewRecycled(DuplicatesViewHolder holder) {
        int position = holder.getAdapterPosition();
        // getAdapterPosition can be -1 for a detached holder, so the range check guards the
        // lookup. Clearing the link makes later selection updates skip this group.
        if (position >= 0 && position < elementsGroup.size()) {
            elementsGroup.get(position).elementsViewHolder = null;
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return elementsGroup.size();
    }

    private void notifyItemsUpdated(DuplicatesElementsGroup duplicatesElementsGroup, Object payload) {
        if (duplicatesElementsGroup.elementsViewHolder == null) {
            // Group is currently recycled, update is not needed
            return;
        }

        final List<DuplicatesElement> elements = ((DuplicatesElementsAdapter)
                duplicatesElementsGroup.elementsViewHolder.elements.getAdapter()).getElements();

        // Notifies every inner position with the payload; three elements produce notifyItemChanged
        // calls for 0, 1 and 2.
        for (int i = 0; i < elements.size(); i++) {
            duplicatesElementsGroup.elementsViewHolder.elements.getAdapter().notifyItemChanged(i, payload);
        }
    }

    /**
     * Data for one row: its display date, its elements, and the holder currently bound to it, or
     * null when the row is off screen.
     */
    static class DuplicatesElementsGroup {

        DuplicatesViewHolder elementsViewHolder;
        Date date;
        List<DuplicatesElement> duplicates;

        DuplicatesElementsGroup(Date date, List<DuplicatesElement> duplicates) {
            this.date = date;
            this.duplicates = duplicates;
        }
    }

    class DuplicatesViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        RecyclerView elements;

        DuplicatesViewHolder(View v) {
            super(v);
            date = v.findViewById(R.id.elementsDate);
            elements = v.findViewById(R.id.elementsView);
        }
    }
}
