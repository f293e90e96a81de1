/*
 * An OkHttp interceptor that shares cookies with the platform CookieManager. It sends stored
 * cookies as a Cookie header and saves each Set-Cookie value it receives under the request URL.
 */
package financial.atomic.muppet.actions

import android.webkit.CookieManager
import financial.atomic.muppet.http.toHttps
import okhttp3.Interceptor
import okhttp3.Response

class CookieInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        return CookieManager.getInstance().run {
            if("http" == request.url.scheme)
                // The http-to-https rewrite comes first, so the cookie lookup, the request sent
                // and the stored cookies all use the https URL.
                request = request.newBuilder().url(request.url.toString().toHttps()).build()

            getCookie(request.url.toString())?.apply {
               request = request.newBuilder().addHeader("Cookie", this).build()
            }

            val response = chain.proceed(request)

            response.headers.toMultimap()["Set-Cookie"]?.forEach {
                setCookie(request.url.toString(), it)
            }

            return@run response
        }
    }
}
