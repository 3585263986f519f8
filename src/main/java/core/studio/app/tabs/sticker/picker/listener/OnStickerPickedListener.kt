/*
 * A callback for a sticker image chosen from the sticker list.
 */
package core.studio.app.tabs.sticker.picker.listener

import android.graphics.drawable.Drawable

fun interface OnStickerPickedListener {
    fun onStickerPicked(drawable: Drawable)
}
