/*
 * The base for canvas stickers. A matrix places the local box of width by height, flags record
 * whether the sticker is shown, locked or editable, and preallocated arrays, points and a matrix
 * serve callers as scratch space. computeBounds is the one shared calculation, and subclasses
 * supply the size and draw.
 */
package library.sticker.core.model

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

/**
 * Something drawn on the canvas through its own matrix, which maps its local box
 * (0, 0)..(width, height) to canvas units. The arrays and points are scratch space that
 * CanvasView's touch handling fills, kept here so a gesture allocates nothing.
 */
abstract class Sticker {
    val matrix = Matrix()
    var isVisible = true
    var isLocked = false
    var isEditable = true

    abstract val width: Int
    abstract val height: Int

    /**
     * Unlike the scratch arrays, center is a var, so it can be replaced by another point.
     */
    var center = PointF()
    val centerArray = FloatArray(2)
    val mappedCenterArray = FloatArray(2)
    val mappedCenter = PointF()

    val matrixValues = FloatArray(9)
    val tempMatrix = Matrix()
    /** The four corners after computeBounds: top-left, top-right, bottom-right, bottom-left. */
    val localPoints = FloatArray(8)
    val mappedPoints = FloatArray(8)
    val boundPoints = List(4) { PointF() }
    val pointArray = FloatArray(2)
    val mappedPointArray = FloatArray(2)
    val mappedPoint = PointF()

    /**
     * Maps the corners of the local box through the sticker's matrix into localPoints and returns
     * them as points. A given out matrix receives a copy of that matrix.
     */
    fun computeBounds(out: Matrix?): List<PointF> {
        val w = width.toFloat()
        val h = height.toFloat()
        // A 100 by 50 sticker under a pure translation of (10, 20) gives the corners 10,20,
        // 110,20, 110,70 and 10,70.
        matrix.mapPoints(localPoints, floatArrayOf(0f, 0f, w, 0f, w, h, 0f, h))
        // out receives a copy of the matrix values, not a reference to the matrix; a null out
        // skips this step.
        out?.set(matrix)
        // The returned points are new objects on every call, separate from boundPoints.
        return List(4) { PointF(localPoints[2 * it], localPoints[2 * it + 1]) }
    }

    abstract fun draw(canvas: Canvas)
}
