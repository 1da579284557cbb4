package clipboard.ui;

import android.view.View;

import storage.ClipItem;

public interface ClipItemListener {
    void onItemSelected(ClipItem item);
    /**
     * Receives the clicked view together with the item to delete.
     */
    void onItemDelete(View view, ClipItem item);

}
