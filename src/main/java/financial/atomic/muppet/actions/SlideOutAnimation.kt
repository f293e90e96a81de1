/*
 * Moves a page's wrapper to its offscreen-right position, either instantly or animated, and does
 * nothing while the page still has a parent.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.AtomicWebViewPage

class SlideOutAnimation(
        private val page: AtomicWebViewPage,
        private val animated: Boolean
) {
    suspend fun run() {
        if (page.parent() != null) return
        val toX = page.run { wrapper.offscreenRight() }
        if (!animated) {
            page.wrapper.translationX = toX; return
        }

        // Starting from the current translation keeps a slide that stopped partway from jumping
        // before it moves out.
        val fromX = page.wrapper.translationX
        page.animateTranslation(fromX, toX, AtomicWebViewPage.HIDE_DURATION_MS)
    }
}
