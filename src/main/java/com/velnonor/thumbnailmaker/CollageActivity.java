/*
 * Inflates the collage screen's layout when the activity is created, and holds no state or
 * listeners of its own.
 */
package com.velnonor.thumbnailmaker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velnonor.video_thumbnail_maker.R;

public final class CollageActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
    }

}
