package app.cleanup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

/**
 * Caches a group row's views so binding avoids repeated lookups.
 */
class GroupViewHolder extends RecyclerView.ViewHolder {
    /** Displays the number of elements in the group. */
    TextView count;
    /** Displays the accumulated size of the elements currently in the group. */
    TextView size;
    /** Displays the localized group title. */
    TextView title;
    /** Displays the group icon. */
    ImageView icon;
    /** Handles the per-group clean action. */
    ImageView actionButton;

    /**
     * Stores references to the row's views for rebinding.
     */
    GroupViewHolder(@NonNull View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.imageImageView);
        title = itemView.findViewById(R.id.nameTextView);
        count = itemView.findViewById(R.id.elementsCountTextView);
        size = itemView.findViewById(R.id.selectionSizeTextView);
        // The clean button is the view with id iconImageView; the group icon lives in
        // imageImageView.
        actionButton = itemView.findViewById(R.id.iconImageView);
    }
}
