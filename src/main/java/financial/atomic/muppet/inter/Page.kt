/*
 * Declares a page that wraps a platform view of type T, covering navigation, script evaluation,
 * cookies, host allow-lists, HTTP requests, screenshots and visibility, and that emits its events
 * through Emitter.
 */
package financial.atomic.muppet.inter

import financial.atomic.muppet.http.Response
import io.ktor.http.Cookie
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow

public interface Page<T> : Emitter<Any> {
    public fun interface Factory<T> {
        public fun create(browser: Browser<T>): Page<T>
    }

    public suspend fun addUserScript(script: String)
    public fun clearHostAllowList()
    public fun close()
    /**
     * Script results come back as nullable strings, either awaited through a Deferred or passed to
     * a callback.
     */
    public suspend fun evaluate(js: String): Deferred<String?>
    public fun evaluate(js: String, handler: (String?) -> Unit)
    public fun handle(): String
    public suspend fun hide(animate: Boolean = true)
    public suspend fun cookies(url: String): List<Cookie>
    public suspend fun setCookie(cookie: Cookie)
    public suspend fun setCookie(cookies: List<Cookie>)
    public fun setHostAllowList(allowed: List<String>)
    /**
     * The Deferred result reports the navigation outcome as a Boolean, and headers with null
     * values are accepted.
     */
    public suspend fun goto(
        url: String,
        headers: Map<String, String?> = emptyMap(),
        timeout: Long = 30000L
    ): Deferred<Boolean>
    public fun parent(): Page<T>?
    public suspend fun progress(): Int
    /**
     * The optional stream supplies the body as a flow of byte chunks.
     */
    public suspend fun request(
        method: String,
        url: String,
        data: String?,
        headers: Map<String, String?>?,
        followRedirects: Boolean = true,
        stream: Flow<ByteArray>? = null
    ): Response
    public suspend fun screenshot(width: Int = 0, height: Int = 0, quality: Double = 0.8): String
    public suspend fun setUserAgent(userAgent: String)
    public suspend fun show(animate: Boolean = true)
    public suspend fun url(): String
    public suspend fun userAgent(): String
    public fun view(): T
}
