/*
 * Resolves the Page.goto deferred with true and logs the domain only when this call completed it,
 * not an earlier caller.
 */
package financial.atomic.muppet

import kotlinx.coroutines.CompletableDeferred

internal class PageGotoCompletion(
	private val completable: CompletableDeferred<Boolean>,
	private val domain: String?,
) {

	fun run() {
		if (completable.complete(true)) Log.d { "Page.goto finished ${
			describeDomain(domain)
		}" }
	}

	/**
	 * A null domain prints as domain=unknown.
	 */
	private fun describeDomain(value: String?): String = "domain=${value ?: "unknown"}"
}
