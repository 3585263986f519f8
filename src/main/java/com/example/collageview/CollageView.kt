/*
 * Shows a collage of polygon clips, each filled with its own image that can be moved, zoomed and
 * rotated, and lets the user choose a clip by double-tapping it. setCollage supplies the clip
 * polygons and creates one placeholder sticker per clip, so the collage and stickers lists stay
 * index-aligned. onDraw clips the canvas to each polygon, draws the matching sticker through its
 * matrix and outlines the polygon with linePaint. Touch handling picks the clip under the finger
 * and rebuilds that sticker's matrix from a snapshot taken at gesture start: translation for one
 * finger, scale and rotation about the fingers' midpoint for two. A double tap records the clip's
 * index and notifies the listener, and setClipImage places a bitmap into that recorded clip.
 */
package com.example.collageview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.withMatrix
import kotlin.math.atan2
import kotlin.math.sqrt

class CollageView(context: Context, attrs : AttributeSet) : View(context,attrs,0) {
    /**
     * Sticker picked by the latest ACTION_DOWN; stays null when the touch hit no clip holding a
     * loaded image, and then drags and pinches change nothing.
     */
    private var selectedSticker: Sticker? = null
    /**
     * Uptime in milliseconds of the previous ACTION_UP; two ups closer together than
     * doubleTapTimeout count as a double tap.
     */
    private var lastTapTime: Long = 0
    private var startRotation = 0f
    private var startDistance = 0f
    /**
     * Set by onMeasure; both stay -1 until the first measure pass.
     */
    var scaledWidth: Int = -1
    var scaledHeight: Int = -1
    private var startRotationY = 0f
    private var stickerListener: OnStickerOperationListener? = null

    private var touchMode: CollageView.TouchMode = TouchMode.NONE
    /**
     * Snapshot of the selected sticker's matrix at the start of a drag or pinch; every ACTION_MOVE
     * rebuilds the matrix from this snapshot, so offsets are totals since the gesture began rather
     * than per-event steps.
     */
    private var initialMatrix = Matrix()
     private var transformMatrix: Matrix = Matrix()
    /**
     * Pivot for pinch zoom and rotation, held in raw view pixels; ACTION_MOVE divides it by scale
     * when using it.
     */
    private var midPoint = PointF(0f,0f)
    private var startRotationX = 0f

    /**
     * Position of the ACTION_DOWN, already divided by scale; used as the drag origin and for the
     * hit tests on down and on double tap.
     */
    private var lastTouch = PointF()
    private val doubleTapTimeout: Int =300


    /**
     * Kept index-aligned with collage: stickers[i] is the image shown inside collage[i].
     */
    private var stickers: ArrayList<Sticker> = arrayListOf()
    private var collage : ArrayList<Collage> = arrayListOf()

    init {
        getScreenHeight()
        getScreenWidth()
        setBackgroundColor(Color.WHITE)
    }

    /**
     * Reads the whole display's size from system resources, not this view's size.
     */
    private fun getScreenHeight(): Int {
        return Resources.getSystem().displayMetrics.heightPixels
    }

