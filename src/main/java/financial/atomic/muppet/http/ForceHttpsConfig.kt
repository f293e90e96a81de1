package financial.atomic.muppet.http

import financial.atomic.muppet.http2.ForceHttpsConfigFactory
import financial.atomic.muppet.http2.ForceHttpsInterceptor
import io.ktor.client.plugins.api.createClientPlugin

/** The hosts that keep plain http; none by default. */
internal class ForceHttpsConfig {
    /**
     * Read once, when the plugin is installed; later changes do not reach the interceptor.
     */
    var hosts: Set<String> = emptySet()
}

/** Every other http request goes out as https. */
internal val ForceHttps = createClientPlugin("ForceHttps", ForceHttpsConfigFactory) {
    val interceptor = ForceHttpsInterceptor(pluginConfig.hosts)
    // Runs on each request before it is sent.
    onRequest { request, _ -> interceptor.intercept(this, request) }
}
