/*
 * Robolectric tests of the on-screen layout. They check that the layout sits in the Activity's
 * content view with the page's wrapper and shows title and progress. They check that the back
 * button shows only when history allows going back, and hides on a downward scroll. They check
 * that a window.open child stacks over its parent, and that camera permission requests follow the
 * user's answer. Each test gets a fresh browser with one page and idles the main looper once
 * before it runs. FocusableWebView lets focus, layout and key events reach View's own code.
 */
package financial.atomic.muppet

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/** Robolectric's WebView keeps its frame, focus and keys to itself; Chromium's hands them on to View's own. */
@Implements(WebView::class)
class FocusableWebView : ShadowWebView() {
    /**
     * The WebView this shadow belongs to; every reflector call below runs on it.
     */
    @RealObject
    private lateinit var real: WebView

    @ForType(View::class)
    interface ViewItself {
        @Direct
        fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean

        @Direct
        fun dispatchKeyEvent(event: KeyEvent): Boolean

        @Direct
        fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean
    }

    /**
     * Hands setFrame on to View's own, so the WebView gets real bounds in layout.
     */
    @Implementation
    protected fun setFrame(left: Int, top: Int, right: Int, bottom: Int) =
        reflector(ViewItself::class.java, real).setFrame(left, top, right, bottom)

    /**
     * Lets requestFocus succeed, which the back-key test needs before it dispatches through the
     * Activity.
     */
    @Implementation
    fun requestFocus(direction: Int, previouslyFocusedRect: Rect?) =
        reflector(ViewItself::class.java, real).requestFocus(direction, previouslyFocusedRect)

    /**
     * Routes keys through View's dispatch, so a back key reaches the WebView's onKeyDown.
     */
    @Implementation
    fun dispatchKeyEvent(event: KeyEvent) = reflector(ViewItself::class.java, real).dispatchKeyEvent(event)
}

@RunWith(RobolectricTestRunner::class)
class LayoutTest {
    private val activity = hostActivity()
    private val browser = Muppet(activity).launch()
    private val page = onMain { browser.newPage() } as Page
    private val webView: WebView = page.view()
    private val layout = browser.layout

    init {
        idleMain()
    }

    private val chrome get() = shadowOf(webView).webChromeClient
    private val client get() = shadowOf(webView).webViewClient
    private val backButton get() = child<ImageButton>()

    /**
     * Finds the layout's one direct child of type V; single() fails when there is none or more
     * than one.
     */
    private inline fun <reified V : View> child(): V =
        (0 until layout.childCount).map(layout::getChildAt).filterIsInstance<V>().single()

    /**
     * A page's wrapper is the FrameLayout that holds its WebView; the layout adds and removes this
     * view.
     */
    private fun wrapperOf(page: Page) = page.view().parent as View

    /** Two entries in the WebView's history, reported as a location change. */
    private fun canGoBack() {
        // Two entries are needed, because going back needs an entry before the current one.
        shadowOf(webView).pushEntryToHistory("https://a.example/")
        shadowOf(webView).pushEntryToHistory("https://a.example/next")
        client.doUpdateVisitedHistory(webView, "https://a.example/next", false)
        idleMain()
    }

    /**
     * Scrolls the WebView and reports it as a drawn frame would (Robolectric draws no frames), then
     * lets the slide end.
     */
    private fun scrollTo(y: Int) {
        webView.scrollTo(0, y)
        // dispatchOnScrollChanged is hidden API, so reflection calls it to notify the tree's
        // scroll listeners.
        ReflectionHelpers.callInstanceMethod<Unit>(webView.viewTreeObserver, "dispatchOnScrollChanged")
        // Half a second of main-clock time lets the button's show or hide finish.
        advanceMain(500)
    }

    /**
     * Records the page's answer: grant stores the granted resources, deny stores "denied", and
     * null means no answer yet.
     */
    private class FakeRequest(private val asked: String) : PermissionRequest() {
        var answer: String? = null
        override fun getOrigin(): Uri = Uri.parse("https://a.example/")
        override fun getResources() = arrayOf(asked)
        override fun grant(resources: Array<String>) { answer = "granted ${resources.joinToString()}" }
        override fun deny() { answer = "denied" }
    }

