/*
 * Asks the browser for a new page, passing null, and returns the result.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Browser

class NewPageContinuation(private val browser: Browser)  {
    suspend fun run() = browser.newPage(null)
}
