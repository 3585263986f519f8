/*
 * Saves the canvas bitmap as a PNG in the app's image folder, under a name stamped with the
 * current time in milliseconds. It then shows the file's full path in a long toast, so saves made
 * in different milliseconds never overwrite each other.
 */
package core.studio.app

import android.view.View
import android.widget.Toast
import com.velnonor.thumbnailmaker.EditorActivity
import core.util.common.AppUtils
import java.io.File

/** The editor's save button: writes the canvas image to a PNG file and tells the user where. */
class SaveButtonListener(private val activity: EditorActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        val name = "thumbnail_${System.currentTimeMillis()}.png"
        val file = AppUtils.writePng(activity.getCanvas().getBitmap(), File(AppUtils.imageFolder(activity), name))
        Toast.makeText(activity, "Saved to ${file.absolutePath}", Toast.LENGTH_LONG).show()
    }
}
