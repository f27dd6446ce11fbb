package android.gpswox.com.gpswoxclientv3

import android.gpswox.com.gpswoxclientv3.login.views.LoginActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.utils.database.AppDatabase
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.alexandroid.shpref.ShPref
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

class StartTest : ServerTest() {
    private fun logIn(password: String): LoginActivity {
        val app = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        app.findViewById<EditText>(R.id.etEmail).setText("user@example.com")
        app.findViewById<EditText>(R.id.etPassword).setText(password)
        app.findViewById<Button>(R.id.btnLogin).performClick()
        return app
    }

    @Test
    fun loginOpensTheMainScreenWithTheMenuAndStoresTheDevices() {
        val launcher = app().packageManager.getLaunchIntentForPackage(app().packageName)!!
        assertEquals(LoginActivity::class.java.name, launcher.component!!.className)
        answer("POST /login") { """{"apiKey":"k1"}""" }
        answer("GET /devices") { """[{"id":1,"name":"Van","imei":"111"}]""" }

        val login = logIn("secret")
        idleUntil { login.isFinishing }
        assertEquals("email=user%40example.com&password=secret", requestsTo("POST /login")[0].body.readUtf8())
        assertEquals("k1", ShPref.getString("api_key", ""))

        val main = Robolectric.buildActivity(MainMapActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        assertEquals("user@example.com", main.findViewById<TextView>(R.id.tvUsername).text.toString())
        val menu = main.findViewById<RecyclerView>(R.id.rcMenuButtons)
        idleUntil { menu.childCount == 6 }
        assertEquals(listOf("Add device", "History", "Tools", "Setup", "Support", "Log out"),
            (0 until 6).map { (menu.getChildAt(it) as Button).text.toString() })

        idleUntil { stored().isNotEmpty() }
        assertEquals("Van", stored()[0].name)
        assertEquals("k1", requestsTo("GET /devices")[0].requestUrl!!.queryParameter("api_key"))
    }

    private fun stored() = AppDatabase.getDatabase(app()).deviceDao().let { dao ->
        var devices = emptyList<android.gpswox.com.gpswoxclientv3.models.devices.Device>()
        thread { devices = dao.getAll() }.join()
        devices
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        answer("POST /login", 401) { """{"message":"Wrong password"}""" }
        val login = logIn("nope")
        idleUntil { ShadowToast.getTextOfLatestToast() == "Wrong password" }
        assertEquals(false, login.isFinishing)
        assertEquals("", ShPref.getString("api_key", ""))
    }

    private fun app() = App.instance
}
