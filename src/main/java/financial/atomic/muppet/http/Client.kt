package financial.atomic.muppet.http

import io.ktor.client.HttpClient
import kotlinx.coroutines.flow.Flow

class Response

internal fun createHttpClient(page: financial.atomic.muppet.impl.Page<*>, followRedirects: Boolean): HttpClient =
    HttpClient()

internal suspend fun sendRequest(
    client: HttpClient,
    method: String,
    url: String,
    data: String?,
    headers: Map<String, String?>?,
    stream: Flow<ByteArray>?,
): Response = TODO()

class HttpCookies {
    val storage: io.ktor.client.plugins.cookies.CookiesStorage get() = TODO()
    val defaults: List<suspend (io.ktor.client.plugins.cookies.CookiesStorage) -> Unit> = emptyList()
    suspend fun sendCookiesWith(builder: io.ktor.client.request.HttpRequestBuilder) {}
    suspend fun saveCookiesFrom(response: io.ktor.client.statement.HttpResponse) {}
}

class ForceHttpsConfig
class ContentTypeFallbackConfig
