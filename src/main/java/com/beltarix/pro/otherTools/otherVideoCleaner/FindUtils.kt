/*
 * Lists video files on shared external storage when it is mounted writable, searching the tree up
 * to eight levels below its root.
 */
package com.beltarix.pro.otherTools.otherVideoCleaner

import android.os.Environment
import java.io.File

object FindUtils {

    @JvmStatic
    fun getOtherVideo(): List<File> {
        val fList = ArrayList<File>()
        val boolean = checkSDCardStatus()

        if (boolean) {
            val myData = File(Environment.getExternalStorageDirectory(), "")

            // Matching uses case-sensitive suffixes of the whole path, so a file ending in .MP4 or
            // .Mov is not returned.
            myData.walk()
                // Camera folder is not descended into
                .onEnter { it.name != "DCIM" }
                .maxDepth(8)
                .filter { it.isFile && (it.toString().endsWith(".mp4") || it.toString().endsWith(".mkv") || it.toString()
                    .endsWith(".mov") ||
                        it.toString().endsWith(".avi"))
                }.forEach {
                    fList.add(File(it.absolutePath))
                }
        }
        return fList
    }

    @JvmStatic
    private fun checkSDCardStatus(): Boolean {
        val status = Environment.getExternalStorageState()
        return when (status) {
            Environment.MEDIA_MOUNTED -> true
            // Read-only media also yields false, so getOtherVideo returns an empty list.
            Environment.MEDIA_MOUNTED_READ_ONLY -> false
            else -> false
        }
    }


}
