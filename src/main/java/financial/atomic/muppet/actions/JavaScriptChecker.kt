package financial.atomic.muppet.actions

import financial.atomic.muppet.Page

/**
 *  Tests if JavaScript is enabled on the [Page] specified
 *
 *  @param page the page to check
 */
class JavaScriptChecker(private val page: Page) {
    /**
     *  Returns true if JavaScript is enabled on the requested [Page]
     */
    suspend fun isEnabled(): Boolean {
        // Reads the webview setting directly; nothing here changes it.
        return page._wv.settings.javaScriptEnabled
    }
}
