package financial.atomic.muppet

internal class Item(
	val handler: suspend (Emitter.Event<Any>) -> Unit,
	val once: Boolean,
) {

	// Items are compared by handler only.
	override fun hashCode(): Int = handler.hashCode()

	override fun equals(other: Any?): Boolean {
		// Equality by handler keeps it consistent with hashCode; once plays no part.
		if (other is Item) return handler == other.handler
		return super.equals(other)
	}

	override fun toString(): String = "Item(handler=$handler, once=$once)"
}
