/*
 * Function object returning a fresh default ForceHttpsConfig on each invocation.
 */
package financial.atomic.muppet.http2

import financial.atomic.muppet.http.ForceHttpsConfig

internal object ForceHttpsConfigFactory : () -> ForceHttpsConfig {
	override fun invoke(): ForceHttpsConfig = ForceHttpsConfig()
}
