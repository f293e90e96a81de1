/*
 * Emits the locationchange event on the page, with the new URL as payload.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

class LocationChangeEmitLambda(
    private val page: Page,
    private val url: String
) {
    suspend operator fun invoke() = page.emit(Event.locationchange, url)
}
