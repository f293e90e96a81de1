/*
 * Pipeline stage that hands each received HTTP response to the shared HttpCookies so its cookies
 * get stored.
 */
package financial.atomic.muppet.http

import io.ktor.client.statement.HttpResponse
import io.ktor.util.pipeline.PipelineContext

internal class SaveCookiesStage(
    private val cookies: HttpCookies,
) {
    suspend operator fun invoke(
        pipeline: PipelineContext<*, *>,
        response: HttpResponse,
    ) {
        cookies.saveCookiesFrom(response)
    }
}
