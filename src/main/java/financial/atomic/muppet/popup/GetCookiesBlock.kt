package financial.atomic.muppet.popup

import financial.atomic.muppet.impl.Page
import io.ktor.http.Cookie
import io.ktor.http.Url

class GetCookiesBlock(

    private val page: Page,
    private val url: Url,
    private val transform: (Cookie) -> Cookie

) {

    suspend fun invoke(): List<Cookie> {

        val cookies = page.cookies(url.toString())

        // transform runs once per cookie; an empty list stays empty.
        return cookies.map(transform)
    }
}
