/*
 * Stores a cookie for a URL through the page browser's cookie manager and suspends until the
 * callback resumes the caller. The callback's Boolean result is discarded.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page
import kotlin.coroutines.suspendCoroutine

class SetCookieAction(
    private val page: Page,
    private val url: String,
    private val cookie: String
) {
    suspend operator fun invoke() {
        page.browser().cookieManager().run {
            suspendCoroutine<Boolean?> {
                setCookie(url, cookie, BooleanResultCallback(it))
            }
        }
    }
}
