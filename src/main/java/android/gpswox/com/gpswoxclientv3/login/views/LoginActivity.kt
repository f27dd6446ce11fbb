/*
 * Signs the user in. A tap on the login button sends the typed e-mail and password through
 * NetworkingManager, and the shared NetworkingHelper callback handles the reply. On failure it
 * shows the error text as a toast. On success it stores the returned key and the e-mail with
 * ShPref and moves on to MainMapActivity.
 */
package android.gpswox.com.gpswoxclientv3.login.views

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import net.alexandroid.shpref.ShPref
import org.jetbrains.anko.startActivity

class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.btnLogin).setOnClickListener { login() }
    }

    /** A good login stores the user's API key and e-mail and opens the main screen. */
    private fun login() {
        // Read once at the tap, so the e-mail stored after the reply is the one that was sent.
        val email = findViewById<EditText>(R.id.etEmail).text.toString()
        NetworkingManager().login(email, findViewById<EditText>(R.id.etPassword).text.toString())
            .enqueue(NetworkingHelper.callback({ Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }) { response ->
                ShPref.put("api_key", response.apiKey)
                ShPref.put("user_email", email)
                startActivity<MainMapActivity>()
                // Closes the login screen, so Back from the map does not return to it.
                finish()
            })
    }
}
