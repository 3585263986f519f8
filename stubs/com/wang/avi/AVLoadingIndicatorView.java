// Stand-in for the AVLoadingIndicatorView library (com.wang.avi), which no registry here serves:
// the app only inflates it from a layout, so it is the platform's spinning indeterminate progress
// indicator under the library's name.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
