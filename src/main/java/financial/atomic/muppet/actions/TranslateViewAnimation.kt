/*
 * Moves the page's view right by its own width, either with a 250 ms eased animation the caller
 * waits for or instantly.
 */
package financial.atomic.muppet.actions

import android.view.animation.AccelerateDecelerateInterpolator
import financial.atomic.muppet.Page
import kotlin.coroutines.suspendCoroutine

class TranslateViewAnimation(
  private val page: Page,
  private val animated: Boolean
) {
  suspend fun run() {
    val view = page.view()
    if (animated) {
      val properties =
        view.animate()
          .apply {
            duration = 250
            interpolator = AccelerateDecelerateInterpolator()
            translationX(view.width.toFloat())
          }
      // run stays suspended until AnimationEndResumer resumes it when the animation ends.
      suspendCoroutine { continuation ->
        properties.setListener(AnimationEndResumer(properties, continuation))
        properties.start()
      }
    } else {
      view.x = view.width.toFloat()
    }
  }
}
