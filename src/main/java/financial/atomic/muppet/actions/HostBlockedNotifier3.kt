/*
 * Emits the page's hostblocked event with the given Uri as its payload when notifyBlocked is
 * called.
 */
package financial.atomic.muppet.actions

import android.net.Uri

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

class HostBlockedNotifier3(private val page: Page, private val uri: Uri) {
    suspend fun notifyBlocked(): Unit {
        page.emit(Event.hostblocked, uri)
    }
}
