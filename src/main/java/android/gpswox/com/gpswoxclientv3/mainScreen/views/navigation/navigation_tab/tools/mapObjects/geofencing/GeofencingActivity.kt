package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.geofencing

import androidx.appcompat.app.AppCompatActivity

/** The tool's screen; the manifest titles it. */
class GeofencingActivity : AppCompatActivity()
