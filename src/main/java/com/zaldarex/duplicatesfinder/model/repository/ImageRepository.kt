/*
 * Reads image metadata from Android's MediaStore external images collection: either every image
 * with its path, size and date added, or only the file paths of images in the DCIM/Camera folder.
 * Both methods check the storage read permission first and return an empty list if it is denied or
 * the query returns no cursor. Each method walks its cursor row by row into a list and then closes
 * it.
 */
package com.zaldarex.duplicatesfinder.model.repository

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.zaldarex.duplicatesfinder.model.entity.ImageModel
import com.zaldarex.duplicatesfinder.model.entity.PhotoModel

class ImageRepository(val context: Context) {

    fun getAllImages(): List<ImageModel> {
        val imageList = mutableListOf<ImageModel>()

        // Runtime permissions only exist from API 23 (M), so older devices skip the check.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

            // A null projection returns every column, so the DATA, SIZE and DATE_ADDED lookups
            // below can resolve; getColumnIndexOrThrow throws if a column is absent.
            val cursor = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null) ?: return imageList

            while (cursor.moveToNext()) {
                val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                val size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE))
                val dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED))

                imageList.add(ImageModel(path, size, dateAdded))
            }
            cursor.close()

        }

        return imageList
    }


    fun getCameraImages(): List<PhotoModel> {
        val rootPath = Environment.getExternalStorageDirectory().toString()
        // The selection below matches rows whose BUCKET_ID equals the hash code of this lowercased
        // folder path string.
        val bucketId = "$rootPath/DCIM/Camera".toLowerCase().hashCode().toString()

        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // The "?" placeholder is bound to the bucket id from selectionArgs.
        val selection = MediaStore.Images.Media.BUCKET_ID + " = ?"
        val selectionArgs = arrayOf(bucketId)

        val imageList = mutableListOf<PhotoModel>()

        // Check if the app has the required permissions to read from external storage
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

            // Query the MediaStore for images in the default camera bucket
            val cursor = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null) ?: return imageList

            while (cursor.moveToNext()) {
                val image =
                    PhotoModel(
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)), 0L, 0L
                    )
                imageList.add(image)
            }

            cursor.close()

        }
        return imageList
    }

}
