/*
 * Holds the platform-free state of a page: close bookkeeping, an initialisation signal, and a
 * main-thread scope whose failed children don't cancel their siblings. It also holds two HTTP
 * clients over the page's cookies, which differ only in whether they follow redirects. request
 * picks one of them per call. close only launches the close coroutine on that scope and returns at
 * once, so the page is not yet closed when it returns.
 */
package financial.atomic.muppet.impl

import financial.atomic.muppet.Emitter
import financial.atomic.muppet.ExceptionHandlers
import financial.atomic.muppet.http.Response
import financial.atomic.muppet.http.createHttpClient
import financial.atomic.muppet.http.sendRequest
import financial.atomic.muppet.popup.CloseOptions
import io.ktor.client.HttpClient
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * The platform-free part of a page: its events, its close, its host allow list and its HTTP
 * clients.
 */
abstract class Page<T> : Emitter<Any>(), financial.atomic.muppet.inter.Page<T> {

    @Suppress("EnumEntryName")
    enum class Event {
        closed,
        error,
        started,
        finished,
        progress,
        visible,
        locationchange,
        hostblocked,
        operationFailed,
    }

    val _mutex = Mutex()
    var _closed = false
    val _initialized = CompletableDeferred<Page<*>>()
    val options = CloseOptions()
    val _scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + ExceptionHandlers.handler)

    /** Follows redirects. */
    val _client: HttpClient = createHttpClient(this, followRedirects = true)

    /** Does not follow redirects. */
    val _clientNR: HttpClient = createHttpClient(this, followRedirects = false)

    /** Null while no allow list is set: every host may then be loaded. */
    @Volatile
    var _hostAllowList: List<String>? = null

    abstract suspend fun initialize()

    abstract suspend fun _close()

    /**
     * The handle is the hash code written as a decimal string, so it is only as unique as hashCode
     * is.
     */
    override fun handle(): String = hashCode().toString()

    override fun setHostAllowList(allowed: List<String>) {
        // The list is copied, so later changes to the caller's list do not change the allow list.
        _hostAllowList = allowed.toList()
    }

    override fun clearHostAllowList() {
        _hostAllowList = null
    }

    override fun close() {
        _scope.launch { closePageCoroutine() }
    }

    /**
     * Cookies are set one at a time in list order; if one throws, the cookies after it are not
     * set.
     */
    override suspend fun setCookie(cookies: List<io.ktor.http.Cookie>) {
        cookies.forEach { setCookie(it) }
    }

    override suspend fun request(
        method: String,
        url: String,
        data: String?,
        headers: Map<String, String?>?,
        followRedirects: Boolean,
        stream: Flow<ByteArray>?,
    ): Response = sendRequest(if (followRedirects) _client else _clientNR, method, url, data, headers, stream)
}
