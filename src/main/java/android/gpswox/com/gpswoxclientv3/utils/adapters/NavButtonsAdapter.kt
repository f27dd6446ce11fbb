/*
 * Renders menu buttons with a ListAdapter. Submitted lists are diffed against the current one.
 * Buttons are created in code to fill the row width, and each bind wires the tap to the caller's
 * callback with the item's action number.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.models.NavigationButton
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/** The menu's buttons; a tap hands on the button's buttonActionType. */
class NavButtonsAdapter(private val onClick: (Int) -> Unit) :
    ListAdapter<NavigationButton, NavButtonsAdapter.ViewHolder>(object : DiffUtil.ItemCallback<NavigationButton>() {
        /**
         * The action number is the identity, so a renamed button with the same action is updated
         * in place rather than replaced.
         */
        override fun areItemsTheSame(oldItem: NavigationButton, newItem: NavigationButton) =
            oldItem.buttonActionType == newItem.buttonActionType

        override fun areContentsTheSame(oldItem: NavigationButton, newItem: NavigationButton) = oldItem == newItem
    }) {

    class ViewHolder(val button: Button) : RecyclerView.ViewHolder(button)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(Button(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.button.text = item.title
        // Set on each bind, so a recycled button reports its current item.
        holder.button.setOnClickListener { onClick(item.buttonActionType) }
    }
}
