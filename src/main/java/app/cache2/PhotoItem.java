/*
 * Holds a photo's path, size and date plus two flags, selected and selectable, which both start
 * from the constructor's default without a callback. setSelected, used by the checkbox, changes
 * both flags; applySelection, used by select-all, can select only a still-selectable photo. The
 * listener fires only when selected actually changes.
 */
package app.cache2;

import java.util.Date;

class PhotoItem {
    final Date date;
    final String path;
    final long size;
    private SelectionListener listener;
    private boolean selectable;
    private boolean selected;

    interface SelectionListener {
        void onSelectionChanged(PhotoItem photoItem, boolean selected);
    }

    PhotoItem(String path, long size, long date, boolean defaultSelected) {
        this.path = path;
        this.size = size;
        this.date = new Date(date);
        this.selected = defaultSelected;
        this.selectable = defaultSelected;
    }

    private void setSelectedInternal(boolean selected, boolean mutateSelectable) {
        if (this.selected != selected) {
            this.selected = selected;
            this.selectable = mutateSelectable ? selected : this.selectable;
            if (this.listener != null) {
                this.listener.onSelectionChanged(this, this.selected);
            }
        }
    }

    /**
     * A kept photo built with false stays unselected when select-all passes true, while passing
     * false always clears it.
     */
    void applySelection(boolean selected) {
        setSelectedInternal(selected && this.selectable, false);
    }

    boolean isSelected() {
        return this.selected;
    }

    void setSelected(boolean selected) {
        setSelectedInternal(selected, true);
    }

    void setListener(SelectionListener listener) {
        this.listener = listener;
    }
}
