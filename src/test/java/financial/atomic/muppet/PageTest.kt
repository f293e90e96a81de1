/*
 * Drives a page through Robolectric's shadow WebView. Each test calls the WebViewClient and
 * WebChromeClient callbacks that the page installed, as a real WebView would, then checks which
 * events the page emits and what it asked the WebView to load or evaluate. It also checks when
 * suspending calls such as goto and evaluate complete. Each test gets a new browser and page from
 * the field initialisers, and the looper is idled so that work posted during setup has run before
 * the test starts. Delays such as timeouts and closing are reached by moving the main looper's
 * clock forward, not by waiting.
 */
package financial.atomic.muppet

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Picture
import android.net.Uri
import android.util.Base64
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import android.webkit.WebView
import financial.atomic.muppet.impl.Page.Event
import io.ktor.http.Cookie
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** A WebView whose content is a 40 x 30 picture; Robolectric's WebView records none. */
@Implements(WebView::class)
class PicturedWebView : ShadowWebView() {
    /**
     * Gives capturePicture a 40 x 30 blue picture so that the screenshot test can check the width
     * of the decoded image.
     */
    @Implementation
    fun capturePicture(): Picture = Picture().apply {
        beginRecording(40, 30).drawColor(Color.BLUE)
        endRecording()
    }
}

@RunWith(RobolectricTestRunner::class)
class PageTest {
    private val browser = Muppet(hostActivity()).launch()
    /**
     * newPage is called through onMain so that it runs on the main dispatcher; the cast gives the
     * test the page type it drives directly.
     */
    private val page = onMain { browser.newPage() } as Page
    /**
     * The shadow of this view records the last URL loaded, the extra headers, the scripts
     * evaluated and the clients installed.
     */
    private val webView: WebView = page.view()

    /**
     * Runs after the fields above, so anything the page posted while being built has finished
     * before a test begins.
     */
    init {
        idleMain()
    }

    /**
     * A getter, not a stored value, so each use reads whichever client the page has installed on
     * the shadow by then.
     */
    private val client get() = shadowOf(webView).webViewClient
    private val chrome get() = shadowOf(webView).webChromeClient

