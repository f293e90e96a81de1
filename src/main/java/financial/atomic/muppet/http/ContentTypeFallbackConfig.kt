package financial.atomic.muppet.http

import financial.atomic.muppet.http2.BodyTextTransform
import financial.atomic.muppet.http2.ContentTypeFallbackConfigFactory
import io.ktor.client.plugins.api.createClientPlugin

/** The plugin has nothing to set. */
internal class ContentTypeFallbackConfig

/** A body whose Content-Type does not parse is still read as text. */
internal val ContentTypeFallback = createClientPlugin("ContentTypeFallback", ContentTypeFallbackConfigFactory) {
    // Each body read goes through BodyTextTransform with the response, its content and the type
    // asked for.
    transformResponseBody { response, content, requestedType ->
        BodyTextTransform.transform(response, content, requestedType)
    }
}
