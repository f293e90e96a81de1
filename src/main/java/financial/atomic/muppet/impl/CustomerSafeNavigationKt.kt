@file:JvmName("CustomerSafeNavigationKt")

package financial.atomic.muppet.impl

/**
 * A null scheme gives "unknown". A domain is kept only for http or https, so "HTTPS" matches after
 * lowercasing.
 */
fun customerSafeNavigation(url: String, scheme: String?): CustomerSafeNavigation {
    val schemeLowercase = scheme?.lowercase()
    return CustomerSafeNavigation(
        scheme = schemeLowercase?.mapToSafeScheme() ?: "unknown",
        domain = if (schemeLowercase in listOf("http", "https")) url.normalizedHostOrNull() else null,
    )
}

/**
 * Schemes not listed collapse to "other" to keep log values bounded.
 */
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
