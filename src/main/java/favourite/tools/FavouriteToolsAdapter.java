/*
 * Shows FavouriteTool entries as full rows with an icon, a title and a summary. addItems appends
 * tools and refreshes the whole list. onCreateViewHolder inflates a row and caches its child views
 * in a ToolViewHolder. onBindViewHolder fills those views and attaches the tool's wrapped click
 * handler, which records the last-used time when the row is tapped.
 */
package favourite.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FavouriteToolsAdapter extends RecyclerView.Adapter<FavouriteToolsAdapter.ToolViewHolder> {

    /**
     * Kept in the order given to addItems, with no deduplication.
     */
    private List<FavouriteTool> items = new ArrayList();

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
        holder.icon.setImageResource(items.get(position).iconRes);
        holder.title.setText(items.get(position).title);
        holder.summary.setText(items.get(position).summary);
        // Reassigned on each bind because a recycled row may still hold the listener of the tool
        // it showed before.
        holder.itemView.setOnClickListener(items.get(position).wrappedClickListener);
    }

    @NonNull
    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false: the parent is passed only for layout params, and RecyclerView
        // attaches the row itself.
        return new ToolViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_tool, parent, false));
    }

    public void addItems(Collection<FavouriteTool> newItems) {
        this.items.addAll(newItems);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ToolViewHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final TextView title;
        private final TextView summary;
        private final ImageButton actionButton;

        ToolViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.model_icon);
            this.title = view.findViewById(R.id.title);
            this.summary = view.findViewById(R.id.summary);
            this.actionButton = view.findViewById(R.id.action);
        }
    }
}
