/*
 * An image sticker drawn through the sticker matrix, with an optional drop shadow, hue rotation
 * and tint. draw saves the canvas and applies the matrix. It paints the shadow copy shifted by
 * shadow units, in black at half of effectAlpha, then paints the image through the colour matrix,
 * and finally restores the canvas. The drawable's bounds are fixed at its intrinsic size on
 * construction, which matches the local box that Sticker maps.
 */
package library.sticker.core.model

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import kotlin.math.cos
import kotlin.math.sin

/**
 * An image sticker. color tints it (0: none), hue turns its colours by that many degrees, shadow
 * is the offset in pixels of a dark copy drawn behind it (0: none) and effectAlpha its opacity.
 */
class DrawableSticker(val drawable: Drawable) : Sticker() {
    var color = 0
    var hue = 0
    var shadow = 0
    var effectAlpha = 255

    override val width: Int
        get() = drawable.intrinsicWidth
    override val height: Int
        get() = drawable.intrinsicHeight

    init {
        // The bounds must equal width and height so the drawable fills the box that the matrix and
        // computeBounds work with.
        drawable.setBounds(0, 0, width, height)
    }

    fun getStickerWidth(): Float = width.toFloat()

    fun getStickerHeight(): Float = height.toFloat()

    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.concat(matrix)
        // Alpha is set once, before both passes, so the shadow and the image share it.
        drawable.alpha = effectAlpha
        if (shadow > 0) {
            canvas.save()
            // A shadow of 6 draws the copy 6 units right and 6 down, in the sticker's own units,
            // because the matrix has already been applied.
            canvas.translate(shadow.toFloat(), shadow.toFloat())
            // SRC_IN keeps the drawable's shape but paints it black. At an effectAlpha of 255, the
            // shadow's alpha is 255 / 2 = 127.
            drawable.colorFilter = PorterDuffColorFilter(Color.argb(effectAlpha / 2, 0, 0, 0), PorterDuff.Mode.SRC_IN)
            drawable.draw(canvas)
            canvas.restore()
        }
        // This replaces the shadow's filter before the main pass, and the filter stays set on the
        // drawable after drawing.
        drawable.colorFilter = ColorMatrixColorFilter(colorMatrix())
        drawable.draw(canvas)
        canvas.restore()
    }

    /** The hue rotation around the grey axis, then the tint multiplied in. */
    private fun colorMatrix(): ColorMatrix {
        val radians = Math.toRadians(hue.toDouble())
        val c = cos(radians).toFloat()
        val s = sin(radians).toFloat()
        val r = 0.213f
        val g = 0.715f
        val b = 0.072f
        // At hue 0, c is 1 and s is 0, and every row reduces to the identity; the first row, for
        // example, is r + (1 - r) = 1, g - g = 0, b - b = 0. Only the tint then changes the
        // colours.
        val matrix = ColorMatrix(floatArrayOf(
            r + c * (1 - r) - s * r, g - c * g - s * g, b - c * b + s * (1 - b), 0f, 0f,
            r - c * r + s * 0.143f, g + c * (1 - g) + s * 0.140f, b - c * b - s * 0.283f, 0f, 0f,
            r - c * r - s * (1 - r), g - c * g + s * g, b + c * (1 - b) + s * b, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        ))
        // The tint scales each channel by the colour's share of 255. A tint of (255, 128, 0) keeps
        // red, scales green by 128/255, about half, removes blue, and leaves alpha alone.
        if (color != 0) {
            matrix.postConcat(ColorMatrix().apply {
                setScale(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f)
            })
        }
        return matrix
    }
}
