/*
 * Replaces the user agent string in the page's web view settings. The labelled this selects the
 * class's userAgent rather than any member of the settings receiver.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page

class SetUserAgent(
    private val page: Page,
    private val userAgent: String
) {
    suspend operator fun invoke(): Unit {
        page._wv.settings.run {
            userAgentString = this@SetUserAgent.userAgent
        }
    }
}
