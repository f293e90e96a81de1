/*
 * Log sink callback; as a fun interface, a lambda can implement it.
 */
package financial.atomic.muppet

fun interface MuppetLogger {
	fun log(level: MuppetLogLevel, message: String)
}
