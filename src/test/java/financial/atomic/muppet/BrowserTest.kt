/*
 * Robolectric tests of a launched browser: page listing, lookup and the page event; once and on
 * handlers and off; closing every page; and closing a page whose initialize throws. Handlers run
 * on the main looper. Each test therefore idles the looper after registering handlers, and again
 * after emitting, before it asserts.
 */
package financial.atomic.muppet

import android.webkit.WebView
import financial.atomic.muppet.impl.Browser.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowserTest {
    private val activity = hostActivity()
    private val muppet = Muppet(activity)
    private val browser = muppet.launch()

    @Test
    fun pagesAreListedFoundByHandleAndAnnounced() {
        val announced = mutableListOf<Any?>()
        browser.on(Event.page) { announced += it.data }
        idleMain()
        val first = onMain { browser.newPage() }
        val second = onMain { browser.newPage() }
        idleMain()

        assertEquals(listOf(first, second), browser.pages())
        assertEquals(listOf(first, second), announced)
        assertSame(second, muppet.getPage(second.handle()))
        assertNull(muppet.getPage("no such handle"))

        // An injected page lives in a new browser of the factory's making.
        val other = Browser(activity)
        // inject launches a browser through the factory and adds first to it, so the browser
        // returned here must list the page and be kept by the Muppet.
        muppet.inject(first, financial.atomic.muppet.inter.Browser.Factory { other })
        assertTrue(other.pages().any { it === first })
        assertTrue(other in muppet.browsers)
    }

    @Test
    fun onceHandlesOneEventAndOnEveryOneUntilOff() {
        val once = mutableListOf<Any?>()
        val every = mutableListOf<Any?>()
        browser.once("ping") { once += it.data }
        val job = browser.on("ping") { every += it.data }
        browser.on("pong") { every += "pong" }
        idleMain()
        // Both events are emitted before the looper idles, yet the once handler must record only
        // the first.
        onMain { browser.emit("ping", 1); browser.emit("ping", 2) }
        idleMain()
        // off takes the job returned by on; ping 3, emitted after it, must not reach that handler.
        browser.off(job)
        idleMain()
        onMain { browser.emit("ping", 3) }
        idleMain()

        assertEquals(listOf<Any?>(1), once)
        assertEquals(listOf<Any?>(1, 2), every)
    }

    @Test
    fun closeClosesEveryPageAndTheMuppetForgetsTheBrowser() {
        val pages = listOf(onMain { browser.newPage() }, onMain { browser.newPage() })
        val closed = mutableListOf<Any?>()
        pages.forEach { page -> page.on(financial.atomic.muppet.impl.Page.Event.closed) { closed += it.data } }
        browser.on(Event.closed) { closed += it.data }
        idleMain()

        onMain { browser.close() }
        // Closing runs as coroutines on the main looper; advancing its clock by a second lets
        // every page close and the browser emit its own closed event.
        advanceMain(1000)

        assertTrue(browser.pages().isEmpty())
        // All the closed events record into one list, so the expected set is every page handle
        // plus the browser's handle.
        assertEquals(pages.map { it.handle() }.toSet() + browser.handle(), closed.toSet())
        assertTrue(muppet.browsers.isEmpty())
    }

    @Test
    fun pageWhoseInitializeFailsStillCloses() {
        val page = onMain {
            browser.newPage(financial.atomic.muppet.inter.Page.Factory { owner ->
                object : Page(owner, WebView(activity)) {
                    // initialize throws, yet close must still emit closed with the page handle and
                    // drop the page from the browser.
                    override suspend fun initialize() = error("initialize failed")
                }
            })
        }
        val closed = mutableListOf<Any?>()
        page.on(financial.atomic.muppet.impl.Page.Event.closed) { closed += it.data }
        idleMain()

        page.close()
        advanceMain(1000)

        assertEquals(listOf<Any?>(page.handle()), closed)
        assertTrue(browser.pages().isEmpty())
    }
}
