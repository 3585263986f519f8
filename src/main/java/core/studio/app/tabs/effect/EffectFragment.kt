/*
 * Builds the Effect tab from the shared control helpers and sends every choice to the
 * EffectListener given to it. The None button sends an empty path, an image from the effects row
 * sends its asset URI, and the slider sends an opacity from 0 to 255.
 */
package core.studio.app.tabs.effect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import core.studio.app.tabs.controlPanel
import core.studio.app.tabs.slider
import core.util.common.AppUtils

/** The Effect tab: the effect images of the "effects" asset folder, none, and the opacity. */
class EffectFragment(private val listener: EffectListener) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        controlPanel(requireContext()) {
            addView(Button(context).apply {
                text = "None"
                setOnClickListener { listener.onEffectSelected("") }
            })
            // Only the URI is passed on; the drawable that the row also supplies is ignored.
            addView(AppUtils.assetImageRow(context, "effects") { _, uri -> listener.onEffectSelected(uri) })
            // A new effect starts at 128, as CanvasView sets it.
            slider("Opacity", 255, 128) { listener.onEffectOpacityChanged(it) }
        }
}
