/*
 * Binds clipboard entries from a paged list to clip_item rows. Each row shows the entry's text and
 * relative date, and row taps and delete-icon taps go to a ClipItemListener. The static
 * diffCallback matches rows by id and rebinds a row when equals differs, so a new page updates
 * only the rows that changed.
 */
package clipboard.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AppHelper;

import com.beltarix.pro.R;

import com.beltarix.pro.domain.ClipboardItemEntity;

public class ClipAdapter extends PagedListAdapter<ClipboardItemEntity, ClipAdapter.ClipViewHolder> {

    private static DiffUtil.ItemCallback<ClipboardItemEntity> diffCallback = new DiffUtil.ItemCallback<ClipboardItemEntity>() {

        @Override
        public boolean areItemsTheSame(ClipboardItemEntity oldItem, ClipboardItemEntity newItem) {
            // Same id means same entry even if its text or date changed; areContentsTheSame then
            // decides whether the row is rebound.
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull ClipboardItemEntity oldItem, @NonNull ClipboardItemEntity newItem) {
            // Any difference under ClipboardItemEntity.equals makes DiffUtil rebind that row.
            return oldItem.equals(newItem);
        }
    };

    private final ClipItemListener listener;

    /**
     * The listener may be null; taps are then ignored.
     */
    ClipAdapter(ClipItemListener listener) {
        super(diffCallback);
        this.listener = listener;
    }

    private void onItemClick(ClipboardItemEntity clipItem, View v) {
        if (null != listener) {
            listener.onItemSelected(clipItem);
        }
    }

    private void onDeleteClick(ClipboardItemEntity clipItem, View v) {
        if (null != listener) {
            listener.onItemDelete(v, clipItem);
        }
    }

    @Nullable
    public ClipboardItemEntity getItemAt(int position) {
        // Empty lists and positions at or past the end give null. With 3 items, position 3 is null
        // while 2 returns getItem(2), which is itself null for a placeholder.
        if (getItemCount() <= 0 || getItemCount() <= position) {
            return null;
        } else {
            return getItem(position);
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        // With stable ids on, the entity id is the row id; a placeholder uses its position, so a
        // placeholder at 7 gets id 7.
        ClipboardItemEntity item = getItem(position);
        if (item != null) {
            return item.getId();
        } else {
            return position;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ClipViewHolder holder, int position) {
        // Positions below zero, such as RecyclerView.NO_POSITION, bind nothing.
        if (position <= -1) {
            return;
        }
        ClipboardItemEntity clipItem = getItem(position);
        // A placeholder leaves the holder's views as they were last bound and clears its click listeners.
        if (clipItem != null) {
            // An exception partway through is printed and leaves the row partly bound.
            try {
                holder.titleText.setText(clipItem.getText());
                holder.dateText.setText(AppHelper.getRelativeTime(clipItem.getDate()));
                // The lambdas capture this row's entity, so every rebind replaces them with the
                // current one.
                holder.selectView.setOnClickListener(v -> onItemClick(clipItem, v));
                holder.deleteIcon.setOnClickListener(v -> onDeleteClick(clipItem, v));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            holder.selectView.setOnClickListener(null);
            holder.deleteIcon.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public ClipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clip_item, parent, false);
        return new ClipViewHolder(itemView);
    }

    /**
     * Looks up the four views once per inflated row, so binding needs no findViewById.
     */
    class ClipViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView dateText;
        private View selectView;
        private ImageView deleteIcon;

        ClipViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.item_title_text);
            dateText = itemView.findViewById(R.id.item_date_text);
            selectView = itemView.findViewById(R.id.item_click_view);
            deleteIcon = itemView.findViewById(R.id.item_delete_icon);
        }
    }
}
