/*
 * Raises the page's web view and returns whether its focus request succeeded.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page

class RequestFocusAction(private val page: Page) {
    suspend operator fun invoke(): Boolean {
        page._wv.run {
            bringToFront()
            return requestFocus()
        }
    }
}
