package financial.atomic.muppet.actions;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.SharedFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaggedFlow implements Flow {
    public final SharedFlow flow;
    public final String tag;

    @Nullable
    public Object collect(@NotNull FlowCollector collector, @NotNull Continuation continuation) {
        // Collection never completes normally because a SharedFlow does not end; EventFilter
        // decides which events reach the collector by tag.
        Object result = this.flow.collect(new EventFilter(collector, this.tag), continuation);
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Pass the suspension marker through unchanged; any other result means collection
        // returned, reported as Unit.
        return result == suspended ? result : Unit.INSTANCE;
    }

    public TaggedFlow(@NotNull SharedFlow flow, @NotNull String tag) {
        this.flow = flow;
        this.tag = tag;
    }
}
