/*
 * Callbacks for the Effect tab: the chosen effect image and its opacity.
 */
package core.studio.app.tabs.effect

interface EffectListener {
    /** path is a URI of the effect image, or "" for none. */
    fun onEffectSelected(path: String)

    fun onEffectOpacityChanged(opacity: Int)
}
