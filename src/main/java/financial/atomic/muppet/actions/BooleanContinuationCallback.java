package financial.atomic.muppet.actions;

import android.webkit.ValueCallback;

import kotlin.Result;
import kotlin.Result$Companion;
import kotlin.coroutines.SafeContinuation;

public final class BooleanContinuationCallback implements ValueCallback {
    public final SafeContinuation continuation;

    public final void onReceiveValue(Object received) {
        // Throws ClassCastException if the WebView delivers a non-Boolean; a null value resumes
        // with null.
        Boolean value = (Boolean) received;
        SafeContinuation target = this.continuation;
        Result$Companion companion = Result.Companion;
        // SafeContinuation throws if resumed twice, so this callback must fire only once.
        target.resumeWith(Result.constructor_impl(value));
    }

    public BooleanContinuationCallback(SafeContinuation continuation) {
        this.continuation = continuation;
    }
}
