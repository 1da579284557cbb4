/*
 * Shows duplicate photo entries as rows with a thumbnail and a checkbox, decoding each image off
 * the main thread. Binding a row starts an AsyncImageLoader for a 100x100 thumbnail and makes a
 * tap load a 2048x2048 version into a fullscreen dialog. The loader reads the file's bounds first
 * and picks a power-of-two subsample from them. It then reads the EXIF orientation, decodes and
 * rotates, and hands the result to a callback on the main thread. Checked state lives in each
 * DuplicatesElement, so the adapter's element list is the state that the checkbox listeners and
 * callers of getElements share.
 */
package com.beltarix.pro.duplicatedPhotos;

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

public class DuplicatesElementsAdapter extends RecyclerView.Adapter<DuplicatesElementsAdapter.DuplicatesElementsViewHolder>
{
	class DuplicatesElementsViewHolder extends RecyclerView.ViewHolder
	{
		ImageView thumbnailView;
		CheckBox checkerView;

		DuplicatesElementsViewHolder(@NonNull View itemView)
		{
			super(itemView);
			this.thumbnailView = itemView.findViewById(R.id.elementThumbnail);
			this.checkerView = itemView.findViewById(R.id.elementChecker);
		}
	}

	/**
	 * Requested decode bounds in pixels; the loader uses them as minimums when subsampling, not as
	 * an exact output size.
	 */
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

	private final Context context;
	private static final int THUMBNAIL_WIDTH = 100;
	private static final int THUMBNAIL_HEIGHT = 100;
	private static final int FULL_SIZED_IMAGE_WIDTH = 2048;
	private static final int FULL_SIZED_IMAGE_HEIGHT = 2048;

	/**
	 * Adapter-owned list: setElements copies into it, but getElements hands out this same
	 * instance, so changes made through it reach the adapter without any notify call.
	 */
	private final List<DuplicatesElement> elements = new ArrayList<>();

	DuplicatesElementsAdapter(Context context)
	{
		this.context = context;
	}

	void setElements(List<DuplicatesElement> elements)
	{
		this.elements.clear();
		this.elements.addAll(elements);
		// A full refresh rebinds every visible row, which restarts each row's thumbnail load.
		notifyDataSetChanged();
	}

	List<DuplicatesElement> getElements()
	{
		return elements;
	}

	@NonNull
	@Override
	public DuplicatesElementsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		return new DuplicatesElementsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.duplicated_photos_element_view, parent, false));
	}

	@Override
	public void onViewRecycled(@NonNull DuplicatesElementsViewHolder holder)
	{
		super.onViewRecycled(holder);
		// To prevent drawing the previously loaded image.
		holder.thumbnailView.setImageBitmap(null);
	}

	@Override
	public void onBindViewHolder(@NonNull final DuplicatesElementsViewHolder holder, int position)
	{
		// Reads the holder's current adapter position rather than the position argument.
		final DuplicatesElement element = this.elements.get(holder.getAdapterPosition());
		// Tags the view with the element it now shows. The loader callback compares against this
		// tag, so a result that arrives after the holder was rebound to another element is dropped
		// instead of showing the wrong photo.
		holder.thumbnailView.setTag(element);
		(new AsyncImageLoader(bitmap -> {
			if (holder.thumbnailView.getTag() == element)
			{
				holder.thumbnailView.setImageBitmap(bitmap);
			}
		}, element, new Size(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT))).execute();
		// Each tap starts a new full-size decode and opens a new dialog once that decode finishes.
		holder.thumbnailView.setOnClickListener(v -> (new AsyncImageLoader(bitmap -> {
			Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

			ScaledImageView fullSizeView = new ScaledImageView(context);
			fullSizeView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			fullSizeView.setImageBitmap(bitmap);

			dialog.setContentView(fullSizeView);
			dialog.show();
		}, element, new Size(FULL_SIZED_IMAGE_WIDTH, FULL_SIZED_IMAGE_HEIGHT))).execute());

		// Detaching the listener first stops setChecked from firing the previous element's
		// listener when a recycled holder is rebound, which would overwrite that element's checked
		// state.
		holder.checkerView.setOnCheckedChangeListener(null);
		holder.checkerView.setChecked(element.isChecked());
		holder.checkerView.setOnCheckedChangeListener((buttonView, isChecked) ->
		{
			element.setChecked(isChecked);
		});
	}

	@Override
	public void onBindViewHolder(@NonNull DuplicatesElementsViewHolder holder, int position, @NonNull List<Object> payloads)
	{
		DuplicatesElement element = this.elements.get(holder.getAdapterPosition());

		// Only the "selectionChanged" payload is handled here, refreshing the checkbox from the
		// element; the listener is still attached, so it writes back the same value.
		if (payloads.contains("selectionChanged"))
		{
			holder.checkerView.setChecked(element.isChecked());
		}

		// The default implementation forwards to the full bind, so thumbnail loading and listener
		// setup also run for payload updates.
		super.onBindViewHolder(holder, position, payloads);
	}

	@Override
	public int getItemCount()
	{
		return this.elements.size();
	}

	interface IAsyncImageLoader
	{
		void onExecutionComplete(Bitmap bitmap);
	}

	/**
	 * Decodes one element's file on a background thread and passes the bitmap, or null when
	 * decoding fails, to the listener on the main thread.
	 */
	static class AsyncImageLoader extends AsyncTask<Void, Void, Bitmap>
	{
		private final IAsyncImageLoader listener;
		private final DuplicatesElement element;
		private final Size size;

		AsyncImageLoader(IAsyncImageLoader listener, DuplicatesElement element, Size size)
		{
			this.listener = listener;
			this.element = element;
			this.size = size;
		}

		@Override
		protected Bitmap doInBackground(Void... voids)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel and drops alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// This first pass fills only outWidth and outHeight without allocating pixels, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(this.element.path, options);

			int reqWidth = size.width;
			int reqHeight = size.height;

			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;

			// If reading EXIF throws, the error is logged and orientation stays normal, so the
			// image is decoded unrotated.
			int orientation = ExifInterface.ORIENTATION_NORMAL;
			try
			{
				ExifInterface exif = new ExifInterface(this.element.path);
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			}
			catch (IOException e)
			{
				Logger.get().writeLog(this, LogLevel.ERROR, e);
			}

			int angle = 0;

			// Only the three pure rotations are handled; an undefined tag or a mirrored
			// orientation leaves the angle at 0.
			switch (orientation)
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					angle = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					angle = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					angle = 270;
					break;
			}

			Bitmap bitmap = BitmapFactory.decodeFile(this.element.path, options);

			if (bitmap != null && angle != 0)
			{
				Matrix mat = new Matrix();
				// The matrix rotates about the centre, and createBitmap sizes its output to the
				// rotated bounds, so width and height swap for 90 and 270 degrees.
				mat.postRotate(angle, bitmap.getWidth() / 2.f, bitmap.getHeight() / 2.f);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			this.listener.onExecutionComplete(bitmap);
		}

		/**
		 * Doubles the sample size while both halved dimensions, divided by it, still reach the
		 * request, so the decoded image stays at least as large as requested on both sides.
		 * Example: a 4000x3000 photo with a 100x100 request halves to 2000x1500. The loop goes 2,
		 * 4, 8, 16 and stops because 1500/16 is 93, giving 16 and a 250x187 bitmap. An image
		 * already within the request keeps 1.
		 */
		private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
		{
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			if (height > reqHeight || width > reqWidth)
			{
				final int halfHeight = height / 2;
				final int halfWidth = width / 2;

				while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
				{
					inSampleSize *= 2;
				}
			}

			return inSampleSize;
		}
	}
}
