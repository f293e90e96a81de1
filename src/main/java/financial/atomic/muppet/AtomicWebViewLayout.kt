package financial.atomic.muppet

import android.content.Context
import android.graphics.Color
import android.graphics.Path
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.PathShape
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import financial.atomic.muppet.impl.Page.Event
import financial.atomic.muppet.internal.BackButtonAdaptiveStyle
import financial.atomic.muppet.internal.BackButtonScrollVisibility
import financial.atomic.muppet.internal.BackInvokedCallbackBinder
import financial.atomic.muppet.internal.findHostActivity

/**
 * A browser's on-screen layout, laid over the host Activity's content: a title bar with a progress
 * line, the pages' wrapper views below it, and a back button floating over the current page.
 */
class AtomicWebViewLayout(context: Context) : FrameLayout(context) {
    /**
     * attachPage sets both together. Page events are acted on only while their page is
     * currentPage.
     */
    internal var currentPage: Page? = null
    internal var currentWebView: WebView? = null

    private val titleView = TextView(context).apply {
        gravity = Gravity.CENTER
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
        max = 100
        visibility = View.GONE
    }

    private val backButton = ImageButton(context).apply {
        setImageDrawable(backIcon())
        contentDescription = "Back"
        setOnClickListener { handleBackKey() }
    }

    /**
     * Half the button's size in pixels: 40dp at density 2 is 80px, giving 40f.
     */
    internal val backStyle = BackButtonAdaptiveStyle(backButton, dp(BACK_SIZE_DP) / 2f) { currentWebView }

    // Scrolling and showing change what lies under the button, so both resample its style.
    internal val backVisibility = BackButtonScrollVisibility(
        backButton,
        { ViewConfiguration.get(context).scaledTouchSlop },
        { currentWebView?.canGoBack() == true },
        onScrolled = { backStyle.schedule() },
        onWillShow = { backStyle.schedule() },
    )

    private val backCallback = BackInvokedCallbackBinder()

    init {
        // BackHandlingWebView is transparent, so the layout hides the host's content under it.
        setBackgroundColor(Color.WHITE)
        // Children go in as bar, progress line, button. Page wrappers are later inserted at the
        // bar's index, so they stay under all three.
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, dp(BAR_HEIGHT_DP)))
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, dp(PROGRESS_HEIGHT_DP)).apply {
            // The line sits on the bar's bottom edge: a top margin of 48 - 2 = 46dp.
            topMargin = dp(BAR_HEIGHT_DP - PROGRESS_HEIGHT_DP)
        })
        addView(backButton, LayoutParams(dp(BACK_SIZE_DP), dp(BACK_SIZE_DP)).apply {
            // The button floats 8dp below the 48dp bar and 8dp in from the start edge, a top
            // margin of 56dp.
            topMargin = dp(BAR_HEIGHT_DP + BACK_MARGIN_DP)
            marginStart = dp(BACK_MARGIN_DP)
        })
    }

    /**
     * Shows [page] over the pages before it. A page seen for the first time has its wrapper added
     * under the bar and button, and its events drive the layout while it is the current one.
     */
    internal fun attachPage(page: Page, webView: WebView) {
        // The layout joins the host's content view with its first page. When no host Activity is
        // found, it stays out of any window.
        if (parent == null) findHostActivity(this)?.findViewById<ViewGroup>(android.R.id.content)?.addView(this)
        val wrapper = webView.parent as? View
        // A wrapper that already has a parent belongs to a page being shown again. Only a new one
        // is added and followed, so a page's handlers are registered once.
        if (wrapper != null && wrapper.parent == null) {
            // Inserting at the bar's index puts the new wrapper over earlier wrappers and under
            // the bar, progress line and button.
            addView(wrapper, indexOfChild(titleView), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                topMargin = dp(BAR_HEIGHT_DP)
            })
            follow(page)
        }
        currentPage = page
        currentWebView = webView
        // Title and progress are read from the WebView, since its events were ignored while
        // another page was current.
        updateTitle(webView.title)
        updateProgress(webView.progress)
        backVisibility.attach(webView)
        backStyle.schedule()
    }

    private fun follow(page: Page) {
        // The closed handler has no currentPage check: any page's close reattaches or detaches the
        // layout.
        page.on(Page.TITLE_EVENT) { if (page === currentPage) SetTitleAndReconcileAction(it, this).run() }
        page.on(Event.progress) { if (page === currentPage) UpdateProgressAction(it, this).run() }
        page.on(Event.finished) { if (page === currentPage) ReconcileBackAction(this).run() }
        page.on(Event.locationchange) { if (page === currentPage) ReconcileBackAction(this).run() }
        page.on(Event.closed) { AttachOrDetachPageAction(this, page).run() }
    }

    internal fun updateTitle(title: String?) {
        titleView.text = title ?: ""
    }

    /** The line shows while a load is under way, from 1 to 99. */
    internal fun updateProgress(progress: Int) {
        progressBar.progress = progress
        // 0 and 100 both hide the line; 42 shows it.
        progressBar.visibility = if (progress in 1..99) View.VISIBLE else View.GONE
    }

    /** Goes back in the current page's history; false, with nothing done, when it has none. */
    fun handleBackKey(): Boolean {
        val webView = currentWebView ?: return false
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered only while the layout is in a window, and removed before it leaves.
        backCallback.register(this) { handleBackKey() }
    }

    override fun onDetachedFromWindow() {
        backCallback.unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * Truncates toward zero: 3dp at density 1.5 is 4.5, giving 4px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /** Placeholder art: a solid triangle pointing left, tinted by [backStyle]. */
    private fun backIcon() = ShapeDrawable(PathShape(Path().apply {
        // The path is in 24 by 24 units; PathShape scales it to the drawable's bounds, 20dp
        // across.
        moveTo(16f, 4f)
        lineTo(6f, 12f)
        lineTo(16f, 20f)
        close()
    }, 24f, 24f)).apply {
        intrinsicWidth = dp(BACK_ICON_DP)
        intrinsicHeight = dp(BACK_ICON_DP)
    }

    private companion object {
        const val BAR_HEIGHT_DP = 48
        const val PROGRESS_HEIGHT_DP = 2
        const val BACK_SIZE_DP = 40
        const val BACK_MARGIN_DP = 8
        const val BACK_ICON_DP = 20
    }
}
