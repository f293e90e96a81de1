package financial.atomic.muppet.impl

/**
 * Runs once a browser's pages are closed: the browser reports itself closed with its handle.
 */
class BrowserLaunchTask<T>(private val browser: Browser<T>) {
    /**
     * The data is the handle. Muppet's listener drops the browser from its list on this event.
     */
    suspend fun invoke() {
        browser.emit(Browser.Event.closed, browser.handle())
    }
}
