/*
 * Closes every page the browser holds, then runs a BrowserLaunchTask for the same browser on the
 * main dispatcher. Each page is unregistered from the browser, dropped from the list through the
 * iterator and then closed, all in one walk. Start and finish log lines record the handle and the
 * page count.
 */
package financial.atomic.muppet.popup

import financial.atomic.muppet.Log
import financial.atomic.muppet.ExceptionHandlers.handler
import financial.atomic.muppet.impl.Browser
import financial.atomic.muppet.impl.BrowserLaunchTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CloseBrowserAction<T>(private val browser: Browser<T>) {

    fun invoke() {

        Log.d { closeStartMessage(browser) }

        val iter = browser.pages.iterator()

        while (iter.hasNext()) {
            val page = iter.next()
            browser.removePage(page, true)
            iter.remove()
            page.close()
        }

        // The launch is asynchronous, so the finish message below is logged before the task runs.
        CoroutineScope(Dispatchers.Main + handler).launch {
            BrowserLaunchTask(browser).invoke()
        }

        Log.d { closeFinishMessage(browser) }
    }

    private fun closeStartMessage(browser: Browser<T>): String {

        return buildString {
            append("Browser.close started ")
            append("handle=${browser.handle()} ")
            append("pageCount=${browser.pages.size}")
        }
    }

    private fun closeFinishMessage(browser: Browser<T>): String {

        return buildString {
            append("Browser.close finished ")
            append("handle=${browser.handle()} ")
            append("pageCount=${browser.pages.size}")
        }
    }
}
