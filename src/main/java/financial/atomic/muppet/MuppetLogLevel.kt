/*
 * Severity levels passed to a MuppetLogger: errors and debug output.
 */
package financial.atomic.muppet

enum class MuppetLogLevel {
	ERROR,
	DEBUG,
}
