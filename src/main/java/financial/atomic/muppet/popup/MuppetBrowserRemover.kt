/*
 * Removes from the muppet the first browser whose handle equals the event data. An event that
 * matches no browser changes nothing.
 */
package financial.atomic.muppet.popup

import financial.atomic.muppet.Emitter
import financial.atomic.muppet.impl.Muppet

class MuppetBrowserRemover<T>(private val muppet: Muppet<T>) {

    fun invoke(event: Emitter.Event<Any>) {

        muppet.browsers
            .firstOrNull {  it.handle() == event.data}
            ?.let {
                muppet.removeBrowser(it)
            }
    }
}
