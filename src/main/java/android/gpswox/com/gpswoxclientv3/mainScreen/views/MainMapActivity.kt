/*
 * Hosts the main screen. NavigationFragment fills the whole content area. The user's device list
 * is fetched on every creation and written into the local Room database off the main thread. A
 * failed fetch only shows a toast.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views

import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.NavigationFragment
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.utils.database.AppDatabase
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainMapActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores NavigationFragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, NavigationFragment.newInstance()).commit()
        }
        // Keeps the user's devices in AppDatabase, where the history search finds them.
        NetworkingManager().getDevices().enqueue(NetworkingHelper.callback<List<Device>>({
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }) { devices ->
            lifecycleScope.launch(Dispatchers.IO) { AppDatabase.getDatabase(this@MainMapActivity).deviceDao().insertAll(devices) }
        })
    }
}