    private fun getScreenWidth(): Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from the second pointer to the first;
     * dividing both points by scale leaves the angle unchanged. With fewer than two pointers it
     * returns 0.
     */
    private fun calculateAngle(event: MotionEvent): Float {
        if (event.pointerCount < 2) {
            return 0f
        }

        val x0 = event.getX(0) / scale
        val y0 = event.getY(0) / scale
        val x1 = event.getX(1) / scale
        val y1 = event.getY(1) / scale

        return Math.toDegrees(atan2((y0 - y1).toDouble(), (x0 - x1).toDouble())).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each clip draws the sticker at its own index; indexOf returns the first equal entry, so
        // equal clips share the first one's sticker. The cast throws unless the entry is a
        // DrawableSticker, which setCollage and setClipImage both add.
        collage.forEach { clip->
            val sticker = stickers[collage.indexOf(clip)] as DrawableSticker
            val vertices = clip.points
            canvas.save()
            // Clip the canvas to the clip's area
            val clipPath = Path()
            // A clip with no vertices throws here; the path starts at the first vertex, passes
            // through it again in the loop, and close joins the last vertex back to it.
            clipPath.moveTo(vertices[0].x, vertices[0].y)
            vertices.forEach {
                clipPath.lineTo(it.x, it.y)
            }
            clipPath.close()
            // The clip is undone by restore, so the outline drawn below is not clipped and lies on
            // top of the image.
            canvas.clipPath(clipPath)

            sticker.bounds.set(0,0,sticker.width(),sticker.height())
            canvas.withMatrix(sticker.matrix) {
                sticker.drawable.toBitmap().let {
                    this.drawBitmap(it,0f,0f,sticker.paint)
                }
            }
            canvas.restore()
            val size = vertices.size
            for (i in vertices.indices) {
                val startX = vertices[i].x
                val startY = vertices[i].y
                // The modulo wraps the last vertex back to the first: with 4 vertices, i = 3 draws
                // the edge to vertex 0.
                val endX = vertices[(i + 1) % size].x
                val endY = vertices[(i + 1) % size].y
                canvas.drawLine(startX, startY, endX, endY, linePaint)
            }
    }
    }

    public var cornerRound: Int
        get() = 0
        set(value) {
            invalidate()
        }
    /**
     * Keeps the caller's list itself rather than a copy, and replaces every sticker with a fresh
     * placeholder, dropping any image placed earlier.
     */
    fun setCollage(collags: ArrayList<Collage>){
        this.collage = collags
        stickers.clear()
        Log.d("xyz", "setCollage: ${collage.size}")
        collage.forEach {collag->

            val drawable = BitmapDrawable(resources, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

            // The 1-pixel-wide placeholder is how ACTION_DOWN tells an empty clip from a loaded
            // one, so an image only 1 pixel wide is also treated as empty.
            val newSticker = DrawableSticker(drawable)
            stickers.add(newSticker)

        }
        invalidate()
    }

    var lineThickness: Float
        get() = linePaint.strokeWidth
        set(value) {
            linePaint.strokeWidth = value
            invalidate()
        }
    /**
     * Paint.setColor also sets alpha, so assigning lineColor after lineOpacity replaces the
     * opacity with the colour's own alpha.
     */
    var lineOpacity: Int
        get() = linePaint.alpha // Default opacity is 255 (fully opaque)
        set(value) {
            linePaint.alpha = value
            invalidate()
        }
    var lineColor: Int
        get() = linePaint.color
        set(value) {
            linePaint.color = value
            invalidate()
        }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Keeps the width the parent allowed and derives the height with integer division: a
        // 1080-pixel width gives 9 * 1080 / 16 = 607.
        val fixedWidth = measuredWidth
        this.scaledWidth = fixedWidth
        // Height for a 16:9 aspect ratio
        this.scaledHeight = 9 * scaledWidth / 16
        setMeasuredDimension(scaledWidth, scaledHeight)
    }

    fun setOnStickerOperationListener(listener: OnStickerOperationListener) {
        this.stickerListener = listener
    }
    enum class TouchMode {
        NONE, DRAG, ZOOM_WITH_TWO_FINGER, ICON, CLICK
    }
    /**
     * The setter stores a tenth of what is assigned, so assigning 20 makes touch coordinates get
     * divided by 2; the starting value 1 bypasses the setter.
     */
    var scale = 1f
        set(value) {
            field = value / 10f

            invalidate()
            requestLayout()
        }

