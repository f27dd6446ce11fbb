/*
 * One screen for two map tools, chosen by the launching intent's type extra.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapUtilities

import android.gpswox.com.gpswoxclientv3.R
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The ruler ("type" 1) or the show-point tool ("type" 2). */
class MapUtilitiesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra counts as 1, the ruler; any value other than 1 gives the show-point
        // title.
        setTitle(if (intent.getIntExtra("type", 1) == 1) R.string.ruler else R.string.showPoint)
    }
}
