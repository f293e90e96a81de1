/*
 * Moves a page's view into place and to the front, either at once or by a half-second slide in
 * from the right with a fade-in that suspends the caller.
 */
package financial.atomic.muppet.actions

import android.view.animation.AccelerateDecelerateInterpolator
import financial.atomic.muppet.Page
import kotlin.coroutines.suspendCoroutine

class AnimatePageIn(private val page: Page, private val visible: Boolean) {
    suspend operator fun invoke() {
        page.view().run {

            if (!visible) {
                x = 0f
                alpha = 1f
                page.bringToFront()
                return
            }

            // initial position is off screen
            x = width.toFloat()

            animate().run {
                // bring the page to the front
                page.bringToFront()

                // animate into visible
                duration = 500
                interpolator = AccelerateDecelerateInterpolator()
                // x was set to the width, so translationX starts at width minus left, and
                // animating it to 0 brings the view back to its layout position.
                translationX(0f)
                alpha(1f)


                // The listener is attached before start(), and the coroutine stays suspended until
                // AnimationEndResumer2 resumes it.
                suspendCoroutine<Unit> {
                    setListener(AnimationEndResumer2(this, it))
                    start()
                }
            }
        }
    }
}
