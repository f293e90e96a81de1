/*
 * Runs a page's initialize step and settles _initialized with the page on success. On failure it
 * settles _initialized with the thrown error and rethrows that error to the caller, so the finish
 * log line is written only on success.
 */
package financial.atomic.muppet.popup

import financial.atomic.muppet.Log
import financial.atomic.muppet.impl.Page

class PageInitializer(private val page: Page<*>) {

    suspend fun invoke() {

        Log.d { initializeStartMessage(page) }

        // If initialize throws, _initialized completes with that failure, so no one waits for ever.
        runCatching { page.initialize() }.onFailure { page._initialized.completeExceptionally(it) }.getOrThrow()
        // This line is reached only when initialize returned normally, since getOrThrow rethrows
        // any failure first.
        page._initialized.complete(page)

        Log.d { initializeFinishMessage(page) }
    }

    private fun initializeStartMessage(page: Page<*>): String {

        return buildString {
            append("Page.initialize started ")
            append("handle=${page.handle()}")
        }
    }

    private fun initializeFinishMessage(page: Page<*>): String {

        return buildString {
            append("Page.initialize finished ")
            append("handle=${page.handle()}")
        }
    }
}
