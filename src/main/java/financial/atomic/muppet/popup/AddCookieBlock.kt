package financial.atomic.muppet.popup

import financial.atomic.muppet.impl.Page
import io.ktor.http.Cookie
import io.ktor.http.Url
import kotlinx.coroutines.CoroutineScope

class AddCookieBlock(

    private val page: Page<*>,
    private val transform: (Cookie) -> Cookie,
    private val cookie: Cookie,
    private val url: Url
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        // Missing domain falls back to the URL's host; missing path falls back to root.
        val domain = cookie.domain ?: url.host
        val path = cookie.path ?: "/"

        // transform receives the filled-in copy, not the caller's cookie.
        val cookie = transform(cookie.copy(domain = domain, path = path))

        page.setCookie(cookie)
    }
}
