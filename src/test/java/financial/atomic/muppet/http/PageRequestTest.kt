package financial.atomic.muppet.http

import android.webkit.WebView
import financial.atomic.muppet.Muppet
import financial.atomic.muppet.hostActivity
import financial.atomic.muppet.idleMain
import financial.atomic.muppet.inter.Page
import financial.atomic.muppet.onMain
import io.ktor.http.Cookie
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.fold
import kotlinx.coroutines.flow.map
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.security.KeyStore

@RunWith(RobolectricTestRunner::class)
class PageRequestTest {
    /**
     * A new server for each test, closed in tearDown.
     */
    private val server = MockWebServer()
    private lateinit var page: Page<out WebView>
    /**
     * Read when the instance is built, before setUp changes the properties; a null value means the
     * property was unset, and tearDown clears it again.
     */
    private val savedTrust = TRUST_PROPERTIES.associateWith { System.getProperty(it) }

    @Before
    fun setUp() {
        // The JVM's default trust store, which OkHttp reads, becomes one that holds the test's root.
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        // TLS has to be set up before start.
        server.useHttps(serverCertificates.sslSocketFactory())
        server.start()
        val browser = Muppet(hostActivity()).launch()
        page = onMain { browser.newPage() }
        idleMain()
    }

    @After
    fun tearDown() {
        server.close()
        savedTrust.forEach { (name, value) ->
            if (value == null) System.clearProperty(name) else System.setProperty(name, value)
        }
    }

    /** http:// is asked for; the server speaks only TLS, so an answer shows the upgrade to https. */
    private fun url(path: String) = "http://localhost:${server.port}$path"

    /**
     * By default the request is a GET that follows redirects; headers with null values are passed
     * through unchanged.
     */
    private fun request(
        path: String,
        method: String = "GET",
        data: String? = null,
        headers: Map<String, String?>? = null,
        followRedirects: Boolean = true,
        stream: Flow<ByteArray>? = null,
    ): Pair<Response, String> = onMainAwaitingServer {
        val response = page.request(method, url(path), data, headers, followRedirects, stream)
        // The body is a flow of byte chunks, folded into one array and then decoded as UTF-8.
        response to response.body.fold(ByteArray(0)) { bytes, chunk -> bytes + chunk }.decodeToString()
    }

    /**
     * onMain's looper turns take no real time, and the server answers from its own threads: this
     * also waits in real time while it turns the looper.
     */
    private fun <R> onMainAwaitingServer(block: suspend CoroutineScope.() -> R): R {
        // The block is started at once; the loop below both runs the looper and sleeps briefly so
        // the server's threads can make progress.
        val result = CoroutineScope(Dispatchers.Main).async(block = block)
        // The loop gives up after 10 seconds of real time.
        val deadline = System.currentTimeMillis() + 10_000
        while (!result.isCompleted && System.currentTimeMillis() < deadline) {
            idleMain()
            Thread.sleep(5)
        }
        // Returns the value, or rethrows the failure; if the deadline passed, onMain keeps turning
        // the looper for a while longer before it reports an error.
        return onMain { result.await() }
    }

    @Test
    fun statusHeadersAndBodyComeBack() {
        // Repeated headers show how a response joins or picks among duplicate values.
        server.enqueue(
            MockResponse.Builder().code(201)
                .addHeader("X-Tag", "a").addHeader("X-Tag", "b")
                .addHeader("Server", "one").addHeader("Server", "two")
                .body("created").build()
        )

        // The header with a null value should not be sent at all.
        val (response, body) = request("/items", "POST", "name=x", mapOf("X-Sent" to "yes", "X-None" to null))

        assertEquals(201, response.status)
        // Header names are looked up in lower case; the two X-Tag values are joined as "a, b",
        // while Server keeps only the first value.
        assertEquals("a, b", response.headers["x-tag"])
        assertEquals("one", response.headers["server"])
        assertEquals("created", body)
        val recorded = server.takeRequest()
        // target is the path the server received.
        assertEquals("POST /items", "${recorded.method} ${recorded.target}")
        assertEquals("name=x", recorded.body?.utf8())
        assertEquals("yes", recorded.headers["X-Sent"])
        assertNull(recorded.headers["X-None"])
    }

    @Test
    fun cookieFromServerIsKeptByPageAndSentNext() {
        // A value containing '/' and '=' must come through whole.
        server.enqueue(MockResponse.Builder().addHeader("Set-Cookie", "sid=a/b==; Path=/").build())
        server.enqueue(MockResponse.Builder().build())

        request("/login")
        // A cookie set by the server's response can be read through the page, for the https form
        // of the URL.
        val cookies = onMain { page.cookies("https://localhost:${server.port}/") }
        request("/account")

        assertEquals(listOf("sid" to "a/b=="), cookies.map { it.name to it.value })
        server.takeRequest()
        // The first recorded request is skipped; the second carries the stored cookie.
        assertEquals("sid=a/b==", server.takeRequest().headers["Cookie"])
    }

    @Test
    fun cookieSetOnPageIsSent() {
        server.enqueue(MockResponse.Builder().build())

        // A cookie set on the page is sent with a request made by request.
        onMain { page.setCookie(Cookie("token", "t1", domain = "localhost", path = "/")) }
        request("/")

        assertEquals("token=t1", server.takeRequest().headers["Cookie"])
    }

    @Test
    fun redirectIsFollowedOnlyWhenAsked() {
        // The same redirect is queued twice: the first request uses it and "landed", and the
        // second request uses it again.
        val redirect = MockResponse.Builder().code(302).addHeader("Location", "/next").build()
        server.enqueue(redirect)
        server.enqueue(MockResponse.Builder().body("landed").build())
        server.enqueue(redirect)

        val (followed, followedBody) = request("/start")
        val (stopped, _) = request("/start", followRedirects = false)

        assertEquals(200 to "landed", followed.status to followedBody)
        // Without following, the 302 and its location header come back as they are.
        assertEquals(302 to "/next", stopped.status to stopped.headers["location"])
        // The server saw the followed hop to /next between the two requests for /start.
        assertEquals(listOf("/start", "/next", "/start"), List(3) { server.takeRequest().target })
    }

    @Test
    fun streamedBodyArrivesWhole() {
        server.enqueue(MockResponse.Builder().build())
        // Three chunks that should arrive joined as a single body.
        val chunks = flowOf("first,", "second,", "third").map { it.encodeToByteArray() }

        request("/upload", "PUT", stream = chunks)

        assertEquals("first,second,third", server.takeRequest().body?.utf8())
    }

    private companion object {
        /**
         * The password that both writes and opens the temporary trust store.
         */
        const val PASSWORD = "password"
        val TRUST_PROPERTIES = listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType")

        // One root for the whole class, since a client may keep the trust it read first.
        val root: HeldCertificate = HeldCertificate.Builder().certificateAuthority(0).build()
        /**
         * The server's certificate names localhost, which is the host the tests connect to, and is
         * signed by the shared root.
         */
        val serverCertificates: HandshakeCertificates = HandshakeCertificates.Builder()
            .heldCertificate(HeldCertificate.Builder().addSubjectAlternativeName("localhost").signedBy(root).build())
            .build()
        /**
         * The file is deleted when the JVM exits.
         */
        val trustStore: File = File.createTempFile("trust", ".p12").apply {
            deleteOnExit()
            // load(null, null) starts an empty store, into which only the root is put.
            val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
            store.setCertificateEntry("root", root.certificate)
            outputStream().use { store.store(it, PASSWORD.toCharArray()) }
        }
    }
}