    private var selectedIndex: Int = -1
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Masking drops the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // whichever finger caused them.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                touchMode = TouchMode.DRAG
                lastTouch = PointF((event.x / scale),(event.y / scale))
                val selectedSticker = selectedSticker;
                if (selectedSticker==null) {
                    midPoint.set(0f,0f)
                } else {
                    // This is the sticker picked on the previous down: its local centre is mapped
                    // through its matrix into view coordinates and becomes midPoint.
                    selectedSticker.center.set(selectedSticker.width()/2f, selectedSticker.height()/2f)
                    val mappedCenter2 = selectedSticker.center
                    val mappedPoints = selectedSticker.points
                    mappedPoints.fill(0f)
                    mappedPoints[0] = mappedCenter2.x
                    mappedPoints[1] = mappedCenter2.y
                    selectedSticker.matrix.mapPoints(selectedSticker.mappedPoints, selectedSticker.points)
                    val mappedPoints2 = selectedSticker.mappedPoints
                    selectedSticker.mappedCenter.set(mappedPoints2[0],mappedPoints2[1])
                    midPoint.set(selectedSticker.mappedCenter)
                }
                startDistance = calculateDistance((midPoint.x/scale),(midPoint.y/scale),(lastTouch.x),(lastTouch.y))
                startRotation = Math.toDegrees(atan2(((midPoint.y/scale) - (lastTouch.y/scale)).toDouble(), ((midPoint.x/scale) - (lastTouch.x/scale)).toDouble())).toFloat()

