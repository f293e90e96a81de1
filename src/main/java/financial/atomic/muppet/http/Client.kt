package financial.atomic.muppet.http

import financial.atomic.muppet.http2.BodyChannelProducer
import financial.atomic.muppet.http2.RequestBodyContent
import financial.atomic.muppet.impl.Page
import financial.atomic.muppet.popup.CookieValueChars
import financial.atomic.muppet.popup.PageCookiesStorage
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Cookie
import io.ktor.http.CookieEncoding
import io.ktor.http.HttpMethod
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlin.jvm.internal.Ref

/**
 * Cookie values pass between the WebView and the client as they are; a value with a character that
 * a raw cookie cannot hold is URI-encoded.
 */
private val cookieEncoding: (Cookie) -> Cookie = { cookie ->
    val unsafe = cookie.value.any(CookieValueChars::isUnsafe)
    cookie.copy(encoding = if (unsafe) CookieEncoding.URI_ENCODING else CookieEncoding.RAW)
}

/** A client that shares the page's cookies and upgrades http to https. */
internal fun createHttpClient(page: Page<*>, followRedirects: Boolean): HttpClient = HttpClient(OkHttp) {
    // Each page has two clients that differ only in this flag.
    this.followRedirects = followRedirects
    // Requests and responses read and write the page's own cookies through this storage.
    install(HttpCookies) { storage = PageCookiesStorage(page, cookieEncoding) }
    install(ForceHttps)
    install(ContentTypeFallback)
}

/** Sends the stream as the body when there is one, otherwise the data. */
internal suspend fun sendRequest(
    client: HttpClient,
    method: String,
    url: String,
    data: String?,
    headers: Map<String, String?>?,
    stream: Flow<ByteArray>?,
): Response {
    // Headers with null values are dropped; a missing stream becomes an empty flow.
    val request = Request(url, headers?.withoutNullValues(), method, data, stream ?: emptyFlow())
    // The response is handed to the body producer through this holder.
    val responseRef = Ref.ObjectRef<HttpResponse?>()
    // The network part runs on the engine's dispatcher; the body is read whole before this returns.
    responseRef.element = client.request(request.url) {
        this.method = HttpMethod.parse(request.method)
        request.headers?.forEach { (name, value) -> this.headers.append(name, value) }
        when {
            // A stream wins over data. With neither, no body is set.
            stream != null -> setBody(RequestBodyContent(request))
            data != null -> setBody(data)
        }
    }
    // Assigned just above, so never null here.
    val response = responseRef.element!!
    // The body is a cold flow, produced from the held response only when collected.
    return Response(
        response.status.value,
        response.headers.toResponseHeaders(),
        channelFlow { with(BodyChannelProducer) { produce(responseRef) } },
    )
}
