/*
 * Shows a list of FavouriteTool entries as rows holding only an icon and a title. Callers fill it
 * through addItems; RecyclerView then asks getItemCount for the size, onCreateViewHolder for new
 * rows and onBindViewHolder to copy a tool's icon, title and click handler into a row.
 */
package favourite.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/***
 * Adapter showing each tool with only its icon and title
 */
public class CompactToolsAdapter extends RecyclerView.Adapter<CompactToolsAdapter.CompactToolViewHolder> {

    /**
     * Kept in the order given to addItems, which only appends, so a tool added twice shows twice.
     */
    private final List<FavouriteTool> items = new ArrayList();

    @Override
    public void onBindViewHolder(@NonNull CompactToolViewHolder holder, int position) {
        holder.icon.setImageResource(items.get(position).iconRes);
        holder.title.setText(items.get(position).title);
        // Set on every bind because rows are recycled; the wrapped listener also records the
        // tool's last-used time.
        holder.itemView.setOnClickListener(items.get(position).wrappedClickListener);
    }

    @NonNull
    @Override
    public CompactToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new CompactToolViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_compact_tool, parent, false));
    }

    /**
     * notifyDataSetChanged makes RecyclerView rebind every row, not only the appended ones.
     */
    public void addItems(Collection<FavouriteTool> newItems) {
        this.items.addAll(newItems);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CompactToolViewHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final TextView title;

        CompactToolViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.model_icon);
            this.title = view.findViewById(R.id.title);
        }
    }
}
