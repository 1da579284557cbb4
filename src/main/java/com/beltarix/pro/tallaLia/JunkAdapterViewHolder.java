/*
 * Holds the views of one junk row, looked up once from the inflated junk_view layout so that
 * binding does not search the view tree again. junkView is the root item view itself, so changing
 * its visibility hides or shows the whole row.
 */
package com.beltarix.pro.tallaLia;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

class JunkAdapterViewHolder extends RecyclerView.ViewHolder {
    final ImageView iconView;
    final TextView titleView;
    final TextView sizeLabelView;
    final ImageButton expanderView;
    final CheckBox checkBoxView;
    final View junkView;
    final RecyclerView elementsListView;
    final View elementsListPlaceholder;

    JunkAdapterViewHolder(final View itemView) {
        super(itemView);

        junkView = itemView;
        iconView = itemView.findViewById(R.id.junkIcon);
        titleView = itemView.findViewById(R.id.junkTitle);
        expanderView = itemView.findViewById(R.id.junkExpander);
        sizeLabelView = itemView.findViewById(R.id.junkSizeLabel);
        checkBoxView = itemView.findViewById(R.id.junkCheckbox);
        elementsListView = itemView.findViewById(R.id.junkElementsList);
        elementsListPlaceholder = itemView.findViewById(R.id.junkElementsListPlaceholder);
    }

}
