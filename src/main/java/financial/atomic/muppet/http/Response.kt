package financial.atomic.muppet.http

import financial.atomic.muppet.http2.RestrictedHeaders
import io.ktor.http.Headers
import kotlinx.coroutines.flow.Flow

/**
 * What a request got back: the status code, the headers under lower-case names and the body as
 * chunks of bytes.
 */
class Response(
    val status: Int,
    val headers: Map<String, String>,
    val body: Flow<ByteArray>,
)

/** A restricted header keeps its first value; the values of any other are joined. */
internal fun Headers.toResponseHeaders(): Map<String, String> = names().associate { name ->
    val key = name.lowercase()
    /**
     * Two "X-A" values, 1 and 2, become "x-a" → "1, 2" unless the name is restricted.
     */
    val values = getAll(name).orEmpty()
    /**
     * Names that differ only in case fall on one key, and the later one wins.
     */
    key to if (key in RestrictedHeaders.getRestrictedHeaders()) values.first() else values.joinToString(", ")
}