    /**
     * A main-frame GET with a user gesture, in the form that shouldOverrideUrlLoading and
     * onReceivedError take.
     */
    private fun navigation(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Registers one listener per event type, each recording "type=data", and idles the looper so
     * the registrations are in place before the test acts.
     */
    private fun record(vararg types: Event): MutableList<String> {
        val seen = mutableListOf<String>()
        types.forEach { type -> page.on(type) { seen += "${it.type}=${it.data}" } }
        idleMain()
        return seen
    }

    @Test
    fun gotoLoadsOverHttpsAndCompletesWhenThePageFinishes() {
        val seen = record(Event.started, Event.progress, Event.visible, Event.locationchange, Event.error, Event.finished)
        // The header with a null value is expected to be dropped; done is checked again after the
        // page finishes.
        val done = onMain { page.goto("http://example.com/a", mapOf("X-One" to "1", "X-None" to null)) }
        val url = "https://example.com/a"
        // The http URL was loaded as https.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals(mapOf("X-One" to "1"), shadowOf(webView).lastAdditionalHttpHeaders)

        client.onPageStarted(webView, url, null)
        chrome.onProgressChanged(webView, 40)
        client.onPageCommitVisible(webView, url)
        client.doUpdateVisitedHistory(webView, url, false)
        // An error for a sub-resource still emits an error event carrying the description, but it
        // does not complete goto.
        client.onReceivedError(webView, navigation("$url/missing"), object : WebResourceError() {
            override fun getErrorCode() = ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        // Nothing before onPageFinished completes the navigation.
        assertFalse(done.isCompleted)
        client.onPageFinished(webView, url)
        idleMain()

        assertTrue(done.getCompleted())
        // Events arrive in the order the callbacks were called, each with its data: the URL, or 40
        // for progress.
        assertEquals(
            listOf("started=$url", "progress=40", "visible=$url", "locationchange=$url",
                "error=net::ERR_NAME_NOT_RESOLVED", "finished=$url"),
            seen)
        assertEquals(url, onMain { page.url() })
    }

    @Test
    fun gotoGivesFalseAndReportsTheTimeout() {
        val seen = mutableListOf<Any?>()
        // The listener receives the failure as a JSON string.
        page.on(Event.operationFailed) { seen += it.data }
        idleMain()
        // A 300 ms limit; moving the clock 400 ms passes it with no finish having arrived.
        val done = onMain { page.goto("https://example.com/slow", timeout = 300) }
        advanceMain(400)

        assertFalse(done.getCompleted())
        val failure = JSONObject(seen.single() as String)
        assertEquals("goto", failure.getString("operation"))
        assertEquals("timeout", failure.getString("kind"))
        assertEquals("https://example.com/slow", failure.getString("data"))
        // The report names the operation, the kind of failure, the URL and the limit in
        // milliseconds.
        assertEquals(300, failure.getLong("timeoutMs"))
        // A finish after the timeout changes nothing.
        client.onPageFinished(webView, "https://example.com/slow")
        idleMain()
        assertEquals(1, seen.size)
    }

    @Test
    fun aHostOffTheAllowListIsBlockedUntilTheListIsCleared() {
        val blocked = mutableListOf<Any?>()
        page.on(Event.hostblocked) { blocked += it.data }
        idleMain()
        // shouldOverrideUrlLoading returning false lets the WebView load the URL, and true blocks
        // it.
        page.setHostAllowList(listOf("*.example.com"))

        assertFalse(client.shouldOverrideUrlLoading(webView, navigation("https://www.example.com/")))
        assertTrue(client.shouldOverrideUrlLoading(webView, navigation("https://evil.test/")))
        page.clearHostAllowList()
        // Once the list is cleared, any host loads again.
        assertFalse(client.shouldOverrideUrlLoading(webView, navigation("https://evil.test/again")))
        idleMain()

        // Only the refused navigation is reported, and its data is the request's Uri.
        assertEquals(listOf<Any?>(Uri.parse("https://evil.test/")), blocked)
    }

    @Test
    fun scriptsRunInThePage() {
        // evaluate does not finish until the WebView's callback returns a value; the test supplies
        // "2" by hand.
        val result = onMain { page.evaluate("1 + 1") }
        assertEquals("1 + 1", shadowOf(webView).lastEvaluatedJavascript)
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("2")
        assertEquals("2", result.getCompleted())

        val handled = mutableListOf<String?>()
        // In the callback form, the raw result is passed on after the looper runs, with its JSON
        // quotes still in place.
        page.evaluate("document.title") { handled += it }
        idleMain()
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"t\"")
        idleMain()
        assertEquals(listOf<String?>("\"t\""), handled)

        // A user script is evaluated when a page starts loading.
        onMain { page.addUserScript("window.injected = 1") }
        client.onPageStarted(webView, "https://example.com/", null)
        assertEquals("window.injected = 1", shadowOf(webView).lastEvaluatedJavascript)

        val exposed = Any()
        // The exposed object becomes a JavaScript interface under the given name, as the very same
        // instance.
        onMain { page.exposeObject("host", exposed) }
        assertSame(exposed, shadowOf(webView).getJavascriptInterface("host"))
    }

    @Test
    fun stateAndCookiesGoThroughTheWebView() {
        onMain { page.setUserAgent("agent/1") }
        assertEquals("agent/1", onMain { page.userAgent() })
        assertSame(page, browser.pages().single())
        // A page opened straight from the browser has no parent.
        assertEquals(null, page.parent())

        onMain {
            // Cookies can be set one at a time or as a list; both come back when read for a URL on
            // that domain.
            page.setCookie(Cookie("a", "1", domain = "example.com", path = "/"))
            page.setCookie(listOf(Cookie("b", "two", domain = "example.com", path = "/")))
        }
        val cookies = onMain { page.cookies("https://example.com/") }
        assertEquals(mapOf("a" to "1", "b" to "two"), cookies.associate { it.name to it.value })
    }

    @Test
    @Config(shadows = [PicturedWebView::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun screenshotIsABase64Jpeg() {
        // The screenshot is a Base64 string, decoded here back into bytes.
        val bytes = Base64.decode(onMain { page.screenshot(quality = 0.5) }, Base64.DEFAULT)
        // A JPEG starts with its start-of-image marker.
        assertEquals(listOf(0xFF, 0xD8, 0xFF), bytes.take(3).map { it.toInt() and 0xFF })
        // Decoding fills options with the image size; a width of 40 matches the picture.
        val options = BitmapFactory.Options()
        assertNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options))
        assertEquals(40, options.outWidth)
    }

    @Test
    fun hideMovesThePageAwayAndShowBringsItBack() {
        // hide and show move the wrapper around the WebView: a positive translationX puts it off
        // to the right, and 0 brings it back into place.
        val wrapper = (page as AtomicWebViewPage).wrapper
        onMain { page.hide(false) }
        assertTrue(wrapper.translationX > 0f)
        onMain { page.show(true) }
        assertEquals(0f, wrapper.translationX)
    }

    @Test
    fun closeEmitsClosedAndTheBrowserDropsThePage() {
        val seen = record(Event.closed)
        // The clock moves 1000 ms so that teardown work posted with a delay has time to run.
        page.close()
        advanceMain(1000)
        assertEquals(listOf("closed=${page.handle()}"), seen)
        assertTrue(browser.pages().isEmpty())
        // Closing destroys the WebView and removes the page from the browser's list.
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }
}
