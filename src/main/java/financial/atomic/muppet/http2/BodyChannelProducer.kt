/*
 * Streams a response body into a producer channel as byte-array chunks until the body ends or the
 * coroutine is cancelled, then closes the channel.
 */
package financial.atomic.muppet.http2

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.readAvailable
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.isActive
import kotlin.jvm.internal.Ref

internal object BodyChannelProducer {

	suspend fun ProducerScope<ByteArray>.produce(responseRef: Ref.ObjectRef<HttpResponse?>) {
		// The response must already be stored in the reference, otherwise this throws.
		val response = responseRef.element!!

		val channel = response.bodyAsChannel()

		val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
		while (!channel.isClosedForRead && isActive) {
			val bytesRead = channel.readAvailable(buffer)
			if (bytesRead > 0) {
				// Copied because the read buffer is reused for the next chunk.
				send(buffer.copyOf(bytesRead))
			}
		}

		close()
	}
}
