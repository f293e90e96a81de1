package financial.atomic.muppet

import android.content.Context
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import financial.atomic.muppet.internal.BackButtonAdaptiveStyle
import financial.atomic.muppet.internal.BackButtonScrollVisibility

class AtomicWebViewLayout(context: Context) : FrameLayout(context) {
    var currentPage: Page? = null
    var currentWebView: WebView? = null
    private val backButton = ImageButton(context)
    internal val backVisibility = BackButtonScrollVisibility(backButton, { 0 }, { currentWebView?.canGoBack() == true })
    internal val backStyle = BackButtonAdaptiveStyle(backButton, 0f) { currentWebView }

    fun attachPage(page: Page, webView: WebView) {
        (webView.parent as? android.view.View)?.let { if (it.parent == null) addView(it) }
        currentPage = page
        currentWebView = webView
    }

    fun updateTitle(title: String?) {}

    fun updateProgress(progress: Int) {}

    fun handleBackKey(): Boolean = false
}
