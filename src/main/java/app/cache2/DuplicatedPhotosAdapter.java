/*
 * Outer list of duplicate groups, where each row shows a group's date above a horizontal nested
 * RecyclerView that has its own ThumbnailAdapter. Groups arrive through addGroup and leave through
 * clearGroups, and both post their notifications to the UI thread through the activity. Each
 * GroupItem records the holder it is bound to: bind sets it and recycle clears it. A select-all
 * can then refresh only the groups on screen, by sending the "selectionChanged" payload to their
 * thumbnail adapters. getSelectedPhotos walks every group to collect the photos the fragment
 * deletes.
 */
package app.cache2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class DuplicatedPhotosAdapter extends RecyclerView.Adapter<DuplicatedPhotosAdapter.GroupViewHolder> {
    private final List<GroupItem> photoGroups = new ArrayList<>();
    private final Activity activity;

    /**
     * One group's date and photos; viewHolder is null while the group is not bound to a row.
     */
    static class GroupItem {
        Date date;
        List<PhotoItem> photos;
        GroupViewHolder viewHolder;

        GroupItem(Date date, List<PhotoItem> list) {
            this.date = date;
            this.photos = list;
        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        RecyclerView photoList;

        GroupViewHolder(View view) {
            super(view);
            this.dateText = view.findViewById(R.id.photoItemGroup_dateTextView);
            this.photoList = view.findViewById(R.id.photoItemGroup_photoList);
        }
    }

    DuplicatedPhotosAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The index is looked up after the add, so for a new group it is the last position.
     */
    private void onGroupInserted(GroupItem groupItem) {
        this.notifyItemInserted(this.photoGroups.indexOf(groupItem));
    }

    private void onGroupSelectionChanged(GroupItem item) {
        this.refreshGroupItems(item, "selectionChanged");
    }

    /**
     * The payload reaches ThumbnailAdapter's payload bind, which resets each checkbox from
     * PhotoItem.isSelected. Groups without a holder need no refresh, because their next full bind
     * reads the same flag.
     */
    private void refreshGroupItems(GroupItem item, Object payload) {
        // the group is not bound to a view
        if (item.viewHolder == null) {
            return;
        }
        // get the photos of this group
        List<PhotoItem> photoItems = ((ThumbnailAdapter) item.viewHolder.photoList.getAdapter()).getItems();
        // re-bind each photo of the group with the payload
        for (int i = 0; i < photoItems.size(); i++) {
            item.viewHolder.photoList.getAdapter().notifyItemChanged(i, payload);
        }
    }

    void addGroup(GroupItem groupItem) {
        // The list changes on the UI thread, together with the insert notice, so reads during
        // layout and bind see a consistent count.
        activity.runOnUiThread(() -> {
            this.photoGroups.add(groupItem);
            onGroupInserted(groupItem);
        });
    }

    /**
     * Selection changes on the calling thread for every photo at once, and each real change goes
     * through the photo's listener. Only the view refresh for each group is posted to the UI
     * thread.
     */
    void setAllSelected(boolean value) {
        for (int ii = 0; ii < this.photoGroups.size(); ii++) {
            GroupItem itemGroup = this.photoGroups.get(ii);
            for (PhotoItem photoDataEntry : itemGroup.photos) {
                photoDataEntry.applySelection(value);
            }
            this.activity.runOnUiThread(()-> onGroupSelectionChanged(itemGroup));
        }
    }

    /**
     * The list is emptied at once, while the change notice is posted, so getItemCount already
     * returns zero before the UI hears of it.
     */
    void clearGroups() {
        this.photoGroups.clear();
        this.activity.runOnUiThread(()-> notifyDataSetChanged());
    }

    @Override
    public int getItemCount() {
        return this.photoGroups.size();
    }

    List<PhotoItem> getSelectedPhotos() {
        List<PhotoItem> resultItemList = new ArrayList<>();
        for (GroupItem itemGroup : this.photoGroups) {
            for (PhotoItem photoEntry : itemGroup.photos) {
                if (photoEntry.isSelected()) {
                    resultItemList.add(photoEntry);
                }
            }
        }
        return resultItemList;
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder viewHolder, int i) {
        // Recording the holder here lets refreshGroupItems reach this group's thumbnails while it
        // is on screen.
        GroupItem group = this.photoGroups.get(i);
        group.viewHolder = viewHolder;

        // Day first with a two-digit year, in a fixed US locale so output does not depend on the
        // device language.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);
        viewHolder.dateText.setText(dateFormat.format(group.date));
        // A new ThumbnailAdapter is made on every bind, replacing whichever group a recycled
        // holder showed before.
        ThumbnailAdapter thumbnailAdapter = new ThumbnailAdapter(this.activity);
        viewHolder.photoList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        // With no animator, change notifications rebind thumbnails without item animations.
        viewHolder.photoList.setItemAnimator(null);
        viewHolder.photoList.setAdapter(thumbnailAdapter);
        // the size of the RecyclerView does not depend on its content
        viewHolder.photoList.setHasFixedSize(true);
        // Sets view cache size.
        viewHolder.photoList.setItemViewCacheSize(50);
        // Enables the drawing cache of the RecyclerView.
        viewHolder.photoList.setDrawingCacheEnabled(true);
        //Indicates the quality level of the cache for views in the hierarchy.
        viewHolder.photoList.setDrawingCacheQuality(1048576);

        // setItems copies the group's photos into the thumbnail adapter's own list and redraws it.
        thumbnailAdapter.setItems(group.photos);
    }

    @Override
    @NonNull
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new GroupViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_item_group, viewGroup, false));
    }

    @Override
    public void onViewRecycled(@NonNull GroupViewHolder viewHolder) {
        // A holder that no longer maps to a position reports a negative one, for example after
        // clearGroups, so the range check skips it.
        int position = viewHolder.getAdapterPosition();
        if (position >= 0 && position < this.photoGroups.size()) {
            this.photoGroups.get(position).viewHolder = null;
        }
        super.onViewRecycled(viewHolder);
    }


}
