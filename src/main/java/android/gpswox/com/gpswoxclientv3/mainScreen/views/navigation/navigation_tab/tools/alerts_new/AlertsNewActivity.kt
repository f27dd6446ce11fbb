/*
 * Lists alerts from AlertsViewModel in a RecyclerView built in code. Each row shows the alert's
 * name, a switch and a delete button, and both controls call the view model's repository directly.
 * The list is replaced as a whole on every change.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts.AlertsViewModel
import android.gpswox.com.gpswoxclientv3.models.alerts.Alert
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The user's alerts: a row each with its name, an on/off switch and a delete button. */
class AlertsNewActivity : AppCompatActivity() {
    private val viewModel by lazy { ViewModelProviders.of(this).get(AlertsViewModel::class.java) }
    /**
     * The adapter's snapshot of the alerts; empty until the first list is observed.
     */
    private var alerts = listOf<Alert>()

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_alert, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val alert = alerts[position]
            holder.itemView.findViewById<TextView>(R.id.tvAlertName).text = alert.name
            val switch = holder.itemView.findViewById<Switch>(R.id.swAlertActive)
            // Detaches the old listener first, so setting isChecked for a recycled row does not
            // send a status change for another alert.
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = alert.active
            // The shown Alert stays unchanged; only a copy with the new flag goes to the
            // repository.
            switch.setOnCheckedChangeListener { _, checked -> viewModel.repository.editActiveStatus(alert.copy(active = checked)) }
            holder.itemView.findViewById<Button>(R.id.btnDeleteAlert).setOnClickListener { viewModel.repository.deleteAlert(alert) }
        }

        override fun getItemCount() = alerts.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        setContentView(list)
        viewModel.observeAlerts().observe(this) {
            alerts = it
            // Every row rebinds, which reattaches each switch listener to the alert the row now
            // shows.
            adapter.notifyDataSetChanged()
        }
        viewModel.observeGlobalError().observe(this) { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }
}
