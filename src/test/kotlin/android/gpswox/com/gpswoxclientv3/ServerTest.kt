package android.gpswox.com.gpswoxclientv3

import android.os.Looper
import net.alexandroid.shpref.ShPref
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Points the app at a MockWebServer that answers by "METHOD /path"; the rest get 404. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    val server = MockWebServer()
    private val routes = mutableMapOf<String, (RecordedRequest) -> MockResponse>()
    val requests = mutableListOf<RecordedRequest>()

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                synchronized(requests) { requests.add(request) }
                return routes["${request.method} ${request.requestUrl!!.encodedPath}"]?.invoke(request)
                    ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        ShPref.put("server_url", server.url("/").toString())
    }

    @After
    fun stopServer() = server.shutdown()

    fun answer(route: String, code: Int = 200, body: (RecordedRequest) -> String) {
        routes[route] = { MockResponse().setResponseCode(code).setBody(body(it)) }
    }

    fun requestsTo(route: String) = synchronized(requests) {
        requests.filter { "${it.method} ${it.requestUrl!!.encodedPath}" == route }
    }

    /** Runs the main looper until the condition holds, while answers arrive on other threads. */
    fun idleUntil(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }
}
