package financial.atomic.muppet.actions

import android.net.Uri

import financial.atomic.muppet.Page
import financial.atomic.muppet.impl.Page.Event

/**
 *  Emits the hostblocked event for a [Uri] whose host is not wanted.
 *
 */
class HostBlockedNotifier2(private val page: Page, private val uri: Uri)
{
    /**
     * Same event and payload as HostBlockedNotifier; the uri is passed unchanged.
     */
    suspend fun notifyBlocked(): Unit =
        page.emit(Event.hostblocked, uri)
}
