/*
 * Turns a failed operation into a JSON object for the operationFailed event. Separately, reduces a
 * URL string to its lowercase http or https host, or to null.
 */
package financial.atomic.muppet.impl

import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.util.toLowerCasePreservingASCIIRules
import org.json.JSONObject

/**
 * An operation that did not complete, as the operationFailed event reports it.
 */
class OperationFailure(
    val operation: Operation,
    val kind: Kind,
    val data: String? = null,
    val timeoutMs: Long? = null,
) {
    @Suppress("EnumEntryName")
    enum class Operation { goto_ }

    @Suppress("EnumEntryName")
    enum class Kind { timeout }

    /**
     * The trailing underscore is stripped, so goto_ is written as "goto". putOpt leaves out data
     * and timeoutMs when they are null.
     */
    fun toJson(): String = JSONObject()
        .put("operation", operation.name.removeSuffix("_"))
        .put("kind", kind.name)
        .putOpt("data", data)
        .putOpt("timeoutMs", timeoutMs)
        .toString()
}

fun String?.normalizedHostOrNull(): String? {
    if (this.isNullOrEmpty() || !this.contains("://")) {
        return null
    }

    return try {
        val url = Url(this)
        if (url.protocol != URLProtocol.HTTP && url.protocol != URLProtocol.HTTPS) {
            return null
        }

        url.host
            .toLowerCasePreservingASCIIRules()
            .takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        null
    }
}
