/*
 * Holds a photo file's path, size and date plus two selection flags: selected is the current state
 * and baseSelected is the user's last choice, starting from the constructor value. User changes
 * update both flags, while setSelectedIfAllowed can only select a photo whose base choice is true,
 * so clearing and re-allowing restores what the user picked. A single listener is told of each
 * real change.
 */
package app.files;

import java.util.Date;

public class Photo {
    public final String path;
    public final long size;
    final Date date;
    private SelectionListener listener;
    private boolean baseSelected;
    private boolean selected;

    public Photo(String path, long size, long timestampMillis, boolean initialSelected) {
        this.path = path;
        this.size = size;
        this.date = new Date(timestampMillis);
        this.selected = initialSelected;
        this.baseSelected = initialSelected;
    }

    /**
     * Returns early when the value is unchanged, so the listener never fires for repeats;
     * updateSource decides whether the base choice follows.
     */
    private void setSelectedInternal(boolean selected, boolean updateSource) {
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;
        this.baseSelected = updateSource ? selected : this.baseSelected;
        if (this.listener != null) {
            this.listener.onSelectionChanged(this, selected);
        }
    }

    void setSelectedIfAllowed(boolean allow) {
        // Example: base true and allow true selects; base false and allow true deselects; allow
        // false always deselects.
        boolean candidateSelection = allow && this.baseSelected;
        this.setSelectedInternal(candidateSelection, false);
    }

    public boolean isSelected() {
        return this.selected;
    }

    void setSelectedByUser(boolean selected) {
        this.setSelectedInternal(selected, true);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        void onSelectionChanged(Photo photo, boolean selected);
    }

}
