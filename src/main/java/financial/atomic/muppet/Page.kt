/*
 * Wraps one Android WebView as a page: each public suspend call switches to the main thread and
 * runs a small action object against the WebView, while two inner clients turn WebView callbacks
 * into page events launched on the page's scope. initialize must run first, because it enables
 * scripts and storage and installs those clients, and no events are emitted before then. goto
 * joins the two sides by handing one Deferred to a finished-event listener and to a timeout task.
 * User scripts are kept in a shared list and injected at every page start. Cookies are read as one
 * header string and split by the regex helpers at the top of the file.
 */
package financial.atomic.muppet

import android.graphics.Bitmap
import android.os.Message
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import financial.atomic.muppet.actions.AddJsInterfaceLambda
import financial.atomic.muppet.actions.AnimatePageIn
import financial.atomic.muppet.actions.CacheModeSetter
import financial.atomic.muppet.actions.DestroyWebView
import financial.atomic.muppet.actions.ErrorEventEmitterA
import financial.atomic.muppet.actions.EvaluateAndCallbackLambda
import financial.atomic.muppet.actions.FinishedEmitLambda
import financial.atomic.muppet.actions.GetUrl
import financial.atomic.muppet.actions.GetUserAgent
import financial.atomic.muppet.actions.HostBlockedNotifier
import financial.atomic.muppet.actions.LocationChangeEmitLambda
import financial.atomic.muppet.actions.ProgressEmitLambda
import financial.atomic.muppet.actions.ProgressReader
import financial.atomic.muppet.actions.RequestFocusAction
import financial.atomic.muppet.actions.ScreenshotCapturer
import financial.atomic.muppet.actions.SetCookieAction
import financial.atomic.muppet.actions.SetDomStorage
import financial.atomic.muppet.actions.SetJavaScriptEnabled
import financial.atomic.muppet.actions.SetUserAgent
import financial.atomic.muppet.actions.StartedEventEmitter
import financial.atomic.muppet.actions.ThirdPartyCookieSetter
import financial.atomic.muppet.actions.TimeoutFailureTask
import financial.atomic.muppet.actions.TranslateViewAnimation
import financial.atomic.muppet.actions.UrlLoader
import financial.atomic.muppet.actions.VisibleEmitLambda
import financial.atomic.muppet.http.Request
import financial.atomic.muppet.http.toHttps
import financial.atomic.muppet.http.withoutNullValues
import financial.atomic.muppet.impl.customerSafeNavigation
import financial.atomic.muppet.impl.hostMatchesAllowList
import financial.atomic.muppet.impl.normalizedHostOrNull
import financial.atomic.muppet.internal.findHostActivity
import io.ktor.http.Cookie
import io.ktor.http.renderSetCookieHeader
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.text.MatchResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each match is one cookie, starting at the string start or at a semicolon: group 2 is the name,
 * with no spaces, braces, "=" or ";", and the optional group 4 is the value, either a quoted
 * string kept with its quotes or everything up to the next semicolon.
 */
val cookiePattern = "(^|;)\\s*([^;=\\{\\}\\s]+)\\s*(=\\s*(\"[^\"]*\"|[^;]*))?".toRegex()

/**
 * Example: a=1; b="x" gives (a, 1) and (b, "x"), with the quotes kept, while a bare flag such as
 * secure gives (secure, ""); an empty string gives an empty list.
 */
fun parseCookies(s: String): List<Pair<String, String>> {
  return cookiePattern.findAll(s).map { toCookiePair(it) }.toList()
}

/**
 * A missing name or value group becomes an empty string, so a cookie written without "=" still
 * yields a pair.
 */
fun toCookiePair(result: MatchResult): Pair<String, String> {
  val name = result.groups[2]?.value ?: ""
  val value = result.groups[4]?.value ?: ""
  return name to value
}

/**
 * A page shown in a WebView. Its public calls run the actions' bodies on the main thread; the
 * WebView's clients turn what the WebView reports into the page's events.
 */
