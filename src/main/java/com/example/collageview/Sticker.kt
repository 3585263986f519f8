/*
 * A collage photo that holds its drawable, a matrix and reusable point buffers. Its size is the
 * drawable's intrinsic size, which is -1 for drawables that have none.
 */
package com.example.collageview

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.drawable.Drawable

/**
 * A photo inside a collage clip, drawn through its matrix. points, mappedPoints and mappedCenter
 * are scratch space for CollageView's touch handling.
 */
open class Sticker(val drawable: Drawable) {
    val matrix = Matrix()
    val center = PointF()
    val points = FloatArray(2)
    val mappedPoints = FloatArray(2)
    val mappedCenter = PointF()

    fun width(): Int = drawable.intrinsicWidth

    fun height(): Int = drawable.intrinsicHeight
}
