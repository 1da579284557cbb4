/*
 * Binds ToolItem entries to rows that show an icon, a title, a subtitle, and an animation or badge
 * for the active state. addTools appends tools and redraws every row. setToolActive flips the
 * active flag on matching tools and notifies those rows with a "payload_animation" payload. The
 * partial bind then updates only the animation and badge and leaves the text and click handler as
 * they are; an empty payload list falls back to the full bind.
 */
package app.tools2;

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

public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ToolViewHolder> {

  /**
   * addTools copies the items into this list, so later changes to the caller's collection are not
   * shown.
   */
  private List<ToolItem> tools = new ArrayList<>();

  @NonNull
  @Override
  public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_tool, parent, false);
    return new ToolViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
    final ToolItem tool = tools.get(position);
    holder.icon.setImageResource(tool.iconRes);
    holder.titleView.setText(tool.title);
    holder.subtitleView.setText(tool.subtitle);
    // Binding clickHandler rather than the raw action makes each click record the last-used time.
    holder.itemView.setOnClickListener(tool.clickHandler);
    // The full bind sets the animation and badge from the active state, as the payload bind does.
    // NO_TOOLS items just make their container visible.
    if (tool.type != ToolType.NO_TOOLS) {
      showActiveState(holder, tool.active);
    } else {
      holder.root.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull ToolViewHolder holder, int position, @NonNull List<Object> payloads) {
    if (payloads.isEmpty()) {
      // The base overload calls the two-argument onBindViewHolder, giving a full bind.
      super.onBindViewHolder(holder, position, payloads);
    } else {
      for (Object payload : payloads) {
        // Other payloads are ignored; if several are queued, each one reapplies the same current
        // state.
        if (payload.equals("payload_animation")) {
          showActiveState(holder, tools.get(position).active);
        }
      }
    }
  }

  /** An active tool plays its animation and hides the badge; an inactive one shows the badge. */
  private static void showActiveState(ToolViewHolder holder, boolean active) {
    if (active) {
      holder.animationView.setVisibility(View.VISIBLE);
      holder.animationView.playAnimation();
      holder.animationView.setRepeatCount(LottieDrawable.INFINITE);
      holder.badge.setVisibility(View.GONE);
    } else {
      holder.animationView.setVisibility(View.GONE);
      holder.animationView.pauseAnimation();
      holder.animationView.setRepeatCount(0);
      holder.badge.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public int getItemCount() {
    return tools.size();
  }

  /**
   * Appends without clearing, so calling it twice with the same list shows each tool twice.
   */
  public void addTools(Collection<ToolItem> tools) {
    this.tools.addAll(tools);
    notifyDataSetChanged();
  }

  /**
   * Every tool of that type is updated, not just the first; with no match, nothing changes and
   * nothing is notified.
   */
  public void setToolActive(ToolType toolType, boolean isActive) {
    for (int i = 0; i < tools.size(); i++) {
      if (tools.get(i).type == toolType) {
        tools.get(i).active = isActive;
        notifyItemChanged(i, "payload_animation");
      }
    }
    
  }

  /**
   * Looks up the row's views once; the enclosing adapter reads these private fields directly.
   */
  class ToolViewHolder extends RecyclerView.ViewHolder {

    private final ImageView icon;
    private final TextView titleView;
    private final TextView subtitleView;
    private final LottieAnimationView animationView;
    private final ImageView badge;
    private final View root;

    ToolViewHolder(@NonNull View itemView) {
      super(itemView);

      icon = itemView.findViewById(R.id.icon);
      titleView = itemView.findViewById(R.id.title);
      subtitleView = itemView.findViewById(R.id.subtitle);
      animationView = itemView.findViewById(R.id.animation_view);
      badge = itemView.findViewById(R.id.enable_now);
      root = itemView.findViewById(R.id.container);
    }
  }
}
