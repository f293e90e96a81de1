/*
 * Returns the current load progress of the page's web view, which WebView reports from 0 to 100.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page

class ProgressReader(private val page: Page) {
    suspend fun progress() = page._wv.progress
}
