/*
 * Streams a Request's byte flow into the outgoing body channel, then flushes and closes it to mark
 * the body's end.
 */
package financial.atomic.muppet.http2

import financial.atomic.muppet.http.Request
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.ByteWriteChannel

internal class RequestBodyContent(private val request: Request) : OutgoingContent.WriteChannelContent() {
	override suspend fun writeTo(channel: ByteWriteChannel) {
		request.stream.collect(ByteChannelFlowCollector(channel))
		channel.flushAndClose()
	}
}
