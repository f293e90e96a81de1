/*
 * Sends the error event on the page with the stored data when run is called.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

class ErrorEventEmitterB(
  private val page: Page,
  private val data: String,
) {
  suspend fun run() {
    page.emit(Event.error, data)
  }
}
