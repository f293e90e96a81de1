/*
 * Splits a cookie header string into name/value pairs with one regex over the whole string. A
 * missing value becomes an empty string.
 */
package financial.atomic.muppet.actions

//parse a cookie header
abstract class CookieParser {
    companion object {
        /**
         * Group 2 is the name and group 4 is the value, either double-quoted with the quotes kept
         * or running to the next semicolon; for example, "a=1; b" gives (a,1) and (b,"").
         */
        private val cookiePattern = Regex("(^|;)\\s*([^;=\\{\\}\\s]+)\\s*(=\\s*(\"[^\"]*\"|[^;]*))?")

        private fun toCookiePair(result: MatchResult): Pair<String, String> {
            return (result.groups[2]?.value ?: "") to (result.groups[4]?.value ?: "")
        }

        private fun findCookies(s: String): List<Pair<String, String>> {
            return cookiePattern.findAll(s).map(::toCookiePair).toList()
        }

        fun parse(s: String): List<Pair<String, String>> {
            return findCookies(s)
        }
    }
}
