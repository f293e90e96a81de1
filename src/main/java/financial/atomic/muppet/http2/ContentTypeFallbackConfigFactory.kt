/*
 * Function object that supplies a new default ContentTypeFallbackConfig on each call.
 */
package financial.atomic.muppet.http2

import financial.atomic.muppet.http.ContentTypeFallbackConfig

internal object ContentTypeFallbackConfigFactory : () -> ContentTypeFallbackConfig {
	override fun invoke(): ContentTypeFallbackConfig = ContentTypeFallbackConfig()
}
