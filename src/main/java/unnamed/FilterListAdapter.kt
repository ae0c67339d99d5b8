/*
 * Shows a row of effects and tracks which one is selected. setGroupFilter marks the item whose
 * config already appears in the stack. A tap on another item selects it and reports it with its
 * position. A tap on the selected item reports only that. Thumbnails are either the shared preview
 * bitmap or a colour derived from the item's id.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

/** A list of effects; its items show the preview picture, or with ownThumbs a plain thumbnail of their own. */
class FilterListAdapter(private val list: List<BaseFilterInfo>, private val ownThumbs: Boolean) :
    RecyclerView.Adapter<FilterListAdapter.Holder>() {
    private var listener: FilterItemListener? = null
    private var previewBitmap: Bitmap? = null
    /**
     * -1 means that no item is selected.
     */
    private var selected = -1

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val thumb: ImageView = view.findViewById(R.id.filterThumb)!!
        val name: TextView = view.findViewById(R.id.filterName)!!
    }

    fun setListener(listener: FilterItemListener?) {
        this.listener = listener
    }

    fun setPreviewBitmap(bitmap: Bitmap?) {
        // Stored without a refresh, so rows already bound keep their old picture until they are
        // bound again.
        previewBitmap = bitmap
    }

    /** Marks the item whose effect the stack already holds. */
    fun setGroupFilter(groupFilter: GroupFilter) {
        val config = groupFilter.getConfigString()
        // The first item whose effectConfig is a substring of the stack's string wins. An empty
        // effectConfig matches any string, and no match gives -1.
        selected = list.indexOfFirst { config.contains(it.effectConfig) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info = list[position]
        if (ownThumbs) {
            // Derives the hue from the id, so id 101 gives 101 * 47 = 4747, and 4747 mod 360 is 67
            // degrees, at fixed saturation and value.
            holder.thumb.setImageDrawable(ColorDrawable(Color.HSVToColor(floatArrayOf(info.filterId * 47 % 360.0f, 0.5f, 0.9f))))
        } else {
            holder.thumb.setImageBitmap(previewBitmap)
        }
        holder.name.text = info.filterName
        holder.itemView.isSelected = position == selected
        holder.itemView.setOnClickListener {
            // Reads the holder's current position at tap time, since the position seen at binding
            // can be stale after the list changes.
            val clicked = holder.adapterPosition
            if (clicked == selected) {
                listener?.onSelectedFilterClick()
            } else {
                selected = clicked
                notifyDataSetChanged()
                // Reports after the selection and redraw, so the listener sees the new item
                // already marked.
                listener?.onFilterItemClick(list[clicked], clicked)
            }
        }
    }
}
