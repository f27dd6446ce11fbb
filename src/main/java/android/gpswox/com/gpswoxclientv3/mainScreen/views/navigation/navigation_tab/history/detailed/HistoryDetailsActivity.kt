/*
 * Shows the results of one device's history search. The view model loads the list of drives and
 * stops and pages of messages, and each is rendered as lines of text. The next-page button appends
 * another page. Errors show as toasts, apart from the no-messages marker.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson

/** A device's history and its messages for the search that HistorySelectActivity passes in "data". */
class HistoryDetailsActivity : AppCompatActivity() {
    private val viewModel by lazy { ViewModelProviders.of(this).get(HistoryDetailsViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_details)
        val tvMessages = findViewById<TextView>(R.id.tvMessages)
        // Each item becomes one line in the form status: from - to.
        viewModel.observeHistory().observe(this) { items ->
            findViewById<TextView>(R.id.tvHistory).text =
                items.joinToString("\n") { "${it.status}: ${it.from} - ${it.to}" }
        }
        // The observer receives the whole accumulated list, so the text is rebuilt from every page
        // loaded so far.
        viewModel.observeMessages().observe(this) { messages ->
            tvMessages.text = messages.joinToString("\n") { "${it.time}  ${it.lat}, ${it.lng}  ${it.speed} km/h" }
        }
        viewModel.observeGlobalError().observe(this) {
            // "NULL" stands for no messages in the range.
            if (it == "NULL") tvMessages.setText(R.string.no_messages) else Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
        // Sends the stored search again; the view model appends whatever comes back.
        findViewById<Button>(R.id.btnNextPage).setOnClickListener { viewModel.loadNextMessages() }
        // Only on first creation. After rotation the view model still holds both lists, and
        // loading again would append the first page twice.
        if (savedInstanceState == null) {
            viewModel.load(Gson().fromJson(intent.getStringExtra("data"), HistorySelectActivity.DeviceHistoryData::class.java))
        }
    }
}
