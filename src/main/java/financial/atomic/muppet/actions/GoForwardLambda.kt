/*
 * Steps forward in _wv history, and does nothing when canGoForward returns false.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page

class GoForwardLambda(
    private val page: Page
) {
    suspend operator fun invoke() {
        if (page._wv.canGoForward()) {
            page._wv.goForward()
        }
    }
}
