/*
 * Emits the visible event on the page, with the given URL as payload.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

class VisibleEmitLambda(
    private val page: Page,
    private val url: String
) {
    suspend operator fun invoke() = page.emit(Event.visible, url)
}
