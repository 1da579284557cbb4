/*
 * Turns the list of Setting objects into cards in a RecyclerView. The view type is the position,
 * so every setting gets its own holder type. onCreateViewHolder builds each card once with that
 * setting's action and function views, and onBindViewHolder only fills the titles. Placeholders in
 * the inflated setting_view layout are swapped for the setting's views, or just removed when a
 * getter returns null.
 */
package com.beltarix.pro.main.userMenu.settings;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingsViewHolder> {

    /**
     * Raw Setting type, so action and function views are handled as plain View here.
     */
    private final List<Setting> settings = new ArrayList<>();

    @NonNull
    @Override
    public SettingsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        ViewGroup previewView = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.setting_view, viewGroup, false);

        // The view type is the item position, see getItemViewType
        View actionView = settings.get(type).getActionView();
        View oldActionView = previewView.findViewById(R.id.settingActionView);
        ViewGroup oldActionViewParent = (ViewGroup) oldActionView.getParent();
        // The placeholder is removed even when the setting supplies no view, leaving that slot
        // empty.
        oldActionViewParent.removeView(oldActionView);
        if (actionView != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            int horizontalMargin = (int) Utils.convertDpToPixel(6, viewGroup.getContext());
            layoutParams.setMargins(horizontalMargin, 0, 0, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            actionView.setLayoutParams(layoutParams);
            // The new view takes over the placeholder's id, so lookups by settingActionView still
            // find it. addView appends it as the parent's last child rather than at the
            // placeholder's old index.
            actionView.setId(R.id.settingActionView);
            oldActionViewParent.addView(actionView);
        }

        View functionView = settings.get(type).getFunctionView();
        View oldFunctionView = previewView.findViewById(R.id.settingFunctionView);
        ViewGroup oldFunctionViewParent = (ViewGroup) oldFunctionView.getParent();
        oldFunctionViewParent.removeView(oldFunctionView);
        if (functionView != null) {
            int topMargin = (int) Utils.convertDpToPixel(6, viewGroup.getContext());
            // This replaces all four padding sides. A view built with 10 dp on every side ends
            // with 6 dp on top and 0 elsewhere.
            functionView.setPadding(0, topMargin, 0, 0);
            functionView.setId(R.id.settingFunctionView);
            oldFunctionViewParent.addView(functionView);
        }

        return new SettingsViewHolder(previewView);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingsViewHolder settingsViewHolder, int i) {
        // Only the texts are rebound; the action and function views inside the card were built for
        // this same position in onCreateViewHolder.
        final int index = settingsViewHolder.getAdapterPosition();
        final Setting setting = settings.get(index);

        settingsViewHolder.groupTitle.setText(setting.group);
        settingsViewHolder.settingTitle.setText(setting.title);
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct type per row keeps RecyclerView from reusing one setting's card for a
        // different setting.
        return position;
    }

    void setItems(Collection<Setting> items) {
        // Items are appended to any already held, then the whole list is redrawn.
        settings.addAll(items);
        notifyDataSetChanged();
    }

    class SettingsViewHolder extends RecyclerView.ViewHolder {

        private final TextView groupTitle;
        private final TextView settingTitle;

        SettingsViewHolder(@NonNull View itemView) {
            super(itemView);
            groupTitle = itemView.findViewById(R.id.settingGroup);
            settingTitle = itemView.findViewById(R.id.settingTitle);
        }
    }
}
