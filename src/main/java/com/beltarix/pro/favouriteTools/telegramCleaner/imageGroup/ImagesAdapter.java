/*
 * Outer RecyclerView adapter that shows images grouped by date. Each group row holds a horizontal
 * RecyclerView driven by its own ImagesElementsAdapter. Each ImagesGroup owns its element list and
 * also keeps the child adapter and view holder made when it was last bound, so selection changes
 * and removals can be pushed into the visible nested row. addAll and remove post their list
 * changes to the UI thread through the Activity. changeSelectionForItems and clear change the list
 * and notify directly, so they belong on the UI thread.
 */
package com.beltarix.pro.favouriteTools.telegramCleaner.imageGroup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImagesViewHolder> {
    /**
     * Payload sent to child adapters so that a bound image row can refresh its checkboxes when
     * selection changes in bulk.
     */
    static final String SELECTION_CHANGED_PAYLOAD = "selectionChanged";

    private final Activity context;
    private final List<ImagesGroup> elementsGroup = new ArrayList<>();

    /**
     * adapter and elementsViewHolder are set in onBindViewHolder, and elementsViewHolder is
     * cleared on recycling, so a null holder means the group's row is not on screen.
     */
    public static class ImagesGroup {
        Date date;
        public List<ImagesElement> elements;
        ImagesElementsAdapter adapter;
        ImagesAdapter.ImagesViewHolder elementsViewHolder;

        public ImagesGroup(Date date, List<ImagesElement> elements) {
            this.date = date;
            this.elements = elements;
        }
    }

    public ImagesAdapter(Activity context) {
        this.context = context;
    }

    public void addAll(Collection<ImagesGroup> elements) {
        // The incoming collection is copied before posting, so later changes the caller makes to
        // it do not affect what gets added.
        List<ImagesGroup> added = new ArrayList<>(elements);

        // The list change and the notification are both posted to the UI thread, so that addAll
        // can be called from a worker thread.
        context.runOnUiThread(() -> {
            elementsGroup.addAll(added);
            notifyDataSetChanged();
        });
    }

    /**
     * Walks every group in display order and collects checked items without posting to the UI
     * thread.
     */
    public List<ImagesElement> getSelectedElements() {
        List<ImagesElement> selectedElements = new ArrayList<>();

        for (ImagesGroup group : elementsGroup) {
            for (ImagesElement item : group.elements) {
                if (item.isChecked()) {
                    selectedElements.add(item);
                }
            }
        }

        return selectedElements;
    }

    public void remove(ImagesElement element) {
        context.runOnUiThread(() -> removeOnUiThread(element));
    }

    /**
     * Handles only the first group whose list contains the element, then returns. The element is
     * unchecked, dropped from that group's list and reported to the child adapter. The group row
     * is then either removed, if it is now empty, or refreshed.
     */
    private void removeOnUiThread(ImagesElement element) {
        for (int i = 0; i < elementsGroup.size(); i++) {
            int elementPosition = elementsGroup.get(i).elements.indexOf(element);

            if (elementPosition == -1) {
                continue;
            }

            final int position = i;
            // changeCheckingState(false) unchecks the element without overwriting the user's own
            // choice, and fires its listener only if the state actually changes.
            element.changeCheckingState(false);

            final ImagesGroup group = elementsGroup.get(position);

            if (group != null) {
                group.elements.remove(elementPosition);
                if (group.adapter != null) {
                    context.runOnUiThread(() -> group.adapter.notifyItemRemoved(elementPosition));
                }
            }

            // A group with one image becomes empty here, so it is removed at position i and
            // notifyItemRemoved(i) is sent. A group of three is kept and rebound with two.
            if (elementsGroup.get(position).elements.size() == 0) {
                elementsGroup.remove(position);

                context.runOnUiThread(() -> notifyItemRemoved(position));
            } else {
                context.runOnUiThread(() -> notifyItemChanged(position));
            }

            return;
        }
    }

    /**
     * Passing true re-checks only the items the user had checked, because changeCheckingState ANDs
     * the value with isCheckedByUser. Passing false unchecks every item but keeps the user's
     * choices. Only on-screen groups get the payload refresh; other groups show the new state when
     * they are next bound.
     */
    public void changeSelectionForItems(boolean selectionState) {
        for (int i = 0; i < elementsGroup.size(); i++) {
            ImagesGroup group = elementsGroup.get(i);

            for (ImagesElement child : group.elements) {
                child.changeCheckingState(selectionState);
            }

            notifyItemsUpdated(group, SELECTION_CHANGED_PAYLOAD);
        }
    }

    void clear() {
        elementsGroup.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImagesAdapter.ImagesViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.whatsapp_images_group_view, parent, false)
        );
    }

    /**
     * Each bind makes a new child adapter and stores it, with the holder, in the group, so the
     * group points at the adapter currently showing it. The date is formatted as dd/MM/yy in the
     * US locale.
     */
    @Override
    public void onBindViewHolder(@NonNull ImagesViewHolder holder, int position) {
        ImagesGroup group = elementsGroup.get(position);
        group.adapter = new ImagesElementsAdapter(context);
        group.elementsViewHolder = holder;

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);
        holder.date.setText(dateFormat.format(group.date));

        holder.elements.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.elements.setItemAnimator(null);
        holder.elements.setAdapter(group.adapter);
        holder.elements.setHasFixedSize(true);

        holder.elements.setItemViewCacheSize(50);
        holder.elements.setDrawingCacheEnabled(true);
        holder.elements.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        group.adapter.setElements(group.elements);
    }

    @Override
    public void onViewRecycled(@NonNull ImagesViewHolder holder) {
        // getAdapterPosition can be NO_POSITION (-1) or stale after removals, so the group linked
        // to this holder is found by the link itself.
        for (ImagesGroup group : elementsGroup) {
            if (group.elementsViewHolder == holder) {
                group.elementsViewHolder = null;
            }
        }

        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return elementsGroup.size();
    }

    /**
     * Sends the payload for every index in the child adapter's own list, touching only the row
     * that is currently visible.
     */
    private void notifyItemsUpdated(ImagesGroup group, Object payload) {
        if (group.elementsViewHolder == null) { // if group isn't on the current screen
            return;
        }

        RecyclerView.Adapter childAdapter = group.elementsViewHolder.elements.getAdapter();
        List<ImagesElement> elements = ((ImagesElementsAdapter) childAdapter).getElements();

        for (int i = 0; i < elements.size(); i++) {
            group.elementsViewHolder.elements.getAdapter().notifyItemChanged(i, payload);
        }
    }

    class ImagesViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        RecyclerView elements;

        ImagesViewHolder(@NonNull View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.elementsDate);
            elements = itemView.findViewById(R.id.elementsView);
        }
    }
}
