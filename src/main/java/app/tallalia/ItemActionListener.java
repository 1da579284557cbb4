package app.tallalia;

import android.view.View;

/**
 * What a junk category asks of the row that shows it.
 */
class ItemActionListener {
    private final JunkItemViewHolder holder;

    ItemActionListener(JunkItemViewHolder holder) {
        this.holder = holder;
    }

    /**
     * Shows or hides the whole row.
     */
    void onVisibilityChanged(boolean visible) {
        holder.rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
