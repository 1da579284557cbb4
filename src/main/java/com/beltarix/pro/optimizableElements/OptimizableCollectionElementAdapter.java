/*
 * Binds each element to the collection layout, showing its icon and title with a checkbox that
 * toggles its selection. Each toggle sets the element's selected flag, moves the base class's
 * shared checked count by one and reports the change to the host.
 */
package com.beltarix.pro.optimizableElements;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.beltarix.pro.R;

import java.util.Collection;
import java.util.Collections;

public class OptimizableCollectionElementAdapter extends OptimizableElementAdapter<OptimizableCollectionElementViewHolder>{

    public OptimizableCollectionElementAdapter(IOptimizableElement parent) {
        this(parent, Collections.emptySet());
    }

    public OptimizableCollectionElementAdapter(IOptimizableElement parent, int flag) {
        this(parent, Collections.singletonList(flag));
    }

    public OptimizableCollectionElementAdapter(IOptimizableElement parent, Collection<Integer> flags) {
        super(parent, flags);
    }

    @NonNull
    @Override
    public OptimizableCollectionElementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptimizableCollectionElementViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.optimizable_collection_element_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptimizableCollectionElementViewHolder holder, int position) {
        final OptimizableElement element = elements.get(holder.getAdapterPosition());
        holder.iconView.setImageDrawable(element.icon);
        holder.title.setText(element.title);

        // The listener is detached before setChecked so that restoring a recycled row's state does
        // not fire the previous element's listener and shift the checked count.
        holder.checker.setOnCheckedChangeListener(null);
        holder.checker.setChecked(element.selected);
        // The count only matches the number of selected elements while every selection change goes
        // through this listener or the base class's methods.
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
    }
}
