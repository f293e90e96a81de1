/*
 * Clears the page's web view cache, including disk files, along with its saved form data and
 * back/forward history.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page

class ClearBrowsingData(private val page: Page) {
    suspend operator fun invoke(): Unit {
        page._wv.clearCache(true)
        page._wv.clearFormData()
        page._wv.clearHistory()
    }
}
