/*
 * Loads HTML, given as a base64 string, into the page's web view.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page

class DataLoader(private val page: Page, private val data: String) {
    suspend fun load() {
        page._wv.loadData(data, "text/html", "base64")
    }
}
