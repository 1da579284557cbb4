/*
 * Shows AllTool entries in a RecyclerView, binding icon, title, description and click listener
 * from the list held here. A full bind sets the attention animation and the already-used badge
 * from the tool's ID and flag. updateToolUsed changes the flag and triggers a payload bind that
 * redraws only those two views, leaving text and listener untouched.
 */
package com.beltarix.pro.allToolsList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.beltarix.pro.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AllToolsAdapter extends RecyclerView.Adapter<AllToolsAdapter.AllToolsViewHolder> {

    /**
     * Looks up the row's views once per inflated row, so binds do not repeat findViewById.
     */
    class AllToolsViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView description;
        private final ImageView iconView;
        private final LottieAnimationView itemAttentionAnimation;
        private final ImageView toolAlreadyUsed;

        AllToolsViewHolder(View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.toolIcon);
            this.title = itemView.findViewById(R.id.toolTitle);
            this.description = itemView.findViewById(R.id.toolDescription);
            this.itemAttentionAnimation = itemView.findViewById(R.id.lavToolAttention);
            this.toolAlreadyUsed = itemView.findViewById(R.id.ivToolAlreadyUsed);
        }
    }

    private static final String PAYLOAD_ANIMATION = "payload_animation";
    /**
     * Grows only through setItems; the adapter never removes entries.
     */
    private List<AllTool> toolsList = new ArrayList<>();

    @Override
    public AllToolsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context desktopContext = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(desktopContext);
        View viewTool = layoutInflater.inflate(R.layout.favourite_all_tool_view, parent, false);
        return new AllToolsViewHolder(viewTool);
    }

    @Override
    public void onBindViewHolder(AllToolsViewHolder holder, int position) {
        AllTool tool = toolsList.get(position);
        holder.iconView.setImageResource(tool.iconID);
        holder.title.setText(tool.title);
        holder.description.setText(tool.description);
        holder.itemView.setOnClickListener(tool.clickListener);
        // Full binds set both the attention animation and the already-used badge, since the
        // holder may be recycled. NO_TOOLS entries never animate here, whatever their
        // flag.
        boolean noTools = tool.toolsID == AllToolsID.NO_TOOLS;
        showAttention(holder, !noTools && tool.showAnimation, !noTools);
    }

    @Override
    public void onBindViewHolder(AllToolsViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload, the default implementation calls the two-argument bind above, so the
        // row is fully redrawn.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only the animation payload is acted on, and any other payload object leaves the row
            // unchanged. Several queued animation payloads just repeat the same refresh.
            for (Object payload : payloads) {
                if (payload.equals(PAYLOAD_ANIMATION)) {
                    // This path reads the stored flag directly and always passes hasBadge as true.
                    showAttention(holder, toolsList.get(position).showAnimation, true);
                }
            }
        }
    }

    /**
     * Plays the attention animation and hides the already-used badge, or stops the animation and
     * shows the badge where the row has one.
     */
    private static void showAttention(AllToolsViewHolder holder, boolean animate, boolean hasBadge) {
        if (animate) {
            holder.itemAttentionAnimation.setVisibility(View.VISIBLE);
            holder.itemAttentionAnimation.playAnimation();
            // The infinite repeat count keeps the animation looping until the other branch resets
            // it to 0.
            holder.itemAttentionAnimation.setRepeatCount(LottieDrawable.INFINITE);
            holder.toolAlreadyUsed.setVisibility(View.GONE);
        } else {
            holder.itemAttentionAnimation.setVisibility(View.GONE);
            holder.itemAttentionAnimation.pauseAnimation();
            holder.itemAttentionAnimation.setRepeatCount(0);
            holder.toolAlreadyUsed.setVisibility(hasBadge ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.toolsList.size();
    }

    public void setItems(Collection<AllTool> tools) {
        // Appends to the current contents rather than replacing them, so calling this twice with
        // the same list shows every tool twice.
        this.toolsList.addAll(tools);
        notifyDataSetChanged();
    }

    public void updateToolUsed(AllToolsID toolID, boolean showAnimation) {
        // Every entry with a matching ID is updated and notified separately, so passing NO_TOOLS
        // changes all entries that share it.
        for (int i = 0; i < toolsList.size(); i++) {
            if (toolsList.get(i).toolsID == toolID) {
                toolsList.get(i).showAnimation = showAnimation;
                notifyItemChanged(i, PAYLOAD_ANIMATION);
            }
        }
    }
}
