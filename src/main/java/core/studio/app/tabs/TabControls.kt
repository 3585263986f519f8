/*
 * Builders for the editor tabs' controls, made in code without layout files. controlPanel wraps a
 * vertical column in a ScrollView and runs the caller's block on that column. The label, slider
 * and swatches extensions therefore add their views to the column in the order they are called.
 * SWATCHES is the fixed palette that swatches draws from.
 */
package core.studio.app.tabs

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView

/** The colours a tab offers to pick from. */
val SWATCHES = intArrayOf(Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA)

/** A tab's controls stacked in a column that scrolls when taller than the bar. */
fun controlPanel(context: Context, build: LinearLayout.() -> Unit): View = ScrollView(context).apply {
    addView(LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(24, 8, 24, 8)
        build()
    })
}

fun LinearLayout.label(text: String) {
    addView(TextView(context).apply {
        this.text = text
        setTextColor(Color.WHITE)
    })
}

/** A labelled slider from 0 to max, started at initial; each change of it goes to onChange. */
fun LinearLayout.slider(label: String, max: Int, initial: Int, onChange: (Int) -> Unit): SeekBar {
    label(label)
    val bar = SeekBar(context)
    bar.max = max
    // max is set before progress so that an initial value above the default max of 100 is not cut
    // down.
    bar.progress = initial
    // The listener is attached after progress is set, so the initial value never reaches onChange.
    // Later changes made in code do reach it, because fromUser is not checked.
    bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = onChange(progress)
        override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
        override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
    })
    addView(bar)
    return bar
}

/** A labelled row of colour squares; a tap hands that colour to onPick. */
fun LinearLayout.swatches(label: String, onPick: (Int) -> Unit) {
    label(label)
    val row = LinearLayout(context)
    for (color in SWATCHES) {
        // Each square is 56 by 56 pixels with 12 pixels after it, so the eight colours take up 8 *
        // 68 = 544 pixels.
        row.addView(View(context).apply {
            setBackgroundColor(color)
            setOnClickListener { onPick(color) }
        }, LinearLayout.LayoutParams(56, 56).apply { marginEnd = 12 })
    }
    addView(row)
}
