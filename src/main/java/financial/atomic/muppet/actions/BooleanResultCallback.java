package financial.atomic.muppet.actions;

import android.webkit.ValueCallback;

import kotlin.Result;
import kotlin.Result$Companion;
import kotlin.coroutines.SafeContinuation;

public final class BooleanResultCallback implements ValueCallback {
    public final SafeContinuation continuation;

    public BooleanResultCallback(SafeContinuation continuation) {
        this.continuation = continuation;
    }

    public final void onReceiveValue(Object received) {
        // Throws ClassCastException on a non-Boolean value; null resumes the continuation with
        // null.
        Boolean value = (Boolean) received;
        SafeContinuation target = this.continuation;
        Result$Companion companion = Result.Companion;
        // Must be called at most once, since SafeContinuation rejects a second resume.
        target.resumeWith(Result.constructor_impl(value));
    }
}
