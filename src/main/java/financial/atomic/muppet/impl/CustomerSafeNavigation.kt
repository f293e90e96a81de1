/*
 * Reduces a URL and its scheme to a loggable summary: a scheme from a fixed set or "other", and a
 * host only for http or https.
 */
package financial.atomic.muppet.impl

data class CustomerSafeNavigation(
    val scheme: String,
    val domain: String?,
) {
    fun requestedLog(): String =
        "Page.navigation requested scheme=$scheme domain=${domain ?: "unknown"}"
}

/**
 * Example: scheme "HTTPS" yields "https" plus the URL's normalized host; "FTP" yields "other" with
 * no domain; a null scheme yields "unknown".
 */
fun customerSafeNavigation(url: String, scheme: String?): CustomerSafeNavigation {
    val schemeLowercase = scheme?.lowercase()
    return CustomerSafeNavigation(
        scheme = schemeLowercase?.mapToSafeScheme() ?: "unknown",
        domain = if (schemeLowercase in listOf("http", "https")) url.normalizedHostOrNull() else null,
    )
}

private fun String.mapToSafeScheme(): String {
    return when (this) {
        "http",
        "https",
        "mailto",
        "tel",
        "intent",
        -> this

        else -> "other"
    }
}
