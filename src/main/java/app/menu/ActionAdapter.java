/*
 * Shows a list of menu actions in a RecyclerView, one row per ActionItem, each inflated from one
 * layout and filled with that item's icon, title and click listener. Items only build up through
 * addItems, which redraws the whole list.
 */
package app.menu;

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

public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ActionViewHolder> {

    private final List<ActionItem> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull ActionViewHolder holder, int position) {
        // The click listener is set again on every bind, so a recycled row always runs the action
        // of the item it now shows.
        ActionItem item = items.get(holder.getAdapterPosition());
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.title);
        holder.itemView.setOnClickListener(item.onClick);
    }

    @NonNull
    @Override
    public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_action, parent, false);
        return new ActionViewHolder(v);
    }

    public void addItems(Collection<ActionItem> items) {
        // Appends without clearing, so passing the same collection twice shows each action twice;
        // notifyDataSetChanged then rebinds every row.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the icon and title views once per inflated row, so binding skips findViewById.
     */
    class ActionViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        ActionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.actionIcon);
            title = itemView.findViewById(R.id.actionTitle);
        }
    }
}
