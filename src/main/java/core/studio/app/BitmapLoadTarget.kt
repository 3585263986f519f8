/*
 * A Glide target that passes the loaded bitmap to the editor canvas as its background. When Glide
 * clears the request, it puts back a white background. The canvas is looked up from the activity
 * on each callback rather than kept.
 */
package core.studio.app

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.velnonor.thumbnailmaker.EditorActivity

/** Receives the editor's starting image from Glide and makes it the canvas background. */
class BitmapLoadTarget(private val activity: EditorActivity) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        activity.getCanvas().setBackgroundImage(resource)
    }

    /** Glide takes the bitmap back, so the canvas returns to its plain background. */
    override fun onLoadCleared(placeholder: Drawable?) {
        activity.getCanvas().setBackgroundSolidColor(Color.WHITE)
    }
}
