/*
 * Immutable pairing of a log level with its message text.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.MuppetLogLevel

internal data class PendingMessage(
    val level: MuppetLogLevel,
    val message: String,
)
