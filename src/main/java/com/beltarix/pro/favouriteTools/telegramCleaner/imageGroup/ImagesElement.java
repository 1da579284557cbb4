/*
 * Holds one image file's path, size and creation time, plus two flags: isChecked, the current
 * selection, and isCheckedByUser, the last state the user chose. setChecked records a user choice.
 * changeCheckingState applies a bulk state that can only check an item the user had checked. Both
 * notify the listener only when the state actually changes.
 */
package com.beltarix.pro.favouriteTools.telegramCleaner.imageGroup;

import java.util.Date;

public class ImagesElement {
    public final String path;
    public final long size;
    final Date creationDate;

    private boolean isChecked;
    private boolean isCheckedByUser;

    private CheckedStateListener checkedStateListener;

    public interface CheckedStateListener {
        void onChanged(ImagesElement element, boolean selectionState);
    }

    public ImagesElement(String path, long size, long creationDate, boolean isChecked) {
        this.path = path;
        this.size = size;
        this.creationDate = new Date(creationDate);
        this.isChecked = isChecked;
        this.isCheckedByUser = isChecked;
    }

    public void setOnCheckedChangeListener(CheckedStateListener listener) {
        this.checkedStateListener = listener;
    }

    void setChecked(boolean selectionState) {
        setChecked(selectionState, true);
    }

    /**
     * Example: for a user-checked item, changeCheckingState(false) unchecks it but leaves
     * isCheckedByUser true, so a later changeCheckingState(true) checks it again.
     */
    void changeCheckingState(boolean selectionState) {
        setChecked(selectionState && isCheckedByUser, false);
    }

    public boolean isChecked() {
        return isChecked;
    }

    private void setChecked(boolean selectionState, boolean fromUser) {
        if (isChecked == selectionState) {
            return;
        }

        isChecked = selectionState;
        isCheckedByUser = fromUser ? selectionState : isCheckedByUser;

        if (checkedStateListener != null) {
            checkedStateListener.onChanged(this, selectionState);
        }
    }
}
