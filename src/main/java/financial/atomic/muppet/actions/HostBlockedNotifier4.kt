package financial.atomic.muppet.actions

import android.net.Uri

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

/**
 *  Emits the hostblocked event for the illegal host.
 *
 *  @param page the [Page] where the illegal host occurred.
 *  @param uri the [Uri] containing the illegal host name.
 *
 */
class HostBlockedNotifier4(private val page: Page, private val uri: Uri)
{
    /**
     * Same hostblocked emit as the other notifiers, with the uri unchanged.
     */
    suspend fun notifyBlocked(): Unit =
        page.emit(Event.hostblocked, uri)
}
