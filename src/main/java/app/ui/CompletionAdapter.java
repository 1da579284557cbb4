/*
 * Lists option rows, each an icon, a badge image and a title in the completion_rating_badge
 * layout. Items only grow: addItems appends and refreshes the whole list.
 */
package app.ui;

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

public class CompletionAdapter extends RecyclerView.Adapter<CompletionAdapter.OptionHolder> {
    /**
     * Appended to by addItems; nothing removes entries.
     */
    private List<OptionItem> items = new ArrayList();

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        holder.iconView.setImageResource(((OptionItem)this.items.get(position)).iconRes);
        holder.badgeView.setImageResource(((OptionItem)this.items.get(position)).badgeRes);
        holder.titleView.setText(((OptionItem)this.items.get(position)).title);
    }

    @Override
    @NonNull
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.completion_rating_badge, parent, false));
    }

    /**
     * Appends rather than replaces, so calling it twice with the same items shows them twice.
     */
    public void addItems(Collection<OptionItem> items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    class OptionHolder extends RecyclerView.ViewHolder {
        private final ImageView badgeView;
        private final ImageView iconView;
        private final TextView titleView;

        OptionHolder(View itemView) {
            super(itemView);
            // The row's main icon goes into the view with id dot; the badge image sits beside it.
            this.iconView = itemView.findViewById(R.id.dot);
            this.badgeView = itemView.findViewById(R.id.badge);
            this.titleView = itemView.findViewById(R.id.titleText);
        }
    }
}
