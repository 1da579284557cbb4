package app.cleanup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.analytics.AppHelper;

/**
 * Shows one row per ElementGroup with its count, size, a clean button and a tap-to-review action.
 */
class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {
    /** Context used to resolve the row strings. */
    private final Context context;
    /** Declares the WhatsApp groups backing the screen rows. */
    private final List<ElementGroup> groups = new ArrayList<>();

    /**
     * Binds the dynamic counts in a row to the group totals while scans and deletions update them.
     *
     * @param holder cached child views for the item being rebound
     * @param group optimizable element group backing the selected row
     * @param position adapter position of the item being bound
     * @param old previous total size of the group
     * @param newSize new total size of the group
     */
    private void updateCounts(GroupViewHolder holder, ElementGroup group, int position, long old, long newSize) {
        // Reads the current count and total from the group itself, so the text matches the group
        // even when several updates queue up.
        holder.count.setText(context.getString(R.string.elements_in_selection, group.getCount()));
        holder.size.setText(context.getString(R.string.selection_size,
                AppHelper.formatFileSize(group.getTotalBytes()).toString()));
        // The rebind this triggers sets a fresh size listener on the group. The position is the
        // one captured at bind time.
        notifyItemChanged(position);
    }

    /**
     * Handles the clean action on an item.
     *
     * @param group optimizable element group backing the selected row
     * @param view view that triggered the callback
     */
    private static void onCleanClicked(ElementGroup group, View view) {
        // start() comes first so the progress view shows before deletion. clean() then runs on its
        // own thread, off the UI thread, and its stop() brings back the results view.
        group.start();
        new Thread(group::clean).start();
    }

    /**
     * Handles the open action on an item.
     *
     * @param group optimizable element group backing the selected row
     * @param view view that triggered the callback
     */
    private static void onOpenClicked(ElementGroup group, View view) {
        group.openReview();
    }

    /**
     * Creates an empty adapter that resolves strings with the given context.
     */
    GroupAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the number of items.
     *
     * @return number of items available in this view
     */
    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Binds one group's icon, title, counts, size, and clean handler to the visible card.
     *
     * @param holder cached child views for the item being rebound
     * @param rawPosition adapter position of the item being bound
     */
    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int rawPosition) {
        // This position is captured by the size listener below and reused in later updateCounts
        // calls.
        int position = holder.getAdapterPosition();
        ElementGroup group = groups.get(position);
        // Each bind replaces the group's listener, so updates go to whichever holder currently
        // shows this group. A holder recycled for another group since then is left alone.
        group.setSizeListener((old, newSize) -> {
            if (holder.getAdapterPosition() == position) {
                updateCounts(holder, group, position, old, newSize);
            }
        });
        holder.icon.setImageResource(group.getIconRes());
        holder.title.setText(group.getTitle());
        holder.count.setText(context.getString(R.string.elements_in_selection, group.getCount()));
        holder.size.setText(context.getString(R.string.selection_size,
                AppHelper.formatFileSize(group.getTotalBytes()).toString()));
        holder.actionButton.setOnClickListener(view -> onCleanClicked(group, view));
        holder.itemView.setOnClickListener(view -> onOpenClicked(group, view));
    }

    /**
     * Inflates the reusable item row layout for group cards.
     *
     * @param parent recycler view used by the adapter callback
     * @param viewType adapter view type requested by RecyclerView
     * @return holder for the inflated row
     */
    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself.
        return new GroupViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.optimizable_element_layout, parent, false));
    }

    /**
     * Populates the holder with the groups displayed by the screen.
     *
     * @param newGroups collection of groups
     */
    void addGroups(Collection<ElementGroup> newGroups) {
        // Appends without de-duplication, so calling this twice lists every group twice. The full
        // refresh rebinds all rows.
        groups.addAll(newGroups);
        notifyDataSetChanged();
    }
}
