/*
 * Turns DOM storage on or off in the page's web view settings.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page

class SetDomStorage(
    private val page: Page,
    private val enabled: Boolean
) {
    suspend operator fun invoke(): Unit {
        page._wv.settings.run {
            domStorageEnabled = enabled
        }
    }
}
