/*
 * Upgrades outgoing plain-HTTP requests to HTTPS in place unless the host is in the exempt set,
 * logging the normalized domain for each reroute.
 */
package financial.atomic.muppet.http2

import financial.atomic.muppet.Log
import financial.atomic.muppet.impl.normalizedHostOrNull
import io.ktor.client.plugins.api.OnRequestContext
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.clone

internal class ForceHttpsInterceptor(
	private val hosts: Set<String>,
) {
	private fun buildRerouteMessage(domain: String?) = buildString {
		append("ForceHttps rerouting domain=")
		append(domain ?: "unknown")
		append(" scheme=http targetScheme=https")
	}

	suspend fun intercept(context: OnRequestContext, request: HttpRequestBuilder) {
		val builder = request.url
		// The host check is an exact string match, so a listed host must match in case and form;
		// HTTPS requests pass unchanged.
		if (builder.protocol == URLProtocol.HTTP && builder.host !in hosts) {
			val domain = builder.clone().buildString().normalizedHostOrNull()
			Log.d { buildRerouteMessage(domain) }
			builder.protocol = URLProtocol.HTTPS
		}
	}
}
