/*
 * Declares a typed event bus: handlers subscribe by string or enum type, either once or
 * persistently, and each subscription returns a Job that is passed to off to unsubscribe.
 */
package financial.atomic.muppet.inter

import financial.atomic.muppet.Emitter.Event
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

public interface Emitter<T> {
    public val events: Flow<Event<T>>
    public fun once(type: String, handler: suspend (Event<T>) -> Unit): Job
    public fun <E: Enum<E>> once(type: Enum<E>, handler: suspend (Event<T>) -> Unit): Job

    public fun on(type: String, handler: suspend (Event<T>) -> Unit): Job
    public fun <E : Enum<E>> on(type: Enum<E>, handler: suspend (Event<T>) -> Unit): Job

    public fun off(job: Job)

    /**
     * The emitted Event is returned to the caller, and data defaults to null.
     */
    public suspend fun emit(type: String, data: T? = null): Event<T>
    public suspend fun <E : Enum<E>> emit(type: Enum<E>, data: T? = null): Event<T>
    
    public suspend fun emit(event: Event<T>): Event<T>
}
