/*
 * A callback that the collage dialog calls with its finished bitmap, which then replaces the
 * editor canvas background.
 */
package core.studio.app

import android.graphics.Bitmap
import com.velnonor.thumbnailmaker.EditorActivity

/** Takes the finished collage from the collage dialog and makes it the canvas background. */
class CollageListener(private val activity: EditorActivity) {

    fun onCollageCreated(collage: Bitmap) {
        activity.getCanvas().setBackgroundImage(collage)
    }
}
