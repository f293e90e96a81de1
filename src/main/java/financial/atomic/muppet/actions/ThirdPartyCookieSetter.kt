/*
 * Sets whether the page's web view accepts third-party cookies and returns the same page for
 * chaining.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page

class ThirdPartyCookieSetter(private val page: Page, private val accept: Boolean)
{
    suspend fun set(): Page {
        page.browser().cookieManager()
            .setAcceptThirdPartyCookies(page._wv, accept)

        return page
    }
}
