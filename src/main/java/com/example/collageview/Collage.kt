package com.example.collageview

import android.graphics.PointF

/** One clip of a collage: the corners of its polygon, in view pixels, in drawing order. */
class Collage(val points: List<PointF>)
