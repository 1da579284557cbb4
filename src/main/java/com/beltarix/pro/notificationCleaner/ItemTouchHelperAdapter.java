/*
 * Callback that receives the list position of an item to dismiss.
 */
package com.beltarix.pro.notificationCleaner;

public interface ItemTouchHelperAdapter {
    void onItemDismiss(int position);
}
