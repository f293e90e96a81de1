/*
 * Immutable settings snapshot: log configuration, debug flag, optional logger and pending
 * initialization messages, all empty by default.
 */
package financial.atomic.muppet

import financial.atomic.muppet.actions.PendingMessage

internal data class State(
	val configuration: AndroidLogBackend.Configuration? = null,
	val debug: Boolean = false,
	val logger: MuppetLogger? = null,
	val pendingInitializationMessages: List<PendingMessage> = emptyList(),
)
