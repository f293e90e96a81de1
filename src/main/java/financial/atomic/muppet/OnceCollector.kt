package financial.atomic.muppet

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class OnceCollector(private val handler: Item,
	private val flag: Ref.BooleanRef) :
	FlowCollector<Emitter.Event<Any>> {

	override suspend fun emit(value: Emitter.Event<Any>) {
		handler.handler(value)
		// The flag is set only after the handler returns, so a failing handler leaves collection
		// running.
		if (handler.once) flag.element = true
	}
}
