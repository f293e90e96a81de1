package financial.atomic.muppet.http2

import io.ktor.client.statement.HttpResponse
import io.ktor.http.BadContentTypeFormatException
import io.ktor.http.contentType
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readRemaining
import kotlinx.io.readByteArray

internal object BodyTextTransform {

	// When the Content-Type header cannot be parsed, a String body is read as raw text.
	@Suppress("ReturnCount")
	suspend fun transform(response: HttpResponse, channel: ByteReadChannel, typeInfo: TypeInfo): Any? = try {
		// Parsing the header is only a probe; when it parses, null hands the body to the normal
		// converters.
		response.contentType()
		null
	} catch (_: BadContentTypeFormatException) {
		// Other target types cannot be read without a valid content type, so they also get null.
		if (typeInfo.type == String::class) {
			channel.readRemaining().readByteArray().decodeToString()
		} else {
			null
		}
	}
}
