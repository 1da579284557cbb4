package com.ironsource.sdk.utils.a

import java.io.InputStream

/**
 * Opens a stream on a URL; the caller owns the stream and closes it.
 */
internal interface a_2 {
    fun a(url: String): InputStream
}
