/*
 * Makes a page visible and puts it on top: both alphas are reset to fully opaque and the wrapper
 * is raised. Then the wrapper either snaps to translation zero or slides in from offscreen right,
 * and finally the view is raised and given focus.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.AtomicWebViewPage

class ShowViewAnimation(
        private val page: AtomicWebViewPage,
        private val animated: Boolean) {
    suspend fun run() {
        val view = page.view()
        view.alpha = 1f
        page.wrapper.alpha = 1f

        page.wrapper.bringToFront()

        if (!animated) {
            page.wrapper.translationX = 0f
            view.bringToFront()
            view.requestFocus()
            return
        }

        val fromX = page.run { wrapper.offscreenRight() }
        page.animateTranslation(fromX, 0f, AtomicWebViewPage.SHOW_DURATION_MS)
        view.bringToFront()
        view.requestFocus()
    }
}
