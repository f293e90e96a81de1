/*
 * Removes a page only when it is the one on screen: the parent page is shown instead, or with no
 * parent the whole layout is torn down and taken off its parent view.
 */
package financial.atomic.muppet

import android.view.ViewGroup

internal class AttachOrDetachPageAction(private val layout: AtomicWebViewLayout,
	private val page: Page) {

	fun run() {
		// Any page other than the current one is left alone.
		if (layout.currentPage === page) {
			// Pop page from stack.
			val parentPage = page.parent() as? Page
			if (parentPage != null) layout.attachPage(parentPage, parentPage.view())
			else {
				// Hide the UI.
				layout.backVisibility.detach()
				layout.currentPage = null
				layout.currentWebView = null
				layout.updateTitle(null)
				layout.backVisibility.reconcile(false)
				(layout.parent as? ViewGroup)?.removeView(layout)
			}
		}
	}
}
