/*
 * Lets the user choose a device and a from/to date-time range, then opens the history details
 * screen with those choices as JSON. onCreate loads devices off the main thread into a searchable
 * dialog, wires the exit and search buttons, and presets today's range from 00:00 to 23:59. Every
 * pick writes into the one shared DeviceHistoryData instance, which the search button serializes
 * with Gson. The end-date picker reads the stored from_date, so a start must exist first, and
 * presetDate provides one.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsActivity
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.history.SearchModel
import android.gpswox.com.gpswoxclientv3.utils.database.AppDatabase
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity

class HistorySelectActivity : AppCompatActivity() {

    private lateinit var progressBar: ProgressBar

    /**
     * Only the full format is shown on screen; the date and time formats fill the separate string
     * fields of the search object.
     */
    private val dateFormatFull = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    private val dateFormatDate = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val dateFormatTime = SimpleDateFormat("HH:mm", Locale.US)

    internal val appDatabase by lazy { AppDatabase.getDatabase(this) }
    /**
     * Shared mutable state for all pickers and the search button; device_id stays 0 until a device
     * is chosen.
     */
    private val finalSearchObject = DeviceHistoryData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_select)

        progressBar = findViewById(R.id.progressBar)

        prepareDevicesSelect()
        setNavigation()
        presetDate()
    }

    private fun prepareDevicesSelect() {
        // Stays visible until the IO load returns; lifecycleScope resumes on the main thread, so
        // the views can be touched afterwards.
        progressBar.visibility = View.VISIBLE

        lifecycleScope.launch {
            val devices = withContext(Dispatchers.IO) { loadDevices(this@HistorySelectActivity) }
            prepareDeviceSelector(devices)
            progressBar.visibility = View.GONE
        }
    }

    private fun prepareDeviceSelector(deviceList: List<Device>) {
        val searchDevices = ArrayList<SearchModel>()
        deviceList.forEach { device -> searchDevices.add(SearchModel(device)) }
        // The listener is attached only after loading finishes, and each click builds a new dialog
        // over the same captured list.
        findViewById<CardView>(R.id.cvBtnSelectDevice).setOnClickListener {
                SimpleSearchDialogCompat(
                    this,
                    getString(R.string.devices),
                    getString(R.string.device_name),
                    null,
                    searchDevices
                ) { dialog, item, _ ->
                    setSelectedDevice(item.device)
                    dialog.dismiss()
                }.show()
        }
    }

    private fun setSelectedDevice(device: Device) {
        // A search button appears once a device is set, but the search still checks device_id
        // before leaving.
        findViewById<FloatingActionButton>(R.id.fabSearch).show()

        finalSearchObject.device_id = device.id
        findViewById<TextView>(R.id.tvSelectedDeviceName).text = device.name
    }

    private fun presetDate() {
        // One calendar is reused: first set to 00:00 today for the start, then moved to 23:59 for
        // the end. Seconds are not cleared, but the formats drop them.
        val calendar = Calendar.getInstance(Locale.US)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        setDate(FROM_DATE, calendar)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        setDate(TO_DATE, calendar)

        setDatePickListeners()
    }

    private fun setDatePickListeners() {
        findViewById<CardView>(R.id.cvBtnSelectDateFrom).setOnClickListener {
            showDateTimePicker(FROM_DATE)
        }
        findViewById<CardView>(R.id.cvBtnSelectDateTo).setOnClickListener {
            showDateTimePicker(TO_DATE)
        }
    }

    private fun showDateTimePicker(type: Int) {
        // The calendar starts at the current moment, so both dialogs open on now rather than on
        // the stored value.
        val calendar = Calendar.getInstance(Locale.US)
        DatePickerDialog(
            this,
            { _, year: Int, month: Int, day: Int ->
                TimePickerDialog(
                    this,
                    { _, hour: Int, minute: Int ->
                        calendar.set(Calendar.YEAR, year)
                        calendar.set(Calendar.MONTH, month)
                        calendar.set(Calendar.DAY_OF_MONTH, day)
                        calendar.set(Calendar.HOUR_OF_DAY, hour)
                        calendar.set(Calendar.MINUTE, minute)
                        setDate(type, calendar)
                    },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    true
                ).show()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).also {
            // Any start or end date must lie between ten years ago and today.
            it.datePicker.maxDate = System.currentTimeMillis()

            val minCal = Calendar.getInstance()
            minCal.add(Calendar.YEAR, -10)
            val minDate = minCal.timeInMillis
            it.datePicker.minDate = minDate


            // The end date is limited to the 14 days following the start date
            if (type == TO_DATE) {
                // If the start is 20 days ago, the limit becomes start plus 14 days. If it is 5
                // days ago, start plus 14 is in the future, so min caps it at now. A from_date
                // that fails to parse falls back to the current time.
                val maxCal = Calendar.getInstance()
                maxCal.time =
                    dateFormatDate.parse(finalSearchObject.from_date) ?: Date()
                maxCal.add(Calendar.DAY_OF_MONTH, 14)
                val maxDate = maxCal.timeInMillis

                // Parsing only the date part yields midnight of the start day, so the end may fall
                // on the start day itself. The time picker is not limited by these bounds.
                it.datePicker.minDate =
                    dateFormatDate.parse(finalSearchObject.from_date)?.time
                        ?: System.currentTimeMillis()
                it.datePicker.maxDate = min(maxDate, System.currentTimeMillis())
            }

            it.show()
        }
    }

    private fun setDate(type: Int, calendar: Calendar) {
        // The date and time are stored as separate "yyyy-MM-dd" and "HH:mm" strings, for example
        // "23:59" for the preset end.
        val dateStringDate = dateFormatDate.format(calendar.time)
        val dateStringTime = dateFormatTime.format(calendar.time)

        // Values other than the two constants change nothing.
        when (type) {
            TO_DATE -> {
                finalSearchObject.to_date = dateStringDate
                finalSearchObject.to_time = dateStringTime

                findViewById<TextView>(R.id.tvSelectedDateToValue).text =
                    dateFormatFull.format(calendar.time)
            }

            FROM_DATE -> {
                finalSearchObject.from_date = dateStringDate
                finalSearchObject.from_time = dateStringTime

                findViewById<TextView>(R.id.tvSelectedDateFromValue).text =
                    dateFormatFull.format(calendar.time)
            }
        }
    }

    private fun setNavigation() {
        findViewById<FloatingActionButton>(R.id.fabExit).setOnClickListener { finish() }

        findViewById<FloatingActionButton>(R.id.fabSearch).setOnClickListener {
            // Gson uses the field names as JSON keys, so renaming a field of DeviceHistoryData
            // changes the payload sent under "data".
            val dataJson = Gson().toJson(finalSearchObject)
            // Zero, the initial id, means no device has been picked.
            if (finalSearchObject.device_id > 0){
                startActivity<HistoryDetailsActivity>("data" to dataJson)
            } else {
                Toast.makeText(this, "Device not selected!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The blank strings are always replaced by presetDate in onCreate before any search can run.
     */
    class DeviceHistoryData {
        var device_id = 0
        var from_date = ""
        var to_date = ""
        var from_time = ""
        var to_time = ""
    }

    companion object {
        const val TO_DATE = 1
        const val FROM_DATE = 2
    }
}
