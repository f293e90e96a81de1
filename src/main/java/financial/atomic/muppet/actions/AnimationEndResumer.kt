/*
 * Turns the end of a ViewPropertyAnimator animation into a coroutine resume, so a suspended caller
 * continues once the animation finishes.
 */
package financial.atomic.muppet.actions

import android.view.ViewPropertyAnimator
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the continuation once the animation ends.
 */
class AnimationEndResumer(
    private val animator: ViewPropertyAnimator,
    private val continuation: Continuation<Unit>,
) : android.animation.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: android.animation.Animator) {
        super.onAnimationEnd(animation)
        // The animator is shared per view, so a listener left attached would resume this
        // continuation again on the next animation.
        animator.setListener(null)
        continuation.resume(Unit)
    }
}
