/*
 * Builds the Text tab: colour swatches, an alignment row, and sliders for the outline, shadow,
 * opacity and spacing of the selected text. Each slider's starting position comes from the
 * EditorActivity getters, while most changes go straight to the canvas setters. Colours and
 * alignment go through the activity's own setters. Shadow offsets are shifted so that the slider's
 * 0 to 40 covers -20 to 20.
 */
package core.studio.app.tabs.text

import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.velnonor.thumbnailmaker.EditorActivity
import core.studio.app.tabs.controlPanel
import core.studio.app.tabs.slider
import core.studio.app.tabs.swatches
import kotlin.math.roundToInt

/** The Text tab: colours, alignment, outline, shadow, opacity and spacing of the selected text. */
class TextFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val editor = requireActivity() as EditorActivity
        val canvas = editor.getCanvas()
        return controlPanel(requireContext()) {
            swatches("Colour") { editor.setTextColor(it) }
            swatches("Outline colour") { editor.setTextStrokeColor(it) }
            swatches("Background") { editor.setTextBackgroundColor(it) }
            addView(alignmentRow(editor))
            // The slider holds whole values from 0 to 20, so a fractional stroke size is rounded
            // when shown.
            slider("Outline", 20, editor.getTextStrokeSize().roundToInt()) { canvas.setTextStrokeSize(it.toFloat()) }
            // An offset from -20 to 20 is stored as 0 to 40. A shadow at -5 starts the slider at
            // 15, and moving the slider to 30 sets an offset of 10.
            slider("Shadow left / right", 40, editor.getShadowHorizontal().roundToInt() + 20) {
                canvas.setShadowHorizontal(it - 20f)
            }
            slider("Shadow up / down", 40, editor.getShadowVertical().roundToInt() + 20) {
                canvas.setShadowVertical(it - 20f)
            }
            // This slider, labelled as blur, reads and writes the text shadow opacity value, from
            // 0 to 25.
            slider("Shadow blur", 25, editor.getTextShadowOpacity().roundToInt()) {
                canvas.setTextShadowOpacity(it.toFloat())
            }
            slider("Opacity", 255, editor.getTextOpacity()) { canvas.setTextOpacity(it) }
            slider("Line spacing", 40, editor.getLineSpacing().roundToInt()) { canvas.setLineSpacing(it.toFloat()) }
            slider("Letter spacing", 50, editor.getLetterSpacing().roundToInt()) {
                canvas.setLetterSpacing(it.toFloat())
            }
            // Word spacing exists from Android 10 (Q) on, as getWordSpacing says.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                slider("Word spacing", 50, editor.getWordSpacing().roundToInt()) {
                    canvas.setWordSpacing(it.toFloat())
                }
            }
        }
    }

    /** Left, centre and right; the sticker's own alignment is the one shown fully opaque. */
    private fun alignmentRow(editor: EditorActivity): LinearLayout {
        val row = LinearLayout(requireContext())
        val choices = listOf(
            "Left" to Layout.Alignment.ALIGN_NORMAL,
            "Centre" to Layout.Alignment.ALIGN_CENTER,
            "Right" to Layout.Alignment.ALIGN_OPPOSITE
        )
        val buttons = choices.map { (name, alignment) ->
            Button(requireContext()).apply {
                text = name
                // This compares with the alignment at the moment the tab is built; afterwards, the
                // click handler below keeps the buttons in step.
                alpha = if (editor.getTextAlignment() == alignment) 1f else 0.5f
                row.addView(this)
            }
        }
        // The listeners are set only after every button exists, so each can dim the others.
        buttons.forEachIndexed { i, button ->
            button.setOnClickListener {
                editor.setAlignment(choices[i].second)
                // === compares identity, so only the tapped button becomes fully opaque.
                buttons.forEach { it.alpha = if (it === button) 1f else 0.5f }
            }
        }
        return row
    }
}
