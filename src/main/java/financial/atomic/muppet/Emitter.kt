/*
 * Publishes typed events through one shared flow and lets callers subscribe by event type. Each on
 * or once call launches a coroutine on the main dispatcher, which collects events for that type
 * through HandlerItem. The returned Job is the subscription, and off cancels it.
 */
package financial.atomic.muppet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

open class Emitter<T> : financial.atomic.muppet.inter.Emitter<T> {

    /**
     * SupervisorJob keeps one failing handler from cancelling the other subscriptions.
     */
    private val _scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + ExceptionHandlers.handler)
    /**
     * There is no replay or buffer, so emit suspends until current subscribers take the event, and
     * events sent before a handler starts collecting are never seen by it.
     */
    private val _events = MutableSharedFlow<Event<T>>()

    override val events: SharedFlow<Event<T>> = _events.asSharedFlow()

    private fun launchHandler(
        type: String,
        item: HandlerItem<T>
    ) = _scope.launch { item.collectEvents(this@Emitter, type) }

    override fun once(type: String, handler: suspend (Event<T>) -> Unit): Job =
        launchHandler(type, HandlerItem(handler, true))

    override fun <E : Enum<E>> once(type: Enum<E>, handler: suspend (Event<T>) -> Unit): Job =
        once(type.name, handler)

    override fun on(type: String, handler: suspend (Event<T>) -> Unit): Job =
        launchHandler(type, HandlerItem(handler, false))

    override fun <E : Enum<E>> on(type: Enum<E>, handler: suspend (Event<T>) -> Unit): Job =
        launchHandler(type.name, HandlerItem(handler, false))

    override fun off(job: Job) = job.cancel()

    override suspend fun emit(type: String, data: T?): Event<T> =
        emit(Event(type, data))

    override suspend fun <E : Enum<E>> emit(type: Enum<E>, data: T?): Event<T> =
        emit(Event(type.name, data))

    override suspend fun emit(event: Event<T>): Event<T> =
        event.also { _events.emit(it) }

    class Event<T>(val type: String, val data: T? = null)
}
