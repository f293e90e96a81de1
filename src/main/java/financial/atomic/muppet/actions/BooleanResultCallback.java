package financial.atomic.muppet.actions;

import android.webkit.ValueCallback;

import kotlin.coroutines.Continuation;

public final class BooleanResultCallback implements ValueCallback<Boolean> {
    public final Continuation<Boolean> continuation;

    public BooleanResultCallback(Continuation<Boolean> continuation) {
        this.continuation = continuation;
    }

    public final void onReceiveValue(Boolean received) {
        // Throws ClassCastException on a non-Boolean value; null resumes the continuation with
        // null.
        // Must be called at most once, since Continuation<Boolean> rejects a second resume.
        this.continuation.resumeWith(received);
    }
}
