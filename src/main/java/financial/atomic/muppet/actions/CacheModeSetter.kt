/*
 * Makes the page's WebView load from the network without using its cache.
 */
package financial.atomic.muppet.actions

import financial.atomic.muppet.Page

class CacheModeSetter(private val page: Page) {

  fun run() {
    page._wv.settings.cacheMode = android.webkit.WebSettings.LOAD_NO_CACHE
  }
}
