/*
 * Wraps any outgoing HTTP body as a readable channel that reports upload progress. Length, type
 * and status are forwarded from the wrapped content. The body channel is built once, when the
 * object is created. Each readFrom wraps that same channel so the listener receives the bytes sent
 * so far and the length.
 */
package app.observable

import io.ktor.client.utils.observe
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.writer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.GlobalScope

/**
 * [OutgoingContent.ReadChannelContent] that observe the amount of sent the body
 */
class ObservableContent(
    private val delegate: OutgoingContent,
    private val callContext: CoroutineContext,
    private val listener: suspend (bytesSentTotal: Long, contentLength: Long) -> Unit,
) : OutgoingContent.ReadChannelContent() {
    override val contentLength: Long? get() = delegate.contentLength
    override val contentType: ContentType? get() = delegate.contentType
    override val status: HttpStatusCode? get() = delegate.status

    private val channel = when (delegate) {
        is OutgoingContent.NoContent -> ByteReadChannel.Empty
        is OutgoingContent.ByteArrayContent -> ByteReadChannel(delegate.bytes())
        is OutgoingContent.ReadChannelContent -> delegate.readFrom()
        is OutgoingContent.WriteChannelContent -> GlobalScope.writer(callContext, autoFlush = true) {
            // Here channel is the writer scope's write side, not the property being initialized.
            // Whatever writeTo writes becomes readable through the writer's channel.
            delegate.writeTo(channel)
        }.channel
    }

    override fun readFrom(): ByteReadChannel =
        channel.observe(
            callContext,
            contentLength,
            listener
        )
}
