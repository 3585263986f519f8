/*
 * Builds the home screen by finding its three buttons and listing the file names under the
 * backgrounds asset folder. Those names go to a CategoryAdapter that fills the main RecyclerView.
 * Each button gets a MainActivityClickListener with its own index, and that index picks the screen
 * to open.
 */
package com.velnonor.thumbnailmaker;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.common.adapter.CategoryAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velnonor.video_thumbnail_maker.R;

import java.io.IOException;
import java.util.Objects;

public final class MainActivity extends AppCompatActivity {
    public FloatingActionButton fabButton;
    public TextView draftButton, savedFolderButton;
    public RecyclerView mainCategoryRecycler;
    public CategoryAdapter adapter;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        this.fabButton = findViewById(R.id.fab_id);
        this.draftButton = findViewById(R.id.draft_id);
        this.savedFolderButton = findViewById(R.id.savedFolder_id);
        String[] list;
        try {
            // An IOException from the asset manager is rethrown unchecked, so onCreate fails here
            // instead of going on without a list.
            list = getAssets().list("backgrounds");
        } catch (IOException e) {
            throw MainActivity.<RuntimeException>sneakyThrow(e);
        }
        // A null list stops onCreate with a NullPointerException before it can reach the adapter.
        Objects.requireNonNull(list);
        this.mainCategoryRecycler = findViewById(R.id.main_recycler);
        CategoryAdapter adapter = new CategoryAdapter(this, list);
        this.adapter = adapter;
        this.mainCategoryRecycler.setAdapter(adapter);
        // The index chosen in onClick depends on these numbers, so changing them changes which
        // screen each button opens.
        this.fabButton.setOnClickListener(new MainActivityClickListener(0,this));
        this.draftButton.setOnClickListener(new MainActivityClickListener(1,this));
        this.savedFolderButton.setOnClickListener(new MainActivityClickListener(2,this));
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
