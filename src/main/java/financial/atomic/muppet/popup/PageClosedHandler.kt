/*
 * Unregisters from the browser the first page whose handle equals the event data. An event that
 * matches no page changes nothing.
 */
package financial.atomic.muppet.popup

import financial.atomic.muppet.Emitter
import financial.atomic.muppet.impl.Browser

class PageClosedHandler<T>(private val browser: Browser<T>) {

    fun invoke(event: Emitter.Event<Any>) {

        browser.pages
            .firstOrNull {  it.handle() == event.data}
            ?.let {
                browser.removePage(it)
            }
    }
}
