/*
 * Uses the event's data as the title, null when it is not a string, then reconciles back
 * visibility.
 */
package financial.atomic.muppet

internal class SetTitleAndReconcileAction(private val event: Emitter.Event<Any>,
	private val layout: AtomicWebViewLayout) {

	fun run() {
		val title = event.data as? String
		layout.updateTitle(title)
		layout.backVisibility.reconcile(true)
	}
}
