/*
 * Binds each element to a row with icon, title, subtitle, human-readable size and a selection
 * checkbox, where the constructor flags hide the subtitle, size or checkbox, or let rows expand on
 * long press. Clicks go to the host, checkbox toggles move the shared checked count, and a swipe
 * dismissal removes the item through the base class's blocking removeItem.
 */
package com.beltarix.pro.optimizableElements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.notificationCleaner.ItemTouchHelperAdapter;
import com.beltarix.pro.utils.Utils;

import java.util.Collection;
import java.util.Collections;

public class OptimizableLinearElementsAdapter extends OptimizableElementAdapter<OptimizableLinearElementViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Flag values are members of the flags collection, not bit masks; each is tested with
     * contains.
     */
    public static final int FLAG_HIDE_DESCRIPTION = 0;
    public static final int FLAG_HIDE_SIZE = 1;
    public static final int FLAG_HIDE_CHECKBOX = 2;
    public static final int FLAG_RESIZABLE = 3;

    /**
     * -1 means no custom layout; the default layout is substituted when the first view holder is
     * created.
     */
    private int resource = -1;
    /**
     * Layout height of the most recently inflated row, used as the collapsed height of resizable
     * rows.
     */
    private int defaultItemHeight;

    public OptimizableLinearElementsAdapter(IOptimizableElement parent, Collection<Integer> flags) {
        super(parent, flags);
    }

    public OptimizableLinearElementsAdapter(IOptimizableElement parent, Collection<Integer> flags, int resource) {
        this(parent, flags);
        this.resource = resource;
    }

    public OptimizableLinearElementsAdapter(IOptimizableElement parent) {
        this(parent, Collections.emptySet());
    }

    public OptimizableLinearElementsAdapter(IOptimizableElement parent, int flag) {
        this(parent, Collections.singletonList(flag));
    }

    @NonNull
    @Override

    public OptimizableLinearElementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (resource == -1) {
            resource = R.layout.optimizable_linear_element_view;
        }
        OptimizableLinearElementViewHolder viewHolder = new OptimizableLinearElementViewHolder(LayoutInflater.from(parent.getContext()).inflate(resource, parent, false));
        // Taken from the inflated layout params, so it is the height the layout file declares,
        // either a pixel value or a constant such as WRAP_CONTENT.
        defaultItemHeight =  viewHolder.itemView.getLayoutParams().height;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull OptimizableLinearElementViewHolder holder, int position) {
        final OptimizableElement element = elements.get(holder.getAdapterPosition());
        holder.iconView.setImageDrawable(element.icon);
        holder.title.setText(element.title);
        holder.description.setText(element.subtitle);
        holder.description.setVisibility(flags.contains(FLAG_HIDE_DESCRIPTION) ? View.GONE:View.VISIBLE);
        holder.sizeLabel.setText(Utils.convertHumanReadableBytes(element.totalBytes).toString());
        holder.sizeLabel.setVisibility(flags.contains(FLAG_HIDE_SIZE) ? View.GONE:View.VISIBLE);
        // The listener is detached first so restoring a recycled row's checked state does not
        // count as a user toggle.
        holder.checker.setOnCheckedChangeListener(null);
        holder.checker.setChecked(element.selected);
        holder.checker.setVisibility(flags.contains(FLAG_HIDE_CHECKBOX) ? View.GONE:View.VISIBLE);
        holder.checker.setOnCheckedChangeListener((buttonView, isChecked) -> {
            element.selected = isChecked;
            if (isChecked) {
                checkedElementsCount.incrementAndGet();
            }
            else {
                checkedElementsCount.decrementAndGet();
            }
            parent.onElementCheckedStateChanged(element, isChecked);
        });
        holder.itemView.setOnClickListener(v -> parent.onElementClicked(element));
        if (flags.contains(FLAG_RESIZABLE)) {
            // Recycled rows are reset to the collapsed height so an expanded row does not pass its
            // expansion to another element.
            holder.itemView.getLayoutParams().height = defaultItemHeight;
            holder.itemView.setOnLongClickListener(v -> {
                View view = holder.itemView;
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Long press toggles between the collapsed height and WRAP_CONTENT; any height
                // other than the default collapses the row.
                view.getLayoutParams().height = layoutParams.height == defaultItemHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : defaultItemHeight;
                view.requestLayout();
                return true;
            });
        }
    }

    /**
     * Called by the touch helper on a swipe; removeItem blocks until its UI-thread notification
     * has run, which happens at once when already on the UI thread.
     */
    @Override
    public void onItemDismiss(int position) {
        removeItem(position);
    }
}
