/*
 * Shows paged clipboard history entries in a RecyclerView. It binds the message and its relative
 * time, and routes row taps and more-button taps to an OnItemClickListener. Rows are matched by id
 * and compared with equals, and getItemId supplies the stable ids the fragment turns on.
 */
package com.beltarix.pro.clipboardMessage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.domain.ClipboardItemEntity;
import com.beltarix.pro.utils.Utils;

public class ClipboardMessageAdapter extends PagedListAdapter<ClipboardItemEntity, ClipboardMessageAdapter.OrderHolder> {
	
	/**
	 * Two items are the same row when their ids match. Their content is unchanged when equals
	 * holds, so an edited message or time rebinds the row.
	 */
	private static DiffUtil.ItemCallback<ClipboardItemEntity> DIFF_CALLBACK = new DiffUtil.ItemCallback<ClipboardItemEntity>() {
		@Override
		public boolean areItemsTheSame(ClipboardItemEntity oldClipboardItem, ClipboardItemEntity newClipboardItem) {
			// Item properties may have changed if reloaded from the DB, but ID is fixed
			return oldClipboardItem.getId().equals(newClipboardItem.getId());
		}
		
		@Override
		public boolean areContentsTheSame(ClipboardItemEntity oldClipboardItem, ClipboardItemEntity newClipboardItem) {
			// NOTE: if you use equals, your object must properly override Object#equals()
			// Incorrectly returning false here will result in too many animations.
			return oldClipboardItem.equals(newClipboardItem);
		}
	};
	
	private final OnItemClickListener listener;
	
	/**
	 * The listener may be null; each click handler checks it before calling.
	 */
	ClipboardMessageAdapter(OnItemClickListener listener) {
		super(DIFF_CALLBACK);
		this.listener = listener;
	}
	
	@Override
	public int getItemCount() {
		return super.getItemCount();
	}
	
	@NonNull
	@Override
	public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.clipboard_manager_item_view, parent, false);
		return new OrderHolder(view);
	}
	
	@Override
	public void onBindViewHolder(@NonNull OrderHolder holder, int position) {
		
		// Negative positions, such as RecyclerView's -1 for no position, are ignored.
		if (position <= -1) {
			return;
		}
		
		// getItem can return null for a placeholder not yet loaded; that row keeps its views but
		// loses its click listeners.
		final ClipboardItemEntity currentItem = getItem(position);
		if (currentItem != null) {
			// Binding errors are printed rather than rethrown, so one bad item leaves its row
			// partly bound instead of crashing the list.
			try {
				holder.clipboardItemMessage.setText(currentItem.getClipboardMessage());
				holder.clipboardItemDate.setText(Utils.getRelativeTime(currentItem.getCreationTime()));
				
				// Each lambda captures the item bound at this moment, so a later tap reports that
				// item and not the row's current position.
				holder.clickableContent.setOnClickListener(view -> {
					if (listener != null) {
						listener.onItemClick(currentItem);
					}
				});
				
				holder.moreButton.setOnClickListener(view -> {
					if (listener != null) {
						listener.onDeleteItemClick(view, currentItem);
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			holder.clickableContent.setOnClickListener(null);
			holder.moreButton.setOnClickListener(null);
		}
	}
	
	@Override
	public long getItemId(int position) {
		ClipboardItemEntity item = getItem(position);
		if (item != null) {
			return item.getId().intValue();
		}
		
		return position;
	}
	
	/**
	 * Returns null for positions past the end or on an empty list; getItem can still return null
	 * for a placeholder that is not loaded.
	 */
	public ClipboardItemEntity getItemAtPosition(int position) {
		if (getItemCount() > 0 && getItemCount() > position) {
			return getItem(position);
		} else {
			return null;
		}
	}
	
	/**
	 * Looks up the row's views once from clipboard_manager_item_view so binding does not search
	 * again.
	 */
	class OrderHolder extends RecyclerView.ViewHolder {
		private TextView clipboardItemMessage;
		private TextView clipboardItemDate;
		private View clickableContent;
		private ImageView moreButton;
		
		OrderHolder(View itemView) {
			super(itemView);
			
			clipboardItemMessage = itemView.findViewById(R.id.tvClipboardMsg);
			clipboardItemDate = itemView.findViewById(R.id.tvClipboardMsgTime);
			
			clickableContent = itemView.findViewById(R.id.llClickableContent);
			moreButton = itemView.findViewById(R.id.ivMoreButton);
		}
	}
}
