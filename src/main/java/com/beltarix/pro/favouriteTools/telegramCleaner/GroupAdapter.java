package com.beltarix.pro.favouriteTools.telegramCleaner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shows one row per Group. Each bind rewires that group's size listener to the bound view holder.
 */
@SuppressWarnings("WeakerAccess")
class GroupAdapter extends RecyclerView.Adapter<GroupAdapterViewHolder>
{

	private final List<Group> groupsList = new ArrayList<>();
	private final Context context;

	GroupAdapter(@NonNull Context context)
	{
		this.context = context;
	}

	/**
	 * Appends to the current rows, so calling this twice lists every group twice.
	 */
	void setItems(@NonNull Collection<Group> tools)
	{
		groupsList.addAll(tools);

		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public GroupAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
	{
		return new GroupAdapterViewHolder(LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.whatsapp_group_view, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(final @NonNull GroupAdapterViewHolder viewHolder, int i)
	{
		final int position = viewHolder.getAdapterPosition();
		final Group group = groupsList.get(position);

		// Replaces any listener from an earlier bind, so only the most recently bound holder is
		// updated, while it still shows this position. notifyItemChanged causes a rebind, which
		// installs a fresh listener.
		group.setOnSizeChanged((oldSize, newSize) ->
		{
			if (viewHolder.getAdapterPosition() == position)
			{
				viewHolder.elementsCountTitle.setText(context.getString(R.string.whatsAppCleanerFilesTitle,
						group.getElementsCount()));

				viewHolder.elementsSizeTitle.setText(context.getString(R.string.whatsAppCleanerFilesSizeTitle,
						Utils.convertHumanReadableBytes(group.getSize()).toString()));
			}

			notifyItemChanged(position);
		});

		viewHolder.groupLogo.setImageResource(group.getLogoID());
		viewHolder.groupTitle.setText(group.getTitle());
		viewHolder.elementsCountTitle.setText(context.getString(R.string.whatsAppCleanerFilesTitle,
				group.getElementsCount()));
		viewHolder.elementsSizeTitle.setText(context.getString(R.string.whatsAppCleanerFilesSizeTitle,
				Utils.convertHumanReadableBytes(group.getSize()).toString()));

		// onCleaningStart must come before clean(). Otherwise the completion call made after
		// deleting is not passed on to the fragment. clean() deletes on its own thread, off the UI
		// thread.
		viewHolder.cleanButton.setOnClickListener(view ->
		{
			group.onCleaningStart();

			new Thread(group::clean).start();
		});

		viewHolder.itemView.setOnClickListener(view -> group.onElementClicked());
	}

	@Override
	public int getItemCount()
	{
		return groupsList.size();
	}
}
