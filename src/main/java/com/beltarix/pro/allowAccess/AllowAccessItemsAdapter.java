/*
 * Binds AllowAccessItem rows into RecyclerView cells, each with a start icon, an end icon and a
 * description. Rows come only through setItems, which appends them and refreshes the whole list.
 * Each view holder looks up its three child views once at creation, and binding then sets only the
 * icons and text for the item at that position.
 */
package com.beltarix.pro.allowAccess;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AllowAccessItemsAdapter extends RecyclerView.Adapter<AllowAccessItemsAdapter.AllowAccessItemViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    private List<AllowAccessItem> accessItems = new ArrayList<>();

    @NonNull
    @Override
    public AllowAccessItemViewHolder onCreateViewHolder(@NonNull ViewGroup parentView, int viewType) {
        View root = LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.allow_access_item_view, parentView, false);
        return new AllowAccessItemViewHolder(root);
    }

    @Override
    public void onBindViewHolder(AllowAccessItemViewHolder viewHolder, int position) {
        viewHolder.startIconView.setImageResource(accessItems.get(position).startIconID);
        viewHolder.endIconView.setImageResource(accessItems.get(position).endIconID);
        viewHolder.description.setText(accessItems.get(position).description);
    }

    @Override
    public int getItemCount() {
        return accessItems.size();
    }

    /**
     * Appends without clearing the existing rows, so calling this twice with the same four items
     * shows eight rows. notifyDataSetChanged redraws every row because no finer change is
     * reported.
     */
    public void setItems(Collection<AllowAccessItem> items) {
        accessItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Caches the three child views so they are not looked up again when a recycled cell is bound.
     */
    class AllowAccessItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView startIconView;
        private final ImageView endIconView;
        private final TextView description;

        AllowAccessItemViewHolder(View itemView) {
            super(itemView);

            startIconView = itemView.findViewById(R.id.toolStartIcon);
            endIconView = itemView.findViewById(R.id.toolEndIcon);
            description = itemView.findViewById(R.id.toolDescription);
        }
    }
}
