// Stand-in for the view accessors that the kotlin-android-extensions plugin generated for
// activity_add_edit_object (the plugin no longer runs): each looks its view up in the activity.
package kotlinx.android.synthetic.main.activity_add_edit_object

import android.app.Activity
import android.gpswox.com.gpswoxclientv3.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Finds the view on each access, where the plugin cached it.
 */
val Activity.fabSaveDevice: FloatingActionButton get() = findViewById(R.id.fabSaveDevice)
val Activity.bottomNavigation: BottomNavigationView get() = findViewById(R.id.bottomNavigation)
val Activity.fabExit: FloatingActionButton get() = findViewById(R.id.fabExit)
