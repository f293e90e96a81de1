@file:JvmName("OperationFailureKt")

package financial.atomic.muppet.impl

import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.util.toLowerCasePreservingASCIIRules

fun String?.normalizedHostOrNull(): String? {
    // Strings without "://" are rejected before parsing.
    if (this.isNullOrEmpty() || !this.contains("://")) {
        return null
    }

    return try {
        val url = Url(this)
        // Only http and https give a host; other protocols return null.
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
