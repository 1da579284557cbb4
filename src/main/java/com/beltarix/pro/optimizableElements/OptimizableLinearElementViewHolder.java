/*
 * Holds the icon, title, description, size label and checkbox of one linear row, found by id once
 * when the row is created. The linear adapter binds into these fields and hides some of them
 * according to its flags.
 */
package com.beltarix.pro.optimizableElements;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

class OptimizableLinearElementViewHolder extends RecyclerView.ViewHolder {
    final ImageView iconView;
    final TextView title;
    final TextView description;
    final TextView sizeLabel;
    final CheckBox checker;

    OptimizableLinearElementViewHolder(@NonNull View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.elementIcon);
        title = itemView.findViewById(R.id.elementTitle);
        description = itemView.findViewById(R.id.elementDescription);
        sizeLabel = itemView.findViewById(R.id.elementSizeLabel);
        checker = itemView.findViewById(R.id.elementCheckbox);
    }
}
