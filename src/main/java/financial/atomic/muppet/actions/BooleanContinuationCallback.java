package financial.atomic.muppet.actions;

import android.webkit.ValueCallback;

import kotlin.Result;
import kotlin.coroutines.Continuation;

public final class BooleanContinuationCallback implements ValueCallback<Boolean> {
    public final Continuation<Boolean> continuation;

    public final void onReceiveValue(Boolean received) {
        // Throws ClassCastException if the WebView delivers a non-Boolean; a null value resumes
        // with null.
        Boolean value = received;
        Continuation<Boolean> target = this.continuation;
        Result.Companion companion = Result.Companion;
        // Continuation<Boolean> throws if resumed twice, so this callback must fire only once.
        target.resumeWith(value);
    }

    public BooleanContinuationCallback(Continuation<Boolean> continuation) {
        this.continuation = continuation;
    }
}
