/*
 * A collage sticker with an anti-aliased, bitmap-filtering paint and bounds that are read live
 * from its drawable.
 */
package com.example.collageview

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable

class DrawableSticker(drawable: Drawable) : Sticker(drawable) {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    val bounds: Rect
        get() = drawable.bounds
}
