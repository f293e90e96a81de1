/*
 * Applies each default cookie setter of HttpCookies to its storage, in order.
 */
package financial.atomic.muppet.http2

import financial.atomic.muppet.http.HttpCookies

internal object DefaultCookiesStorageLoop {
	suspend fun HttpCookies.loop() = defaults.forEach { setter -> setter(storage) }
}
