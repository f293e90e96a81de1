package financial.atomic.muppet.impl

import financial.atomic.muppet.popup.PageInitializer
import kotlinx.coroutines.CoroutineScope

/**
 * What a page goes through once its browser has added it: its initialisation, then the browser's
 * page event.
 */
internal class PageLifecycleAction<T>(
    private val browser: Browser<T>,
    private val page: financial.atomic.muppet.inter.Page<out T>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        (page as? Page<*>)?.let { PageInitializer(it).invoke() }
        // Emitted after initialisation, so listeners get an initialised page. A page that is not
        // an impl Page is announced without it.
        browser.emit(Browser.Event.page, page)
    }
}
