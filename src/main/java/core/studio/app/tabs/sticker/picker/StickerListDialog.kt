/*
 * A dialog showing the sticker asset images in one scrolling row. A tap sends a fresh copy of the
 * tapped drawable to the context, and the dialog stays open. The context must implement
 * OnStickerPickedListener, or construction fails with a ClassCastException.
 */
package core.studio.app.tabs.sticker.picker

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import core.studio.app.tabs.sticker.picker.listener.OnStickerPickedListener
import core.util.common.AppUtils

/** Lists the images of the "stickers" asset folder; a pick goes to the context, the listener. */
class StickerListDialog(context: Context) : Dialog(context) {

    private val listener = context as OnStickerPickedListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppUtils.assetImageRow(context, "stickers") { drawable, _ -> listener.onStickerPicked(drawable) })
    }
}
