/*
 * RecyclerView adapter that shows the settings rows, with each row's extra views supplied by its
 * SettingsItem. The view type is the position, so onCreateViewHolder can use viewType as an index
 * into items. It then builds that item's action and function views into the shared row layout.
 * onBindViewHolder only fills the title and description.
 */
package app.settings;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.analytics.AppHelper;

class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ItemViewHolder> {
    private final List<SettingsItem> items;

    SettingsAdapter() {
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each row is its own view type, so a holder built for one item's custom views is never
        // rebound to another item.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        int adapterPosition = holder.getAdapterPosition();
        SettingsItem item = items.get(adapterPosition);
        holder.titleView.setText(item.title);
        holder.descriptionView.setText(item.description);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup itemLayout = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_layout, parent, false);
        // viewType equals the position (see getItemViewType), so this fetches the item the row is
        // being built for.
        View actionView = items.get(viewType).createActionView();

        View actionViewFrame = itemLayout.findViewById(R.id.action_view);
        ViewGroup parentGroup = (ViewGroup) actionViewFrame.getParent();
        // The placeholder is always removed. The item's view, if any, is appended at the end of
        // the same parent and takes over the placeholder's id.
        parentGroup.removeView(actionViewFrame);
        if (actionView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins((int) AppHelper.dpToPx(6, parent.getContext()), 0, 0, 0);
            params.gravity = Gravity.CENTER_VERTICAL;
            actionView.setLayoutParams(params);
            actionView.setId(R.id.action_view);
            parentGroup.addView(actionView);
        }

        View functionView = items.get(viewType).createFunctionView();
        View functionViewFrame = itemLayout.findViewById(R.id.function_view);
        ViewGroup functionParent = (ViewGroup) functionViewFrame.getParent();
        functionParent.removeView(functionViewFrame);
        if (functionView != null) {
            // Only a 6 dp top padding is set; the function view keeps any layout params it already
            // has.
            functionView.setPadding(0, (int) AppHelper.dpToPx(6, parent.getContext()), 0, 0);
            functionView.setId(R.id.function_view);
            functionParent.addView(functionView);
        }

        return new ItemViewHolder(itemLayout);
    }

    void addItems(Collection<SettingsItem> newItems) {
        items.addAll(newItems);
        // Items are only appended, and the whole list is redrawn.
        notifyDataSetChanged();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView descriptionView;

        ItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            descriptionView = view.findViewById(R.id.description);
        }
    }
}
