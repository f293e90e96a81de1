package financial.atomic.muppet

import kotlin.text.MatchResult

/**
 * Group 2 is the cookie name and group 4 its value, either a quoted string kept with its quotes or
 * text up to the next semicolon.
 */
val cookiePattern = "(^|;)\\s*([^;=\\{\\}\\s]+)\\s*(=\\s*(\"[^\"]*\"|[^;]*))?".toRegex()

fun parseCookies(s: String): List<Pair<String, String>> {
  return cookiePattern.findAll(s).map { toCookiePair(it) }.toList()
}

fun toCookiePair(result: MatchResult): Pair<String, String> {
  val name = result.groups[2]?.value ?: ""
  val value = result.groups[4]?.value ?: ""
  return name to value
}
