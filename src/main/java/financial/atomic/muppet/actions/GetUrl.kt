/*
 * Reads the URL currently loaded in the page's web view, which may be null.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page

class GetUrl(private val page: Page) {
    suspend operator fun invoke(): String? = page._wv.url
}
