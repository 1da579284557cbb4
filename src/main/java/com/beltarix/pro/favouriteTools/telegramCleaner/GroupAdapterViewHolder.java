/*
 * Looks up one group row's views by id once (logo, title, file count, total size and clean
 * button), so GroupAdapter's binds write to these fields directly.
 */
package com.beltarix.pro.favouriteTools.telegramCleaner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

class GroupAdapterViewHolder extends RecyclerView.ViewHolder
{
	ImageView groupLogo;
	TextView groupTitle;
	TextView elementsCountTitle;
	TextView elementsSizeTitle;
	/**
	 * An ImageView that GroupAdapter uses only for its click listener.
	 */
	ImageView cleanButton;

	GroupAdapterViewHolder(View itemView)
	{
		super(itemView);

		this.groupLogo = itemView.findViewById(R.id.groupLogo);
		this.groupTitle = itemView.findViewById(R.id.groupTitle);
		this.elementsCountTitle = itemView.findViewById(R.id.groupFilesCountLabel);
		this.elementsSizeTitle = itemView.findViewById(R.id.groupFilesSizeLabel);
		this.cleanButton = itemView.findViewById(R.id.groupCleanButton);
	}
}
