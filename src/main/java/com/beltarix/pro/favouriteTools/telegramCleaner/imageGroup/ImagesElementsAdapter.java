/*
 * Adapter for one group's horizontal image row. Each cell shows a thumbnail loaded off the main
 * thread by AsyncImageLoader and a checkbox tied to the element's selection. Tapping a thumbnail
 * decodes the same file again against 2048x2048 bounds and shows it in a fullscreen dialog. The
 * loader first reads the image bounds, picks a power-of-two sample factor for the requested Size,
 * decodes, and then rotates by the EXIF orientation.
 */
package com.beltarix.pro.favouriteTools.telegramCleaner.imageGroup;

import android.app.ActionBar;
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
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.logger.LogLevel;
import com.beltarix.pro.logger.Logger;
import com.beltarix.pro.utils.ScaledImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagesElementsAdapter extends RecyclerView.Adapter<ImagesElementsAdapter.ImagesElementsViewHolder> {
    private final List<ImagesElement> elements = new ArrayList<>();
    private final Context context;

    /**
     * These target sizes feed calculateInSampleSize. They limit the sample factor, not the exact
     * decoded size.
     */
    private static final int THUMBNAIL_WIDTH = 100;
    private static final int THUMBNAIL_HEIGHT = 100;

    private static final int FULL_SIZED_IMAGE_WIDTH = 2048;
    private static final int FULL_SIZED_IMAGE_HEIGHT = 2048;

    ImagesElementsAdapter(Context context) {
        this.context = context;
    }

    /**
     * The given list is copied, so later changes to the caller's list are not seen here until
     * setElements is called again.
     */
    void setElements(List<ImagesElement> elements) {
        this.elements.clear();
        this.elements.addAll(elements);
        this.notifyDataSetChanged();
    }

    List<ImagesElement> getElements() {
        return elements;
    }

    @NonNull
    @Override
    public ImagesElementsAdapter.ImagesElementsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImagesElementsAdapter.ImagesElementsViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.whatsapp_cleaner_image_view, parent, false)
        );
    }

    /**
     * Clearing the bitmap stops a reused cell from showing the previous image while its new
     * thumbnail loads.
     */
    @Override
    public void onViewRecycled(@NonNull ImagesElementsViewHolder holder) {
        super.onViewRecycled(holder);

        holder.thumbnailView.setImageBitmap(null);
    }

    @Override
    public void onBindViewHolder(@NonNull ImagesElementsViewHolder holder, int position) {
        ImagesElement element = elements.get(holder.getAdapterPosition());

        // The element is stored as the view's tag and compared by reference when the bitmap
        // arrives. A load that finishes after the cell was rebound to another element is therefore
        // dropped.
        holder.thumbnailView.setTag(element);
        new AsyncImageLoader(
                bitmap -> {
                    if (holder.thumbnailView.getTag() == element) {
                        holder.thumbnailView.setImageBitmap(bitmap);
                    }
                },
                element,
                new Size(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT)
        ).execute();

        // Each tap starts a fresh decode; the full-size bitmap is not cached.
        holder.thumbnailView.setOnClickListener(v -> {
            new AsyncImageLoader(
                    bitmap -> {
                        Dialog builder = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        ScaledImageView fullSizedThumbnailView = new ScaledImageView(context);
                        fullSizedThumbnailView.setLayoutParams(
                                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        );
                        fullSizedThumbnailView.setImageBitmap(bitmap);
                        builder.setContentView(fullSizedThumbnailView);
                        builder.show();
                    },
                    element,
                    new Size(FULL_SIZED_IMAGE_WIDTH, FULL_SIZED_IMAGE_HEIGHT)
            ).execute();
        });

        // The listener is detached before setChecked, so restoring the box for a rebound cell does
        // not reach element.setChecked and count as a user choice. The new listener then records
        // real clicks, which also update isCheckedByUser.
        holder.checkerView.setOnCheckedChangeListener(null);
        holder.checkerView.setChecked(element.isChecked());
        holder.checkerView.setOnCheckedChangeListener((v, s) -> element.setChecked(s));
    }

    /**
     * The super call delegates to the two-argument bind, so a full bind follows this checkbox
     * update.
     */
    @Override
    public void onBindViewHolder(@NonNull ImagesElementsViewHolder holder, int position, @NonNull List<Object> payloads) {
        ImagesElement element = elements.get(holder.getAdapterPosition());

        if (payloads.contains(ImagesAdapter.SELECTION_CHANGED_PAYLOAD)) {
            // The still-attached listener calls element.setChecked with the value the element
            // already has, which returns early and leaves isCheckedByUser alone.
            holder.checkerView.setChecked(element.isChecked());
        }

        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    /**
     * doInBackground decodes off the main thread; onPostExecute hands the result, which is null if
     * the file cannot be decoded, to the listener on the main thread.
     */
    static class AsyncImageLoader extends AsyncTask<Void, Void, Bitmap> {
        private final IAsyncImageLoader listener;
        private final ImagesElement element;
        private final Size size;

        AsyncImageLoader(IAsyncImageLoader listener, ImagesElement element, Size size) {
            this.listener = listener;
            this.element = element;
            this.size = size;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // The bounds-only pass fills outWidth and outHeight without allocating pixels. RGB_565
            // uses 2 bytes per pixel instead of the 4 of ARGB_8888.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(element.path, options);

            options.inSampleSize = calculateInSampleSize(options, size.width, size.height);
            options.inJustDecodeBounds = false;
            int rotate = 0;

            // Only the 90, 180 and 270 orientations are mapped; any other value leaves rotate at
            // 0. A failed EXIF read is logged, and the image is decoded without rotation.
            try {
                ExifInterface exif = new ExifInterface(element.path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                }
            } catch (IOException e) {
                Logger.get().writeLog(this,  LogLevel.ERROR, e);
            }

            Bitmap bm = BitmapFactory.decodeFile(element.path, options);

            // The bitmap is rotated about its centre with filtering. A null bitmap is returned
            // unchanged.
            if (bm != null && rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
                return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            }

            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            listener.onExecutionComplete(bitmap);
        }

        /**
         * The factor doubles while both half-dimensions divided by it still reach the target.
         * Example: 4000x3000 against 100x100 gives halves of 2000x1500, and the factor goes 1, 2,
         * 4, 8, 16, stopping because 1500/16 is 93; the decoded image is about 250x187. An image
         * no larger than the target keeps factor 1.
         */
        private int calculateInSampleSize(BitmapFactory.Options options, int viewWidth, int viewHeight) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > viewHeight || width > viewWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                while ((halfHeight / inSampleSize) >= viewHeight && (halfWidth / inSampleSize) >= viewWidth) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }
    }

    static class Size {
        int width;
        int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    interface IAsyncImageLoader  {
        void onExecutionComplete(Bitmap bitmap);
    }

    class ImagesElementsViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        CheckBox checkerView;

        ImagesElementsViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnailView = itemView.findViewById(R.id.elementThumbnail);
            checkerView = itemView.findViewById(R.id.elementChecker);
        }
    }
}
