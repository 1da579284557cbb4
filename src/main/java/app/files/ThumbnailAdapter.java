/*
 * Shows one row of photo thumbnails with checkboxes. Each bind starts a LoadThumbnailTask that
 * decodes a downsampled, EXIF-rotated bitmap in the background and hands it back through a
 * BitmapCallback on the main thread; tapping a thumbnail loads a larger decode into a dialog.
 * Checkbox taps call Photo.setSelectedByUser, and a "selectionChanged" payload resyncs the
 * checkbox from the photo. The adapter keeps its own list, refilled by replacePhotos.
 */
package app.files;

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

import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {
    private final Context context;
    /**
     * getPhotos hands out this list itself, and DateGroupAdapter.refreshGroup counts its items.
     */
    private final List<Photo> photos = new ArrayList<>();

    ThumbnailAdapter(Context context) {
        this.context = context;
    }

    /**
     * Runs only while the holder is still bound to the photo that was loaded.
     */
    private static void showThumbnail(ThumbnailHolder holder, Bitmap bitmap) {
        holder.thumbnailView.setImageBitmap(bitmap);
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * Builds a transparent-themed dialog showing the bitmap; the close button cancels it.
     */
    private void showFullImage(Bitmap bitmap) {
        Dialog dialog = new Dialog(this.context, R.style.Theme_TransparentDialog);
        View dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_full_image, null, false);
        ScaledImageView imageView = dialogView.findViewById(R.id.imageView);
        dialogView.findViewById(R.id.closeButton).setOnClickListener(v -> dismissDialog(dialog, v));
        imageView.setImageBitmap(bitmap);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    private void loadFullImage(Photo photo, View view) {
        // The 2048 by 2048 target bounds the sample size, so large photos decode at a reduced size
        // before being shown.
        LoadThumbnailTask task = new LoadThumbnailTask(this::showFullImage, photo, new Size(2048, 2048));
        task.execute();
    }

    private static void onPhotoCheckChanged(Photo photo, CompoundButton button, boolean isChecked) {
        photo.setSelectedByUser(isChecked);
    }

    @Override
    public int getItemCount() {
        return this.photos.size();
    }

    List<Photo> getPhotos() {
        return this.photos;
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailHolder holder, int position) {
        // Reads the photo by the holder's current adapter position rather than the position
        // argument.
        Photo photo = photos.get(holder.getAdapterPosition());
        // The tag records which photo this holder shows; the callback compares by identity, so if
        // the holder is rebound from A to B before A's decode finishes, A's bitmap is dropped.
        holder.thumbnailView.setTag(photo);
        LoadThumbnailTask task = new LoadThumbnailTask(bitmap -> {
            if (holder.thumbnailView.getTag() == photo) {
                showThumbnail(holder, bitmap);
            }
        }, photo, new Size(100, 100));
        task.execute();
        holder.thumbnailView.setOnClickListener(view -> loadFullImage(photo, view));
        // The old listener is removed first so the programmatic setChecked does not call
        // setSelectedByUser and overwrite the user's stored choice.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(photo.isSelected());
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onPhotoCheckChanged(photo, buttonView, isChecked));
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailHolder holder, int position, @NonNull List<Object> payloads) {
        Photo photo = photos.get(holder.getAdapterPosition());
        // Here the full-bind listener stays attached, but it passes photo.isSelected() back, which
        // setSelectedInternal ignores as unchanged.
        if (payloads.contains("selectionChanged")) {
            holder.checkBox.setChecked(photo.isSelected());
        }
        // The base implementation delegates to the two-argument onBindViewHolder, so a full
        // rebind, including a new load task, still follows the checkbox update.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    @NonNull
    public ThumbnailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThumbnailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumbnail, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull ThumbnailHolder holder) {
        super.onViewRecycled(holder);
        // Clears the bitmap so a reused view does not show the previous photo while its new load
        // is pending.
        holder.thumbnailView.setImageBitmap(null);
    }

    void replacePhotos(List<Photo> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        this.notifyDataSetChanged();
    }

    interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    static class Size {
        int width;
        int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    class ThumbnailHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView thumbnailView;

        ThumbnailHolder(View itemView) {
            super(itemView);
            this.thumbnailView = itemView.findViewById(R.id.thumbnail);
            this.checkBox = itemView.findViewById(R.id.checkBox);
        }
    }

    static class LoadThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private final BitmapCallback callback;
        private final Photo photo;
        private final Size targetSize;

        LoadThumbnailTask(BitmapCallback callback, Photo photo, Size targetSize) {
            this.callback = callback;
            this.photo = photo;
            this.targetSize = targetSize;
        }

        /**
         * Doubles the sample size while both half dimensions divided by it stay at or above the
         * target. Example: 4000 by 3000 with a 100 by 100 target gives halves 2000 and 1500; 1, 2,
         * 4 and 8 pass, and at 16 the height gives 93, which fails, so 16 is returned and the
         * decode is 250 by 187.
         */
        private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            int height = options.outHeight;
            int width = options.outWidth;
            int inSampleSize = 1;
            // Images already within the target in both dimensions keep a sample size of 1.
            if (height > reqHeight || width > reqWidth) {
                int halfHeight = height / 2;
                for (int halfWidth = width / 2; halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth; inSampleSize *= 2) {
                }
            }
            return inSampleSize;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel and has no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // The bounds pass fills outWidth and outHeight without allocating pixels;
            // calculateSampleSize reads them.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(this.photo.path, options);
            options.inSampleSize = this.calculateSampleSize(options, this.targetSize.width, this.targetSize.height);
            options.inJustDecodeBounds = false;

            int orientationDegrees = 0;
            try {
                // If EXIF cannot be read, the error is logged and the image is treated as
                // unrotated.
                ExifInterface exif = new ExifInterface(this.photo.path);
                int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED);
                // Only the three pure rotation values are handled; any other orientation value
                // leaves the bitmap as decoded.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientationDegrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientationDegrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientationDegrees = 270;
                        break;
                }
            } catch (IOException e) {
                AppLogger.getInstance().logException(this, LogLevel.ERROR, e);
            }

            Bitmap bitmap = BitmapFactory.decodeFile(this.photo.path, options);
            // A failed decode returns null, which is passed unchanged to the callback.
            if (bitmap != null && orientationDegrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientationDegrees, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                // Rotates about the centre into a new filtered bitmap; for 90 and 270 degrees the
                // width and height are swapped.
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            this.callback.onBitmapReady(bitmap);
        }
    }

}
