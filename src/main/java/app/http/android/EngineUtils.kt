/*
 * Writes an outgoing request body to an OutputStream, picking the copy path by the content's
 * subtype, and closes the stream afterwards even when writing fails.
 */
package app.http.android

import io.ktor.client.call.UnsupportedContentTypeException
import io.ktor.utils.io.jvm.javaio.copyTo
import io.ktor.utils.io.writer
import kotlinx.coroutines.GlobalScope
import p9.s_2
import s9.OutgoingContent
import java.io.OutputStream
import kotlin.coroutines.CoroutineContext

internal val supportedTypes = listOf(s_2.b.b(), s_2.b.c())

internal suspend fun OutgoingContent.writeTo(
    outputStream: OutputStream,
    callContext: CoroutineContext
) {
    // use closes the stream whether the branch returns or throws, including for NoContent and for
    // unsupported types.
    outputStream.use { stream ->
        when (this) {
            is OutgoingContent.ByteArrayContent -> stream.write(bytes())
            is OutgoingContent.ReadChannelContent ->
                readFrom().copyTo(stream)
            is OutgoingContent.WriteChannelContent -> {
                // Body is produced in a separate writer coroutine and piped into the stream
                val channel = GlobalScope.writer(callContext) {
                    this@writeTo.writeTo(channel)
                }.channel
                // Returns once the writer coroutine finishes and closes the channel.
                channel.copyTo(stream)
            }
            is OutgoingContent.NoContent -> {}
            else -> throw UnsupportedContentTypeException(this)
        }
    }
}
