/*
 * Base class for the screen tests. Before each test it starts a MockWebServer, which records every
 * request and routes it by method and path to the answers registered with answer. It also stores
 * the server's URL as server_url, so NetworkingManager objects created afterwards call it. Its
 * helpers open activities, wait on the main looper and read back toasts, started intents and sent
 * bodies.
 */
package android.gpswox.com.gpswoxclientv3

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import net.alexandroid.shpref.ShPref
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Points the app at a MockWebServer that answers by "METHOD /path"; the rest get 404. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    private val server = MockWebServer()
    private val routes = mutableMapOf<String, (RecordedRequest) -> MockResponse>()
    private val requests = mutableListOf<RecordedRequest>()

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            // Runs on the server's threads, so appending to the request list takes its lock.
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The key uses the encoded path without the query, so GET /history/messages?page=2
                // matches "GET /history/messages".
                val route = "${request.method} ${request.requestUrl!!.encodedPath}"
                synchronized(requests) { requests.add(request) }
                return routes[route]?.invoke(request) ?: MockResponse().setResponseCode(404)
            }
        }
        // server.url("/") ends in a slash, which Retrofit requires of a base URL.
        ShPref.put("server_url", server.url("/").toString())
    }

    @After
    fun stopServer() = server.shutdown()

    /**
     * A later answer for the same route replaces the earlier one. The body lambda runs on every
     * request, so it can read the request or outside variables.
     */
    fun answer(route: String, code: Int = 200, body: (RecordedRequest) -> String) {
        routes[route] = { MockResponse().setResponseCode(code).setBody(body(it)) }
    }

    fun requestsTo(route: String) = synchronized(requests) {
        requests.filter { "${it.method} ${it.requestUrl!!.encodedPath}" == route }
    }

    /**
     * single() fails unless exactly one request reached the route. Reading the body consumes its
     * buffer, so a second read of the same request gives nothing.
     */
    fun sent(route: String) = requestsTo(route).single().body.readUtf8()

    /** Runs the main looper until the condition holds, while answers arrive on other threads. */
    fun idleUntil(condition: () -> Boolean = { true }) {
        // Tries up to 1000 rounds of 10 ms, about ten seconds, before failing.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * Null until some toast has been shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Each call consumes one recorded start, so consecutive calls see consecutive starts.
     */
    fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /**
     * Gives the short class name, or null for an intent without a component, such as a chooser.
     */
    fun classNames(vararg intents: Intent) = intents.map { it.component?.className?.substringAfterLast('.') }

    /**
     * setup() takes the activity through create, start and resume. The extras are applied to the
     * intent that launches it.
     */
    inline fun <reified T : Activity> open(extras: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(T::class.java, Intent(App.instance, T::class.java).apply(extras)).setup().get()

    val Activity.root: View get() = window.decorView

    fun View.click(id: Int) = findViewById<View>(id).performClick()

    fun View.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    fun View.textOf(id: Int) = findViewById<TextView>(id).text.toString()
}
