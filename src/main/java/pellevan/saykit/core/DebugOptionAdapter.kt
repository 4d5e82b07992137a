/*
 * Shows a debug screen's rows in a RecyclerView: GroupTitle rows in the group title layout, Titled
 * rows in the option layout with a radio, and clicks on Titled rows go to onClick.
 */
package pellevan.saykit.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pellevan.saykit.R

/** The option list of a debug screen: group titles, and rows with a title and a radio. */
class DebugOptionAdapter(private val onClick: (Titled) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every assignment redraws the whole list; a row of any other type gets view type 0 and an
     * option holder that onBindViewHolder leaves unfilled.
     */
    var rows: List<Any> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * A position out of range or a group title row is ignored, so such a click does nothing.
     */
    fun click(position: Int) {
        (rows.getOrNull(position) as? Titled)?.let(onClick)
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = if (rows[position] is GroupTitle) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) {
            GroupTitleViewHolder(inflater.inflate(R.layout.sk_debug_group_title, parent, false))
        } else {
            DebugViewHolder(inflater.inflate(R.layout.sk_debug_option, parent, false), this)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is GroupTitle -> (holder as GroupTitleViewHolder).title.text = row.title
            is Titled -> {
                holder as DebugViewHolder
                holder.title.text = row.title
                // A null checked hides the radio, as on the debug menu's item rows; true or false
                // show it checked or unchecked.
                holder.radio.visibility = if (row.checked == null) View.GONE else View.VISIBLE
                holder.radio.isChecked = row.checked == true
            }
        }
    }
}
