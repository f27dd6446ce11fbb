/*
 * Robolectric tests that drive the app's screens against the mock server that ServerTest provides.
 * Each test registers canned answers per route, opens an activity and types and clicks through its
 * views. It then checks toasts, started intents, preferences, the device database and the exact
 * form bodies sent. Answers arrive on OkHttp threads and are posted to the main looper, so every
 * step that waits on the network goes through idleUntil with a condition. The tests cover login,
 * the main menu, device add and edit, history search and paging, tools and alerts, services and
 * checklist templates.
 */
package android.gpswox.com.gpswoxclientv3

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.login.views.LoginActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.ServiceAddEditActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates.ServiceTemplatesActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditObjectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity.DeviceHistoryData
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.ToolsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.AlertsNewActivity
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.utils.adapters.tools_adapter.ToolsAdapter
import android.gpswox.com.gpswoxclientv3.utils.database.AppDatabase
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread
import net.alexandroid.shpref.ShPref
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class StartTest : ServerTest() {
    /**
     * Types a fixed e-mail and the given password, then presses login. It does not wait for the
     * answer, so callers idle afterwards.
     */
    private fun logIn(password: String) = open<LoginActivity>().also {
        it.root.type(R.id.etEmail, "user@example.com")
        it.root.type(R.id.etPassword, password)
        it.root.click(R.id.btnLogin)
    }

    @Test
    fun theLauncherLogsInAndTheMainScreenShowsTheMenuAndStoresTheDevices() {
        // The launcher intent must resolve to LoginActivity, compared by short class name through
        // classNames.
        val launcher = App.instance.packageManager.getLaunchIntentForPackage(App.instance.packageName)!!
        assertEquals(listOf("LoginActivity"), classNames(launcher))
        // The apiKey k1 from this answer must be stored, because the later devices request is
        // checked for api_key=k1.
        answer("POST /login") { """{"apiKey":"k1"}""" }
        answer("GET /devices") { """[{"id":1,"name":"Van","imei":"111"}]""" }
        val login = logIn("secret")
        idleUntil { login.isFinishing }
        // The @ in the address is form-encoded as %40.
        assertEquals("email=user%40example.com&password=secret", sent("POST /login"))
        assertEquals(listOf("MainMapActivity"), classNames(started(login)))

        // started() only records the intent, so the main screen is opened by hand. It must show
        // the e-mail that login stored.
        val main = open<MainMapActivity>()
        assertEquals("user@example.com", main.root.textOf(R.id.tvUsername))
        val menu = main.findViewById<RecyclerView>(R.id.rcMenuButtons)
        idleUntil { menu.childCount == 6 }
        assertEquals(listOf("Add device", "History", "Tools", "Setup", "Support", "Log out"),
            (0 until 6).map { (menu.getChildAt(it) as Button).text.toString() })
        var stored = emptyList<Device>()
        // Room refuses main-thread queries, so each read runs on a joined worker thread. The read
        // repeats until the main screen has saved the downloaded device.
        idleUntil { thread { stored = AppDatabase.getDatabase(main).deviceDao().getAll() }.join(); stored.isNotEmpty() }
        assertEquals(listOf(Device(1, "Van", "111")), stored)
        // This proves the interceptor attached the key taken from the login answer.
        assertEquals("k1", requestsTo("GET /devices")[0].requestUrl!!.queryParameter("api_key"))
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        // The 401's JSON message must reach the user as a toast.
        answer("POST /login", 401) { """{"message":"Wrong password"}""" }
        val login = logIn("nope")
        idleUntil { toast() == "Wrong password" }
        // A failed login keeps the screen open and stores no api_key.
        assertFalse(login.isFinishing)
        assertEquals("", ShPref.getString("api_key", ""))
    }
}

