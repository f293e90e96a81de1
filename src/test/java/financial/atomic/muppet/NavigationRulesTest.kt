/*
 * Plain JVM tests, with no Robolectric runner, of the rules behind navigation and requests. They
 * cover matching a host against an allow-list, splitting a Cookie header into pairs, extracting a
 * host only from web URLs, summarising a navigation for the log without its path or query, and
 * upgrading plain http to https.
 */
package financial.atomic.muppet

import financial.atomic.muppet.http.toHttps
import financial.atomic.muppet.impl.customerSafeNavigation
import financial.atomic.muppet.impl.hostMatchesAllowList
import financial.atomic.muppet.impl.normalizedHostOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NavigationRulesTest {
    @Test
    fun allowListMatchesAHostAndItsSubdomainsOnly() {
        // The list mixes a mixed-case wildcard entry, a blank entry and an exact host; the
        // wildcard covers the bare domain and subdomains at any depth, whatever their case.
        val list = listOf("*.Example.com", " ", "bank.test")
        assertTrue(hostMatchesAllowList("example.com", list))
        assertTrue(hostMatchesAllowList("a.b.EXAMPLE.com", list))
        assertTrue(hostMatchesAllowList("bank.test", list))
        // A match must fall on a dot boundary and end the host, so badexample.com and
        // example.com.evil are both refused.
        assertFalse(hostMatchesAllowList("badexample.com", list))
        assertFalse(hostMatchesAllowList("example.com.evil", list))
        // An empty or null host never matches.
        assertFalse(hostMatchesAllowList("", list))
        assertFalse(hostMatchesAllowList(null, list))
        // Entries that name no domain ("" and "*.") match nothing at all.
        assertFalse(hostMatchesAllowList("anything", listOf("", "*.")))
    }

    @Test
    fun cookieStringsSplitIntoNamesAndValues() {
        // Pairs split at semicolons outside double quotes; the quotes stay in the value, a bare
        // name gets an empty value, and spaces around '=' are trimmed.
        assertEquals(
            listOf("a" to "1", "b" to "\"x; y\"", "flag" to "", "c" to "two words"),
            parseCookies("a=1; b=\"x; y\";flag; c = two words"))
        // An empty header gives no pairs rather than one empty pair.
        assertEquals(emptyList<Pair<String, String>>(), parseCookies(""))
    }

    @Test
    fun onlyWebSchemesGiveAHostAndOnlyPlainHttpIsUpgraded() {
        // The host comes back lower-cased, with its port and path dropped.
        assertEquals("example.com", "HTTPS://Example.COM:8443/x".normalizedHostOrNull())
        // A host is given only for http(s): another scheme, a missing scheme or a null string
        // gives null.
        assertNull("ftp://example.com/".normalizedHostOrNull())
        assertNull("example.com/path".normalizedHostOrNull())
        assertNull(null.normalizedHostOrNull())

        // Only the scheme, lower-cased from "HTTPS", and the domain reach the log; the path and
        // query never do.
        assertEquals("Page.navigation requested scheme=https domain=example.com",
            customerSafeNavigation("https://example.com/secret?q=1", "HTTPS").requestedLog())
        // ftp is logged as "other" with an unknown domain, in line with normalizedHostOrNull
        // giving no host for it.
        assertEquals("Page.navigation requested scheme=other domain=unknown",
            customerSafeNavigation("ftp://example.com/", "ftp").requestedLog())
        // mailto keeps its own scheme name but still has no domain.
        assertEquals("Page.navigation requested scheme=mailto domain=unknown",
            customerSafeNavigation("mailto:a@example.com", "mailto").requestedLog())
        // A null scheme is logged as unknown.
        assertEquals("Page.navigation requested scheme=unknown domain=unknown",
            customerSafeNavigation("nothing", null).requestedLog())

        assertEquals("https://example.com/a?b=http://c", "http://example.com/a?b=http://c".toHttps())
        // The scheme is matched without regard to case and always comes out as lower-case https.
        assertEquals("https://example.com/", "HTTP://example.com/".toHttps())
        // Schemes other than http, such as wss, are left untouched.
        assertEquals("wss://example.com/", "wss://example.com/".toHttps())
    }
}
