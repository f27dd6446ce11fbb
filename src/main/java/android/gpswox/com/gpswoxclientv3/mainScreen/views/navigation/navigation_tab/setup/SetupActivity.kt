package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup

import androidx.appcompat.app.AppCompatActivity

/** The setup screen; the manifest titles it. */
class SetupActivity : AppCompatActivity()
