/*
 * Shows one group's photos as thumbnails, each with a checkbox. Each bind starts a
 * ThumbnailLoadTask that decodes a downsampled, EXIF-rotated bitmap off the main thread and
 * delivers it on the main thread. Tapping a thumbnail loads a larger copy into a full-screen
 * dialog. Checkbox changes go straight to PhotoItem.setSelected, whose listener updates the
 * fragment's totals, and the outer adapter's "selectionChanged" payload resyncs the boxes after a
 * select-all.
 */
package app.cache2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.utils.ScaledImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {
    private final List<PhotoItem> items = new ArrayList<>();
    private final Context context;

    interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Bounds that pick the decode sample size, not the exact size of the output.
     */
    static class Size {
        int height;
        int width;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * As an AsyncTask, it decodes in doInBackground on a worker thread, and onPostExecute passes
     * the bitmap, possibly null, to the callback on the main thread.
     */
    static class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final BitmapCallback callback;
        private final PhotoItem item;
        private final Size size;

        ThumbnailLoadTask(BitmapCallback callback, PhotoItem item, Size size) {
            this.callback = callback;
            this.item = item;
            this.size = size;
        }

        /**
         * Finds the largest power of two that keeps both halved sides at or above the request. A
         * 4000x3000 image asked for at 100x100 has halves of 2000 and 1500, and 1500/8 = 187
         * passes but 1500/16 = 93 fails. That gives 16, decoding about 250x187.
         */
        private int calculateSampleSize(BitmapFactory.Options options, int requestedWidth, int requestedHeight) {
            int height = options.outHeight;
            int width = options.outWidth;
            int sampleSize = 1;
            if (height > requestedHeight || width > requestedWidth) {
                int halfWidth = width / 2;
                int halfHeight = height / 2;
                while (halfHeight / sampleSize >= requestedHeight && halfWidth / sampleSize >= requestedWidth) {
                    sampleSize *= 2;
                }
            }
            return sampleSize;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel and drops alpha, halving memory for thumbnails.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // This first pass reads only the dimensions that calculateSampleSize needs.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(this.item.path, options);
            options.inSampleSize = calculateSampleSize(options, this.size.width, this.size.height);
            options.inJustDecodeBounds = false;
            int angle = 0;
            try {
                // EXIF orientation values 3, 6 and 8 map to rotations of 180, 90 and 270 degrees.
                // Any other value, a missing tag (default 0) or a read error leaves the image
                // unrotated.
                switch (new ExifInterface(this.item.path).getAttributeInt("Orientation", 0)) {
                    case 3:
                        angle = 180;
                        break;
                    case 6:
                        angle = 90;
                        break;
                    case 8:
                        angle = 270;
                        break;
                }
            } catch (IOException e) {
                AppLogger.getInstance().logException(this, LogLevel.ERROR, e);
            }
            Bitmap bitmap = BitmapFactory.decodeFile(this.item.path, options);
            if (bitmap == null || angle == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate((float) angle, ((float) bitmap.getWidth()) / 2.0f, ((float) bitmap.getHeight()) / 2.0f);
            // Rotating about the centre, createBitmap returns a new bitmap whose width and height
            // swap for 90 and 270 degrees.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            this.callback.onBitmapLoaded(bitmap);
        }
    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView imageView;

        ThumbnailViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.photoItem_thumbnail);
            this.checkBox = view.findViewById(R.id.photoItem_checkbox);
        }
    }

    ThumbnailAdapter(Context context) {
        this.context = context;
    }

    private static void showThumbnail(ThumbnailViewHolder holder, Bitmap bitmap) {
        holder.imageView.setImageBitmap(bitmap);
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.cancel();
    }

    private void showPreview(Bitmap bitmap) {
        // Each tap builds a new full-screen dialog, which its button cancels.
        final Dialog dialog = new Dialog(this.context, R.style.AppTheme_FullscreenDialog);
        View previewView = LayoutInflater.from(this.context).inflate(R.layout.photo_item_preview, null, false);
        ScaledImageView previewImageView = (ScaledImageView) previewView.findViewById(R.id.photoItemPreview_image);
        previewView.findViewById(R.id.photoItemPreview_button).setOnClickListener(view -> dismissDialog(dialog, view));

        previewImageView.setImageBitmap(bitmap);
        dialog.setContentView(previewView);
        dialog.show();
    }

    /**
     * Loads the preview at up to about 2048 pixels per side through the same sampling and
     * rotation.
     */
    private void onThumbnailClick(PhotoItem photoItem, View view) {
        new ThumbnailLoadTask(
                bitmap -> showPreview(bitmap),
                photoItem,
                new Size(2048, 2048)).execute(new Void[0]);
    }

    /**
     * setSelected also sets selectable. A kept photo the user ticks then joins later select-alls,
     * and a photo the user unticks stays out of them.
     */
    private static void onCheckChanged(PhotoItem photoItem, CompoundButton checkbox, boolean isChecked) {
        photoItem.setSelected(isChecked);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Returns the adapter's own list, which refreshGroupItems uses to count positions for the
     * payload notices.
     */
    List<PhotoItem> getItems() {
        return this.items;
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailViewHolder thumbnailViewHolder, int i) {
        PhotoItem photoItem = ThumbnailAdapter.this.items.get(thumbnailViewHolder.getAdapterPosition());
        // The tag marks which photo this holder shows, so a bitmap arriving after the holder was
        // rebound to another photo is dropped.
        thumbnailViewHolder.imageView.setTag(photoItem);
        new ThumbnailLoadTask(
                bitmap -> {
                    if (thumbnailViewHolder.imageView.getTag() == photoItem) {
                        showThumbnail(thumbnailViewHolder, bitmap);
                    }
                },
                photoItem, new Size(100, 100)).execute(new Void[0]);
        thumbnailViewHolder.imageView.setOnClickListener(view -> ThumbnailAdapter.this.onThumbnailClick(photoItem, view));
        // The old listener is detached first because it refers to the previously bound photo,
        // which setChecked would otherwise change.
        thumbnailViewHolder.checkBox.setOnCheckedChangeListener(null);
        thumbnailViewHolder.checkBox.setChecked(photoItem.isSelected());
        thumbnailViewHolder.checkBox.setOnCheckedChangeListener((checkbox, isChecked) -> onCheckChanged(photoItem, checkbox, isChecked));
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailViewHolder viewHolder, int position, @NonNull List<Object> payloads) {
        // get the bound item
        PhotoItem photoItem = ThumbnailAdapter.this.items.get(viewHolder.getAdapterPosition());
        // check if the selection has changed
        if (payloads.contains("selectionChanged")) {
            viewHolder.checkBox.setChecked(photoItem.isSelected());
        }

        super.onBindViewHolder(viewHolder, position, payloads);
    }

    @Override
    @NonNull
    public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ThumbnailViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_item, viewGroup, false));
    }

    @Override
    public void onViewRecycled(@NonNull ThumbnailViewHolder thumbnailViewHolder) {
        super.onViewRecycled(thumbnailViewHolder);
        // Clearing the bitmap stops a recycled holder showing the old photo while its next load
        // runs.
        thumbnailViewHolder.imageView.setImageBitmap(null);
    }

    /**
     * The given photos are copied into the adapter's own list before the full redraw.
     */
    void setItems(List<PhotoItem> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }
}
