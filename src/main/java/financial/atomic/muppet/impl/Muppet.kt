/*
 * Keeps the launched browsers in a plain mutable list. Each added browser gets a handler, built
 * from this Muppet, on its closed event. A page is looked up by scanning every browser's pages.
 */
package financial.atomic.muppet.impl

import financial.atomic.muppet.inter.Browser
import financial.atomic.muppet.inter.Page
import financial.atomic.muppet.popup.MuppetBrowserRemover

/**
 * Keeps the launched browsers; a browser leaves the list when it emits its closed event.
 */
abstract class Muppet<T> : financial.atomic.muppet.inter.Muppet<T> {

    val browsers = mutableListOf<Browser<T>>()

    fun addBrowser(browser: Browser<T>) {
        browsers.add(browser)
        browser.on(financial.atomic.muppet.impl.Browser.Event.closed, MuppetBrowserRemover(this)::invoke)
    }

    fun removeBrowser(browser: Browser<T>) {
        browsers.remove(browser)
    }

    /**
     * Browsers are searched in the order they were added, and each browser's pages in its own
     * order. The first page with a matching handle wins; null when none matches.
     */
    override fun getPage(handle: String): Page<T>? =
        browsers.asSequence().flatMap { it.pages() }.firstOrNull { it?.handle() == handle }

    override fun inject(page: Page<out T>, factory: Browser.Factory<T>) {
        (launch(factory) as financial.atomic.muppet.impl.Browser<T>).addPage(page)
    }
}
