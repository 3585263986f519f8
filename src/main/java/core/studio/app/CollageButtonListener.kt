/*
 * A click listener that asks the editor for its collage dialog, passing the editor itself, and
 * shows that dialog.
 */
package core.studio.app

import android.view.View
import com.velnonor.thumbnailmaker.EditorActivity

/** The editor's collage button: shows the collage dialog. */
class CollageButtonListener(private val activity: EditorActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.getCollageDialog(activity).show()
    }
}
