/*
 * Shows favourite tools as rows of icon, title and description. Tapping a row runs that tool's
 * clickListener, which also records its use time. setItems feeds the list and triggers a full
 * refresh.
 */
package com.beltarix.pro.favouriteTools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FavouriteToolsAdapter extends RecyclerView.Adapter<FavouriteToolsAdapter.FavouriteToolViewHolder>
{
	class FavouriteToolViewHolder extends RecyclerView.ViewHolder
	{
		private final ImageView iconView;
		private final TextView title;
		private final TextView description;
		private final ImageButton button;

		FavouriteToolViewHolder(@NonNull View itemView)
		{
			super(itemView);

			this.iconView = itemView.findViewById(R.id.toolIcon);
			this.title = itemView.findViewById(R.id.toolTitle);
			this.description = itemView.findViewById(R.id.toolDescription);
			this.button = itemView.findViewById(R.id.toolButton);
		}
	}

	/**
	 * Starts empty, so getItemCount is 0 until setItems is called.
	 */
	private List<FavouriteTool> toolsList = new ArrayList<>();

	@NonNull
	@Override
	public FavouriteToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		return new FavouriteToolViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_tool_view, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull FavouriteToolViewHolder holder, int position)
	{
		holder.iconView.setImageResource(this.toolsList.get(position).iconID);
		holder.title.setText(this.toolsList.get(position).title);
		holder.description.setText(this.toolsList.get(position).description);
		// The listener is attached to the whole row view, so a tap anywhere on the row runs the
		// tool.
		holder.itemView.setOnClickListener(this.toolsList.get(position).clickListener);
	}

	@Override
	public int getItemCount()
	{
		return this.toolsList.size();
	}

	public void setItems(Collection<FavouriteTool> data)
	{
		// Items are appended after any already held; calling this twice with the same tools shows
		// each tool twice.
		toolsList.addAll(data);
		notifyDataSetChanged();
	}
}
