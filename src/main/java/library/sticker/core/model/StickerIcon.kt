/*
 * Holds one corner control: a drawable placed by its own matrix, a center point, the corner it
 * belongs to and the listener for its touches. Its size is read from the drawable on every access,
 * so radius follows the drawable.
 */
package library.sticker.core.model

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View

/**
 * A control drawn at one corner of the selected sticker through its matrix. A touch within twice
 * radius of center, and the moves and lift that follow it, go to its actionListener.
 */
class StickerIcon(val drawable: Drawable) {

    /** In the order CanvasView maps them to corners 0, 3, 1 and 2 of a sticker. */
    enum class Position { TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT }

    interface ActionListener {
        fun onActionDown(view: View, event: MotionEvent)
        fun onActionMove(view: View, event: MotionEvent)
        fun onActionUp(view: View, event: MotionEvent)
    }

    var iconPosition = Position.TOP_LEFT
    var actionListener: ActionListener? = null
    var center = PointF()
    val matrix = Matrix()
    val width: Int
        get() = drawable.intrinsicWidth
    val height: Int
        get() = drawable.intrinsicHeight
    /**
     * Half the larger side, so a 48 by 32 drawable gives 24.
     */
    val radius: Float
        get() = maxOf(width, height) / 2f

    fun draw(canvas: Canvas) {
        canvas.save()
        canvas.concat(matrix)
        // Bounds start at the matrix origin, so the matrix alone decides where the icon lands.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        canvas.restore()
    }
}
