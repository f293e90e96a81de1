package financial.atomic.muppet.http

import financial.atomic.muppet.http2.DefaultCookiesStorageLoop
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.plugins.cookies.CookiesStorage
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpSendPipeline
import io.ktor.client.statement.HttpReceivePipeline
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request
import io.ktor.http.HttpHeaders
import io.ktor.http.clone
import io.ktor.http.renderCookieHeader
import io.ktor.http.setCookie
import io.ktor.util.AttributeKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A client plugin: every request carries the storage's cookies for its URL, and every response's
 * Set-Cookie headers go into the storage.
 */
internal class HttpCookies(
    val storage: CookiesStorage,
    val defaults: List<suspend (CookiesStorage) -> Unit>,
) {
    // The defaults are written once; requests wait for them before reading the storage.
    private val initializer = CoroutineScope(Dispatchers.Unconfined).launch {
        // Unconfined starts the loop at once on the constructing thread, up to its first
        // suspension.
        with(DefaultCookiesStorageLoop) { this@HttpCookies.loop() }
    }

    suspend fun sendCookiesWith(builder: HttpRequestBuilder) {
        // join also returns when the loop fails, so requests then go out with whatever the storage
        // holds.
        initializer.join()
        // The URL is built from a copy, so the builder's own URL is left unchanged.
        val cookies = storage.get(builder.url.clone().build())
        // The header is set anew on every send, so a redirect does not carry the last host's cookies.
        if (cookies.isEmpty()) {
            builder.headers.remove(HttpHeaders.Cookie)
        } else {
            // Rendered cookies are joined as one header, e.g. "a=1; b=2".
            builder.headers[HttpHeaders.Cookie] = cookies.joinToString("; ", transform = ::renderCookieHeader)
        }
    }

    suspend fun saveCookiesFrom(response: HttpResponse) {
        val url = response.request.url
        // Stored against this hop's request URL, so a cookie lands with the host that set it.
        response.setCookie().forEach { storage.addCookie(url, it) }
    }

    class Config {
        /**
         * Must be set in the install block; otherwise prepare throws when it reads it.
         */
        lateinit var storage: CookiesStorage
        val defaults = mutableListOf<suspend (CookiesStorage) -> Unit>()
    }

    companion object Plugin : HttpClientPlugin<Config, HttpCookies> {
        override val key = AttributeKey<HttpCookies>("HttpCookies")

        override fun prepare(block: Config.() -> Unit): HttpCookies {
            val config = Config().apply(block)
            // The defaults are copied, so later changes to the config's list do not reach the
            // plugin.
            return HttpCookies(config.storage, config.defaults.toList())
        }

        // Both steps run on every hop of a redirect, not once per call.
        override fun install(plugin: HttpCookies, scope: HttpClient) {
            val send = SendCookiesStage(plugin)
            val save = SaveCookiesStage(plugin)
            scope.sendPipeline.intercept(HttpSendPipeline.State) { send(this) }
            scope.receivePipeline.intercept(HttpReceivePipeline.State) { response -> save(this, response) }
        }
    }
}
