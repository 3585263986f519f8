/*
 * A single Gallery button that starts an image pick through the host activity. The activity's
 * onActivityResult then receives the chosen image under request code 124.
 */
package core.studio.app.tabs.background

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import core.util.common.AppUtils

/** The Background tab: opens the gallery with request code 124, whose pick the editor crops. */
class BackgroundFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        Button(requireContext()).apply {
            text = "Gallery"
            setOnClickListener { AppUtils.pickImage(requireActivity(), 124) }
        }
}
