package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

import androidx.appcompat.app.AppCompatActivity

/** The tool's screen; the manifest titles it. */
class GprsCommandsActivity : AppCompatActivity()
