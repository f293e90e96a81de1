/*
 * Emits the finished event on the page, with the URL as payload.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

class FinishedEmitLambda(
    private val page: Page,
    private val url: String
) {
    suspend operator fun invoke() = page.emit(Event.finished, url)
}
