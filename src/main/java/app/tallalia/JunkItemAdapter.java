/*
 * Binds CategoryItem rows into inflated item_tool_cleanup views, each with an icon, title, size
 * label, checkbox, expand arrow and a nested RecyclerView whose adapter comes from the item
 * itself. A full bind wires listeners back into the item, so size changes, checkbox toggles and
 * expand clicks keep the row and the item's state in step. refreshItemState later pushes the
 * item's expanded flag as a Boolean payload, and the payload overload of onBindViewHolder applies
 * it without a full rebind. Items arrive in bulk through addItems and are released and dropped
 * together by clearItems; both trigger a full data-set refresh.
 */
package app.tallalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

import app.analytics.AppHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class JunkItemAdapter extends RecyclerView.Adapter<JunkItemViewHolder> {
    /**
     * Adapter positions are indexes into this list, and getItemId maps each position to the item's
     * own id.
     */
    private final List<CategoryItem> items = new ArrayList<>();
    private final Context context;

    JunkItemAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public JunkItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new JunkItemViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_tool_cleanup, parent, false)
        );
    }

    /**
     * refreshItemState posts the category's expanded state, which lands here; true shows the nested
     * list with the up arrow while hiding the details.
     */
    @Override
    public void onBindViewHolder(@NonNull JunkItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A Boolean payload only toggles the expanded state without a full rebind
        if (payloads.isEmpty() || !(payloads.get(0) instanceof Boolean needExpand)) {
            Log.d("QWERTY", "onBindViewHolder 1: pos = " + position + "; " + payloads.toString());
            // Delegating to super ends in the two-argument onBindViewHolder, so an empty payload
            // list or a non-Boolean first payload gets a full rebind.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only the first payload is read, so if several notifications were merged into one
            // bind, only the first Boolean takes effect.
            Log.d("QWERTY", "onBindViewHolder 2: pos = " + position + "; " + needExpand);
            holder.detailsView.setVisibility(needExpand ? View.GONE : View.VISIBLE);
            holder.nestedList.setVisibility(needExpand ? View.VISIBLE : View.GONE);
           holder.expandButton.setImageResource(needExpand ? R.drawable.ic_arrow_up :  R.drawable.ic_arrow_down);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull JunkItemViewHolder holder, int position) {
        CategoryItem item = items.get(holder.getAdapterPosition());

        item.setOnSizeChangedListener((oldSize, newSize) -> {
            int pos = holder.getAdapterPosition();
            // The holder may be showing another row by the time the size changes. The bounds check
            // and identity comparison update the text only while this holder still shows this
            // exact item; for example, a holder rebound to a different item at position 3 ignores
            // the old item's callback.
            if (pos >= 0 && pos < items.size() && items.get(pos) == item)
                updateSizeText(holder, oldSize, newSize);
        });

        item.setActionListener(new ItemActionListener(holder));

        holder.icon.setImageResource(item.getIconResId());
        holder.title.setText(item.getTitle());

        // Visibility follows the same mapping as the payload path, so a full bind and a payload
        // bind produce the same layout for the same expanded flag.
        holder.expandButton.setVisibility(item.isExpandable()?View.VISIBLE: View.GONE);
        holder.detailsView.setVisibility(item.isExpanded()? View.GONE: View.VISIBLE);
        holder.nestedList.setVisibility(item.isExpanded()? View.VISIBLE: View.GONE);
        holder.expandButton.setImageResource(item.isExpanded()? R.drawable.ic_arrow_up :  R.drawable.ic_arrow_down);
        holder.expandButton.setOnClickListener(e -> onExpandClicked(holder, item, e));
        holder.expandButton.setEnabled(item.isEnabled());

        // This sets the starting label; later changes arrive through the size listener and
        // updateSizeText.
        holder.sizeText.setText(AppHelper.formatFileSize(item.getNumberOfBytesToDelete()).toString());
        // Only rows that are both disabled and not expandable get the full_rounded_corners_less
        // background; every other row gets rounded_circle.
        if (!item.isEnabled() && !item.isExpandable())
            holder.sizeText.setBackground(ContextCompat.getDrawable(context, R.drawable.full_rounded_corners_less));
        else
            holder.sizeText.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_circle));

        // The listener is cleared before setChecked, so restoring a recycled row's state does not
        // call onItemCheckedChanged with the previously bound item.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isChecked());
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onItemCheckedChanged(item, buttonView, isChecked));
        holder.checkBox.setEnabled(item.isEnabled());

        // The nested adapter belongs to the item, so a recycled holder switches its inner list to
        // the newly bound item's adapter.
        holder.nestedList.setLayoutManager(new LinearLayoutManager(context));
        holder.nestedList.setAdapter(item.getNestedAdapter());
    }

    /**
     * Uses the same formatter as the full bind, so both paths give the same text for the same byte
     * count.
     */
    private static void updateSizeText(JunkItemViewHolder holder, long oldSize, long newSize) {
        holder.sizeText.setText(AppHelper.formatFileSize(newSize).toString());
    }

    /**
     * Reads the flag before flipping it. A collapsed item (false) hides its details, shows the
     * nested list and gets the up arrow, then becomes true, which matches what a later bind or
     * payload would show.
     */
    private static void onExpandClicked(JunkItemViewHolder holder, CategoryItem item, View v) {
        holder.detailsView.setVisibility(item.isExpanded()? View.VISIBLE: View.GONE);
        holder.nestedList.setVisibility(item.isExpanded()? View.GONE: View.VISIBLE);
        holder.expandButton.setImageResource(item.isExpanded()? R.drawable.ic_arrow_down :  R.drawable.ic_arrow_up);
        item.setExpanded(!item.isExpanded());
    }

    /**
     * Stores the state in the item, so a later rebind restores it through setChecked.
     */
    private static void onItemCheckedChanged(CategoryItem item, CompoundButton buttonView, boolean isChecked) {
        item.setChecked(isChecked);
    }

    @SuppressLint("NotifyDataSetChanged")
    void clearItems() {
        // Each item is released before the list is emptied. After clearing, refreshItemState calls
        // for old positions fail its bounds check and do nothing.
        for (CategoryItem junkCategory : items) {
            junkCategory.release();
        }
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Valid positions return the item's id; out-of-range positions fall back to the base
     * implementation, which returns NO_ID.
     */
    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position).getId();
        }
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    void addItems(Collection<CategoryItem> items) {
        // Appends without removing duplicates, so an item passed twice shows up as two rows.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void refreshItemState(int position) {
        // The list can be cleared before a delayed call arrives, e.g. when the view is destroyed.
        if (position < items.size()) {
            // The Boolean expanded flag is sent as the payload that the three-argument
            // onBindViewHolder recognises.
            notifyItemChanged(position, items.get(position).isExpanded());
        }
    }
}
