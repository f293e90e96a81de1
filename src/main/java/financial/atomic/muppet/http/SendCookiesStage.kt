/*
 * Pipeline stage that has the shared HttpCookies attach cookies to an outgoing request; the cast
 * throws if the pipeline context isn't an HttpRequestBuilder.
 */
package financial.atomic.muppet.http

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.util.pipeline.PipelineContext

internal class SendCookiesStage(
    private val cookies: HttpCookies,
) {
    suspend operator fun invoke(pipeline: PipelineContext<*, *>) {
        val context = pipeline.context as HttpRequestBuilder
        cookies.sendCookiesWith(context)
    }
}
