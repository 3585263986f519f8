/*
 * Sliders for the look of the selected image sticker. Each starts from the canvas's current value
 * and writes back through the matching canvas setter on every change. The canvas is fetched once
 * from the host, so the fragment must be attached to an EditorActivity.
 */
package core.studio.app.tabs.sticker

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.velnonor.thumbnailmaker.EditorActivity
import core.studio.app.tabs.controlPanel
import core.studio.app.tabs.slider
import kotlin.math.roundToInt

/** The Sticker tab: colour, hue, opacity and shadow of the selected image sticker. */
class StickerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val canvas = (requireActivity() as EditorActivity).getCanvas()
        return controlPanel(requireContext()) {
            // 0 is no tint; 1..360 is the tint's hue plus one.
            val hsv = FloatArray(3)
            Color.colorToHSV(canvas.drawableColor, hsv)
            // A pure red tint has hue 0, so this slider starts at 1, and moving it to 121 sets a
            // fully saturated, full-brightness colour of hue 120. The colour 0 also has a hue of
            // 0, which is why it is checked for separately.
            slider("Colour", 360, if (canvas.drawableColor == 0) 0 else hsv[0].roundToInt() + 1) {
                canvas.setDrawableColor(if (it == 0) 0 else Color.HSVToColor(floatArrayOf(it - 1f, 1f, 1f)))
            }
            slider("Hue", 360, canvas.drawableHue) { canvas.setDrawableHue(it) }
            slider("Opacity", 255, canvas.drawableOpacity) { canvas.setDrawableOpacity(it) }
            slider("Shadow", 30, canvas.drawableShadow) { canvas.setDrawableShadow(it) }
        }
    }
}
