/*
 * Binds a list of Junk categories to RecyclerView rows. Each row has an icon, a title, a size
 * label, a checkbox and a nested list of that junk's elements, which an expander button shows or
 * hides. On bind, the adapter registers label-size and visibility listeners on the junk, so later
 * changes update the row directly, guarded by the row's tag.
 */
package com.beltarix.pro.tallaLia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class JunkAdapter extends RecyclerView.Adapter<JunkAdapterViewHolder> {

    private final List<Junk> junksList = new ArrayList<>();

    private final Context context;

    JunkAdapter(final Context context) {
        this.context = context;
    }

    /**
     * Appends to any existing items rather than replacing them, then redraws all rows.
     */
    void setItems(final Collection<Junk> tools) {
        this.junksList.addAll(tools);
        notifyDataSetChanged();
    }

    /**
     * Removes the item only from the backing list; no notify call is made here.
     */
    void removeAt(final Junk removeItem) {
        junksList.remove(removeItem);
    }

    @NonNull
    @Override
    public JunkAdapterViewHolder onCreateViewHolder(final @NonNull ViewGroup parentView, final int viewType) {
        final View rowView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.junk_view, parentView, false);
        return new JunkAdapterViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final @NonNull JunkAdapterViewHolder viewHolder, final int idx) {

        // Picks the junk by the holder's current position rather than by idx.
        final int safeIdx = viewHolder.getAdapterPosition();
        final Junk junk = this.junksList.get(safeIdx);

        // The tag marks which junk the row currently shows. The listeners below ignore events once
        // the recycled row has been bound to another junk.
        viewHolder.itemView.setTag(junk);
        // Each bind replaces the junk's single label listener and single visibility listener, so
        // only the most recently bound row receives them.
        junk.setLabelSizeListener((oldSize, newSize) -> {
            if (viewHolder.itemView.getTag() == junk) {
                viewHolder.sizeLabelView.setText(Utils.convertHumanReadableBytes(newSize).toString());
            }
        });
        junk.setOnVisibilityChanged((isVisible) -> {
            if (viewHolder.itemView.getTag() == junk) {
                // A false value hides the whole row, since junkView is the root item view.
                viewHolder.junkView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
        viewHolder.iconView.setImageResource(junk.getIcon());
        viewHolder.titleView.setText(junk.getTitle());
        viewHolder.expanderView.setVisibility(junk.isExpandable() ? View.VISIBLE : View.GONE);
        viewHolder.expanderView.setImageResource(junk.isExpanded() ? R.drawable.collapse_icon : R.drawable.expand_icon);
        viewHolder.elementsListPlaceholder.setVisibility(junk.isExpanded() ? View.GONE : View.VISIBLE);
        viewHolder.elementsListView.setVisibility(junk.isExpanded() ? View.VISIBLE : View.GONE);
        // Sets the views from the state before the toggle, then flips it: an expanded junk shows
        // the placeholder and the expand icon, then becomes collapsed.
        viewHolder.expanderView.setOnClickListener((v -> {
            viewHolder.elementsListPlaceholder.setVisibility(junk.isExpanded() ? View.VISIBLE : View.GONE);
            viewHolder.elementsListView.setVisibility(junk.isExpanded() ? View.GONE : View.VISIBLE);
            viewHolder.expanderView.setImageResource(junk.isExpanded() ? R.drawable.expand_icon : R.drawable.collapse_icon);
            junk.setExpanded(!junk.isExpanded());
        }));
        viewHolder.expanderView.setEnabled(junk.isEnabled());
        viewHolder.sizeLabelView.setText(Utils.convertHumanReadableBytes(junk.getSize()).toString());
        // The disabled label background is used only when the junk is both disabled and not
        // expandable.
        if (!junk.isEnabled() && !junk.isExpandable()) {
            viewHolder.sizeLabelView.setBackground(ContextCompat.getDrawable(context, R.drawable.element_label_disable_bg));
        } else {
            viewHolder.sizeLabelView.setBackground(ContextCompat.getDrawable(context, R.drawable.element_label_bg));
        }
        // Detaching the listener first keeps setChecked from calling junk.setChecked, which would
        // change the selection of all its elements during a rebind.
        viewHolder.checkBoxView.setOnCheckedChangeListener(null);
        viewHolder.checkBoxView.setChecked(junk.isChecked());
        viewHolder.checkBoxView.setOnCheckedChangeListener(((buttonView, isChecked) -> junk.setChecked(isChecked)));
        viewHolder.checkBoxView.setEnabled(junk.isEnabled());
        // A fresh layout manager is set on every bind, before this junk's element adapter is
        // attached.
        viewHolder.elementsListView.setLayoutManager(new LinearLayoutManager(context));
        viewHolder.elementsListView.setAdapter(junk.getElementsAdapter());
    }

    @Override
    public int getItemCount() {
        return this.junksList.size();
    }

    /**
     * Destroying each junk first detaches the listeners that point at bound rows and empties its
     * elements.
     */
    void clear() {
        for (final Junk junk : this.junksList) {
            junk.destroy();
        }
        this.junksList.clear();
        notifyDataSetChanged();
    }

}
