package com.beltarix.pro.clipboardMessage;

import android.view.View;

import com.beltarix.pro.domain.ClipboardItemEntity;

/**
 * Callbacks the adapter raises for a tapped row and its more button.
 */
public interface OnItemClickListener {
	void onItemClick(ClipboardItemEntity currentItem);
	void onDeleteItemClick(View current, ClipboardItemEntity clickedItem);
}
