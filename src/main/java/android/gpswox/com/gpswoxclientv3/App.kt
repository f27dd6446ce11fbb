/*
 * Sets up the process once at start: it publishes itself in instance, then readies ShPref storage
 * and Firebase for the rest of the app.
 */
package android.gpswox.com.gpswoxclientv3

import android.app.Application
import com.google.firebase.FirebaseApp
import net.alexandroid.shpref.ShPref

class App : Application() {
    companion object {
        /** Lets NetworkingManager() read its settings without a context of its own. */
        lateinit var instance: App
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Application.onCreate runs before any activity, so LoginActivity's ShPref.put finds the
        // storage ready.
        ShPref.init(this)
        // Reads google_app_id and the other Firebase settings from the string resources.
        FirebaseApp.initializeApp(this)
    }
}
