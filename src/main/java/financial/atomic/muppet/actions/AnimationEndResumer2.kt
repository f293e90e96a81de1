/*
 * Resumes a suspended coroutine when a view property animation ends, so a caller can wait for the
 * animation to finish.
 */
package financial.atomic.muppet.actions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewPropertyAnimator

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class AnimationEndResumer2(
    private val animator: ViewPropertyAnimator,
    private val continuation: Continuation<Unit>)
: AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Clears the listener before resuming so that a later animation on the same animator
        // cannot resume this continuation a second time.
        animator.setListener(null)
        continuation.resume(Unit)
    }
}
