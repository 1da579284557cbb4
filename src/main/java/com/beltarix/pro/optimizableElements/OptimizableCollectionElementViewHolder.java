/*
 * Holds the icon, title and checkbox views of one collection row, looked up by id once when the
 * row is created so binding can reuse them; an id missing from the inflated layout leaves its
 * field null.
 */
package com.beltarix.pro.optimizableElements;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

public class OptimizableCollectionElementViewHolder extends RecyclerView.ViewHolder{
    final ImageView iconView;
    final TextView title;
    final CheckBox checker;

    OptimizableCollectionElementViewHolder(@NonNull View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.elementIcon);
        title = itemView.findViewById(R.id.elementTitle);
        checker = itemView.findViewById(R.id.elementCheckbox);
    }
}
