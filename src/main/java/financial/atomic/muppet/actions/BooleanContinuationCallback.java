package financial.atomic.muppet.actions;

import android.webkit.ValueCallback;

import kotlin.coroutines.Continuation;

public final class BooleanContinuationCallback implements ValueCallback<Boolean> {
    public final Continuation<Boolean> continuation;

    public final void onReceiveValue(Boolean received) {
        // Throws ClassCastException if the WebView delivers a non-Boolean; a null value resumes
        // with null.
        // Continuation<Boolean> throws if resumed twice, so this callback must fire only once.
        this.continuation.resumeWith(received);
    }

    public BooleanContinuationCallback(Continuation<Boolean> continuation) {
        this.continuation = continuation;
    }
}
