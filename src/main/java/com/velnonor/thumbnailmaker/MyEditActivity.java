/*
 * Shows the drafts screen and reads the default shared preferences. When a value is stored under
 * "users", Gson parses it into a list whose element type comes from CanvasListTypeToken. The back
 * icon opens a BackPressDialog with a transparent window background.
 */
package com.velnonor.thumbnailmaker;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.common.CanvasListTypeToken;
import app.ui.common.dialog.BackPressDialog;

import com.google.gson.Gson;
import com.velnonor.video_thumbnail_maker.R;

import java.lang.reflect.Type;
import java.util.List;

public final class MyEditActivity extends AppCompatActivity {

    public ImageView backId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_edit_activy);

        this.backId = findViewById(R.id.btnBack_id);
        ImageView comingButton = findViewById(R.id.comingBtn);
        TextView myDesign = findViewById(R.id.myDesign);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The null default means a missing key leaves string null, so the Gson parse below is
        // skipped.
        String string = sharedPreferences.getString("users", (String) null);

        // Saved drafts are stored as a JSON list under "users".
        if (string != null) {
            Gson gson = new Gson();
            // Gson needs the token's full generic type, because a plain List class loses its
            // element type at runtime.
            Type type = new CanvasListTypeToken().getType();
            List list = (List) gson.fromJson(string, type);
        }

        this.backId.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                // A new dialog is built on every tap, with this activity as its context.
                BackPressDialog dialog = new BackPressDialog(MyEditActivity.this);

                Window window = dialog.getWindow();
                if (window != null) {
                    // A transparent window background leaves only the dialog's own layout visible,
                    // without the default window backdrop behind it.
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                dialog.show();
            }
        });
    }
}
