/*
 * A point-in-polygon test over a list of corners given in order.
 */
package com.example.collageview

import android.graphics.PointF

object PolygonUtils {

    /**
     * Whether point lies inside the polygon, by the even-odd rule: a ray from the point to the
     * right crosses the polygon's edges an odd number of times.
     */
    fun contains(points: List<PointF>, point: PointF): Boolean {
        var inside = false
        // j trails i by one and starts at the last corner, so each pass tests the edge from
        // points[j] to points[i], and the first pass closes the polygon.
        var j = points.size - 1
        for (i in points.indices) {
            val a = points[i]
            val b = points[j]
            // The first test keeps only edges that straddle the point's y, which also rules out
            // horizontal edges before the division by b.y - a.y. The second test checks that the
            // crossing lies to the right of the point. For the square (0,0), (2,0), (2,2), (0,2)
            // and the point (1,1), only the edge at x = 2 counts, so the point is inside.
            if ((a.y > point.y) != (b.y > point.y) &&
                point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }
}
