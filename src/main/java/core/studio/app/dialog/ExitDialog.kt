package core.studio.app.dialog

import android.app.Activity
import app.ui.common.dialog.BackPressDialog

/** Asked when Back is pressed on the editor's main bar: confirm closes the editor. */
class ExitDialog(activity: Activity) : BackPressDialog(activity)
