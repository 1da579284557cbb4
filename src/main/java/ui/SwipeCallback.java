package ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.notificationCleaner.ItemTouchHelperAdapter;

/**
 * Swipe-to-dismiss for a list: a swiped row is handed to the adapter's onItemDismiss. Dragging
 * does not reorder.
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    private final ItemTouchHelperAdapter adapter;

    public SwipeCallback(ItemTouchHelperAdapter adapter, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            adapter.onItemDismiss(position);
        }
    }
}
