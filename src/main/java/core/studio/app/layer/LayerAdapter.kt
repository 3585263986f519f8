/*
 * Lists the canvas stickers as text rows and reports taps by position. updateStickers swaps in a
 * new list and rebinds every row. A text sticker shows its own text, and any other sticker shows
 * "Image" with its one-based position.
 */
package core.studio.app.layer

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velnonor.thumbnailmaker.EditorActivity
import com.velnonor.video_thumbnail_maker.R
import library.sticker.core.model.Sticker
import library.sticker.core.model.TextSticker

/** The layer list: one row for each sticker of the canvas, bottom first. */
class LayerAdapter(private val activity: EditorActivity) : RecyclerView.Adapter<LayerAdapter.Holder>() {

    fun interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    class Holder(val label: TextView) : RecyclerView.ViewHolder(label)

    /**
     * Replaced as a whole and never changed in place here. It starts empty, so nothing shows
     * before the first update.
     */
    private var stickers: List<Sticker> = emptyList()
    private var clickListener: OnItemClickListener? = null

    fun updateStickers(stickers: List<Sticker>) {
        this.stickers = stickers
        // Every row is rebound because no information about which items changed is kept.
        notifyDataSetChanged()
    }

    fun setClickListener(listener: OnItemClickListener) {
        clickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val label = TextView(activity).apply {
            setPadding(24, 24, 24, 24)
            setTextColor(ContextCompat.getColor(activity, R.color.white))
        }
        return Holder(label)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val sticker = stickers[position]
        // An image sticker at position 2 reads "Image 3".
        holder.label.text = if (sticker is TextSticker) sticker.text else "Image ${position + 1}"
        // The position is read when the tap happens rather than captured at bind time, so a row
        // that has moved since binding reports where it is now.
        holder.label.setOnClickListener { clickListener?.onItemClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = stickers.size
}
