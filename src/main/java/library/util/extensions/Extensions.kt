/*
 * Converts dp and sp to pixels through the context's display metrics, and copies a flat x, y array
 * into existing points.
 */
package library.util.extensions

import android.content.Context
import android.graphics.PointF
import android.util.TypedValue

fun dpToPx(context: Context, dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

fun spToPx(context: Context, sp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)

/** Sets points[i] to the pair (coordinates[2i], coordinates[2i + 1]) for every point in the list. */
fun toPointList(coordinates: FloatArray, points: List<PointF>) {
    // coordinates needs two values per point; [1, 2, 3, 4] sets two points to (1, 2) and (3, 4).
    points.forEachIndexed { i, point -> point.set(coordinates[2 * i], coordinates[2 * i + 1]) }
}
