/*
 * Drives the outer RecyclerView of grouped notification entries, one row per NotificationElement,
 * and each row holds its own nested list backed by the element's adapter. Binding copies the
 * element's icon, title, subtitle and flags into the reused holder. It wires the expand button and
 * checkbox back to that element, so clicks change the element rather than the view. The nested
 * list gets a fresh swipe helper on every bind, and touchHelpers records which helper is attached
 * to which nested list so the old one can be detached first.
 */
package com.beltarix.pro.notificationCleaner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

import ui.SwipeCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
    private final List<NotificationElement> items = new ArrayList<>();
    /**
     * Keyed by the nested RecyclerView, which stays the same across rebinds of a recycled holder,
     * so each list has at most one attached helper.
     */
    private final Map<RecyclerView, ItemTouchHelper> touchHelpers = new HashMap<>();

    /**
     * Reads isDismissed before flipping it. When it is true, the details and nested list are
     * hidden and the expand icon is shown, then the flag becomes false, which matches what
     * onBindViewHolder shows for false.
     */
    private static void toggleExpanded(NotificationViewHolder holder, NotificationElement holder1, View view) {
        holder.details.setVisibility(
                holder1.isDismissed()
                        ? View.GONE
                        : View.VISIBLE
        );

        holder.itemList.setVisibility(
                holder1.isDismissed()
                        ? View.GONE
                        : View.VISIBLE
        );

        holder.expandButton.setImageResource(
                holder1.isDismissed()
                        ? R.drawable.ic_expand
                        : R.drawable.ic_collapse
        );

        holder1.setDismissed(!holder1.isDismissed());
    }

    private static void onSelectionChanged(NotificationElement holder, CompoundButton buttonView, boolean isChecked) {
        holder.setRemovable(isChecked);
    }

    /**
     * Lets each element clear its own children before the list is dropped, then redraws every row.
     */
    void clearItems() {
        for (NotificationElement item : items) {
            item.clearElements();
        }
        items.clear();
        this.notifyDataSetChanged();
    }

    @Nullable
    public NotificationElement getItem(int position) {
        // A position at or past the end yields null instead of throwing.
        return items.size() > position ? items.get(position) : null;
    }

    public List<NotificationElement> getItems() {
        return this.items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        NotificationElement item = items.get(holder.getAdapterPosition());

        holder.icon.setImageDrawable(item.getIcon());
        holder.title.setText(item.getTitle());

        if (item.getSubtitle() != null) {
            holder.body.setVisibility(View.VISIBLE);
            holder.body.setText(item.getSubtitle());
        } else {
            holder.body.setVisibility(View.GONE);
        }

        holder.expandButton.setVisibility(
                item.isEnabled()
                        ? View.VISIBLE
                        : View.GONE
        );
        holder.expandButton.setImageResource(
                item.isDismissed()
                        ? R.drawable.ic_collapse
                        : R.drawable.ic_expand
        );
        holder.expandButton.setOnClickListener(view -> NotificationAdapter.toggleExpanded(holder, item, view));
        holder.expandButton.setEnabled(item.isExpandable());

        // The listener is removed before setChecked, so restoring a recycled checkbox does not
        // fire the previous item's listener and overwrite that item's removable flag.
        holder.selectBox.setOnCheckedChangeListener(null);
        holder.selectBox.setChecked(item.isRemovable());
        holder.selectBox.setOnCheckedChangeListener(
                (buttonView, position1) -> NotificationAdapter.onSelectionChanged(item, buttonView, position1)
        );
        holder.selectBox.setEnabled(item.isExpandable());

        holder.itemList.setLayoutManager(new LinearLayoutManager(holder.icon.getContext()));
        holder.itemList.setAdapter(item.getAdapter());


        // Visibility is set for every item so recycled views match the item's state.
        if (item.isDismissed()) {
            holder.details.setVisibility(View.VISIBLE);
            holder.itemList.setVisibility(View.VISIBLE);
        } else {
            holder.details.setVisibility(View.GONE);
            holder.itemList.setVisibility(View.GONE);
        }

        // Built over the element's child adapter with ItemTouchHelper.START. onSwiped adds nothing
        // beyond the SwipeCallback behaviour.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new SwipeCallback(item.getAdapter(), 0, ItemTouchHelper.START) {
                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                        super.onSwiped(viewHolder, direction);
                    }
                }
        );
        // Detaching the helper left from an earlier bind keeps two helpers from handling gestures
        // on the same nested list.
        ItemTouchHelper previousHelper = touchHelpers.get(holder.itemList);
        if (previousHelper != null) previousHelper.attachToRecyclerView(null);
        itemTouchHelper.attachToRecyclerView(holder.itemList);
        touchHelpers.put(holder.itemList, itemTouchHelper);
    }


    @Override
    @NonNull
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotificationViewHolder(
                LayoutInflater.from(
                        parent.getContext()
                ).inflate(R.layout.item_notification, parent, false)
        );
    }

    public void removeItem(NotificationElement notification) {
        // The index is taken before removal, so notifyItemRemoved gets the row's old position. An
        // element not in the list is left alone and nothing is notified.
        int position = items.indexOf(notification);
        if (items.remove(notification)) notifyItemRemoved(position);
    }

    /**
     * Appends without any change notification, unlike clearItems and removeItem.
     */
    void addItems(Collection<NotificationElement> items) {
        this.items.addAll(items);
    }
}
