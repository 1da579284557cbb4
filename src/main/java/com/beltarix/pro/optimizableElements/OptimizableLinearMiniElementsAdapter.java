/*
 * Shows elements as compact rows with only an icon and title, with no checkbox or click listener,
 * so selection here changes only through the base class's methods. Flags are kept by the base
 * class, but this binding draws every row the same way.
 */
package com.beltarix.pro.optimizableElements;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.beltarix.pro.R;

import java.util.Collection;
import java.util.Collections;

public class OptimizableLinearMiniElementsAdapter extends OptimizableElementAdapter<OptimizableLinearMiniElementViewHolder> {

    public OptimizableLinearMiniElementsAdapter(IOptimizableElement parent) {
        this(parent, Collections.emptySet());
    }

    public OptimizableLinearMiniElementsAdapter(IOptimizableElement parent, int flag) {
        this(parent, Collections.singletonList(flag));
    }

    public OptimizableLinearMiniElementsAdapter(IOptimizableElement parent, Collection<Integer> flags) {
        super(parent, flags);
    }

    @NonNull
    @Override
    public OptimizableLinearMiniElementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the one-argument holder constructor, so rows keep the layout's own background.
        return new OptimizableLinearMiniElementViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.optimizable_linear_mini_element_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptimizableLinearMiniElementViewHolder holder, int position) {
        final OptimizableElement element = elements.get(holder.getAdapterPosition());
        holder.iconView.setImageDrawable(element.icon);
        holder.title.setText(element.title);
    }
}
