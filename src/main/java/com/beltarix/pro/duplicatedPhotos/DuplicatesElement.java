/*
 * Selectable duplicate image whose listener is notified on every actual change of its checked
 * state. isCheckedByUser records the last choice made through setChecked(boolean), so
 * changeCheckingState can uncheck everything and later restore only the user's choices.
 */
package com.beltarix.pro.duplicatedPhotos;

import java.util.Date;

class DuplicatesElement {

    final String path;
    final long size;
    final Date creationDate;
    private boolean isChecked;
    private boolean isCheckedByUser;

    private CheckedStateListener checkedStateListener;

    interface CheckedStateListener {
        void onChanged(DuplicatesElement element, boolean isChecked);
    }

    DuplicatesElement(String path, long size, long creationDate, boolean isChecked) {
        this.path = path;
        this.size = size;
        this.creationDate = new Date(creationDate);
        this.isChecked = isChecked;
        this.isCheckedByUser = isChecked;
    }

    void setOnCheckedChangeListener(CheckedStateListener checkedChangeListener) {
        this.checkedStateListener = checkedChangeListener;
    }

    void setChecked(boolean isChecked) {
        setChecked(isChecked, true);
    }

    void changeCheckingState(boolean newState) {
        // A bulk true re-checks the element only if the user's last choice was checked. A bulk
        // false always unchecks it and leaves that choice intact.
        setChecked(newState && isCheckedByUser, false);
    }

    boolean isChecked() {
        return isChecked;
    }

    private void setChecked(boolean isChecked, boolean isCheckedByUser) {
        // Returning early when nothing changes keeps the listener, and so the fragment's counters,
        // from receiving duplicate events.
        if (this.isChecked == isChecked) {
            return;
        }
        this.isChecked = isChecked;
        this.isCheckedByUser = isCheckedByUser ? isChecked : this.isCheckedByUser;

        if (checkedStateListener != null) {
            checkedStateListener.onChanged(this, isChecked);
        }
    }
}
