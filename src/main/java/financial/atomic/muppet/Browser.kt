package financial.atomic.muppet

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import financial.atomic.muppet.actions.BackHandlingWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A browser whose pages are WebViews in one [AtomicWebViewLayout] inside the host's Activity.
 */
class Browser(private val context: Context) : financial.atomic.muppet.impl.Browser<WebView>(
    financial.atomic.muppet.inter.Page.Factory { (it as Browser).createPage(null) }
) {
    // One layout per browser, shared by all of its pages.
    internal val layout = AtomicWebViewLayout(context)

    fun cookieManager(): CookieManager = CookieManager.getInstance()

    /** Pages are made and added on the main thread, where their WebViews live. */
    override suspend fun newPage(
        factory: financial.atomic.muppet.inter.Page.Factory<WebView>
    ): financial.atomic.muppet.inter.Page<out WebView> = withContext(Dispatchers.Main) { super.newPage(factory) }

    /** A page with a parent opens over it; closing it shows the parent again. */
    suspend fun newPage(parent: Page?): Page =
        newPage(financial.atomic.muppet.inter.Page.Factory { createPage(parent) }) as Page

    private fun createPage(parent: Page?): Page {
        // The WebView is built with a ContextThemeWrapper; a context that is not one gets wrapped.
        val webView = BackHandlingWebView(context as? ContextThemeWrapper ?: ContextThemeWrapper(context, 0), layout)
        // Each WebView sits in its own wrapper. The layout adds and removes the wrapper, and finds
        // it through the WebView's parent, so the WebView must be in it before attachPage.
        val wrapper = FrameLayout(context)
        wrapper.addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val page = AtomicWebViewPage(this, webView, wrapper)
        // Set before attachPage, so the page has its parent from the start.
        page._parent = parent
        layout.attachPage(page, webView)
        return page
    }

    override fun removePage(page: financial.atomic.muppet.inter.Page<out WebView>, keep: Boolean) {
        // The wrapper leaves the layout after the base class has removed the page.
        super.removePage(page, keep)
        (page as? AtomicWebViewPage)?.let { layout.removeView(it.wrapper) }
    }
}
