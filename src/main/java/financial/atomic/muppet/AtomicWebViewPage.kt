/*
 * Slides a page's wrapper view sideways to show or hide it. show and hide switch to the main
 * dispatcher. They then either set translationX at once or suspend in animateTranslation until the
 * view animation ends. The off-screen position comes from offscreenRight, which uses the wrapper's
 * width, or the screen width before layout.
 */
package financial.atomic.muppet

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.webkit.WebView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Page backed by a WebView inside a wrapper view.
 * Extends Page with show/hide animations.
 */
class AtomicWebViewPage(
    browser: financial.atomic.muppet.inter.Browser<WebView>,
    webView: WebView,
    @JvmField val wrapper: View
) : Page(browser, webView) {

    private val interpolator = FastOutSlowInInterpolator()

    /**
     * Jumps to from first so the slide always starts there, then suspends until onAnimationEnd
     * resumes the coroutine; for example, hide moves from 0 to the wrapper width over 200 ms.
     */
    suspend fun animateTranslation(from: Float, to: Float, duration: Long) {
        wrapper.translationX = from
        // The hardware layer is kept only while the animation runs and is dropped again in
        // onAnimationEnd.
        wrapper.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        suspendCoroutine { cont ->
            wrapper.animate()
                .translationX(to)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        wrapper.setLayerType(View.LAYER_TYPE_NONE, null)
                        cont.resume(Unit)
                    }
                })
                .start()
        }
    }

    // Falls back to the screen width while the view has not been laid out yet.
    fun View.offscreenRight(): Float {
        val width = width.toFloat()
        return if (width > 0f) width
               else context.resources.displayMetrics.widthPixels.toFloat()
    }

    internal companion object {
        const val SHOW_DURATION_MS = 250L

        const val HIDE_DURATION_MS = 200L
    }

    /**
     * Runs on main because it touches the view; an animated hide returns only after the slide has
     * finished.
     */
    override suspend fun hide(animate: Boolean) {
        withContext(Dispatchers.Main) {
            if (animate) {
                animateTranslation(0f, wrapper.offscreenRight(), HIDE_DURATION_MS)
            } else {
                wrapper.translationX = wrapper.offscreenRight()
            }
        }
    }

    override suspend fun show(animate: Boolean) {
        withContext(Dispatchers.Main) {
            if (animate) {
                animateTranslation(wrapper.offscreenRight(), 0f, SHOW_DURATION_MS)
            } else {
                wrapper.translationX = 0f
            }
        }
    }
}
