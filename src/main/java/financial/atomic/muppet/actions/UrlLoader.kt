package financial.atomic.muppet.actions

import financial.atomic.muppet.Page
import financial.atomic.muppet.http.Request
import financial.atomic.muppet.http.toHttps

/**
 *  This class loads the URL of a [Request] into the webview with the
 *  request's headers.
 *
 *  @param page the page ([Page]) that is the target of the URL load.
 *  @param request the [Request] whose URL and headers are used.
 */
@Suppress("REDUNDANT_RETURN_UNIT_TYPE")
class UrlLoader(private val page: Page, private val request: Request){

    /**
     *  Loads the request's URL into the webview. Missing headers are
     *  sent as an empty map.
     *
     *  Note that the URL will be upgraded to HTTPS if necessary.
     */
    suspend fun load(): Unit{
        // The URL is upgraded to HTTPS before loading, so callers never see a plain HTTP load from
        // here.
        val url = request.url.toHttps()
        when (val headers = request.headers) {
            // A null header map is replaced by an empty one; loadUrl always gets a map.
            null -> page._wv.loadUrl(url, mapOf())
            else -> page._wv.loadUrl(url, headers)
        }
    }
}
