/*
 * Removes all cookies through the browser's cookie manager, suspending the caller until the
 * callback wrapping the continuation resumes it with a Boolean result.
 */
package financial.atomic.muppet.actions

import android.webkit.CookieManager

import financial.atomic.muppet.Browser

import kotlin.coroutines.suspendCoroutine

/** Clears all cookies for the browser.
 */
class CookieClearer(private val browser: Browser) {

    suspend fun clear(): Boolean {
        val cm: CookieManager = browser.cookieManager()
        return suspendCoroutine{ continuation ->
            cm.removeAllCookies(BooleanContinuationCallback(continuation))
        }
    }
}
