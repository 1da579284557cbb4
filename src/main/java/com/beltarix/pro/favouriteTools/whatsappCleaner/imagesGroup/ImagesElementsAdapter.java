/*
 * Inner horizontal adapter that shows the images of one group, each with a thumbnail and a
 * checkbox. Every bind starts an AsyncImageLoader that decodes the file in the background. The
 * decode first reads only the bounds, then downsamples by a power of two and applies EXIF
 * rotation. The bitmap is delivered back on the main thread in onPostExecute. A tap loads a larger
 * version and shows it in a fullscreen dialog. The checkbox writes the user's choice into the
 * ImagesElement, and a SELECTION_CHANGED_PAYLOAD rebind refreshes the checkbox from the element.
 */
package com.beltarix.pro.favouriteTools.whatsappCleaner.imagesGroup;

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
import java.util.Objects;

public class ImagesElementsAdapter extends RecyclerView.Adapter<ImagesElementsAdapter.ImagesElementsViewHolder>
{
    /**
     * Size bounds used by the sample-size calculation when an image is opened fullscreen.
     */
    private static final int FULL_SIZED_IMAGE_WIDTH = 2048;
    private static final int FULL_SIZED_IMAGE_HEIGHT = 2048;

    /**
     * Target thumbnail size. The decoded bitmap is usually larger, because the sample size only
     * halves while both halved sides stay at or above these values.
     */
    private static final int THUMBNAIL_WIDTH = 100;
    private static final int THUMBNAIL_HEIGHT = 100;

    private final Context context;

    ImagesElementsAdapter(Context context)
    {
        this.context = context;
    }

    private final List<ImagesElement> elements = new ArrayList<>();

    void setElements(List<ImagesElement> elements)
    {
        // The list is copied, so later changes to the caller's list do not show here until
        // setElements is called again.
        this.elements.clear();
        this.elements.addAll(elements);
        notifyDataSetChanged();
    }

    List<ImagesElement> getElements()
    {
        return elements;
    }

    @NonNull
    @Override
    public ImagesElementsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ImagesElementsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_cleaner_image_view, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull ImagesElementsViewHolder holder)
    {
        super.onViewRecycled(holder);
        // Clears the old bitmap so a recycled holder does not briefly show another image.
        holder.thumbnailView.setImageBitmap(null);
    }

    @Override
    public void onBindViewHolder(@NonNull ImagesElementsViewHolder holder, int position)
    {
        final int itemPosition = holder.getAdapterPosition();
        final ImagesElement element = elements.get(itemPosition);

        // The tag marks which element this holder currently shows. The callback sets the bitmap
        // only if the tag still matches, so a slow load from an earlier bind cannot overwrite a
        // newer image.
        holder.thumbnailView.setTag(element);
        new AsyncImageLoader(
                bitmap ->
                {
                    if(holder.thumbnailView.getTag() == element)
                        holder.thumbnailView.setImageBitmap(bitmap);
                },
                element,
                new Size(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT)
        ).execute();

        holder.thumbnailView.setOnClickListener(v ->
        {
            new AsyncImageLoader(
                    bitmap ->
                    {
                        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                        ScaledImageView imageView = new ScaledImageView(context);
                        imageView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
                        imageView.setImageBitmap(bitmap);

                        dialog.setContentView(imageView);
                        dialog.show();
                    },
                    element,
                    new Size(FULL_SIZED_IMAGE_WIDTH, FULL_SIZED_IMAGE_HEIGHT)
            ).execute();
        });
        // The listener is removed before setting the box, so filling it from the element does not
        // call setChecked and record a user choice.
        holder.checkerView.setOnCheckedChangeListener(null);
        holder.checkerView.setChecked(element.isChecked());
        holder.checkerView.setOnCheckedChangeListener((buttonView, isChecked) ->
                element.setChecked(isChecked));
    }

    @Override
    public void onBindViewHolder(@NonNull ImagesElementsViewHolder holder, int position, @NonNull List<Object> payloads)
    {
        int itemPosition = holder.getAdapterPosition();
        ImagesElement element = elements.get(itemPosition);
        // The checkbox is refreshed from the element. The super call's default implementation then
        // runs the full two-argument bind as well.
        if(payloads.contains(ImagesAdapter.SELECTION_CHANGED_PAYLOAD))
            holder.checkerView.setChecked(element.isChecked());

        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount()
    {
        return elements.size();
    }

    static class AsyncImageLoader extends AsyncTask<Void, Void, Bitmap>
    {
        private final IAsyncImageLoader listener;
        private final ImagesElement element;
        private final Size size;

        AsyncImageLoader(IAsyncImageLoader listener, ImagesElement element, Size size)
        {
            this.listener = listener;
            this.element = element;
            this.size = size;
        }

        @Override
        protected Bitmap doInBackground(Void... voids)
        {
            int orientation = ExifInterface.ORIENTATION_UNDEFINED;
            BitmapFactory.Options options = new BitmapFactory.Options();

            // RGB_565 uses two bytes per pixel and has no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // The first decode only fills outWidth and outHeight, so the sample size can be chosen
            // before any pixels are loaded.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(element.path, options);
            options.inSampleSize = calculateInSampleSize(options, size.width, size.height);
            options.inJustDecodeBounds = false;

            try
            {
                ExifInterface exif = new ExifInterface(element.path);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            }
            catch(IOException e)
            {
                // If EXIF cannot be read, the orientation stays undefined and the image is not
                // rotated.
                Logger.get().writeLog(this, LogLevel.ERROR, e);
            }

            int orientationDegree = 0;
            // Only the three pure rotations are handled. Mirrored and other EXIF orientations
            // leave the image as it is.
            switch(orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientationDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientationDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientationDegree = 270;
                    break;
                default:
                    break;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(element.path, options);
            // A null bitmap from a failed decode is passed on as it is, and the thumbnail callback
            // then clears the view.
            if(Objects.nonNull(bitmap) && (orientationDegree != 0))
            {
                Matrix matrix = new Matrix();
                // Rotating about the centre, with filtering on. createBitmap returns a new bitmap
                // sized to the rotated bounds.
                matrix.postRotate(orientationDegree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            // AsyncTask calls this on the main thread, so the callbacks can touch views directly.
            listener.onExecutionComplete(bitmap);
        }

        /**
         * Doubles the sample size while both halved sides, divided by it, stay at or above the
         * target. For example, a 4000x3000 image with a 100x100 target gives halves 2000 and 1500.
         * The size goes 1, 2, 4, 8, 16, and stops because 1500/16 = 93 < 100, so the decode comes
         * out at about 250x187. Images already within the target keep a sample size of 1.
         */
        private int calculateInSampleSize(BitmapFactory.Options options, int width, int height)
        {
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            int inSampleSize = 1;

            if((imageHeight > height) || (imageWidth > width))
            {
                int halfHeight = imageHeight / 2;
                int halfWidth = imageWidth / 2;

                while(((halfHeight / inSampleSize) >= height) && ((halfWidth / inSampleSize) >= width))
                    inSampleSize *= 2;
            }

            return inSampleSize;
        }
    }

    static class Size
    {
        int width;
        int height;

        Size(int width, int height)
        {
            this.width = width;
            this.height = height;
        }
    }

    interface IAsyncImageLoader
    {
        void onExecutionComplete(Bitmap bitmap);
    }

    class ImagesElementsViewHolder extends RecyclerView.ViewHolder
    {
        ImageView thumbnailView;
        CheckBox checkerView;

        ImagesElementsViewHolder(@NonNull View itemView)
        {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.elementThumbnail);
            checkerView = itemView.findViewById(R.id.elementChecker);
        }
    }
}
