/*
 * Lays out the text afresh with StaticLayout on every measure and draw, so width, height and
 * drawing always follow the current text, paints, alignment and line spacing. The outline pass and
 * the fill pass share one layout width and one transform, which keeps the fill over its stroke.
 * Orientation only changes how the laid-out box is reported and turned.
 */
package library.sticker.core.model

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import library.util.extensions.spToPx
import kotlin.math.ceil

/**
 * A text sticker: textPaint draws the outline (stroke, shadow), innerPaint the fill on top of it.
 * backgroundMode 1 fills the box behind the text with backgroundPaint. Orientation 0 is horizontal;
 * any other value turns the text a quarter turn clockwise.
 */
class TextSticker(val context: Context) : Sticker() {
    var text = ""
        private set

    /**
     * Stroke style makes this paint draw only glyph edges; innerPaint copies its starting text
     * size so the two passes match.
     */
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
        textSize = spToPx(context, 32f)
    }
    val innerPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        textSize = textPaint.textSize
    }
    var backgroundPaint: Paint? = Paint()
    var backgroundMode = 0
    var textColorMode = 0

    var alignment = Layout.Alignment.ALIGN_NORMAL
    var alignmentSet = false
    var lineSpacingMultiplier = 1f
    /**
     * Another name for lineSpacingMultiplier; both read and write the same value.
     */
    var spacingMultiplier: Float
        get() = lineSpacingMultiplier
        set(value) {
            lineSpacingMultiplier = value
        }

    var shadowColor = Color.BLACK
    var shadowHorizontal = 0f
    var shadowVertical = 0f
    /** Used as the shadow's blur radius; 0 draws no shadow. */
    var shadowOpacity = 0f

    private var orientation = 0

    val isBold: Boolean
        get() = textPaint.isFakeBoldText

    override val width: Int
        get() = measureTextBounds().first
    override val height: Int
        get() = measureTextBounds().second

    fun updateText(text: String) {
        this.text = text
    }

    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    fun setStrokeSize(size: Float) {
        textPaint.strokeWidth = size
    }

    /**
     * Any mode but 1 reports transparent, whatever colour backgroundPaint still holds.
     */
    fun backgroundColor(): Int = if (backgroundMode == 1) backgroundPaint!!.color else Color.TRANSPARENT

    /** Width and height of the text box, as drawn in the current orientation. */
    fun measureTextBounds(): Pair<Int, Int> {
        val layout = layout(textPaint)
        // A turned layout swaps its sides: a 120 by 40 layout reports 40 by 120.
        return if (orientation == 0) layout.width to layout.height else layout.height to layout.width
    }

    /** Both paints are laid out at the outline's width, so an aligned fill stays on its outline. */
    private fun layout(paint: TextPaint): StaticLayout {
        // Text width plus one stroke width, rounded up, leaves room for half a stroke on each
        // side: 100.3 px of text with a 2 px stroke gives 103. Empty text still gets width 1.
        val width = ceil(Layout.getDesiredWidth(text, textPaint) + textPaint.strokeWidth).toInt()
        return StaticLayout.Builder.obtain(text, 0, text.length, paint, maxOf(width, 1))
            .setAlignment(alignment)
            .setLineSpacing(0f, lineSpacingMultiplier)
            .setIncludePad(false)
            .build()
    }

    override fun draw(canvas: Canvas) {
        val stroke = layout(textPaint)
        canvas.save()
        canvas.concat(matrix)
        if (orientation != 0) {
            // Rotating 90 degrees about the origin would put the text at negative x; shifting
            // right by the layout height first maps a layout point (x, y) to (height − y, x),
            // inside the box measureTextBounds reports.
            canvas.translate(stroke.height.toFloat(), 0f)
            canvas.rotate(90f)
        }
        if (backgroundMode == 1) {
            canvas.drawRect(0f, 0f, stroke.width.toFloat(), stroke.height.toFloat(), backgroundPaint!!)
        }
        stroke.draw(canvas)
        layout(innerPaint).draw(canvas)
        canvas.restore()
    }
}
