/*
 * Checks whether a host equals an allowed entry or is a subdomain of it, ignoring case and a
 * leading "*.".
 */
package financial.atomic.muppet.impl

/**
 * Example: "api.bank.com" matches both "*.bank.com" and "bank.com", but "evilbank.com" doesn't,
 * since the suffix must start with a dot; a null or empty host never matches.
 */
fun hostMatchesAllowList(host: String?, allowList: List<String>): Boolean {
    val actualHost = host?.lowercase()
    return !actualHost.isNullOrEmpty() && allowList.any { expected ->
        val expectedNormalized = expected.removePrefix("*.").trim().lowercase()
        expectedNormalized.isNotEmpty() && (actualHost == expectedNormalized || actualHost.endsWith(".$expectedNormalized"))
    }
}