    /**
     * Each call makes a fresh camera request, hands it to the chrome client and idles, so any
     * immediate answer is already recorded.
     */
    private fun askCamera() = FakeRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE).also {
        chrome.onPermissionRequest(it)
        idleMain()
    }

    private fun answerCamera(result: Int) {
        // The Activity's last permission request must be for the camera alone; its request code
        // sends the result back to that request.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
        idleMain()
    }

    @Test
    fun showsThePageWithItsTitleAndProgressInTheActivity() {
        assertSame(activity.findViewById<ViewGroup>(android.R.id.content), layout.parent)
        assertSame(layout, wrapperOf(page).parent)
        assertSame(page, layout.currentPage)

        // 42 lies inside 1..99, so the progress line must be visible.
        chrome.onReceivedTitle(webView, "Checkout")
        chrome.onProgressChanged(webView, 42)
        idleMain()

        assertEquals("Checkout", child<TextView>().text.toString())
        assertEquals(42, child<ProgressBar>().progress)
        assertEquals(View.VISIBLE, child<ProgressBar>().visibility)
    }

    @Test
    @Config(shadows = [FocusableWebView::class])
    fun backButtonShowsOnceThePageCanGoBackAndBackGoesBack() {
        assertEquals(View.GONE, backButton.visibility)
        assertFalse(backButton.contentDescription.isNullOrEmpty())

        canGoBack()
        assertEquals(View.VISIBLE, backButton.visibility)

        // A third entry lets two goBack calls succeed, one from the key and one from the button,
        // and ends at the first entry.
        shadowOf(webView).pushEntryToHistory("https://a.example/last")
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // As Android delivers it: through the Activity to the focused WebView.
        assertTrue(webView.requestFocus())
        // True here shows the key passed through the Activity to the focused WebView and was
        // handled there.
        assertTrue(activity.dispatchKeyEvent(back))
        assertTrue(backButton.performClick())
        assertEquals(2, shadowOf(webView).goBackInvocations)
        // At the first entry back is refused and the WebView is left alone.
        assertFalse(webView.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(2, shadowOf(webView).goBackInvocations)
    }

    @Test
    fun windowOpenShowsAChildPageAndClosingItShowsTheParentAgain() {
        val transport = webView.WebViewTransport()
        assertTrue(chrome.onCreateWindow(webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
        idleMain()

        val child = layout.currentPage!!
        assertNotSame(page, child)
        assertSame(page, child.parent())
        assertSame(child.view(), transport.webView)
        // Over its parent's wrapper, under the bar and the back button.
        assertTrue(layout.indexOfChild(wrapperOf(child)) in layout.indexOfChild(wrapperOf(page)) + 1 until layout.indexOfChild(backButton))

        // Kept before closing, so the test can check that this wrapper lost its parent.
        val childWrapper = wrapperOf(child)
        // Closing the child must make the parent current again and detach only the child's
        // wrapper, leaving the layout in the Activity.
        child.close()
        advanceMain(1000)

        assertSame(page, layout.currentPage)
        assertSame(webView, layout.currentWebView)
        assertNull(childWrapper.parent)
        assertSame(layout, wrapperOf(page).parent)
        assertSame(activity.findViewById<ViewGroup>(android.R.id.content), layout.parent)
        assertEquals(listOf(page), browser.pages())

        // The last page's close takes the layout out of the Activity.
        page.close()
        advanceMain(1000)
        assertNull(layout.parent)
        assertNull(layout.currentPage)
    }

    @Test
    fun cameraRequestFollowsTheUsersAnswer() {
        // With the permission already held, the request is granted at once with exactly the
        // resource it asked for.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        assertEquals("granted ${PermissionRequest.RESOURCE_VIDEO_CAPTURE}", askCamera().answer)

        shadowOf(activity.application).denyPermissions(Manifest.permission.CAMERA)
        val request = askCamera()
        // Without the permission, the request stays unanswered while the Activity asks the user;
        // the user's denial then denies it.
        assertNull(request.answer)
        answerCamera(PackageManager.PERMISSION_DENIED)
        assertEquals("denied", request.answer)
    }

    @Test
    fun backButtonHidesOnScrollDownAndShowsOnScrollUpAndAtTheTop() {
        canGoBack()
        // Scroll steps are judged against this slop: slop + 1 from the top is a step down big
        // enough to hide the button.
        val slop = ViewConfiguration.get(activity).scaledTouchSlop
        scrollTo(100)
        assertEquals(View.GONE, backButton.visibility)
        scrollTo(50)
        assertEquals(View.VISIBLE, backButton.visibility)
        scrollTo(0)
        scrollTo(slop + 1)
        assertEquals(View.GONE, backButton.visibility)
        // A step of the threshold keeps it hidden; the top shows it whatever the step.
        scrollTo(1)
        assertEquals(View.GONE, backButton.visibility)
        scrollTo(0)
        assertEquals(View.VISIBLE, backButton.visibility)
    }

    @Test
    fun cameraRequestsWithNoAnswerComingAreDenied() {
        shadowOf(activity.application).denyPermissions(Manifest.permission.CAMERA)
        // This request stays open while the user is asked; a second camera request, and an audio
        // request, must then be denied at once.
        val open = askCamera()
        assertNull(open.answer)
        assertEquals("denied", askCamera().answer)
        assertEquals("denied", FakeRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE).also { chrome.onPermissionRequest(it) }.answer)

        val fragments = activity.supportFragmentManager
        // Removing the permission fragment before any answer must deny the request that is still
        // open.
        fragments.beginTransaction().remove(fragments.fragments.single { it is CameraPermissionFragment }).commitNow()
        assertEquals("denied", open.answer)
    }
}
