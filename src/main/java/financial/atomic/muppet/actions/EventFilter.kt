/*
 * Wraps a flow collector so that only non-null events whose type equals eventType reach it. All
 * other values are dropped without notice.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Emitter
import kotlinx.coroutines.flow.FlowCollector

class EventFilter<T>(private val downstream: FlowCollector<Emitter.Event<T>>, private val eventType: String) :
    FlowCollector<Emitter.Event<T>?> {
    override suspend fun emit(value: Emitter.Event<T>?) {
        if (value != null && eventType == value.type) {
            downstream.emit(value)
        }
    }
}
