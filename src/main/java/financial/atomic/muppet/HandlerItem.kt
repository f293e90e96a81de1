/*
 * Pairs an event handler with whether it fires only once. Items compare equal by handler alone, so
 * two items with the same handler match even when their once flags differ.
 */
package financial.atomic.muppet

internal class HandlerItem<T>(
	val handler: suspend (Emitter.Event<T>) -> Unit,
	val once: Boolean,
) {

	suspend fun collectEvents(emitter: Emitter<T>, type: String) =
		CollectEventsCoroutine(emitter, type, this).run()

	// Items are compared by handler only.
	override fun hashCode(): Int = handler.hashCode()

	override fun equals(other: Any?): Boolean {
		if (other is HandlerItem<*>) return handler == other.handler
		// Anything that is not a HandlerItem is left to identity equality.
		return super.equals(other)
	}

	override fun toString(): String = "HandlerItem(handler=$handler, once=$once)"
}
