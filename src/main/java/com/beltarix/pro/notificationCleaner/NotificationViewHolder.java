/*
 * Holds the views of one row of the notification list, looked up once by id when
 * NotificationAdapter creates the holder so that binding can reuse them. The adapter shows or
 * hides details and itemList together and fills the nested itemList with the element's own
 * adapter.
 */
package com.beltarix.pro.notificationCleaner;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    final ImageView icon;
    final TextView title;
    final TextView body;
    final ImageButton expandButton;
    final CheckBox selectBox;
    final RecyclerView itemList;
    final View rootView;
    final View details;

    NotificationViewHolder(@NonNull View view) {
        super(view);
        rootView = view;
        icon = view.findViewById(R.id.notification_icon);
        title = view.findViewById(R.id.title);
        body = view.findViewById(R.id.body);
        expandButton = view.findViewById(R.id.expand);
        selectBox = view.findViewById(R.id.checkbox);
        itemList = view.findViewById(R.id.notification_items);
        details = view.findViewById(R.id.details);
    }
}
