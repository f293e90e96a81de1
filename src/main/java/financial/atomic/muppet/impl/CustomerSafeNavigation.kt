package financial.atomic.muppet.impl

data class CustomerSafeNavigation(
    val scheme: String,
    val domain: String?,
) {
    /**
     * A missing domain is shown as "unknown"; only scheme and host are logged, never the full URL.
     */
    fun requestedLog(): String =
        "Page.navigation requested scheme=$scheme domain=${domain ?: "unknown"}"
}