open class Page(
  private val browser: financial.atomic.muppet.inter.Browser<WebView>,
  webView: WebView,
) : financial.atomic.muppet.impl.Page<WebView>() {

  /**
   * The WebView every action and client in this class works on; onCreateWindow hands a child
   * page's copy of it to the opener.
   */
  @JvmField val _wv: WebView = webView
  /** The name of the last object exposed to the page's scripts. */
  @JvmField var _jsObjectName: String = ""
  /**
   * The page that opened this one through window.open, or null for a top-level page.
   */
  @JvmField var _parent: financial.atomic.muppet.inter.Page<WebView>? = null

  /**
   * A copy-on-write list, so scripts added from any thread can't disturb the iteration in
   * onPageStarted on the main thread; scripts run in the order they were added.
   */
  private val userScripts = CopyOnWriteArrayList<String>()

  fun browser(): Browser = browser as Browser

  override fun view(): WebView = _wv

  override fun parent(): financial.atomic.muppet.inter.Page<WebView>? = _parent

  suspend fun bringToFront(): Boolean = withContext(Dispatchers.Main) { RequestFocusAction(this@Page)() }

  /** Emits on this page; returns once the event is handed to its handlers. */
  suspend fun emit(type: Event, data: Any?) {
    super.emit(type, data)
  }

  /**
   * Callbacks from the WebView clients arrive on the main thread and must return quickly, so any
   * suspending work is launched on the page's scope instead.
   */
  private fun launchOnScope(block: suspend () -> Unit) {
    _scope.launch { block() }
  }

  /**
   * The clients are installed last, so the WebView reports nothing to this page until scripting,
   * DOM storage, cache mode and third-party cookies are set.
   */
  override suspend fun initialize() = withContext(Dispatchers.Main) {
    SetJavaScriptEnabled(this@Page, true)()
    SetDomStorage(this@Page, true)()
    CacheModeSetter(this@Page).run()
    ThirdPartyCookieSetter(this@Page, true).set()
    // window.open reaches onCreateWindow, where it becomes a child page.
    _wv.settings.setSupportMultipleWindows(true)
    _wv.settings.javaScriptCanOpenWindowsAutomatically = true
    _wv.webViewClient = PageWebViewClient()
    _wv.webChromeClient = PageChromeClient()
  }

  override suspend fun _close() {
    withContext(Dispatchers.Main) { DestroyWebView(this@Page)() }
  }

  override suspend fun addUserScript(script: String) {
    userScripts.add(script)
  }

  suspend fun exposeObject(name: String, obj: Any) = withContext(Dispatchers.Main) {
    _jsObjectName = name
    AddJsInterfaceLambda(this@Page, obj, name)()
  }

  /**
   * The Deferred completes on the main thread once the WebView returns the script's result string,
   * which may be null.
   */
  override suspend fun evaluate(js: String): Deferred<String?> = withContext(Dispatchers.Main) {
    CompletableDeferred<String?>().also { result -> _wv.evaluateJavascript(js) { result.complete(it) } }
  }

  override fun evaluate(js: String, handler: (String?) -> Unit) {
    launchOnScope { EvaluateAndCallbackLambda(this, js, handler)() }
  }

  /**
   * The finished listener is removed as soon as the result completes, whether that came from the
   * listener or from the timeout task, so a later page load can't touch a settled result.
   */
  override suspend fun goto(url: String, headers: Map<String, String?>, timeout: Long): Deferred<Boolean> =
    withContext(Dispatchers.Main) {
      val result = CompletableDeferred<Boolean>()
      // The host is taken from the https form of the URL, so a scheme-less or http address yields
      // the same domain for the completion check; it is null when no host can be read.
      val domain = url.toHttps().normalizedHostOrNull()
      val finished = once(Event.finished) { PageGotoCompletion(result, domain).run() }
      result.invokeOnCompletion { off(finished) }
      _scope.launch { TimeoutFailureTask(timeout, result, this@Page, url).run() }
      UrlLoader(this@Page, Request(url, headers.withoutNullValues())).load()
      result
    }

  override suspend fun url(): String = withContext(Dispatchers.Main) { GetUrl(this@Page)() ?: "" }

  override suspend fun progress(): Int = withContext(Dispatchers.Main) { ProgressReader(this@Page).progress() }

  override suspend fun userAgent(): String = withContext(Dispatchers.Main) { GetUserAgent(this@Page)() ?: "" }

  override suspend fun setUserAgent(userAgent: String) = withContext(Dispatchers.Main) {
    SetUserAgent(this@Page, userAgent)()
  }

  override suspend fun screenshot(width: Int, height: Int, quality: Double): String = withContext(Dispatchers.Main) {
    ScreenshotCapturer(this@Page, width, height, quality).capture() ?: ""
  }

  /**
   * Only name and value survive parsing, so domain, path and expiry are lost; a URL with no stored
   * cookies gives an empty list.
   */
  override suspend fun cookies(url: String): List<Cookie> = withContext(Dispatchers.Main) {
    val header = browser().cookieManager().getCookie(url) ?: return@withContext emptyList()
    parseCookies(header).map { (name, value) -> Cookie(name, value) }
  }

  /** The cookie is stored for its domain and path. */
  override suspend fun setCookie(cookie: Cookie) = withContext(Dispatchers.Main) {
    val domain = cookie.domain ?: return@withContext
    SetCookieAction(this@Page, "https://${domain.removePrefix(".")}${cookie.path ?: "/"}", renderSetCookieHeader(cookie))()
  }

  override suspend fun show(animate: Boolean) = withContext(Dispatchers.Main) { AnimatePageIn(this@Page, animate)() }

  override suspend fun hide(animate: Boolean) = withContext(Dispatchers.Main) { TranslateViewAnimation(this@Page, animate).run() }

  private inner class PageWebViewClient : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
      // Runs every stored user script at the start of each page load, before the started event is
      // emitted.
      userScripts.forEach { _wv.evaluateJavascript(it, null) }
      launchOnScope { StartedEventEmitter(this@Page, url).run() }
    }

    override fun onPageFinished(view: WebView, url: String) {
      launchOnScope { FinishedEmitLambda(this@Page, url)() }
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
      launchOnScope { VisibleEmitLambda(this@Page, url)() }
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
      launchOnScope { LocationChangeEmitLambda(this@Page, url)() }
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
      if (request.isForMainFrame) launchOnScope { ErrorEventEmitterA(this@Page, error.description.toString()).run() }
    }

    /**
     * Returning false lets the WebView load the URL and true cancels it. With no allow list every
     * navigation proceeds; with one, a host that doesn't match is blocked and reported.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
      val uri = request.url
      Log.d { customerSafeNavigation(uri.toString(), uri.scheme).requestedLog() }
      val allowList = _hostAllowList ?: return false
      if (hostMatchesAllowList(uri.host, allowList)) return false
      launchOnScope { HostBlockedNotifier(this@Page, uri).notifyBlocked() }
      return true
    }
  }

  private inner class PageChromeClient : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
      launchOnScope { ProgressEmitLambda(this@Page, newProgress)() }
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
      launchOnScope { emit(TITLE_EVENT, title) }
    }

    /**
     * Returning true tells the WebView a window will be supplied; the child page is created
     * asynchronously, and the message is sent only after its WebView is put in the transport.
     */
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
      launchOnScope {
        val child = browser().newPage(this@Page)
        (resultMsg.obj as WebView.WebViewTransport).webView = child._wv
        resultMsg.sendToTarget()
      }
      return true
    }

    /** Video capture becomes Android's camera permission, asked by one fragment per activity. */
    override fun onPermissionRequest(request: PermissionRequest) {
      // A request is denied when the WebView isn't inside a FragmentActivity or doesn't ask for
      // video capture, so a request for other resources alone is always denied.
      val activity = findHostActivity(_wv) as? FragmentActivity
      if (activity == null || PermissionRequest.RESOURCE_VIDEO_CAPTURE !in request.resources) return request.deny()
      val fragments = activity.supportFragmentManager
      // The fragment is looked up by tag so that each activity reuses one instance; a new one is
      // committed right away, allowing state loss, so it exists before the request is passed on.
      val fragment = fragments.findFragmentByTag(CAMERA_FRAGMENT_TAG) as? CameraPermissionFragment
        ?: CameraPermissionFragment().also { fragments.beginTransaction().add(it, CAMERA_FRAGMENT_TAG).commitNowAllowingStateLoss() }
      fragment.requestPermission(request)
    }
  }

  companion object {
    /** The event that carries the page's title. */
    const val TITLE_EVENT = "title"

    private const val CAMERA_FRAGMENT_TAG = "financial.atomic.muppet.camera"
  }
}
