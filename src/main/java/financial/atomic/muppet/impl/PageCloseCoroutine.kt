/*
 * Closes a page at most once, and tears it down only after initialization has ended.
 */
package financial.atomic.muppet.impl

import financial.atomic.muppet.Log
import kotlinx.coroutines.cancel
import kotlinx.coroutines.sync.withLock

internal suspend fun Page<*>.closePageCoroutine() {
    // The flag is checked and set under the mutex, so concurrent callers cannot both run the
    // teardown.
    _mutex.withLock {
        if (_closed) return
        _closed = true
    }

    Log.d { "Page.close started handle=${handle()}" }

    // Teardown waits until initialization has ended, whether or not it succeeded.
    _initialized.join()

    if (options.hideOnClose) hide()

    _close()

    _client.close()
    _clientNR.close()
    emit(Page.Event.closed, handle())
    Log.d { "Page.close finished handle=${handle()}" }
    // The scope is cancelled last, after the closed event has been emitted.
    _scope.cancel()
}
