/*
 * Maps a tapped row of the layer list to the canvas sticker at the same index, selects it and
 * redraws. The list rows and canvas.stickers must therefore be in the same order.
 */
package core.studio.app

import com.velnonor.thumbnailmaker.EditorActivity
import core.studio.app.layer.LayerAdapter

/** A tap on a row of the layer list selects that sticker on the canvas. */
class LayerItemListener(private val activity: EditorActivity) : LayerAdapter.OnItemClickListener {

    override fun onItemClick(position: Int) {
        val canvas = activity.getCanvas()
        canvas.setCurrentSticker(canvas.stickers[position])
        canvas.invalidate()
    }
}
