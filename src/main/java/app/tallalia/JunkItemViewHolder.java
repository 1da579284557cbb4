/*
 * Looks up the child views of one item_tool_cleanup row once, when the holder is created, so
 * JunkItemAdapter can bind and toggle them without repeating findViewById on every bind.
 */
package app.tallalia;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

class JunkItemViewHolder extends RecyclerView.ViewHolder {
    final View rootView;
    final ImageView icon;
    final TextView title;
    final ImageButton expandButton;
    final TextView sizeText;
    final CheckBox checkBox;
    final RecyclerView nestedList;
    final View detailsView;

    JunkItemViewHolder(@NonNull View itemView) {
        super(itemView);
        // Refers to the same object as itemView, kept as a named field next to the child views.
        this.rootView = itemView;
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.txtTitle);
        expandButton = itemView.findViewById(R.id.expandButton);
        sizeText = itemView.findViewById(R.id.txtSize);
        checkBox = itemView.findViewById(R.id.itemCheckbox);
        nestedList = itemView.findViewById(R.id.nestedList);
        detailsView = itemView.findViewById(R.id.detailsLayout);
    }
}
