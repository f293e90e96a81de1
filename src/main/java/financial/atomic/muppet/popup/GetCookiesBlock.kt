/*
 * Reads the page's cookies for the given URL and returns each one mapped through the caller's
 * transform, in the order the page returned them.
 */
package financial.atomic.muppet.popup

import financial.atomic.muppet.impl.Page
import io.ktor.http.Cookie
import io.ktor.http.Url
import kotlinx.coroutines.CoroutineScope

class GetCookiesBlock(

    private val page: Page<*>,
    private val url: Url,
    private val transform: (Cookie) -> Cookie

) : suspend (CoroutineScope) -> List<Cookie> {

    override suspend fun invoke(scope: CoroutineScope): List<Cookie> {

        val cookies = page.cookies(url.toString())

        return cookies.map(transform)
    }
}
