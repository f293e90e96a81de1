/*
 * Emits the started event on the page with the data given at construction.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

class StartedEventEmitter(
  private val page: Page,
  private val data: String
) {
  suspend fun run() {
    page.emit(Event.started, data)
  }
}
