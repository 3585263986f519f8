/*
 * A confirmation dialog built from the dialog_back_press layout. Its buttons either just close it
 * or close it and then finish the activity it was built with.
 */
package app.ui.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.velnonor.video_thumbnail_maker.R;

/**
 * Asks before leaving a screen: confirm finishes the activity, cancel only closes the dialog.
 */
public class BackPressDialog extends Dialog {

    private final Activity activity;

    public BackPressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_back_press);
        findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btnConfirm).setOnClickListener(v -> {
            // The dialog's window is closed first, before the activity that owns it finishes.
            dismiss();
            activity.finish();
        });
    }
}
