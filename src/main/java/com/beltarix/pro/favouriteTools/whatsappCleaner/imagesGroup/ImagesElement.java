/*
 * Holds one image file's path, size and creation date, together with two selection flags.
 * isChecked is the state that is shown and used for deletion; isCheckedByUser is the user's last
 * choice. setChecked comes from the checkbox and records the choice. changeCheckingState can hide
 * a selection and later restore it without overwriting that choice. The listener fires only when
 * isChecked actually changes.
 */
package com.beltarix.pro.favouriteTools.whatsappCleaner.imagesGroup;

import java.util.Date;
import java.util.Objects;

public class ImagesElement
{
    public final String path;
    public final long size;

    private CheckedStateListener checkedStateListener;
    final Date creationDate;
    private boolean isChecked;
    private boolean isCheckedByUser;

    public ImagesElement(String path, long size, long creationDate, boolean checked)
    {
        this.path = path;
        this.size = size;
        this.creationDate = new Date(creationDate);
        this.isChecked = checked;
        this.isCheckedByUser = checked;
    }

    public void setOnCheckedChangeListener(CheckedStateListener listener)
    {
        checkedStateListener = listener;
    }

    void setChecked(boolean checked)
    {
        setChecked(checked, true);
    }

    void changeCheckingState(final boolean visible)
    {
        // If the user has checked an image, changeCheckingState(false) makes isChecked false but
        // keeps isCheckedByUser true, and changeCheckingState(true) checks it again.
        setChecked(visible && isCheckedByUser, false);
    }

    public boolean isChecked()
    {
        return isChecked;
    }

    private void setChecked(boolean checked, boolean checkedByUser)
    {
        // Repeating the current state does nothing: the user flag is not updated and the listener
        // is not called.
        if(this.isChecked == checked) return;

        this.isChecked = checked;
        this.isCheckedByUser = checkedByUser ? checked : isCheckedByUser;
        if(Objects.nonNull(checkedStateListener))
            checkedStateListener.onChanged(this, checked);
    }

    public interface CheckedStateListener
    {
        void onChanged(ImagesElement element, boolean checked);
    }
}
