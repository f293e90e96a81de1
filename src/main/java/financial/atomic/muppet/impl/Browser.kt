/*
 * Base browser that creates pages through a Page.Factory, registers each one and keeps them in a
 * mutable list. Every newPage overload ends in the factory-based one, which builds the page with
 * this browser and then calls addPage. addPage subscribes a PageClosedHandler to the page's closed
 * event and launches a PageLifecycleAction on the Main dispatcher before appending and logging.
 * removePage drops a page unless keep is set, and close runs CloseBrowserAction on Main.
 */
package financial.atomic.muppet.impl

import financial.atomic.muppet.Emitter
import financial.atomic.muppet.ExceptionHandlers
import financial.atomic.muppet.Log
import financial.atomic.muppet.inter.Page
import financial.atomic.muppet.popup.CloseBrowserAction
import financial.atomic.muppet.popup.PageClosedHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class Browser<T>(
    val factory: Page.Factory<T>,
) : Emitter<Any>(), financial.atomic.muppet.inter.Browser<T> {

    override fun handle(): String = hashCode().toString()

    override suspend fun newPage(): Page<out T> = newPage(factory)
    override suspend fun newPage(factory: (financial.atomic.muppet.inter.Browser<T>) -> Page<out T>): Page<out T> =
        newPage(Page.Factory<T> { @Suppress("UNCHECKED_CAST") (createPage(factory, this@Browser) as Page<T>) })
    override suspend fun newPage(factory: Page.Factory<T>): Page<out T> {
        val page = factory.create(this)
        addPage(page)
        return page
    }

    /**
     * Returns the live list itself rather than a copy, so later adds and removes show through.
     */
    @Suppress("UNCHECKED_CAST")
    override fun pages(): List<Page<T>?> = pages as List<Page<T>?>

    override suspend fun close() {
        withContext(Dispatchers.Main) { CloseBrowserAction(this@Browser).invoke() }
    }

    val pages = mutableListOf<Page<out T>>()

    private fun pageAddedMessage(page: Page<out T>): String {
        return "Browser.pageAdded browserHandle=${this.handle()} pageHandle=${page.handle()} pageCount=${pages.size}"
    }

    private fun pageRemovedMessage(page: Page<out T>): String {
        return "Browser.pageRemoved browserHandle=${this.handle()} pageHandle=${page.handle()} pageCount=${pages.size}"
    }

    fun addPage(page: Page<out T>) {
        page.on(financial.atomic.muppet.impl.Page.Event.closed, PageClosedHandler(this)::invoke)
        // Each page gets its own scope, so one failing lifecycle doesn't cancel others; uncaught
        // errors go to ExceptionHandlers.handler.
        CoroutineScope(Dispatchers.Main + ExceptionHandlers.handler).launch(block = PageLifecycleAction(this, page))
        // Appended before logging so pageCount includes the new page.
        pages.add(page)
        Log.d { pageAddedMessage(page) }
    }

    open fun removePage(page: Page<out T>, keep: Boolean = false) {
        // With keep set the page stays listed and nothing is logged.
        if (!keep) {
            pages.remove(page)
            Log.d { pageRemovedMessage(page) }
        }
    }

    private fun createPage(
        factory: (financial.atomic.muppet.inter.Browser<T>) -> Page<out T>,
        browser: Browser<T>,
    ): Page<out T> {
        return factory.invoke(browser)
    }

    enum class Event {
        page,
        closed,
    }
}
