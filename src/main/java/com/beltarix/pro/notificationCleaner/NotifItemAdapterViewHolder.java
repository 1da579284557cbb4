/*
 * Holds the views of one notification row, looked up once when the holder is built. Code in the
 * same package can then read the package-private fields during binding without searching the tree
 * again. Besides icon, title, body, expander and checkbox, the row carries a nested RecyclerView
 * for its items and a details view.
 */
package com.beltarix.pro.notificationCleaner;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

public class NotifItemAdapterViewHolder extends RecyclerView.ViewHolder {
    /**
     * The row's root view itself, kept alongside its children.
     */
    final View notificationView;
    final ImageView iconView;
    final TextView titleView;
    final TextView descriptionView;
    final ImageButton expanderView;
    final CheckBox checkBoxView;
    final RecyclerView elementsListView;
    final View elementsListPlaceholder;

    NotifItemAdapterViewHolder(View view) {
        super(view);
        this.notificationView = view;
        this.iconView = view.findViewById(R.id.notification_icon);
        this.titleView = view.findViewById(R.id.title);
        this.descriptionView = view.findViewById(R.id.body);
        this.expanderView = view.findViewById(R.id.expand);
        this.checkBoxView = view.findViewById(R.id.checkbox);
        this.elementsListView = view.findViewById(R.id.notification_items);
        this.elementsListPlaceholder = view.findViewById(R.id.details);
    }
}
