package financial.atomic.muppet.actions

import android.net.Uri

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

/**
 *  Emits the hostblocked event for a [Uri] whose host is not allowed.
 *
 *  @param page the [Page] for which the host has been blocked
 *  @param uri the [Uri] reflecting the invalid host
 */
class HostBlockedNotifier(
    private val page: Page,
    private val uri: Uri)
{
    /**
     * Returns once emit returns; the uri is passed unchanged as the event payload.
     */
    suspend fun notifyBlocked(): Unit =
        page.emit(Event.hostblocked, uri)
}
