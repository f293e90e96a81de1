/*
 * Gives every event to the handler and, for a one-shot handler, sets the shared flag so the
 * caller's flow stops.
 */
package financial.atomic.muppet

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class OnceCollector<T>(private val handler: HandlerItem<T>,
	private val flag: Ref.BooleanRef) :
	FlowCollector<Emitter.Event<T>> {

	override suspend fun emit(value: Emitter.Event<T>) {
		handler.handler(value)
		if (handler.once) flag.element = true
	}
}