class NavigationTest : ServerTest() {
    @Test
    fun eachMenuButtonOpensItsScreenAndLogOutForgetsTheUser() {
        // An empty device list lets the main screen load without any device data.
        answer("GET /devices") { "[]" }
        // Seeds the stored e-mail so the check after logging out can show it was cleared.
        ShPref.put("user_email", "user@example.com")
        val main = open<MainMapActivity>()
        val menu = main.findViewById<RecyclerView>(R.id.rcMenuButtons)
        idleUntil { menu.childCount == 6 }
        // Clicks each row in order and collects the intent it started. The Support row starts a
        // chooser without a component, so its class name is null.
        val opened = (0 until 6).map { menu.getChildAt(it).performClick(); started(main) }
        assertEquals(listOf("AddEditObjectActivity", "HistorySelectActivity", "ToolsActivity", "SetupActivity", null, "LoginActivity"),
            classNames(*opened.toTypedArray()))
        assertEquals(Intent.ACTION_CHOOSER, opened[4].action)
        // The e-mail intent itself travels inside the chooser as EXTRA_INTENT.
        val email = opened[4].getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        // Log out starts login in a fresh task, clearing the back stack, and forgets the stored
        // e-mail.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, opened[5].flags)
        assertEquals("", ShPref.getString("user_email", ""))
    }
}

class AddEditDeviceTest : ServerTest() {
    /**
     * A null extra opens the add form, and a Device serialized by Gson opens the edit form.
     */
    private fun open(extra: String?) = open<AddEditObjectActivity> { putExtra("edit_device_extra", extra) }

    @Test
    fun addsADeviceOnceItHasANameAndAnImei() {
        answer("POST /devices") { """{"status":1}""" }
        val screen = open(null)
        val save = screen.findViewById<View>(R.id.fabSaveDevice)
        screen.root.type(R.id.etDeviceName, "Van")
        // Idling with no condition lets the text watchers run, so the hidden save button reflects
        // a form that has only a name.
        idleUntil()
        assertEquals(View.GONE, save.visibility)
        screen.root.type(R.id.etImei, "123")
        idleUntil { save.visibility == View.VISIBLE }
        save.performClick()
        idleUntil { screen.isFinishing }
        // Only name and imei are posted, in that order.
        assertEquals("name=Van&imei=123", sent("POST /devices"))
    }

    @Test
    fun editsTheDevicePassedAsJsonAndShowsTheServersError() {
        // The 422's message must appear and the screen must stay open.
        answer("POST /devices/7", 422) { """{"message":"IMEI taken"}""" }
        val screen = open(Gson().toJson(Device(7, "Car", "555")))
        idleUntil()
        assertEquals("Car", screen.root.textOf(R.id.etDeviceName))
        screen.root.click(R.id.fabSaveDevice)
        idleUntil { toast() == "IMEI taken" }
        // Editing posts the same fields as adding, but to devices/{id}.
        assertEquals("name=Car&imei=555", sent("POST /devices/7"))
        assertFalse(screen.isFinishing)
    }
}

class HistoryTest : ServerTest() {
    /**
     * Passes the search as JSON under "data", the same extra the select screen hands on.
     */
    private fun details(search: String?) = open<HistoryDetailsActivity> { putExtra("data", search) }.root

