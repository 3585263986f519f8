/*
 * Runs an editable canvas for thumbnails: a background, an optional half-transparent overlay
 * effect and an ordered list of text and drawable stickers, all drawn in canvas units once onDraw
 * scales the canvas by scale. A touch selects the topmost visible, unlocked sticker under the
 * finger. One finger then drags it, two fingers pinch and turn it, and the four corner icons
 * delete, flip, zoom or rotate it. Drags, pinches and icon zoom and rotate begin from a copy of
 * the sticker's matrix taken when a finger goes down, and each move rebuilds the matrix from that
 * copy. Most setters act on the selected sticker only when it has the matching type, then
 * invalidate. Deletes, reorders, finished gestures and several text edits pass before and after
 * values to commandTool for undo, and getBitmap renders the same scene without the selection
 * border and icons.
 */
package com.velnonor.libraries.sticker

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.Layout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import library.sticker.core.model.DrawableSticker
import library.sticker.core.model.Sticker
import library.sticker.core.model.StickerIcon
import library.sticker.core.model.TextSticker
import library.sticker.core.model.command.CommandTool
import library.sticker.core.model.command.CommandType
import library.util.extensions.dpToPx
import library.util.extensions.spToPx
import library.util.extensions.toPointList

import com.velnonor.video_thumbnail_maker.R

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Touch coordinates are divided by scale before use, so gesture math and sticker matrices work in
 * canvas units rather than view pixels.
 */
class CanvasView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {

    /**
     * The sticker that setters and getters act on and that shows the dashed border and icons; null
     * when nothing is selected. It is changed by taps in onTouchEvent, by the close icon and by
     * setCurrentSticker.
     */
    private var currentSticker: Sticker? = null
    /**
     * Icon hit on the last ACTION_DOWN, or null. The icon listener compares it by identity to tell
     * which of the four icons is in use.
     */
    private var touchedIcon: StickerIcon? = null

    /**
     * True only while getBitmap draws, so onDraw leaves out the selection border and icons.
     */
    private var isCapturing = false
    /**
     * Full-canvas overlay drawn above the background and below every sticker. setEffect replaces
     * it whole, and it is kept outside the stickers list, so touches never select it.
     */
    private var effect: DrawableSticker? = null

    var centerX = 0F
    var centerY = 0F
    /** Where the last added sticker was placed, in canvas units. */
    var offsetX = 0F
    var offsetY = 0F
    /**
     * Baseline for zoom: the distance from the pivot mid to the finger on ACTION_DOWN, or between
     * the two fingers on ACTION_POINTER_DOWN. Each move divides the current distance by it.
     */
    private var startDistance = 0F
    /**
     * Baseline angle in degrees, paired with startDistance; moves rotate by the difference between
     * the current angle and this one.
     */
    private var startAngle = 0F

    private var operationListener: StickerOperationListener? = null

    /**
     * Uptime in milliseconds of the previous ACTION_UP, used for double-tap detection.
     */
    private var lastClickTime = 0L
    private val tapTimeout = 200
    /**
     * Two releases closer together than this many milliseconds count as a double tap.
     */
    private val doubleTapInterval = 200
    private var defaultBackground = Color.WHITE

    private var defaultGridSize = resources.getDimension(R.dimen.default_grid_size)

    /**
     * Set as a percentage: assigning 150 stores 1.5. It multiplies the canvas in onDraw and the
     * measured size in onMeasure, and touch coordinates are divided by it, so a change needs a
     * relayout as well as a redraw. Until first assigned it is 1.
     */
    var scale = 1f
        set(value) {
            field = value / 100f
            invalidate()
            requestLayout()
        }

    /**
     * Overwritten in init from the first attribute of the GridView styleable.
     */
    var gridSize = 20f
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Copy of the selected sticker's matrix at the start of a gesture. Each move resets workMatrix
     * to it and applies the whole change so far, so transforms do not compound from one event to
     * the next.
     */
    private val savedMatrix = Matrix()
    /**
     * Set to "left" or "right" by setBackgroundImageLeft and setBackgroundImageRight.
     */
    var direction = ""

    /**
     * Scratch matrix rebuilt on every move and then copied into the sticker's matrix.
     */
    private var workMatrix = Matrix()

    private var colorMatrix = ColorMatrix()

    // Multi-Touch
    private var downPoint = PointF()
    /**
     * Pivot for zoom and rotation. After ACTION_DOWN it holds the selected sticker's centre in
     * canvas units; after ACTION_POINTER_DOWN it holds the two fingers' midpoint in raw view
     * pixels, which the move handler divides by scale.
     */
    var mid = PointF()
    /**
     * Distance in pixels, from the platform configuration, that a finger may drift and still count
     * as a tap.
     */
    private val touchSlop: Int

    /**
     * Draw order: index 0 is painted first, so the last sticker lies on top. Hit testing walks the
     * list backwards so the top one wins, and commandTool records refer to stickers by their index
     * in this list.
     */
    public val stickers = ArrayList<Sticker>()
    /**
     * The four corner handles built in init; they are positioned and drawn only while a sticker is
     * selected.
     */
    private val icons = ArrayList<StickerIcon>()

    /**
     * TOUCH_DOWN is set on the first finger and may switch to ICON or ZOOM_WITH_TWO_FINGER; the
     * mode decides what ACTION_MOVE does. CLICK is set briefly on a tap-length release, and NONE
     * ends every release.
     */
    enum class TouchMode {
        NONE,
        TOUCH_DOWN,
        ZOOM_WITH_TWO_FINGER,
        ICON,
        CLICK
    }

    private var touchMode: TouchMode = TouchMode.NONE

