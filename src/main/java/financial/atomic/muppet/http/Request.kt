package financial.atomic.muppet.http

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * What a page loads or sends: the URL, the headers (without null values) and the body.
 */
class Request(
    val url: String,
    val headers: Map<String, String>? = null,
    val method: String = "GET",
    val data: String? = null,
    val stream: Flow<ByteArray> = emptyFlow(),
)

/** The headers that have a value; a null value means the header is not sent. */
internal fun Map<String, String?>.withoutNullValues(): Map<String, String> =
    buildMap { this@withoutNullValues.forEach { (name, value) -> if (value != null) put(name, value) } }

/** Plain http becomes https; every other URL stays as it is. */
fun String.toHttps(): String =
    if (startsWith("http://", ignoreCase = true)) "https://" + substring("http://".length) else this
