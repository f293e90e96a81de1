/*
 * Coroutine context element that handles an uncaught coroutine exception by logging an error
 * through Log.Companion.e, passing a FailureMessage whose text names the exception's class.
 */
package financial.atomic.muppet.actions;

import financial.atomic.muppet.Log;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import org.jetbrains.annotations.NotNull;

public final class LoggingExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final void handleException(@NotNull CoroutineContext context, @NotNull Throwable exception) {
        // The context argument is ignored and the exception is not rethrown, so handling ends with
        // this log call.
        Log.Companion.e(new FailureMessage(exception));
    }

    public LoggingExceptionHandler(@NotNull CoroutineExceptionHandler.Key key) {
        super(key);
    }
}
