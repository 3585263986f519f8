/*
 * Opens one of three screens from the home activity, chosen by an index fixed at construction.
 * Index 0 launches the editor, 1 the drafts screen and 2 the saved screen.
 */
package com.velnonor.thumbnailmaker;

import android.view.View;

import app.util.nav.ActivityLauncher;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int index;

    public final MainActivity host;
    public MainActivityClickListener(int i, MainActivity obj) {
        this.index = i;
        this.host = obj;
    }
    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                ActivityLauncher.launch(this.host, EditorActivity.class);
                return;
            case 1:
                ActivityLauncher.launch(this.host, MyEditActivity.class);
                return;
            case 2:
                ActivityLauncher.launch(this.host, MySaveActivity.class);
                return;
            default:
                // Any other index ends in a NullPointerException, because throwing null raises
                // one.
                throw null;
        }

    }
}
