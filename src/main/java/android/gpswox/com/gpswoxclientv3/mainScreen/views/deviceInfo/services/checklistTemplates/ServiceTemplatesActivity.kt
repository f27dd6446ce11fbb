/*
 * Lists checklist templates from ServiceTemplatesViewModel in a plain RecyclerView. Each row is a
 * TextView showing the template's name and type title. A tap opens TemplateEditAddFragment for
 * that template; the add button opens it empty. The dialog is handed this screen's view model
 * instance.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.services.checklist.TemplateData
import android.gpswox.com.gpswoxclientv3.utils.adapters.getCorrectItemType
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** The checklist templates, each with its type; a tap edits one, the add button creates one. */
class ServiceTemplatesActivity : AppCompatActivity() {
    private val viewModel by lazy { ViewModelProviders.of(this).get(ServiceTemplatesViewModel::class.java) }
    /**
     * The adapter's data, replaced as a whole by the observer; empty until the first load arrives.
     */
    private var templates = listOf<TemplateData>()

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            TextView(parent.context).apply { setTextAppearance(android.R.style.TextAppearance_Medium) }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A type outside template_type shows as empty brackets; for example, name Oil with
            // type 9 reads "Oil ()".
            val template = templates[position]
            (holder.itemView as TextView).text = "${template.name} (${getCorrectItemType(template.type)})"
            // The listener is set on every bind, so a recycled row opens the template it now
            // shows.
            holder.itemView.setOnClickListener { openDialog(template) }
        }

        override fun getItemCount() = templates.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_templates)
        findViewById<RecyclerView>(R.id.rvTemplates).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<FloatingActionButton>(R.id.fabAdd).setOnClickListener { openDialog(null) }
        viewModel.observeTemplates().observe(this) {
            templates = it
            // The list is swapped as a unit, so every row is rebound.
            adapter.notifyDataSetChanged()
        }
        viewModel.observeGlobalError().observe(this) { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    /**
     * null opens the dialog for a new template; the tag "template" names the dialog in the
     * fragment manager.
     */
    private fun openDialog(template: TemplateData?) =
        TemplateEditAddFragment.newInstance(template, viewModel).show(supportFragmentManager, "template")
}
