/*
 * Shows the tools menu as one scrolling list and opens the matching screen when a button in it is
 * tapped. getButtonsData builds the rows, and prepareRc hands them to ToolsAdapter. The adapter's
 * click callback passes the tapped button's integer code to openActivity. That method maps the
 * code to a target screen through Anko's startActivity. The codes are the constants in the
 * companion object, so the list entries and the dispatch must use the same values.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.AlertsNewActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands.GprsCommandsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.geofencing.GeofencingActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi.PoiActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapUtilities.MapUtilitiesActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.smsCommand.SmsCommandsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.TasksActivity
import android.gpswox.com.gpswoxclientv3.utils.adapters.tools_adapter.AdapterButton
import android.gpswox.com.gpswoxclientv3.utils.adapters.tools_adapter.AdapterSubtitle
import android.gpswox.com.gpswoxclientv3.utils.adapters.tools_adapter.AdapterTitle
import android.gpswox.com.gpswoxclientv3.utils.adapters.tools_adapter.ToolsAdapter
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.jetbrains.anko.startActivity

class ToolsActivity : AppCompatActivity() {
    /**
     * Plain Int codes are stored in each AdapterButton and matched again in openActivity's when,
     * so each value must stay unique.
     */
    companion object {
        const val ACTIVITY_ALERTS = 0
        const val ACTIVITY_REPORTS = 1
        const val ACTIVITY_GEOFENCING = 2
        const val ACTIVITY_POI = 3

        /**
         * RULER and SHOWPOINT both open MapUtilitiesActivity, and openActivity tells them apart
         * with a "type" extra of 1 or 2.
         */
        const val ACTIVITY_RULER = 4
        const val ACTIVITY_SHOWPOINT = 5

        const val ACTIVITY_GPRS = 6
        const val ACTIVITY_SMS = 7

        const val ACTIVITY_TASK = 8
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setNavigation and prepareRc, because both look up views by
        // id and would fail without it.
        setContentView(R.layout.activity_tools)
        setNavigation()
        prepareRc()
    }

    private fun prepareRc() {
        val list = getButtonsData()
        // Vertical and not reversed, so rows appear in the same order getButtonsData adds them.
        findViewById<RecyclerView>(R.id.rvTools).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The callback receives the tapped button item and uses only its activityToOpen code.
        findViewById<RecyclerView>(R.id.rvTools).adapter = ToolsAdapter(list) { buttonItem ->
            openActivity(buttonItem.activityToOpen)
        }
    }

    /**
     * Returns a List<Any> mixing three row types in display order. Each section is a title, then
     * one or more buttons, then a subtitle. For example, the map-object section is a title, the
     * Geofencing and POI buttons, then its subtitle.
     */
    private fun getButtonsData(): List<Any> {
        val list = ArrayList<Any>()
        list.add(AdapterTitle(getString(R.string.notifications)))
        list.add(AdapterButton(getString(R.string.alerts), ACTIVITY_ALERTS))
        list.add(AdapterSubtitle(getString(R.string.text_alert_subtitle)))
        list.add(AdapterTitle(getString(R.string.tasks)))
        list.add(AdapterButton(getString(R.string.tasks), ACTIVITY_TASK))
        list.add(AdapterSubtitle(getString(R.string.text_tasks_subtitle)))
        list.add(AdapterTitle(getString(R.string.text_map_object)))
        list.add(AdapterButton(getString(R.string.geofencing), ACTIVITY_GEOFENCING))
        list.add(AdapterButton(getString(R.string.poi), ACTIVITY_POI))
        list.add(AdapterSubtitle(getString(R.string.text_map_object_subtitle)))
        list.add(AdapterTitle(getString(R.string.text_map_utilities)))
        list.add(AdapterButton(getString(R.string.ruler), ACTIVITY_RULER))
        list.add(AdapterButton(getString(R.string.showPoint), ACTIVITY_SHOWPOINT))
        list.add(AdapterSubtitle(getString(R.string.text_map_utilities_subtitle)))
        list.add(AdapterTitle(getString(R.string.commands)))

        list.add(AdapterButton(getString(R.string.gprs_commands), ACTIVITY_GPRS))
        list.add(AdapterButton(getString(R.string.sms_commands), ACTIVITY_SMS))

        list.add(AdapterSubtitle(getString(R.string.text_send_command_subtitle)))
        return list
    }

    private fun setNavigation() {
        // The exit button starts MainMapActivity rather than finishing this activity.
        findViewById<FloatingActionButton>(R.id.fabExit).setOnClickListener { startActivity<MainMapActivity>() }
    }

    /**
     * The when has no else branch, so a code matching no constant does nothing. ACTIVITY_REPORTS
     * shows a short toast instead of opening a screen.
     */
    private fun openActivity(activityToOpen: Int) {
        when (activityToOpen) {
            ACTIVITY_ALERTS -> startActivity<AlertsNewActivity>()
            ACTIVITY_REPORTS -> {
                Toast.makeText(this, "ACTIVITY_REPORTS", Toast.LENGTH_SHORT).show()
            }
            ACTIVITY_GEOFENCING -> startActivity<GeofencingActivity>()
            ACTIVITY_POI -> startActivity<PoiActivity>()
            // The Pair becomes an intent extra under the key "type", with value 1 here and 2 for
            // the show-point tool.
            ACTIVITY_RULER -> startActivity<MapUtilitiesActivity>("type" to 1)
            ACTIVITY_SHOWPOINT -> startActivity<MapUtilitiesActivity>("type" to 2)

            ACTIVITY_GPRS -> startActivity<GprsCommandsActivity>()

            ACTIVITY_SMS -> startActivity<SmsCommandsActivity>()

            ACTIVITY_TASK -> startActivity<TasksActivity>()
        }
    }
}
