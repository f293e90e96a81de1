/*
 * Writes each emitted byte array in full to a write channel, leaving flushing and closing to the
 * caller.
 */
package financial.atomic.muppet.http2

import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.writeFully
import kotlinx.coroutines.flow.FlowCollector

internal class ByteChannelFlowCollector(
	private val channel: ByteWriteChannel,
) : FlowCollector<ByteArray> {
	override suspend fun emit(value: ByteArray) {
		channel.writeFully(value)
	}
}
