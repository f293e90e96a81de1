/*
 * Flow view over a shared event flow: collecting it collects the underlying SharedFlow through an
 * EventFilter that wraps the caller's collector together with this flow's tag.
 */
package financial.atomic.muppet.actions;

import financial.atomic.muppet.Emitter;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.SharedFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaggedFlow<T> implements Flow<Emitter.Event<T>> {
    public final SharedFlow<Emitter.Event<T>> flow;
    public final String tag;

    @Nullable
    public Object collect(@NotNull FlowCollector<? super Emitter.Event<T>> collector, @NotNull Continuation<? super Unit> continuation) {
        // The unchecked cast narrows the collector's wildcard type so that EventFilter can take
        // it.
        Object result = this.flow.collect(new EventFilter<T>((FlowCollector<Emitter.Event<T>>) collector, this.tag), continuation);
        // Passes the suspension marker up unchanged so the caller suspends; any other result
        // becomes Unit, since collect yields nothing.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    public TaggedFlow(@NotNull SharedFlow<Emitter.Event<T>> flow, @NotNull String tag) {
        this.flow = flow;
        this.tag = tag;
    }
}
