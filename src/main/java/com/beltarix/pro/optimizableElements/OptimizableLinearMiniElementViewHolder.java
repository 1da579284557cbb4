/*
 * Holds the icon and title of one compact row, optionally setting a background drawable on the row
 * view; a resource id of 0, which the one-argument constructor passes, leaves the layout's own
 * background.
 */
package com.beltarix.pro.optimizableElements;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

class OptimizableLinearMiniElementViewHolder extends RecyclerView.ViewHolder {
    final ImageView iconView;
    final TextView title;

    OptimizableLinearMiniElementViewHolder(View view) {
        this(view, 0);
    }

    OptimizableLinearMiniElementViewHolder(View view, int backgroundResourceId) {
        super(view);
        if(backgroundResourceId != 0) {
            view.setBackgroundResource(backgroundResourceId);
        }
        iconView = view.findViewById(R.id.elementIcon);
        title = view.findViewById(R.id.elementTitle);
    }
}
