/*
 * Runs the page's initialize step as a suspending call and keeps no state.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page

class PageInitializeContinuation(private val page: Page) {

  suspend fun run() {
    page.initialize()
  }
}
