package financial.atomic.muppet.actions;

import android.webkit.ValueCallback;

import kotlin.Result;
import kotlin.coroutines.Continuation;

public final class BooleanResultCallback implements ValueCallback<Boolean> {
    public final Continuation<Boolean> continuation;

    public BooleanResultCallback(Continuation<Boolean> continuation) {
        this.continuation = continuation;
    }

    public final void onReceiveValue(Boolean received) {
        // Throws ClassCastException on a non-Boolean value; null resumes the continuation with
        // null.
        Boolean value = received;
        Continuation<Boolean> target = this.continuation;
        Result.Companion companion = Result.Companion;
        // Must be called at most once, since Continuation<Boolean> rejects a second resume.
        target.resumeWith(value);
    }
}
