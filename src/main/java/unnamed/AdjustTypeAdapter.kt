/*
 * Shows the adjust tools as a list of text rows and reports the tapped tool to the listener.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

/** The list of adjust tools, a name each. */
class AdjustTypeAdapter(private val list: List<BaseFilterInfo>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: AdjustTypeListener? = null

    fun setListener(listener: AdjustTypeListener?) {
        this.listener = listener
    }

    /**
     * A null list shows as an empty one.
     */
    override fun getItemCount() = list?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_adjust_type, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only reached when the count is above zero, so the list is not null here. The inflated
        // row must be a TextView for the cast below.
        val info = list!![position]
        (holder.itemView as TextView).text = info.filterName
        // Reads the listener at tap time, so a listener set after binding still gets the click.
        holder.itemView.setOnClickListener { listener?.onAdjustTypeClick(info) }
    }
}
