/*
 * Holds one shared coroutine exception handler, created once in the static initializer as a
 * LoggingExceptionHandler registered under the standard CoroutineExceptionHandler key.
 */
package financial.atomic.muppet;

import financial.atomic.muppet.actions.LoggingExceptionHandler;

import kotlinx.coroutines.CoroutineExceptionHandler;

import org.jetbrains.annotations.NotNull;

public abstract class ExceptionHandlers {
    @NotNull
    public static final CoroutineExceptionHandler handler;

    public static final CoroutineExceptionHandler getHandler() {
        return handler;
    }

    static {
        handler = new LoggingExceptionHandler(CoroutineExceptionHandler.Key);
    }
}