    @Test
    fun searchesADeviceTodayThenShowsItsHistoryAndMessagesPageByPage() {
        // Seeds the single device the picker will list. The insert runs off the main thread
        // because Room requires it.
        thread { AppDatabase.getDatabase(App.instance).deviceDao().insertAll(listOf(Device(1, "Van", "111"))) }.join()
        val select = open<HistorySelectActivity>()
        select.root.click(R.id.fabSearch)
        // Searching before a device is chosen only shows a toast and starts nothing.
        assertEquals("Device not selected!", toast())
        // Waits until the device list has loaded before opening the picker.
        idleUntil { select.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        select.root.click(R.id.cvBtnSelectDevice)
        // Picks the first row of the search dialog, whose list carries android.R.id.list.
        ShadowDialog.getLatestDialog().findViewById<ListView>(android.R.id.list).performItemClick(null, 0, 0)
        assertEquals("Van", select.root.textOf(R.id.tvSelectedDeviceName))
        select.root.click(R.id.fabSearch)
        val data = started(select).getStringExtra("data")
        val search = Gson().fromJson(data, DeviceHistoryData::class.java)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // The default range is all of today, from 00:00 to 23:59, with dates as yyyy-MM-dd.
        assertEquals(listOf(1, today, "00:00", today, "23:59"),
            listOf(search.device_id, search.from_date, search.from_time, search.to_date, search.to_time))

        answer("GET /history") { """{"items":[{"status":"drive","from":"08:00","to":"09:00"}]}""" }
        // Echoes the requested page number into the time field, so the shown text reveals which
        // pages were loaded.
        answer("GET /history/messages") {
            """{"messages":{"total":6,"lastPage":2,"data":[{"time":"p${it.requestUrl!!.queryParameter("page")}","lat":1.5,"lng":2.5,"speed":30}]}}"""
        }
        val screen = details(data)
        // Each message renders as its time, lat and lng, and its speed in km/h.
        idleUntil { screen.textOf(R.id.tvMessages) == "p1  1.5, 2.5  30 km/h" }
        assertEquals("drive: 08:00 - 09:00", screen.textOf(R.id.tvHistory))
        // The device id from the search reaches the history query.
        assertEquals("1", requestsTo("GET /history")[0].requestUrl!!.queryParameter("device_id"))
        screen.click(R.id.btnNextPage)
        // Next page appends page 2 below page 1 instead of replacing it.
        idleUntil { screen.textOf(R.id.tvMessages) == "p1  1.5, 2.5  30 km/h\np2  1.5, 2.5  30 km/h" }
        screen.click(R.id.btnNextPage)
        // lastPage is 2, so a third press must send nothing. The sleep gives any wrongly sent
        // request time to arrive before the count.
        Thread.sleep(100)
        idleUntil()
        assertEquals(2, requestsTo("GET /history/messages").size)
    }

    @Test
    fun anEmptyRangeOrAServerErrorIsShown() {
        // DeviceHistoryData with its default values is enough here, because the server's answers
        // are canned.
        val data = Gson().toJson(DeviceHistoryData())
        answer("GET /history") { """{"items":[]}""" }
        answer("GET /history/messages") { """{"messages":{"total":0,"lastPage":1,"data":[]}}""" }
        val empty = details(data)
        // Empty messages and empty history each produce their own notice.
        idleUntil { empty.textOf(R.id.tvMessages) == "No messages for this interval" }
        idleUntil { ShadowToast.showedToast("No history for this interval...") }
        // Registering the route again replaces the earlier answer. showedToast matches any toast
        // shown so far, not only the latest.
        answer("GET /history", 404) { """{"message":"Unknown device"}""" }
        details(data)
        idleUntil { ShadowToast.showedToast("Unknown device") }
    }
}

class ToolsTest : ServerTest() {
    @Test
    fun theToolsListShowsItsSectionsAndEachButtonOpensItsScreen() {
        val tools = open<ToolsActivity>()
        val list = tools.findViewById<RecyclerView>(R.id.rvTools)
        // Holders are built and bound directly rather than through layout, so rows off screen are
        // checked too.
        val adapter = list.adapter!!
        val types = (0 until adapter.itemCount).map { adapter.getItemViewType(it) }
        // Every item view is cast to TextView. Buttons are TextViews too, so titles and buttons
        // both fit.
        val views = types.mapIndexed { i, type -> adapter.createViewHolder(list, type).also { adapter.bindViewHolder(it, i) }.itemView as TextView }
        assertEquals(listOf("Notifications", "Tasks", "Map objects", "Map utilities", "Commands"),
            views.filterIndexed { i, _ -> types[i] == ToolsAdapter.TYPE_TITLE }.map { it.text.toString() })
        // Clicks only the Button rows, in list order, collecting each started intent.
        val opened = views.filterIsInstance<Button>().map { it.performClick(); started(tools) }
        assertEquals(listOf("AlertsNewActivity", "TasksActivity", "GeofencingActivity", "PoiActivity", "MapUtilitiesActivity",
            "MapUtilitiesActivity", "GprsCommandsActivity", "SmsCommandsActivity"), classNames(*opened.toTypedArray()))
        // The two map-utility buttons open the same screen, one with type 1 and one with type 2.
        assertEquals(listOf(1, 2), opened.subList(4, 6).map { it.getIntExtra("type", 0) })
        tools.root.click(R.id.fabExit)
        assertEquals(listOf("MainMapActivity"), classNames(started(tools)))
    }