    /**
     * Undo records. Each addCommand call receives a sticker index, a command type and lists of the
     * values before and after the change.
     */
    val commandTool = CommandTool(this)
    /**
     * Dashed, half-transparent outline with dashes and gaps of 10 pixels each; onDraw switches its
     * color between black and white for each edge.
     */
    private val borderPaint = Paint().apply {
        isAntiAlias = true
        color = Color.BLACK
        alpha = 128
        style = Paint.Style.STROKE
        strokeWidth = 2f
        pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
    }

    /**
     * Screen width in pixels at construction time; onMeasure derives both dimensions from it.
     */
    private var baseWidth = 0

    /**
     * Reads the touch slop and grid size, paints the default white background, and builds the four
     * corner icons, which share one action listener.
     */
    init {
        val mConfig = ViewConfiguration.get(context)
        touchSlop = mConfig.scaledTouchSlop

        val fillPaint = Paint().apply {
            style = Paint.Style.FILL_AND_STROKE
            color = Color.GRAY
        }
        val strokePaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = dpToPx(context, 5f)
        }

        screenHeight
        baseWidth = screenWidth

        AppCompatResources.getDrawable(context, R.drawable.logo_thumbnail_maker)!!

        setBackgroundSolidColor(defaultBackground)

        // getDimension(0, …) reads the first attribute of the styleable and falls back to
        // default_grid_size when the layout sets none; the TypedArray must be recycled once read.
        val gridTypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.GridView, 0, 0)
        gridSize = gridTypedArray.getDimension(0, defaultGridSize)
        gridTypedArray.recycle()

        val closeIcon = StickerIcon(ContextCompat.getDrawable(context, R.drawable.ic_baseline_close_18)!!)
        val flipIcon = StickerIcon(ContextCompat.getDrawable(context, R.drawable.ic_flip_horizontal)!!)
        val zoomIcon = StickerIcon(ContextCompat.getDrawable(context, R.drawable.ic_zoom)!!)
        val rotateIcon = StickerIcon(ContextCompat.getDrawable(context, R.drawable.ic_rotation)!!)

        // Close takes the sticker off the canvas (undoable), flip mirrors it, and zoom and rotate
        // follow the finger around its centre from the distance and angle ACTION_DOWN took. The
        // matrix change of flip, zoom and rotate is recorded for undo by ACTION_UP.
        val iconActions = object : StickerIcon.ActionListener {
            override fun onActionDown(view: View, event: MotionEvent) {
                val sticker = currentSticker
                // The DELETE record's index is taken while the sticker is still in the list; after
                // remove, indexOf would return -1.
                if (touchedIcon === closeIcon && sticker != null) {
                    commandTool.addCommand(stickers.indexOf(sticker), CommandType.DELETE, arrayListOf(false), arrayListOf(true))
                    stickers.remove(sticker)
                    currentSticker = null
                    operationListener?.onDeselected()
                }
            }

            override fun onActionMove(view: View, event: MotionEvent) {
                val sticker = currentSticker ?: return
                workMatrix.set(savedMatrix)
                if (touchedIcon === zoomIcon) {
                    // Ratio of the finger's distance from the centre now to its distance on
                    // ACTION_DOWN: touched 100 away and now 150 away gives 1.5, which scales the
                    // saved matrix around mid.
                    val ratio = distance(mid.x, mid.y, event.x / scale, event.y / scale) / startDistance
                    workMatrix.postScale(ratio, ratio, mid.x, mid.y)
                } else if (touchedIcon === rotateIcon) {
                    // Angle of the line from the finger to the centre; the change since
                    // ACTION_DOWN is applied as a rotation about mid.
                    val angle = Math.toDegrees(atan2((mid.y - event.y / scale).toDouble(), (mid.x - event.x / scale).toDouble())).toFloat()
                    workMatrix.postRotate(angle - startAngle, mid.x, mid.y)
                }
                // The result goes into the sticker's own matrix; onTouchEvent invalidates after
                // every move.
                sticker.matrix.set(workMatrix)
            }

            override fun onActionUp(view: View, event: MotionEvent) {
                // Mirrors about the centre on release, once for each tap on the flip icon.
                if (touchedIcon === flipIcon) currentSticker?.matrix?.postScale(-1f, 1f, mid.x, mid.y)
            }
        }
        // These positions decide which corner of the sticker's bounds each icon sits on in onDraw.
        closeIcon.iconPosition = StickerIcon.Position.TOP_LEFT
        flipIcon.iconPosition = StickerIcon.Position.TOP_RIGHT
        zoomIcon.iconPosition = StickerIcon.Position.BOTTOM_RIGHT
        rotateIcon.iconPosition = StickerIcon.Position.BOTTOM_LEFT
        // One listener serves all four icons and tells them apart through touchedIcon.
        for (icon in listOf(closeIcon, flipIcon, zoomIcon, rotateIcon)) {
            icon.actionListener = iconActions
            icons.add(icon)
        }
    }

    /**
     * Null when the selection is not a text sticker.
     */
    fun getAlignment(): Layout.Alignment? {
        val sticker = currentSticker
        if (sticker is TextSticker) {
            return sticker.alignment
        }
        return null
    }

    /**
     * Getters from here on return 0, 0f, false or null when there is no selection or it has the
     * other type, so UI controls can be filled without type checks.
     */
    val drawableColor: Int
        get() {
            val sticker = currentSticker
            return if (sticker is DrawableSticker) {
                sticker.color
            } else 0
        }

    val drawableHue: Int
        get() {
            val sticker = currentSticker
            return if (sticker is DrawableSticker) {
                sticker.hue
            } else 0
        }

    val drawableOpacity: Int
        get() {
            val sticker = currentSticker
            return if (sticker is DrawableSticker) {
                sticker.drawable.alpha
            } else 0
        }

    val drawableShadow: Int
        get() {
            val sticker = currentSticker
            return if (sticker is DrawableSticker) {
                sticker.shadow
            } else 0
        }

    /**
     * Reads the overlay, not the selection; 0 when there is no overlay.
     */
    val effectAlpha: Int
        get() = if (effect != null) effect!!.effectAlpha else 0

    val effectHue: Int
        get() = if (effect != null) effect!!.hue else 0

    val effectOpacity: Int?
        get() = if (effect != null) effect!!.drawable.alpha else null

    /**
     * Requires a TextSticker to be selected. Unlike most getters it has no fallback, and the cast
     * fails otherwise.
     */
    val innerPaint: TextPaint?
        get() {
            val sticker = currentSticker as TextSticker
            return sticker.innerPaint
        }

    val italicValue: Float
        get() {
            val sticker = currentSticker
            return if (sticker is TextSticker) {
                sticker.textPaint.textSkewX
            } else 0f
        }

    /**
     * Reported in hundredths of an em: a paint letterSpacing of 0.05 reads as 5. setLetterSpacing
     * does the reverse.
     */
    val letterSpacing: Float
        get() {
            val sticker = currentSticker
            return if (sticker is TextSticker) {
                sticker.textPaint.letterSpacing * 100
            } else 0f
        }

    /**
     * Inverse of setLineSpacing: a multiplier of 1.5 reads as (1.5 - 1) * 20 = 10, and 1.0 reads
     * as 0.
     */
    val lineSpacing: Float
        get() {
            val sticker = currentSticker
            return if (sticker is TextSticker) {
                (sticker.lineSpacingMultiplier - 1) * 20
            } else 0f
        }

    val shadowColor: Int
        get() {
            val sticker = currentSticker
            return if (sticker is TextSticker) {
                sticker.shadowColor
            } else 0
        }

    val shadowHorizontal: Float
        get() {
            val sticker = currentSticker
            return if (sticker is TextSticker) {
                sticker.shadowHorizontal
            } else 0f
        }

    val shadowVertical: Float
        get() {
            val sticker = currentSticker
            return if (sticker is TextSticker) {
                sticker.shadowVertical
            } else 0f
        }

    val styleUnderline: Boolean
        get() {
            val sticker = currentSticker
            return if (sticker is TextSticker) {
                sticker.textPaint.isUnderlineText
            } else false
        }

    /**
     * Reads innerPaint, the fill. textStrokeColor and textStrokeSize read textPaint, the outline
     * drawn by the same sticker.
     */
    val textColor: Int
        get() {
            val sticker = currentSticker
            return if (sticker is TextSticker) {
                sticker.innerPaint.color
            } else 0
        }

    /**
     * Both paints are copied before and after the change, because the live paints go on changing
     * and the undo record must hold fixed states. The copies also capture textColorMode set to 1
     * and the FILL style.
     */
    fun setTextColor(color: Int) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            val preTextPaint = TextPaint(textSticker.textPaint)
            val preInnerPaint = TextPaint(textSticker.innerPaint)

            textSticker.textColorMode = 1
            textSticker.innerPaint.color = color
            textSticker.innerPaint.style = Paint.Style.FILL

            invalidate()

            commandTool.addCommand(
                stickers.indexOf(textSticker),
                CommandType.TEXT_AND_INNER_PAINT,
                arrayListOf<Any>(preTextPaint, preInnerPaint),
                arrayListOf<Any>(
                    TextPaint(textSticker.textPaint),
                    TextPaint(textSticker.innerPaint)
                )
            )
        }
    }

    /**
     * Gives both paints the same alpha, from 0 to 255; no undo step is recorded.
     */
    public fun setTextOpacity(opacity: Int) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            textSticker.textPaint.alpha = opacity
            textSticker.innerPaint.alpha = opacity
            invalidate()
        }
    }

    /**
     * Each call replaces the previous overlay. A new overlay starts at alpha 128, about half
     * opacity.
     */
    private fun setEffect(drawable: Drawable) {
        effect = DrawableSticker(drawable)
        setEffectOpacity(128)
        invalidate()
    }

    val textOpacity: Int
        get() {
            val sticker = currentSticker
            return if (sticker is TextSticker) {
                sticker.textPaint.alpha
            } else 0
        }

    /**
     * Needs a TextSticker selection, like innerPaint.
     */
    val textPaint: TextPaint?
        get() {
            val sticker = currentSticker as TextSticker
            return sticker.textPaint
        }

    /**
     * The shadow setters pass this value to setShadowLayer as its first argument, the blur radius.
     */
    val textShadowOpacity: Float
        get() {
            val sticker = currentSticker
            return if (sticker is TextSticker) {
                sticker.shadowOpacity
            } else 0f
        }

    /**
     * Truncates the pixel size, then divides by the scaled density: 42.7 px at density 2.0 reads
     * as 42 / 2.0 = 21 sp.
     */
    val textSize: Float
        get() {
            val textSticker = currentSticker
            return if (textSticker is TextSticker) {
                val stickerContext = textSticker.context
                val textSizePx = textSticker.textPaint.textSize.toInt()
                // pixels to scaled pixels
                textSizePx / stickerContext.resources.displayMetrics.scaledDensity
            } else 0f
        }

    val textStrokeColor: Int
        get() {
            val sticker = currentSticker
            return if (sticker is TextSticker) {
                sticker.textPaint.color
            } else 0
        }

    val textStrokeSize: Float
        get() {
            val sticker = currentSticker
            return if (sticker is TextSticker) {
                sticker.textPaint.strokeWidth
            } else 0f
        }

    val wordSpacing: Float
        get() {
            val sticker = currentSticker
            return if (sticker is TextSticker) {
                sticker.textPaint.wordSpacing
            } else 0f
        }

    /**
     * Records alignmentSet together with alignment, so undo restores the flag along with the
     * value.
     */
    fun setAlignment(align: Layout.Alignment) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            val preAlignmentValues = arrayListOf<Any>(
                textSticker.alignmentSet,
                textSticker.alignment
            )

            textSticker.alignmentSet = true
            textSticker.alignment = align
            invalidate()

            val curAlignmentValues = arrayListOf<Any>(
                textSticker.alignmentSet,
                textSticker.alignment
            )

            commandTool.addCommand(
                stickers.indexOf(textSticker),
                CommandType.TEXT_ALIGNMENT,
                preAlignmentValues,
                curAlignmentValues
            )
        }
    }

    /**
     * The drawable setters invalidate even when no drawable sticker is selected, and none of them
     * records an undo step.
     */
    fun setDrawableColor(color: Int) {
        val sticker = currentSticker
        if (sticker is DrawableSticker) {
            sticker.color = color
        }
        invalidate()
    }

    /**
     * Also passes the value to colorMatrix.setSaturation, whatever sticker is selected.
     */
    fun setDrawableHue(hue: Int) {
        colorMatrix.setSaturation(hue.toFloat())
        val sticker = currentSticker
        if (sticker is DrawableSticker) {
            sticker.hue = hue
        }
        invalidate()
    }

    /**
     * The drawable's alpha and effectAlpha both get the same value.
     */
    fun setDrawableOpacity(progress: Int) {
        val sticker = currentSticker
        if (sticker is DrawableSticker) {
            sticker.drawable.alpha = progress
            sticker.effectAlpha = progress
        }
        invalidate()
    }

    fun setDrawableShadow(progress: Int) {
        val sticker = currentSticker
        if (sticker is DrawableSticker) {
            sticker.shadow = progress
        }
        invalidate()
    }

    /**
     * Scales the bitmap to the view size in canvas units, because onDraw multiplies by scale: a
     * view 1620 pixels wide at scale 1.5 gets a bitmap 1080 wide that fills it when drawn.
     * Filtering is off. The view needs a non-zero size, as createScaledBitmap rejects a zero
     * width.
     */
    fun setEffect(bitmap: Bitmap) {
        setEffect(
            BitmapDrawable(
                resources,
                Bitmap.createScaledBitmap(bitmap, (width/scale).toInt(), (height/scale).toInt(), false)

            )
        )

    }

    /**
     * Unlike setEffectOpacity, these do not invalidate, so the change shows on the next redraw;
     * they do nothing when there is no overlay.
     */
    fun setEffectAlpha(value: Int) {
        if (effect != null) effect!!.effectAlpha = value
    }

    fun setEffectHue(value: Int) {
        if (effect != null) effect!!.hue = value
    }

    fun setEffectOpacity(opacity: Int) {
        if (effect != null) {
            effect!!.drawable.alpha = opacity
            effect!!.effectAlpha = opacity
            invalidate()
        }
    }

    /**
     * Applied to both paints so the fill and the outline stay the same weight.
     */
    fun setFontFakeBold(bold: Boolean) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            textSticker.textPaint.isFakeBoldText = bold
            textSticker.innerPaint.isFakeBoldText = bold
            invalidate()

            commandTool.addCommand(
                stickers.indexOf(textSticker),
                CommandType.TEXT_BOLD,
                arrayListOf<Any>(!textSticker.isBold),
                arrayListOf<Any>(textSticker.isBold)
            )
        }
    }

    /**
     * Records the old and new skew for undo and applies the new one to both paints.
     */
    fun setItalicValue(s: Float) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            val preValue = textSticker.textPaint.textSkewX
            textSticker.textPaint.textSkewX = s
            textSticker.innerPaint.textSkewX = s
            invalidate()

            commandTool.addCommand(
                stickers.indexOf(textSticker),
                CommandType.TEXT_ITALIC,
                arrayListOf<Any>(preValue),
                arrayListOf<Any>(s)
            )
        }
    }

    /**
     * Input is in hundredths of an em: 5 becomes 0.05.
     */
    fun setLetterSpacing(spacing: Float) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            textSticker.innerPaint.letterSpacing = spacing / 100
            textSticker.textPaint.letterSpacing = spacing / 100
            invalidate()
        }
    }

    /**
     * Slider value to multiplier: 10 gives 10 / 20 + 1 = 1.5, and 0 gives single spacing. The
     * value goes into both multiplier fields of the sticker.
     */
    fun setLineSpacing(multiplier: Float) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            val lineSpacingValue = multiplier / 20 + 1
            textSticker.lineSpacingMultiplier = lineSpacingValue
            textSticker.spacingMultiplier = lineSpacingValue
            invalidate()
        }
    }

    /**
     * A paint holds one shadow layer, set in a single call, so each shadow setter stores its own
     * field and rebuilds the layer from all four stored values. Only textPaint gets the shadow.
     */
    fun setShadowColor(color: Int) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            textSticker.shadowColor = color
            textSticker.textPaint.setShadowLayer(
                textSticker.shadowOpacity,
                textSticker.shadowHorizontal, textSticker.shadowVertical, color
            )

            invalidate()
        }
    }

    fun setShadowHorizontal(shadowHorizontal: Float) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            textSticker.shadowHorizontal = shadowHorizontal
            textSticker.textPaint.setShadowLayer(
                textSticker.shadowOpacity,
                shadowHorizontal, textSticker.shadowVertical, textSticker.shadowColor
            )

            invalidate()
        }
    }

    fun setShadowVertical(shadowVertical: Float) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            textSticker.shadowVertical = shadowVertical
            textSticker.textPaint.setShadowLayer(
                textSticker.shadowOpacity,
                textSticker.shadowHorizontal, shadowVertical, textSticker.shadowColor
            )
            invalidate()
        }
    }

    /**
     * Copies only the text of the given sticker into the selection; the argument must be a
     * TextSticker.
     */
    fun setText(sticker: Sticker) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            textSticker.updateText((sticker as TextSticker).text)
            invalidate()
        }
    }

    /**
     * Reads backgroundColor() before and after switching backgroundMode to 1, so the TEXT_BG
     * record holds plain color ints.
     */
    fun setTextBackgroundColor(color: Int) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            val preBGvalues = textSticker.backgroundColor()

            textSticker.backgroundMode = 1
            textSticker.backgroundPaint!!.color = color

            val curBGvalues = textSticker.backgroundColor()

            commandTool.addCommand(
                stickers.indexOf(textSticker),
                CommandType.TEXT_BG,
                arrayListOf<Any>(preBGvalues),
                arrayListOf<Any>(curBGvalues)
            )

            invalidate()
        }
    }

    /**
     * The opacity goes in as the blur radius; a radius of 0 removes the shadow layer.
     */
    fun setTextShadowOpacity(opacity: Float) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            textSticker.shadowOpacity = opacity
            textSticker.textPaint.setShadowLayer(
                opacity,
                textSticker.shadowHorizontal, textSticker.shadowVertical, textSticker.shadowColor
            )

            invalidate()
        }
    }

    /**
     * Input is in sp and is converted to pixels for both paints; alignmentSet is cleared as well.
     */
    fun setTextSize(textSize: Float) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            textSticker.alignmentSet = false
            val textSizePx = spToPx(textSticker.context, textSize)

            textSticker.textPaint!!.textSize = textSizePx
            textSticker.innerPaint!!.textSize = textSizePx

            invalidate()
        }
    }

    fun setTextStrokeColor(color: Int) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            textSticker.textPaint.color = color
            invalidate()
        }
    }

    /**
     * The stroke width is applied by the sticker's own setStrokeSize; no undo step is recorded.
     */
    fun setTextStrokeSize(size: Float) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            textSticker.setStrokeSize(size)
            invalidate()
        }
    }

    /**
     * Both paints get the same style, so fill and outline change together.
     */
    fun setTextStyle(style: Paint.Style) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            textSticker.textPaint!!.style = style
            textSticker.innerPaint!!.style = style
            invalidate()
        }
    }

    fun setTypeface(typeface: Typeface) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            textSticker.textPaint!!.typeface = typeface
            textSticker.innerPaint!!.typeface = typeface
            invalidate()
        }
    }

    fun setWordSpacing(wordSpacing: Float) {
        val textSticker = currentSticker
        if (textSticker is TextSticker) {
            textSticker.textPaint!!.wordSpacing = wordSpacing
            textSticker.innerPaint!!.wordSpacing = wordSpacing
            invalidate()
        }
    }

    /**
     * Everything after the scale call is in canvas units. Layers go in order: the overlay, then
     * each visible and unlocked sticker in list order, then, unless capturing, the selection's
     * dashed outline and its icons. Locked stickers are not drawn here.
     */
    override fun onDraw(canvas: Canvas) {
        Log.d("xyz", "onDraw: ")
        var sx = scale
        var sy = scale

        val saveCount = canvas.save()

        canvas.scale(sx, sy, 0f, 0f)

        // restoreToCount in finally undoes both saves, including on the early return when the
        // selection is null and on any exception.
        try {
            super.onDraw(canvas)

            if (effect != null) {
                effect!!.draw(canvas)
            }

            borderPaint.color = Color.BLACK
            for (sticker in stickers) if (!sticker.isLocked && sticker.isVisible) sticker.draw(
                canvas
            )

            canvas.save()

            Log.d("xyz", "Canvas Drawing")

            if (isCapturing) {
            } else if (currentSticker != null) {
                val sticker = currentSticker ?: return
                // Border and icons are drawn only while editing, not while capturing
                val points = sticker.computeBounds(null)

                // Each edge joins corner i to corner i + 1, with 3 wrapping back to 0. It is drawn
                // black and then white one pixel down and right, so the dashes show on light and
                // dark backgrounds; the color is reset to black for the next edge.
                for (i in 0..3) {
                    val point1 = points[i]
                    val point2 = points[(i + 1) % 4]
                    Log.d("xyz", "onDrawX: ${point1.x}")
                    canvas.drawLine(point1.x, point1.y, point2.x, point2.y, borderPaint)
                    canvas.drawLine(
                        point1.x + 1,
                        point1.y + 1,
                        point2.x + 1,
                        point2.y + 1,
                        borderPaint.apply { color = Color.WHITE })//show white border when is colored
                    borderPaint.color = Color.BLACK
                }

                // Each icon is centred on a corner of the sticker's bounds, chosen by the
                // declaration order of its Position: ordinal 0 takes corner 0, 1 takes corner 3, 2
                // takes corner 1 and 3 takes corner 2. ACTION_DOWN hit-tests against the centres
                // set here.
                for (icon in icons) {
                    when (icon.iconPosition.ordinal) {
                        0 -> {
                            placeIcon(icon, points[0], 0f)
                        }
                        1 -> {
                            placeIcon(icon, points[3], 0f)
                        }
                        2 -> {
                            placeIcon(icon, points[1], 0f)
                        }
                        3 -> {
                            placeIcon(icon, points[2], 0f)
                        }
                    }

                    icon.draw(canvas)
                }
            }
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Example: [A, B, C] moved from 0 to 2 removes A, giving [B, C], then inserts it at 2, giving
     * [B, C, A]; the items in between shift by one. Out-of-range indices leave the list alone and
     * return false. The SWAP record is filed under toPosition.
     */
    fun moveSticker(fromPosition: Int, toPosition: Int): Boolean {
        var result = false
        if (fromPosition in 0 until stickers.size &&
                toPosition >= 0 && toPosition < stickers.size) {

            Log.d("xyz", "moveStickerIndex: from $fromPosition to $toPosition")

            val item = stickers[fromPosition]
            commandTool.addCommand(
                toPosition,
                CommandType.SWAP,
                arrayListOf<Any>(toPosition, fromPosition),
                arrayListOf<Any>(fromPosition, toPosition)
            )
            stickers.remove(item)

            stickers.add(toPosition, item)
            result = true

            invalidate()
        }
        return result
    }

    /**
     * Draws the whole view, background included, into a new ARGB_8888 bitmap of the current size.
     * isCapturing is true only during the draw call, so the border and icons are left out. The
     * view must be laid out, since createBitmap needs a non-zero width and height.
     */
    fun getBitmap():Bitmap{
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        isCapturing = true
        draw(canvas)
        isCapturing = false
        return bitmap
    }

    fun getCurrentSticker(): Sticker? {
        return currentSticker
    }

    /**
     * Neither redraws nor notifies the listener; call invalidate to show the new selection.
     */
    fun setCurrentSticker(sticker: Sticker?) {
        currentSticker = sticker
    }

    val fontFakeBold: Boolean
        get() {
            val sticker = currentSticker
            return if (sticker is TextSticker) {
                sticker.isBold
            } else false
        }

    val styleBold: Boolean
        get() {
            val sticker = currentSticker
            return if (sticker is TextSticker) {
                sticker.isBold
            } else false
        }

    val stickerArrayList: ArrayList<Sticker>
        get() = stickers

    /**
     * Returns -1 when the selection is not a text sticker.
     */
    fun getTextBackgroundColor(): Int {
        var bg = -1
        val sticker = currentSticker
        if (sticker is TextSticker) {
            bg = sticker.backgroundColor()
        }
        return bg
    }

    /**
     * Matrix values of the selection at ACTION_DOWN; ACTION_UP uses them as the before state of
     * the TRS record.
     */
    var oldMVal = FloatArray(9)

    /**
     * Euclidean distance: (0, 0) to (3, 4) gives 5.
     */
    private fun distance(x: Float, y: Float, x2: Float, y2: Float): Float {
        val x1 = (x - x2).toDouble()
        val y1 = (y - y2).toDouble()
        return sqrt(x1 * x1 + y1 * y1).toFloat()
    }

    /**
     * Distance between the first two pointers in canvas units; 0 with fewer than two pointers.
     */
    private fun pinchDistance(event: MotionEvent): Float {
        if (event.pointerCount < 2) {
            return 0f;
        }
        val x = event.getX(0) / scale
        val y = event.getY(0) / scale
        val x2 = event.getX(1) / scale
        val y2 = event.getY(1) / scale
        return distance(x, y, x2, y2)
    }

    /**
     * True when every sticker is hidden or locked, and also for an empty list; hidden stickers do
     * not count as unlocked.
     */
    public fun areAllStickersLocked(): Boolean {
        var res = true
        for (sticker in stickers) {
            if (sticker.isVisible && !sticker.isLocked) {
                res = false
                break
            }
        }
        return res
    }

    /**
     * Centres the icon on point: it rotates about the icon's own middle, then moves by point minus
     * half the icon size, so a 36 by 36 icon at (100, 50) is drawn from (82, 32). icon.center
     * holds the same PointF object as point.
     */
    private fun placeIcon(icon: StickerIcon, point:PointF, rotation:Float){
        icon.center = point
        icon.matrix.reset()

        val bitmapVector = PointF(icon.width / 2f, icon.height / 2f)

        icon.matrix.postRotate(rotation, bitmapVector.x, bitmapVector.y)
        icon.matrix.postTranslate(point.x - bitmapVector.x, point.y - bitmapVector.y)
        return
    }

    /**
     * Returns -1 when nothing is selected, or when the selection is no longer in the list.
     */
    fun currentStickerIndex(): Int {
        return if (currentSticker != null) {
            stickers.indexOf(currentSticker)
        } else {
            -1
        }
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0: pointer 0 at
     * (10, 10) and pointer 1 at (0, 0) give 45.
     */
    private fun pointerAngle(event: MotionEvent): Float {
        if (event.pointerCount < 2) {
            return 0f;
        }
        val x = event.getX(0) / scale
        val y = event.getY(0) / scale
        val x2 = event.getX(1) / scale
        val y3 = event.getY(1) / scale
        val angle = atan2((y - y3).toDouble(), (x - x2).toDouble())

        return Math.toDegrees(angle).toFloat()
    }

    /**
     * Returns true for every event, so MOVE and UP keep arriving after DOWN.
     */
    public override fun onTouchEvent(event: MotionEvent): Boolean {

        // required for multi-touch
        val action = event.action and MotionEvent.ACTION_MASK

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                touchMode = TouchMode.TOUCH_DOWN
                // The touch position is stored in canvas units.
                downPoint = PointF(event.x / scale, event.y / scale)

                val selected = currentSticker
                if (selected == null) {
                    mid.set(0f, 0f)
                } else {
                    // The centre is recomputed on each touch from the sticker's current width and
                    // height, then mapped through its matrix into canvas units to become the pivot
                    // for the zoom and rotate icons.
                    selected.center.set(selected.width / 2f, selected.height / 2f)
                    val point = selected.center
                    val pointArray = selected.centerArray

                    pointArray.fill(0f)
                    pointArray[0] = point.x
                    pointArray[1] = point.y
                    selected.matrix.mapPoints(selected.mappedCenterArray, selected.centerArray)
                    val mappedCenterArray = selected.mappedCenterArray
                    selected.mappedCenter.set(mappedCenterArray[0], mappedCenterArray[1])
                    mid.set(selected.mappedCenter)
                }

                // Baselines for the zoom and rotate icons; a two-finger gesture replaces them on
                // ACTION_POINTER_DOWN.
                startDistance = distance(mid.x, mid.y, downPoint.x, downPoint.y)

                startAngle = Math.toDegrees(
                        atan2(
                                (mid.y / scale - downPoint.y / scale).toDouble(),
                                (mid.x / scale - downPoint.x / scale).toDouble()
                        )
                ).toFloat()

                // Hit test on squared distances, which avoids a sqrt. An icon with radius 10
                // catches touches within 20 px of its center. Icons are drawn, and so hit, only
                // while a sticker is selected.
                val curIcon = icons.iterator().run {
                    var icon: StickerIcon? = null
                    while (selected != null && hasNext()) {
                        val ic = next()
                        val x = ic.center.x - downPoint.x
                        val y = ic.center.y - downPoint.y
                        val distance_pow_2 = x * x + y * y
                        if (distance_pow_2 <= (2 * ic.radius).pow(2)) {
                            icon = ic
                            break
                        }
                    }
                    icon
                }

                touchedIcon = curIcon
                if (curIcon != null) {
                    touchMode = TouchMode.ICON
                    curIcon.actionListener?.let { it.onActionDown(this, event) }
                } else {
                    var tempSticker: Sticker? = null
                    // Searches from the top sticker down and stops at the first hit.
                    val iterator = stickers.reversed().iterator()
                    while (iterator.hasNext()) {
                        val sticker = iterator.next()

                        if (!sticker.isLocked && sticker.isVisible) {
                            val v = downPoint
                            val rotationMatrix = Matrix()
                            val values = sticker.matrix
                            values.getValues(sticker.matrixValues)
                            // For a sticker turned by θ and scaled by s, matrix values 0 and 1 are
                            // s·cosθ and -s·sinθ, so the result is -θ. With θ = 30 and s = 2 they
                            // are 1.732 and -1, atan2 gives -30, and rotationMatrix turns the
                            // sticker back upright. Its corners and the touch point get the same
                            // rotation, so a plain rectangle test decides the hit.
                            val skewY = sticker.matrixValues[1].toDouble()
                            values.getValues(sticker.matrixValues)
                            val rotation = -Math.toDegrees(-atan2(skewY, sticker.matrixValues[0].toDouble())).toFloat() //IN Degrees
                            rotationMatrix.setRotate(rotation)

                            sticker.computeBounds(sticker.tempMatrix)
                            rotationMatrix.mapPoints(sticker.mappedPoints, sticker.localPoints)
                            toPointList(sticker.mappedPoints, sticker.boundPoints)

                            val pointArray = sticker.pointArray

                            pointArray[0] = v.x
                            pointArray[1] = v.y
                            rotationMatrix.mapPoints(sticker.mappedPointArray, pointArray)
                            sticker.mappedPoint.set(sticker.mappedPointArray[0], sticker.mappedPointArray[1])

                            // boundPoints 0 and 2 are opposite corners after un-rotation. A
                            // flipped sticker comes out mirrored, top below bottom, so they are
                            // sorted.
                            val rect = RectF(
                                sticker.boundPoints[0].x,
                                sticker.boundPoints[0].y,
                                sticker.boundPoints[2].x,
                                sticker.boundPoints[2].y
                            )
                            rect.sort()
                            val mappedPoint = sticker.mappedPoint
                            if (rect.contains(mappedPoint.x, mappedPoint.y)) {
                                tempSticker = sticker
                                break
                            }
                        }

                    }

                    // Tapping empty space clears the selection. The listener hears about every
                    // ACTION_DOWN that misses the icons, even when the same sticker is selected
                    // again.
                    currentSticker = tempSticker

                    if (operationListener != null) {
                        if (currentSticker != null) {
                            operationListener!!.onStickerSelected(currentSticker!!)
                        } else operationListener!!.onDeselected()
                    }

                    invalidate()
                }

                currentSticker?.let {
                    savedMatrix.set(it.matrix)
                    // Keeps a scrolling parent from taking over the gesture while a sticker is
                    // handled; ACTION_UP hands it back.
                    parent.requestDisallowInterceptTouchEvent(true)
                }

                if ((currentSticker?.matrix) != null) {
                    //grab last position of the sticker before moving
                    currentSticker?.matrix?.getValues(oldMVal)
                }
            }
            // For a second finger, the baselines become the two fingers' distance and angle, and
            // mid becomes their midpoint in raw view pixels.
            MotionEvent.ACTION_POINTER_DOWN -> {
                Log.d("xyz", "onTouchEvent: ACTION_POINTER_DOWN")

                startDistance = pinchDistance(event)
                startAngle = pointerAngle(event)

                if (event.pointerCount < 2) {
                    mid.set(0f, 0f)
                } else {
                    val x = (event.getX(0) + event.getX(1)) / 2f
                    val y = (event.getY(0) + event.getY(1)) / 2f
                    mid.set(x, y)
                }

                val curSticker = currentSticker

                // Two-finger zoom and rotate only starts when a sticker is already selected, from
                // its matrix as a one-finger drag left it.
                if (curSticker != null) {
                    savedMatrix.set(curSticker.matrix)
                    touchMode = TouchMode.ZOOM_WITH_TWO_FINGER
                }
            }
            MotionEvent.ACTION_MOVE -> {
                Log.d("xyz", "onTouchEvent: ACTION_MOVE")
                when (touchMode) {
                    // Drags by the total finger offset since ACTION_DOWN: down at (100, 100) and
                    // now at (130, 90) moves the saved matrix by (30, -10), whatever moves came in
                    // between.
                    TouchMode.TOUCH_DOWN -> {
                        workMatrix.set(savedMatrix)
                        workMatrix.postTranslate(
                                event.x / scale - downPoint.x,
                                event.y / scale - downPoint.y
                        )

                        currentSticker?.apply {
                            matrix?.set(workMatrix)
                        }
                    }
                    TouchMode.ICON -> touchedIcon?.actionListener?.onActionMove(this, event)
                    TouchMode.ZOOM_WITH_TWO_FINGER -> {
                        currentSticker?.run {

                            val newDistance = pinchDistance(event)
                            val newAngle = pointerAngle(event)
                            workMatrix.set(savedMatrix)

                            // Example: fingers 200 apart at the start and 300 now, with the angle
                            // going from 10 to 40, scale the saved matrix by 1.5 and rotate it by
                            // 30 degrees around the midpoint in canvas units.
                            val scaleDiff = newDistance / startDistance;

                            workMatrix.postScale(scaleDiff, scaleDiff, mid.x / scale, mid.y / scale)
                            workMatrix.postRotate(newAngle - startAngle, mid.x / scale, mid.y / scale)

                            matrix.set(workMatrix)
                        }
                    }
                    else -> {}
                }
                // Redraws after every move, whatever the mode.
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                Log.d("xyz", "onTouchEvent: ACTION_UP")

                val currentTime = SystemClock.uptimeMillis()
                val elapse = currentTime - lastClickTime

                // Only the icon's release is passed on, so a flip takes effect when the finger
                // lifts.
                if (touchMode == TouchMode.ICON && currentSticker != null) {
                    touchedIcon?.actionListener?.onActionUp(this, event)
                }

                // A one-finger touch that ends within touchSlop pixels of the down point on each
                // axis is a tap; dividing both sides by scale leaves the raw pixel comparison
                // unchanged.
                if (touchMode == TouchMode.TOUCH_DOWN
                        && abs(event.x / scale - downPoint.x) < touchSlop / scale
                        && abs(event.y / scale - downPoint.y) < touchSlop / scale) {

                    touchMode = TouchMode.CLICK

                    // A double tap is a tap that comes within 200 ms of the previous ACTION_UP,
                    // which is stamped on every release, not only on taps.
                    if (elapse < doubleTapInterval) {
                        currentSticker?.let {
                            operationListener?.onStickerDoubleTapped(it)
                        }
                    }
                }

                lastClickTime = currentTime
                touchMode = TouchMode.NONE

                parent.requestDisallowInterceptTouchEvent(false)

                // Filed on every release while a sticker is selected, even when the matrix did not
                // change. oldMVal is copied because the next ACTION_DOWN overwrites it in place,
                // while the record keeps its own array.
                currentSticker?.apply {
                    val tempValues = FloatArray(9)
                    matrix.getValues(tempValues)
                    val newMatrixValues = floatArrayOf(
                            oldMVal[0], oldMVal[1], oldMVal[2],
                            oldMVal[3], oldMVal[4], oldMVal[5],
                            oldMVal[6], oldMVal[7], oldMVal[8]
                    )


                    commandTool.addCommand(
                            stickers.indexOf(this),
                            CommandType.TRS,
                            arrayListOf<Any>(newMatrixValues),
                            arrayListOf<Any>(tempValues)
                    )
                }
            }
            // Lifting one of two fingers ends the gesture; the remaining finger moves nothing
            // until a new ACTION_DOWN.
            MotionEvent.ACTION_POINTER_UP -> {
                Log.d("xyz", "onTouchEvent: ACTION_POINTER_UP")
                touchMode = TouchMode.NONE
            }
        }

        Log.d("xyz", "onTouchEvent: ")

        return true
    }

    public fun setOnStickerOperationListener(listener: StickerOperationListener) {
        operationListener = listener
    }

    /**
     * Wrapping with resources gives the drawable the display density. Either overload replaces the
     * view background, including a solid color.
     */
    fun setBackgroundImage(bitmap: Bitmap) {
        val drawable = BitmapDrawable(resources, bitmap)
        setBackgroundImage(drawable)
    }

    fun setBackgroundImage(drawable: BitmapDrawable) {
        background = drawable
    }

    fun setBackgroundImageLeft(bitmap: Bitmap) {
        direction = "left"
    }

    fun setBackgroundSolidColor(color: Int) {
        setBackgroundColor(color)
    }

    fun setBackgroundImageRight(bitmap: Bitmap) {
        direction = "right"
    }

    /**
     * onStickerSelected and onDeselected come from each ACTION_DOWN that misses the icons, and
     * onDeselected also comes from the close icon. onStickerDoubleTapped comes from a quick second
     * tap while a sticker is selected.
     */
    interface StickerOperationListener {
        fun onStickerSelected(tempSticker: Sticker)
        fun onDeselected()
        fun onStickerDoubleTapped(currentSticker: Sticker)
    }

    /**
     * Size of the whole display, from system resources, not of this view or its window.
     */
    private val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    private val screenHeight: Int
        get() = Resources.getSystem().displayMetrics.heightPixels

    /**
     * Ignores the parent's measure specs: with baseWidth 1080 and scale 1 the view is 1080 by 607
     * (607.5 truncated), and at scale 1.5 it is 1620 by 911.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // 16:9 canvas based on the screen width
        val width =  (baseWidth.toFloat() * scale).toInt()
        val height =  (baseWidth.toFloat() * scale  * 0.5625f).toInt()

        setMeasuredDimension(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }
}
