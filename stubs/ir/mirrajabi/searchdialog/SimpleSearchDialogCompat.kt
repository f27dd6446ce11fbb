// Stand-in for the search dialog library (not served): a dialog that lists the items, filters them
// by the typed text and hands the picked one to the listener.
package ir.mirrajabi.searchdialog

import android.app.Dialog
import android.content.Context
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.ListView
import androidx.core.widget.doAfterTextChanged

interface Searchable {
    fun getTitle(): String
}

fun interface SearchResultListener<T> {
    fun onSelected(dialog: Dialog, item: T, position: Int)
}

/**
 * The filter argument is ignored here: matching is always a case-insensitive substring test on the
 * title, while the library applies a given filter.
 */
class SimpleSearchDialogCompat<T : Searchable>(
    context: Context, title: String, searchHint: String, filter: Filter?,
    private val items: ArrayList<T>, private val listener: SearchResultListener<T>
) : Dialog(context) {
    private var shown: List<T> = items

    init {
        setTitle(title)
        val search = EditText(context).apply { hint = searchHint }
        val list = ListView(context).apply { id = android.R.id.list }
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items.map { it.getTitle() }.toMutableList())
        list.adapter = adapter
        search.doAfterTextChanged { text ->
            shown = items.filter { it.getTitle().contains(text.toString(), ignoreCase = true) }
            adapter.clear()
            adapter.addAll(shown.map { it.getTitle() })
        }
        list.setOnItemClickListener { _, _, position, _ -> listener.onSelected(this, shown[position], position) }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(search)
            addView(list)
        })
    }
}
