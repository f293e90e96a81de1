/*
 * Builds the log text for a failed coroutine on demand, naming only the simple class name of the
 * stored throwable.
 */
package financial.atomic.muppet.actions;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

public final class FailureMessage implements Function0 {
    public final Throwable cause;

    @NotNull
    public Object invoke() {
        String simpleName = Reflection.getOrCreateKotlinClass(this.cause.getClass()).getSimpleName();
        // getSimpleName is null for anonymous classes, which gives "Coroutine failed
        // exception=unknown".
        if (simpleName == null) {
            simpleName = "unknown";
        }

        return "Coroutine failed exception=".concat(simpleName);
    }

    public FailureMessage(Throwable cause) {
        this.cause = cause;
    }
}
