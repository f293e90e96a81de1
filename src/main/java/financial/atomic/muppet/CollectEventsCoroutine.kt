/*
 * Routes events of one name from an emitter to a handler; OnceCollector sets the shared flag, so
 * takeWhile ends the flow at the next event after a one-shot handler runs.
 */
package financial.atomic.muppet

import financial.atomic.muppet.actions.TaggedFlow
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.takeWhile

internal class CollectEventsCoroutine<T>(
	private val emitter: Emitter<T>,
	private val eventName: String,
	private val handler: HandlerItem<T>,
) {

	suspend fun run() {
		// Collection ends once a one-shot handler has run.
		val skip = Ref.BooleanRef()
		TaggedFlow(emitter.events, eventName).takeWhile { !skip.element }.collect(
			OnceCollector(handler, skip))
	}
}
