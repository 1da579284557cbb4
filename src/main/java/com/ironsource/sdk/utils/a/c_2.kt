/*
 * Loads a Drawable from an HTTPS URL or a local file path, and returns caught exceptions as
 * Result.failure.
 */
package com.ironsource.sdk.utils.a

import android.graphics.drawable.Drawable
import android.webkit.URLUtil
import java.io.File

internal class c_2(private val a: a_2 = b_2) :
    d_2 {
    override fun a(url: String): Result<Drawable> {
        return try {
            // Non-HTTPS strings, plain http included, are treated as file paths.
            if (URLUtil.isHttpsUrl(url)) {
                b(url)
            } else {
                val f = File(url)
                if (!f.exists()) return Result.failure(Exception("file does not exists"))
                Drawable.createFromPath(f.path)?.let {
                    Result.success(it)
                } ?: Result.failure(Exception("failed to create a drawable"))

            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private fun b(url: String): Result<Drawable> {
        return a.a(url).use { stream ->
            Drawable.createFromStream(stream, File(url).name)
        }.let {
            if (it == null) {
                Result.failure(Exception("failed to create a drawable"))
            } else {
                Result.success(it)
            }
        }
    }
}
