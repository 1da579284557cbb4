package com.beltarix.pro.favouriteTools.whatsappCleaner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shows one row per group with its logo, title, file count and total size, plus a clean button.
 */
class GroupAdapter extends RecyclerView.Adapter<GroupAdapterViewHolder> {

    private final List<Group> groupsList = new ArrayList<>();
    private final Context context;

    GroupAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends to the groups already shown instead of replacing them.
     */
    void setItems(Collection<Group> tools) {
        groupsList.addAll(tools);
        notifyDataSetChanged();
    }

    @Override
    public GroupAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupAdapterViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_group_view, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(GroupAdapterViewHolder holder, final int position) {
        final int adapterPosition = holder.getAdapterPosition();
        Group group = groupsList.get(adapterPosition);

        // A group holds only one size listener, so binding replaces the previous one. The listener
        // updates this holder's texts directly while the holder still shows the same position, and
        // then asks for a rebind of the position captured at bind time.
        group.setOnSizeChanged((previousSize, size) -> {
            if (holder.getAdapterPosition() == adapterPosition) {
                holder.elementsCountTitle.setText(context.getString(
                        R.string.whatsAppCleanerFilesTitle,
                        group.getElementsCount()
                ));
                holder.elementsSizeTitle.setText(context.getString(
                        R.string.whatsAppCleanerFilesSizeTitle,
                        Utils.convertHumanReadableBytes(group.getSize()).toString()
                ));
            }

            notifyItemChanged(adapterPosition);
        });

        holder.groupLogo.setImageResource(group.getLogoID());
        holder.groupTitle.setText(group.getTitle());
        holder.elementsCountTitle.setText(context.getString(
                R.string.whatsAppCleanerFilesTitle,
                group.getElementsCount()
        ));
        holder.elementsSizeTitle.setText(context.getString(
                R.string.whatsAppCleanerFilesSizeTitle,
                Utils.convertHumanReadableBytes(group.getSize()).toString()
        ));
        // onCleaningStart() must run before clean() so that the completion which follows is passed
        // on. clean() deletes on its own thread, off the UI thread.
        holder.cleanButton.setOnClickListener(v -> {
            group.onCleaningStart();
            new Thread(group::clean).start();
        });
        holder.itemView.setOnClickListener(v -> group.onElementClicked());
    }

    @Override
    public int getItemCount() {
        return groupsList.size();
    }
}
