package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.smsCommand

import androidx.appcompat.app.AppCompatActivity

/** The tool's screen; the manifest titles it. */
class SmsCommandsActivity : AppCompatActivity()
