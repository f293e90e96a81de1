/*
 * Reconciles back-button visibility with true, then schedules a back-style pass.
 */
package financial.atomic.muppet

internal class ReconcileBackAction(private val layout: AtomicWebViewLayout) {

	fun run() {
		layout.backVisibility.reconcile(true)
		layout.backStyle.schedule()
	}
}
