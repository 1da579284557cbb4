/*
 * Shows photos grouped by date as vertical rows, each row holding a date label and a horizontal
 * thumbnail list driven by its own ThumbnailAdapter. Groups are added and photos removed through
 * posts to the UI thread. Each DateGroup keeps references to the thumbnail adapter and holder
 * currently bound to it, so selection refreshes and removals reach the nested list on screen.
 * Selection is read straight from the Photo objects, so getSelectedPhotos reflects both checkbox
 * taps and setAllSelected calls. onViewRecycled clears a group's holder, so refreshGroup skips
 * rows that are not bound.
 */
package app.files;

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
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateGroupAdapter extends RecyclerView.Adapter<DateGroupAdapter.GroupHolder> {
    private final Activity activity;
    /**
     * Rows in display order; it is changed only inside the runOnUiThread lambdas of addGroups and
     * removePhotoOnUiThread, next to their adapter notifications.
     */
    private final List<DateGroup> groups = new ArrayList<>();

    public DateGroupAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Tells the group's nested adapter that the thumbnail at this position is gone; the photo must
     * already be removed from group.photos.
     */
    private static void notifyGroupRemoved(DateGroup group, int position) {
        group.thumbnailAdapter.notifyItemRemoved(position);
    }

    private void notifyRowRemoved(int position) {
        this.notifyItemRemoved(position);
    }

    private void notifyRowChanged(int position) {
        this.notifyItemChanged(position);
    }

    /**
     * Rebinds every thumbnail of a bound group with a payload, so ThumbnailAdapter's payload
     * overload can resync checkboxes; rows with no holder are skipped. It counts the nested
     * adapter's own copy of the photos, not group.photos.
     */
    private void refreshGroup(DateGroup group, Object payload) {
        if (group.holder == null) {
            return;
        }
        List<Photo> photos = ((ThumbnailAdapter)group.holder.photoList.getAdapter()).getPhotos();
        for (int index = 0; index < photos.size(); ++index) {
            group.holder.photoList.getAdapter().notifyItemChanged(index, payload);
        }
    }

    public void addGroups(Collection<DateGroup> groupList) {
        // Copies the collection before posting, so changes the caller makes before the post runs
        // are not seen.
        List<DateGroup> added = new ArrayList<>(groupList);
        // The list change and the refresh are both posted to the UI thread.
        this.activity.runOnUiThread(() -> {
            this.groups.addAll(added);
            this.notifyDataSetChanged();
        });
    }

    /**
     * setSelectedIfAllowed(true) restores each photo's last user choice rather than forcing
     * selection, and false clears every photo; a photo the user unchecked stays unchecked after
     * setAllSelected(true).
     */
    public void setAllSelected(boolean selected) {
        for (int index = 0; index < this.groups.size(); ++index) {
            DateGroup group = groups.get(index);
            for (Photo photo : group.photos) {
                photo.setSelectedIfAllowed(selected);
            }
            // This string must match the payload that ThumbnailAdapter's onBindViewHolder checks
            // for.
            this.refreshGroup(group, "selectionChanged");
        }
    }

    @Override
    public int getItemCount() {
        return this.groups.size();
    }

    /**
     * Walks groups in row order and photos in list order; returns an empty list when nothing is
     * selected.
     */
    public List<Photo> getSelectedPhotos() {
        List<Photo> selectedPhotos = new ArrayList<>();
        for (DateGroup dateGroup : this.groups) {
            for (Photo photo : dateGroup.photos) {
                if (photo.isSelected()) {
                    selectedPhotos.add(photo);
                }
            }
        }
        return selectedPhotos;
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        DateGroup group = this.groups.get(position);
        // A new ThumbnailAdapter on each bind, stored on the group, so later removals and
        // refreshes go to the adapter attached to this row.
        group.thumbnailAdapter = new ThumbnailAdapter(this.activity);
        group.holder = holder;
        // Day/month/two-digit-year pattern with a fixed US locale, so the digits do not vary with
        // the device locale.
        DateFormat format = new SimpleDateFormat("dd/MM/yy", Locale.US);
        holder.dateView.setText(format.format(group.date));
        holder.photoList.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        // With no item animator, removals and payload rebinds in the nested list apply without
        // animation.
        holder.photoList.setItemAnimator(null);
        holder.photoList.setAdapter(group.thumbnailAdapter);
        holder.photoList.setHasFixedSize(true);
        holder.photoList.setItemViewCacheSize(50);
        holder.photoList.setDrawingCacheEnabled(true);
        holder.photoList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Fills the nested adapter last, once it is attached; replacePhotos copies group.photos
        // into its own list.
        group.thumbnailAdapter.replacePhotos(group.photos);
    }

    @Override
    @NonNull
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.date_grouped_photos, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull GroupHolder holder) {
        // getAdapterPosition can be -1 or past the end after removals, so the range check keeps a
        // stale position from clearing the wrong group.
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition >= 0 && adapterPosition < this.groups.size()) {
            this.groups.get(adapterPosition).holder = null;
        }
        super.onViewRecycled(holder);
    }

    public void removePhoto(Photo photo) {
        this.activity.runOnUiThread(() -> removePhotoOnUiThread(photo));
    }

    /**
     * Finds the first group whose list contains the photo (indexOf uses equals), deselects the
     * photo, removes it and notifies the nested adapter, then drops the row if it became empty or
     * marks it changed otherwise. Only the first match is handled.
     */
    private void removePhotoOnUiThread(Photo photo) {
        for (int index = 0; index < this.groups.size(); ++index) {
            int photoIndex = this.groups.get(index).photos.indexOf(photo);
            if (photoIndex != -1) {
                // With allow false the target is always false, so the photo is deselected and its
                // listener fires if it was selected; its stored user choice is kept.
                photo.setSelectedIfAllowed(false);
                DateGroup group = this.groups.get(index);
                if (group != null) {
                    group.photos.remove(photoIndex);
                    if (group.thumbnailAdapter != null) {
                        this.activity.runOnUiThread(() -> notifyGroupRemoved(group, photoIndex));
                    }
                }
                // Copy of index for the lambdas below, since the loop variable is not effectively
                // final.
                int groupIndex = index;
                // Example: removing a from a group holding [a] leaves size 0 and the row is
                // removed; from [a, b] the row is kept and rebound.
                if (this.groups.get(index).photos.size() == 0) {
                    this.groups.remove(index);
                    this.activity.runOnUiThread(() -> this.notifyRowRemoved(groupIndex));
                } else {
                    this.activity.runOnUiThread(() -> this.notifyRowChanged(groupIndex));
                }
                return;
            }
        }
    }

    /**
     * Stores the caller's photo list itself, so removals here also change that list.
     * thumbnailAdapter and holder are set on bind, and holder is cleared on recycle.
     */
    public static class DateGroup {
        ThumbnailAdapter thumbnailAdapter;
        GroupHolder holder;
        Date date;
        public List<Photo> photos;

        public DateGroup(Date date, List<Photo> photos) {
            this.date = date;
            this.photos = photos;
        }
    }

    /**
     * Views of one date row from the date_grouped_photos layout.
     */
    class GroupHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        RecyclerView photoList;

        GroupHolder(View itemView) {
            super(itemView);
            this.dateView = itemView.findViewById(R.id.dateText);
            this.photoList = itemView.findViewById(R.id.photoList);
        }
    }

}
