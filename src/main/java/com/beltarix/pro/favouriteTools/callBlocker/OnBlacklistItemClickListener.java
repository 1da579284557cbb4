/*
 * Callback that receives the caller blacklist entry whose delete action was clicked.
 */
package com.beltarix.pro.favouriteTools.callBlocker;

import com.beltarix.pro.domain.CallerBlacklistEntity;

public interface OnBlacklistItemClickListener {

    void onDeleteItemClick(CallerBlacklistEntity item);
}