    @Test
    fun alertsAreListedSwitchedAndDeleted() {
        // The alerts arrive nested under items.alerts.
        answer("GET /alerts") { """{"items":{"alerts":[{"id":1,"name":"Overspeed","active":true},{"id":2,"name":"Depot","active":false}]}}""" }
        answer("POST /alerts/1/active") { """{"status":1}""" }
        answer("DELETE /alerts/2") { """{"status":1}""" }
        val screen = open<AlertsNewActivity>()
        // The alerts screen's content view is the RecyclerView itself.
        val list = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        idleUntil { list.childCount == 2 }
        assertEquals(listOf("Overspeed", "Depot"), (0..1).map { list.getChildAt(it).textOf(R.id.tvAlertName) })
        // Switching off the active alert posts active=false.
        list.getChildAt(0).click(R.id.swAlertActive)
        idleUntil { requestsTo("POST /alerts/1/active").isNotEmpty() }
        assertEquals("active=false", sent("POST /alerts/1/active"))
        list.getChildAt(1).click(R.id.btnDeleteAlert)
        // A successful delete removes the row locally. The remaining row is Depot, whose switch is
        // off.
        idleUntil { list.childCount == 1 }
        assertFalse(list.getChildAt(0).findViewById<Switch>(R.id.swAlertActive).isChecked)

        // A failed delete shows the server's message and keeps the row.
        answer("DELETE /alerts/1", 404) { """{"message":"Unknown alert"}""" }
        list.getChildAt(0).click(R.id.btnDeleteAlert)
        idleUntil { toast() == "Unknown alert" }
        assertEquals(1, list.childCount)
    }
}

class ServiceTest : ServerTest() {
    /**
     * Every test here opens device 3. Its creation data supplies the expiration choices and the
     * current odometer and engine-hours values.
     */
    @Before
    fun creationData() = answer("GET /devices/3/services/creation-data") {
        """{"expirationBy":{"days":"Days","engineHours":"Engine hours","odometer":"Odometer"},"odometerValue":"1200 km","engineHoursValue":"80 h"}"""
    }

    @Test
    fun theFormIsCheckedInOrderAndSavesTheServiceWithItsUnit() {
        answer("POST /devices/3/services") { """{"status":1}""" }
        val screen = open<ServiceAddEditActivity> { putExtra("device_id", 3) }
        val form = screen.root
        idleUntil { form.textOf(R.id.tvCurrentOdometerValue) == "1200 km" }
        // Each call presses save and expects one toast. Fixing one problem at a time shows the
        // validation order: e-mail, name, interval, then notify-when-left.
        fun saveShows(message: String) {
            form.click(R.id.fabSave)
            idleUntil()
            assertEquals(message, toast())
        }
        form.type(R.id.etEmail, "me@")
        saveShows("Invalid e-mail")
        form.type(R.id.etEmail, "me@example.com")
        saveShows("Name must be set")
        form.type(R.id.etServiceName, "Oil")
        saveShows("Interval must be set")
        form.type(R.id.etInterval, "100")
        form.type(R.id.etWhenLeftTriggerEvent, "150")
        // 150 left against an interval of 100 is refused. The later value of 50 passes.
        saveShows("Notify-when-left must not be larger than the interval")

        form.click(R.id.cvBtnExpirationBy)
        // Item 1 of the expiration dialog is engine hours. Choosing it swaps the last-service
        // picker for a typed number field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.containerInputLastService).visibility)
        assertEquals(View.GONE, form.findViewById<View>(R.id.cvBtnLastService).visibility)
        form.type(R.id.etLastService, "500")
        form.type(R.id.etWhenLeftTriggerEvent, "50")
        form.click(R.id.fabSave)
        idleUntil { screen.isFinishing }
        val fields = sent("POST /devices/3/services").split("&")
        // Field order is not fixed, so only membership is checked. The chosen engineHours key is
        // sent as expirationBy=engine_hours.
        assertTrue(fields.containsAll(listOf("name=Oil", "interval=100", "lastService=500", "expirationBy=engine_hours")))
    }

