/*
 * Emits a null event through the wrapped event filter when run.
 */
package financial.atomic.muppet.actions

class EmitContinuation(private val emitter: EventFilter<*>) {
    suspend fun run(): Unit {
        emitter.emit(null)
    }
}
