/*
 * Shows the saved-work screen, whose back icon opens a BackPressDialog the same way the drafts
 * screen does.
 */
package com.velnonor.thumbnailmaker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.common.dialog.BackPressDialog;

import com.velnonor.video_thumbnail_maker.R;

public final class MySaveActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_save);
        ImageView backIcon=findViewById(R.id.btnBack_id);
        backIcon.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                // Each tap creates a fresh dialog bound to this activity.
                BackPressDialog dialog = new BackPressDialog(MySaveActivity.this);
                Window window = dialog.getWindow();
                if (window != null) {
                    // Making the window background transparent lets only the dialog's layout show,
                    // with no default backdrop.
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.show();
            }
        });

    }
}