    @Test
    fun editingKeepsTheServiceUnit() {
        answer("POST /devices/3/services/7") { """{"status":1}""" }
        val screen = open<ServiceAddEditActivity> {
            putExtra("device_id", 3)
            // The existing service arrives as JSON. Its engine_hours unit must survive a save
            // where that field was never touched.
            putExtra("service", """{"id":7,"name":"Oil","email":"me@example.com","description":"","interval":100,"lastService":"500","expirationBy":"engine_hours","triggerEventLeft":50,"renewAfterExpiration":false}""")
        }
        idleUntil { screen.root.textOf(R.id.tvCurrentOdometerValue) == "1200 km" }
        screen.root.click(R.id.fabSave)
        idleUntil { screen.isFinishing }
        assertTrue(sent("POST /devices/3/services/7").contains("expirationBy=engine_hours"))
    }
}

class TemplatesTest : ServerTest() {
    /**
     * Template 4 has rows 10 and 11, and type 1, which is shown as Pre-trip.
     */
    private val saved = """[{"id":4,"name":"Daily","type":1,"templateData":[{"id":10,"activity":"Tyres"},{"id":11,"activity":"Lights"}]}]"""
    /**
     * Lazy, so each test registers its routes before the screen first asks for templates. The
     * controller is kept so the activity can be recreated.
     */
    private val controller by lazy { Robolectric.buildActivity(ServiceTemplatesActivity::class.java).setup() }
    private val screen get() = controller.get()
    private val list get() = screen.findViewById<RecyclerView>(R.id.rvTemplates)

    /**
     * The add/edit form is a DialogFragment tagged "template".
     */
    private fun dialog() = (screen.supportFragmentManager.findFragmentByTag("template") as DialogFragment).requireView()

    /**
     * Rows are TextViews inside the dialog's container, in display order.
     */
    private fun row(index: Int) = dialog().findViewById<LinearLayout>(R.id.llActivitysContainer).getChildAt(index) as TextView

    @Test
    fun createsATemplateWithItsTypeAndRowsOnceItHasAName() {
        var templates = "[]"
        // The answer reads the var on every request, so once the create succeeds the reload
        // returns the saved template.
        answer("GET /templates") { templates }
        // The first save fails with a 500, so the error path is checked before the success path.
        answer("POST /templates", 500) { """{"message":"Try later"}""" }
        screen.root.click(R.id.fabAdd)
        idleUntil()
        dialog().click(R.id.fabSave)
        idleUntil()
        assertEquals("Name must be set", toast())
        dialog().type(R.id.etTemplateName, "Daily")
        dialog().click(R.id.cvBtnType)
        // Type item 1 is sent as type=1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        repeat(2) { dialog().click(R.id.btnAddView) }
        row(0).text = "Tyres"
        row(1).text = "Lights"
        dialog().click(R.id.fabSave)
        idleUntil { toast() == "Try later" }
        answer("POST /templates") { templates = saved; """{"status":1}""" }
        // Saving again from the same open dialog retries the create.
        dialog().click(R.id.fabSave)
        idleUntil { list.childCount == 1 }
        // A row shows the template's name followed by its type label.
        assertEquals("Daily (Pre-trip)", (list.getChildAt(0) as TextView).text.toString())
        // last() is used because the failed attempt was recorded too. The rows go as repeated
        // rows[] fields in row order.
        assertEquals("name=Daily&type=1&rows%5B%5D=Tyres&rows%5B%5D=Lights", requestsTo("POST /templates").last().body.readUtf8())
    }

    @Test
    fun editingKeepsTheRowIdsAndAddsTheNewRow() {
        answer("GET /templates") { saved }
        answer("POST /templates/4") { """{"status":1}""" }
        // No open call is needed here: reading the list creates the activity through the lazy
        // controller.
        idleUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        idleUntil()
        // Recreating while the dialog is open checks that the form comes back with its data.
        controller.recreate()
        idleUntil { list.childCount == 1 }
        assertEquals("Daily", dialog().textOf(R.id.etTemplateName))
        row(1).text = "Brakes"
        dialog().click(R.id.btnAddView)
        row(2).text = "Oil"
        dialog().click(R.id.fabSave)
        idleUntil { requestsTo("POST /templates/4").isNotEmpty() }
        // Existing rows keep their ids as rows[10] and rows[11] with their current text. rows[]
        // then lists every row, with the new one last: Tyres, Brakes, Oil.
        assertEquals("name=Daily&type=1&rows%5B10%5D=Tyres&rows%5B11%5D=Brakes&rows%5B%5D=Tyres&rows%5B%5D=Brakes&rows%5B%5D=Oil",
            sent("POST /templates/4"))
    }
}
