/*
 * Shows a mixed list of titles, buttons and subtitles. The item's class picks a view type, and the
 * view type picks either a Button or a styled TextView. Binding sets the text and, for buttons,
 * the tap callback.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters.tools_adapter

import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class AdapterTitle(val title: String)
class AdapterButton(val title: String, val activityToOpen: Int)
class AdapterSubtitle(val subtitle: String)

/** Titles, buttons and subtitles in the list's order; a tap on a button hands it on. */
class ToolsAdapter(private val list: List<Any>, private val onClick: (AdapterButton) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Anything that is neither a title nor a button gets a subtitle row; the bind below then sets
     * no text for an item of another class.
     */
    override fun getItemViewType(position: Int) = when (list[position]) {
        is AdapterTitle -> TYPE_TITLE
        is AdapterButton -> TYPE_BUTTON
        else -> TYPE_SUBTITLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = when (viewType) {
            TYPE_BUTTON -> Button(parent.context)
            else -> TextView(parent.context).apply {
                setTextAppearance(if (viewType == TYPE_TITLE) android.R.style.TextAppearance_Large else android.R.style.TextAppearance_Small)
            }
        }
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds for every row, because Button is a subclass of TextView.
        val view = holder.itemView as TextView
        when (val item = list[position]) {
            is AdapterTitle -> view.text = item.title
            is AdapterSubtitle -> view.text = item.subtitle
            is AdapterButton -> {
                view.text = item.title
                // Only button rows get a listener, and button views are only reused for button
                // items.
                view.setOnClickListener { onClick(item) }
            }
        }
    }

    override fun getItemCount() = list.size

    /**
     * View type numbers; getItemViewType and onCreateViewHolder must agree on them.
     */
    companion object {
        const val TYPE_TITLE = 0
        const val TYPE_BUTTON = 1
        const val TYPE_SUBTITLE = 2
    }
}
