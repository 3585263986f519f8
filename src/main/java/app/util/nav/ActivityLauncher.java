/*
 * A static helper that starts another activity with an explicit intent. The private constructor
 * keeps it from being instantiated.
 */
package app.util.nav;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    /** Opens the screen cls on top of activity. */
    public static void launch(Activity activity, Class<? extends Activity> cls) {
        activity.startActivity(new Intent(activity, cls));
    }
}
