package financial.atomic.muppet.internal

import android.view.View
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.ImageButton
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

/**
 * Owns the back button's translation/alpha animator + scroll-listener wiring,
 * and the per-scroll hide/show decision (with down-scroll latch + top-of-page
 * always-show).
 *
 * Ordering: [onScrolled] runs **after** the internal `wantShown` flip and
 * `reconcile(animated = true)` within the same listener pass.
 *
 * Owned collaborators:
 *
 * - [ImageButton] (the back button itself).
 * - [WebView] (set on [attach]; null when detached).
 * - [ViewTreeObserver.OnScrollChangedListener] (added on [attach], removed on
 *   [detach]).
 * - [ViewPropertyAnimator] (translation + alpha; null when idle).
 *
 * Carry-in of `lastScrollY` ensures the first scroll delta is meaningful even
 * if the user dropped in mid-page.
 *
 * @param backButton The button to animate visibility on; this class sets its
 *  visibility, alpha and translation.
 * @param scrollThresholdPxProvider Lambda resolving the current scroll
 *  threshold in px — read on each scroll change.
 * @param canGoBackProvider Lambda resolving whether back navigation is possible.
 *  When false, the button is force-hidden.
 * @param onScrolled Callback fired after each scroll-driven evaluation
 *  (not fired by [reconcile] directly). Default no-op.
 * @param onWillShow Callback fired when a show animation starts. Default no-op.
 */
