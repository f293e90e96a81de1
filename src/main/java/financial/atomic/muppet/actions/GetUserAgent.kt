/*
 * Returns the user agent string from the page's web view settings.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page

class GetUserAgent(private val page: Page) {
    suspend operator fun invoke(): String? = page._wv.settings.userAgentString
}
