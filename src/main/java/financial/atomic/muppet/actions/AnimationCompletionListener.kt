/*
 * Resumes a suspended coroutine once the page wrapper's animation ends or is cancelled. Both paths
 * reset the wrapper's layer type to none and detach this listener from its animator before
 * resuming, so later animations on the wrapper do not call back into it.
 */
package financial.atomic.muppet.actions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import financial.atomic.muppet.AtomicWebViewPage
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class AnimationCompletionListener(
    private val page: AtomicWebViewPage,
    private val continuation: Continuation<Unit>
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        page.wrapper.setLayerType(View.LAYER_TYPE_NONE, null)
        page.wrapper.animate().setListener(null)
        continuation.resume(Unit)
    }

    override fun onAnimationCancel(animation: Animator) {
        page.wrapper.setLayerType(View.LAYER_TYPE_NONE, null)
        page.wrapper.animate().setListener(null)
        continuation.resume(Unit)
    }
}