internal class BackButtonScrollVisibility(
    private val backButton: ImageButton,
    private val scrollThresholdPxProvider: () -> Int,
    private val canGoBackProvider: () -> Boolean,
    private val onScrolled: () -> Unit = {},
    private val onWillShow: () -> Unit = {},
) {
    /**
     * The visibility state the down-scroll latch wants, decoupled from
     * `canGoBackProvider`. [reconcile] AND-gates this with
     * `canGoBackProvider()` so the button is force-hidden when there's no
     * back history.
     *
     * Initial [wantShown] = `true` (button visible by default). The first
     * scroll delta decides.
     */
    private var wantShown: Boolean = true

    // Seeded from webView.scrollY in attach(), so the first delta is measured from the real
    // starting position.
    private var lastScrollY: Int = 0

    /**
     * Cached scroll listener + the WebView it was attached to. The listener
     * ignores callbacks once [currentWebView] no longer matches the WebView
     * it was created for.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null
    // Compared by reference inside the listener so a listener left on an old WebView's observer
    // stops acting once another WebView is attached or detach() runs.
    private var currentWebView: WebView? = null

    /**
     * In-flight show/hide animator. Tracked so we cancel the prior animation before
     * starting a new one.
     */
    private var animator: ViewPropertyAnimator? = null

    /**
     * Recompute [wantShown] from the current scroll position, reconcile if it
     * changed, notify [onScrolled] and remember [scrollY] for the next delta.
     */
    private fun applyScrollState(
        scrollY: Int,
        animated: Boolean,
    ) {
        val newWantShown =
            computeWantShown(wantShown, scrollY, lastScrollY, scrollThresholdPxProvider())
        // Reconcile runs only on a change, so scrolling that keeps the same state does not cancel
        // an animation already in progress.
        if (newWantShown != wantShown) {
            wantShown = newWantShown
            reconcile(animated)
        }
        // Notify AFTER wantShown + reconcile have flipped.
        onScrolled()
        // Updated on every call, not only on a flip, so each delta is measured from the last
        // event; slow scrolling in steps at or below the threshold never hides the button.
        lastScrollY = scrollY
    }

    /**
     * Vertical slide-distance for the back-button's translation animations.
     * Equal to the button's height.
     */
    private fun hiddenTranslationY(): Float = backButton.height.toFloat()

    /**
     * Attach the scroll listener to [webView] and seed [lastScrollY] / initial
     * visibility. A previous attach is torn down first via [detach].
     */
    fun attach(webView: WebView) {
        // Detaching first removes any listener left on a previous WebView, so one instance never
        // listens to two.
        detach()
        currentWebView = webView
        lastScrollY = webView.scrollY
        val listener =
            ViewTreeObserver.OnScrollChangedListener {
                // If the WebView differs from what we attached to, bail.
                if (currentWebView !== webView) return@OnScrollChangedListener
                applyScrollState(webView.scrollY, animated = true)
            }
        webView.viewTreeObserver.addOnScrollChangedListener(listener)
        scrollListener = listener

        // Set initial visibility without animation.
        applyScrollState(webView.scrollY, animated = false)
        // Forced here because applyScrollState only reconciles when wantShown flips; without it
        // the button could keep a stale visibility or an old canGoBack result.
        reconcile(false)
    }

    /**
     * Remove the scroll listener (only while the `ViewTreeObserver` is still
     * alive). Cancels any in-flight animator.
     */
    fun detach() {
        scrollListener?.let { listener ->
            val wv = currentWebView
            // Removing from a dead ViewTreeObserver throws, so removal is skipped when it is no
            // longer alive.
            wv?.viewTreeObserver?.takeIf { it.isAlive }?.removeOnScrollChangedListener(listener)
        }
        scrollListener = null
        currentWebView = null
        animator?.cancel()
        animator = null
    }

    /**
     * Apply the AND of [wantShown] (down-scroll latch) + `canGoBackProvider()`
     * and animate toward the target alpha + translationY in one
     * [ViewPropertyAnimator] gesture. Cancels any in-flight animator first.
     *
     * `withEndAction { visibility = GONE }` on the hide path; show-path sets
     * `VISIBLE` synchronously. In `animated = false` mode the visibility +
     * alpha + translation are set synchronously to match the target state.
     */
    fun reconcile(animated: Boolean) {
        // With canGoBack false the button hides whatever the scroll latch wants.
        val targetShown = canGoBackProvider() && wantShown

        // Cancelling first stops an earlier hide's end action from setting GONE after a show has
        // begun.
        animator?.cancel()
        animator = null

        if (!animated) {
            backButton.visibility = if (targetShown) View.VISIBLE else View.GONE
            backButton.alpha = if (targetShown) 1f else 0f
            backButton.translationY = if (targetShown) 0f else hiddenTranslationY()
            return
        }

        if (targetShown) {
            // Set before animating so the fade-in can be seen; GONE views do not draw.
            backButton.visibility = View.VISIBLE
            animator =
                backButton.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(VISIBILITY_DURATION_MS)
                    .setInterpolator(FastOutSlowInInterpolator())
                    .also { it.start() }
            onWillShow()
        } else {
            animator =
                backButton.animate()
                    .alpha(0f)
                    .translationY(hiddenTranslationY())
                    .setDuration(VISIBILITY_DURATION_MS)
                    .setInterpolator(FastOutSlowInInterpolator())
                    .withEndAction { backButton.visibility = View.GONE }
                    .also { it.start() }
        }
    }

    private companion object {
        const val VISIBILITY_DURATION_MS = 200L

        /**
         * Pure decision function for the down-scroll latch.
         *
         * Rules (in order):
         * 1. `scrollY <= 0` (top of page) → always show.
         * 2. `delta > thresholdPx` (downward) → hide. A delta equal to
         *    `thresholdPx` keeps the current state.
         * 3. `delta < -thresholdPx` (upward) → show.
         * 4. Otherwise → maintain current state.
         */
        fun computeWantShown(
            currentWantShown: Boolean,
            scrollY: Int,
            lastScrollY: Int,
            thresholdPx: Int,
        ): Boolean {
            val delta = scrollY - lastScrollY
            return when {
                // At the top of the page the button shows, even after a large downward delta.
                scrollY <= 0 -> true
                delta > thresholdPx -> false
                delta < -thresholdPx -> true
                else -> currentWantShown
            }
        }
    }
}
