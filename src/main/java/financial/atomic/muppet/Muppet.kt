/*
 * Applies WebView process-wide settings on construction and creates Android browsers registered
 * with the base class. The init block sets content debugging from the debug flag. On Android P and
 * later it also applies a data directory suffix, logging instead of failing if WebView rejects it.
 */
package financial.atomic.muppet

import android.content.Context
import android.os.Build
import android.webkit.WebView

class Muppet(
    private val context: Context,
    dataDirectorySuffix: String? = null,
    debug: Boolean = false
) : financial.atomic.muppet.impl.Muppet<WebView>() {

    private val logConfiguration = AndroidLogBackend.configure(debug)

    init {
        WebView.setWebContentsDebuggingEnabled(debug)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && dataDirectorySuffix != null) {
            try {
                WebView.setDataDirectorySuffix(dataDirectorySuffix)
            } catch (e: IllegalStateException) {
                AndroidLogBackend.initializationDebug(logConfiguration) {
                    "WebView.setDataDirectorySuffix failed: exception=${e.javaClass.simpleName}"
                }
            }
        }
    }

    fun launch(): Browser {
        // The cast holds because this factory only ever builds Browser(context).
        return launch(financial.atomic.muppet.inter.Browser.Factory { Browser(context) }) as Browser
    }

    fun setLogger(logger: MuppetLogger?) {
        AndroidLogBackend.setLogger(logConfiguration, logger)
    }

    override fun launch(
        factory: financial.atomic.muppet.inter.Browser.Factory<WebView>
    ): financial.atomic.muppet.inter.Browser<WebView> {
        val browser = factory.create(this)
        addBrowser(browser)
        return browser
    }
}
