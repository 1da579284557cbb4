/*
 * Holds the row views of one cleaner group. Each is looked up once, when the row is inflated, so
 * that binding can set logo, title, file count, size and clean action directly.
 */
package com.beltarix.pro.favouriteTools.whatsappCleaner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

class GroupAdapterViewHolder extends RecyclerView.ViewHolder {
    ImageView groupLogo;
    TextView groupTitle;
    TextView elementsCountTitle;
    TextView elementsSizeTitle;
    ImageView cleanButton;

    GroupAdapterViewHolder(View itemView) {
        super(itemView);

        groupLogo = itemView.findViewById(R.id.groupLogo);
        groupTitle = itemView.findViewById(R.id.groupTitle);
        elementsCountTitle = itemView.findViewById(R.id.groupFilesCountLabel);
        elementsSizeTitle = itemView.findViewById(R.id.groupFilesSizeLabel);
        cleanButton = itemView.findViewById(R.id.groupCleanButton);
    }
}