                // First sticker with a loaded image whose clip contains the touch point
                var selectedSticker1: Sticker? = null;
                // Hit test in scaled coordinates; clips still holding the placeholder are skipped,
                // and the lowest index wins where polygons overlap.
                for (index in collage.indices) {
                    val bitmap = stickers[index].drawable.toBitmap()
                    if(bitmap.width != 1) {
                        if (PolygonUtils.contains(collage[index].points, lastTouch)) {
                            selectedSticker1 = stickers[index]
                            break
                        }
                    }
                }
                this.selectedSticker = selectedSticker1
                if (selectedSticker1!=null){
                    initialMatrix.set(selectedSticker1.matrix);
                    // Stops a scrolling parent from taking over the gesture while a sticker is
                    // moved; ACTION_UP allows interception again.
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_UP -> {
                val currentTime = SystemClock.uptimeMillis()
                // lastTouch still holds the latest down position, so the double tap is matched
                // where the second tap began; any clip counts, loaded or not.
                if (currentTime - lastTapTime < doubleTapTimeout) {
                    // Handle double-tap event
                    for (clip in collage) {
                        if (PolygonUtils.contains(clip.points, lastTouch)) {
                            // setClipImage reads this index to decide which clip gets the new
                            // image.
                            selectedIndex = collage.indexOf(clip)
                            this.stickerListener?.onStickerDoubleTap()
                            break
                        }
                    }
                }
                // Updated on every up, so three quick taps each within the timeout give two
                // double-tap callbacks.
                lastTapTime = currentTime
                touchMode = TouchMode.NONE
                parent.requestDisallowInterceptTouchEvent(false)
                var selectedSticker1 = selectedSticker;
                if (selectedSticker1!=null){
                    val fs =  FloatArray(9)
                    selectedSticker1.matrix.getValues(fs)
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // Both pinch baselines come from pointers 0 and 1, whichever fingers went down;
                // the pivot is their midpoint in raw pixels.
                startDistance = calculateSpacing(event)
                startRotation = calculateAngle(event)
                if (event.pointerCount < 2) {
                    midPoint.set(0f,0f)
                } else {
                    val x = (event.getX(0) + event.getX(1)) / 2
                    val y = (event.getY(0) + event.getY(1)) / 2
                    midPoint.set(x,y)
                }
                if (selectedSticker !=null){
                    // Zoom starts from the matrix as a one-finger drag left it.
                    initialMatrix.set(selectedSticker!!.matrix)
                    // Without a selected sticker the mode stays DRAG, and the second finger
                    // changes nothing.
                    touchMode = TouchMode.ZOOM_WITH_TWO_FINGER
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // Lifting either finger ends the gesture; the remaining finger moves nothing until
                // a new ACTION_DOWN.
                touchMode = TouchMode.NONE
            }
            MotionEvent.ACTION_MOVE -> {
                when (touchMode) {
                    TouchMode.DRAG -> {
                        transformMatrix.set(initialMatrix)
                        // Example: a down at (100, 50) with scale 1 and a move to (130, 40) gives
                        // initialMatrix followed by a shift of (30, -10).
                        transformMatrix.postTranslate((event.x/scale) - lastTouch.x, (event.y/scale) -lastTouch.y)
                        selectedSticker?.matrix?.set(transformMatrix)
                    }
                    TouchMode.ZOOM_WITH_TWO_FINGER -> {
                        var selectedSticker1 = selectedSticker;
                        if(selectedSticker1!=null) {
                            val scale = calculateSpacing(event)
                            val angle = calculateAngle(event)
                            transformMatrix.set(initialMatrix)
                            // Fingers that started 200 apart and are now 300 apart scale by 300 /
                            // 200 = 1.5 about the midpoint; the rotation then adds the change in
                            // finger angle about the same point.
                            transformMatrix.postScale(scale / startDistance, scale / startDistance, (midPoint.x/this.scale), (midPoint.y/this.scale));
                            transformMatrix.postRotate(
                                angle - startRotation,
                                (midPoint.x/this.scale),
                                (midPoint.y/this.scale)
                            )
                            selectedSticker1.matrix.set(transformMatrix)
                        }

                    }
                    else -> {}
                }
                // Redraws after every move, even when nothing is selected.
                invalidate()
            }
        }
        // Returning true claims every event, so this view receives the rest of each gesture.
        return true
    }

    /**
     * Distance between the first two pointers in scaled coordinates, or 0 with fewer than two
     * pointers.
     */
    private fun calculateSpacing(event: MotionEvent): Float {
        if (event.pointerCount < 2) {
            return 0f
        }

        val x = event.getX(0) / scale
        val y = event.getY(0) / scale
        val x2 = event.getX(1) / scale
        val y2 = event.getY(1) / scale

        return calculateDistance(x,y,x2,y2)
    }
    private fun calculateDistance(x: Float, y: Float, x2: Float, y2: Float):Float{
        val dx = (x - x2).toDouble()
        val dy = (y - y2).toDouble()
        val distance = sqrt(dx * dx + dy * dy).toFloat()
        return distance
    }
    /**
     * Puts bitmap into the clip double-tapped last, scaled to cover the clip's bounding box and
     * centred on it; the clip cuts off what lies outside.
     */
    fun setClipImage(bitmap: Bitmap) {
        // Requires a double tap first: selectedIndex starts at -1, and indexing the list with it
        // throws.
        val clip = collage[selectedIndex].points
        val left = clip.minOf { it.x }
        val top = clip.minOf { it.y }
        val right = clip.maxOf { it.x }
        val bottom = clip.maxOf { it.y }
        val sticker = DrawableSticker(BitmapDrawable(resources, bitmap))
        // Example: a 300x200 clip box and a 600x300 sticker give ratios 0.5 and about 0.667, so
        // fit is 0.667, the image becomes 400x200, and it is shifted to (left - 50, top).
        val fit = maxOf((right - left) / sticker.width(), (bottom - top) / sticker.height())
        sticker.matrix.setScale(fit, fit)
        sticker.matrix.postTranslate(
            (left + right - sticker.width() * fit) / 2f,
            (top + bottom - sticker.height() * fit) / 2f
        )
        stickers[selectedIndex] = sticker
        invalidate()
    }

    fun getBitmap(): Bitmap {
        // createBitmap throws while the view is not laid out and width or height is 0; draw then
        // renders the white background, images and outlines as shown on screen.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Draw the contents of this view onto the bitmap
        draw(canvas)

        return bitmap
    }
    /**
     * Set a listener to get triggered when a clip is double tapped
     */
    interface OnStickerOperationListener {
        /**
         * Called when a clip is double tapped
         */
        fun onStickerDoubleTap()

    }

    private val linePaint = Paint().apply {
        isAntiAlias = true
        color = Color.BLACK
        // 3 dp converted to pixels: at density 2 the line is 6 pixels wide.
        strokeWidth = 3f * context.resources.displayMetrics.density // Adjust line thickness here
        strokeCap = Paint.Cap.ROUND
    }


}
