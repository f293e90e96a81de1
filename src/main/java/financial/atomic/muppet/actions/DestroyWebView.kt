/*
 * Detaches, stops and destroys the page's web view, then brings its parent page forward. The
 * result is null when the parent is not a Page.
 */
package financial.atomic.muppet.actions

import android.view.ViewGroup
import financial.atomic.muppet.Page

class DestroyWebView(private val page: Page) {
    suspend operator fun invoke(): Boolean? {
        page._wv.run {
            removeJavascriptInterface(page._jsObjectName)
            stopLoading()
            (parent as? ViewGroup)?.removeView(this)
            destroy()
            return (page._parent as? Page)?.bringToFront()
        }
    }
}
