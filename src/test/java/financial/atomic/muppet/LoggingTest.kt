/*
 * Checks where the library's log lines go: to the logger set with setLogger in every mode, and to
 * Android's log only when Muppet is built with debug = true. It also checks that the library's
 * five levels fold into the logger's two. A third case checks that a line raised while Muppet is
 * being built is held until a logger is set, and is then delivered before any later line.
 * StartedWebView makes WebView.setDataDirectorySuffix throw, so that building Muppet raises such a
 * line.
 */
package financial.atomic.muppet

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebView

/** A WebView that the process has already started, as Android refuses a new data directory then. */
@Implements(WebView::class)
class StartedWebView : ShadowWebView() {
    companion object {
        @JvmStatic
        @Implementation
        fun setDataDirectorySuffix(suffix: String): Unit = throw IllegalStateException("WebView already started: $suffix")
    }
}

@RunWith(RobolectricTestRunner::class)
class LoggingTest {
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time.
     */
    private val lines = mutableListOf<Pair<MuppetLogLevel, String>>()

    @Test
    fun libraryLinesReachTheLoggerAndAndroidLogInDebug() {
        val muppet = Muppet(hostActivity(), debug = true)
        muppet.setLogger { level, message -> lines += level to message }
        val browser = muppet.launch()
        val page = onMain { browser.newPage() }

        // Each line is the message behind a "MUPPET[LEVEL]: " prefix; pageCount=1 because this is
        // the browser's first page.
        val expected = "MUPPET[DEBUG]: Browser.pageAdded browserHandle=${browser.handle()} " +
            "pageHandle=${page.handle()} pageCount=1"
        // Passing lines as the assertion message prints everything received if the pair is
        // missing.
        assertTrue(lines.toString(), MuppetLogLevel.DEBUG to expected in lines)
        // android.util.Log is written out in full because Log in this package is the library's own
        // logger; ShadowLog captures what reached Android's log.
        assertTrue(ShadowLog.getLogs().any { it.type == android.util.Log.DEBUG && it.msg == expected })
    }

    @Test
    fun levelsMapOntoTheLoggersTwoAndNothingReachesAndroidLogWithoutDebug() {
        // No debug argument is given, so the test expects nothing from this Muppet in Android's
        // log.
        Muppet(hostActivity()).setLogger { level, message -> lines += level to message }
        // Clearing first means the none() check below sees only lines written after construction.
        ShadowLog.clear()
        // Error stays ERROR, but verbose has no level of its own at the logger and arrives as
        // DEBUG; the prefix still says VERBOSE.
        Log.e { "failed" }
        Log.v { "verbose" }
        assertEquals(
            listOf(MuppetLogLevel.ERROR to "MUPPET[ERROR]: failed", MuppetLogLevel.DEBUG to "MUPPET[VERBOSE]: verbose"),
            lines)
        assertTrue(ShadowLog.getLogs().none { it.msg.startsWith("MUPPET") })
    }

    @Test
    @Config(shadows = [StartedWebView::class])
    fun anInitialisationLineWaitsForTheLoggerAndArrivesFirst() {
        // Passing a suffix makes construction call setDataDirectorySuffix, which the
        // StartedWebView shadow makes fail.
        val muppet = Muppet(hostActivity(), dataDirectorySuffix = "second")
        // "after" is logged while no logger is set and is absent from the expected list; only the
        // initialisation line is held for the logger.
        Log.d { "after" }
        muppet.setLogger { level, message -> lines += level to message }
        Log.d { "later" }
        assertEquals(
            listOf(
                MuppetLogLevel.DEBUG to "MUPPET[DEBUG]: WebView.setDataDirectorySuffix failed: exception=IllegalStateException",
                MuppetLogLevel.DEBUG to "MUPPET[DEBUG]: later"),
            lines)
    }
}
