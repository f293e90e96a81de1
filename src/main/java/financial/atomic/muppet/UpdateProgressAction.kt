/*
 * Sets layout progress from the event's data parsed as an integer; non-string or non-numeric data
 * gives 0.
 */
package financial.atomic.muppet

internal class UpdateProgressAction(private val event: Emitter.Event<Any>, private val layout: AtomicWebViewLayout) {

	fun run() {
		val progress = (event.data as? String)?.toIntOrNull() ?: 0
		layout.updateProgress(progress)
	}
}
