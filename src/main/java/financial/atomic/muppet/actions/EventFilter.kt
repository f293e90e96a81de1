package financial.atomic.muppet.actions

import financial.atomic.muppet.Emitter
import kotlinx.coroutines.flow.FlowCollector

class EventFilter(private val downstream: FlowCollector<Emitter.Event>, private val eventType: String) :
    FlowCollector<Emitter.Event> {
    override suspend fun emit(value: Emitter.Event) {
        // Only events whose type exactly equals eventType reach downstream; all others are
        // silently dropped.
        if (eventType == value.type) {
            downstream.emit(value)
        }
    }
}
