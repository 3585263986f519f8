/*
 * Robolectric tests of the home screen and the screens it opens. Each button or row is clicked and
 * the next started intent is read from the activity's shadow. The list test then builds the editor
 * from that same intent and waits until the picked background has loaded. The drafts and saved
 * screens are checked through the leave dialog they show.
 */
package com.velnonor.thumbnailmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.collageview.CollageView;
import com.velnonor.video_thumbnail_maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The home list and buttons, drafts, saved, the leave dialog and the collage screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    @Test
    public void listEntryOpensEditorWithItsBackground() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.main_recycler);
        // One row per file in the app's backgrounds asset folder.
        assertEquals(main.getAssets().list("backgrounds").length, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        // The row passes its background as an asset URI string under "bmp_img".
        String uri = next.getStringExtra("bmp_img");
        assertTrue(uri, uri.startsWith("file:///android_asset/backgrounds/"));

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, next).setup().get();
        // The editor loads the background asynchronously, so the test pumps the looper until the
        // canvas has a bitmap background.
        TestUtils.waitFor(() -> editor.getCanvas().getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // ids and screens are parallel: button i must start screen i. Each getNextStartedActivity
        // call consumes one intent, so every pass of the loop reads the intent its own click
        // started.
        int[] ids = {R.id.fab_id, R.id.draft_id, R.id.savedFolder_id};
        Class<?>[] screens = {EditorActivity.class, MyEditActivity.class, MySaveActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void draftsReadStoredListAndAskBeforeLeaving() {
        // One draft is stored as JSON under "users" with commit(), which writes synchronously, so
        // the list is in place before the screen reads it when it is created.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("users", "[{\"name\":\"first\"}]").commit();
        MyEditActivity drafts = Robolectric.setupActivity(MyEditActivity.class);
        drafts.backId.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog and leave the screen open; only confirm finishes it.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(drafts.isFinishing());

        drafts.backId.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(drafts.isFinishing());
    }

    @Test
    public void savedScreenAsksBeforeLeaving() {
        MySaveActivity saved = Robolectric.setupActivity(MySaveActivity.class);
        saved.findViewById(R.id.btnBack_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(saved.isFinishing());
    }

    @Test
    public void collageScreenShowsCollageView() {
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class,
                new Intent().setClassName("com.velnonor.video_thumbnail_maker", CollageActivity.class.getName()))
                .setup().get();
        assertNotNull(collage.<CollageView>findViewById(R.id.collageView));
    }
}
