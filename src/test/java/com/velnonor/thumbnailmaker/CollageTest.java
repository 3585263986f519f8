/*
 * Opens the editor's collage dialog, picks a layout by its label and fills clips by double-tapping
 * them and answering the gallery request with a solid-colour PNG. The tests then read single
 * pixels from the canvas background or the collage bitmap, so each colour shows exactly where a
 * photo landed; one test calls PolygonUtils.contains directly on fixed shapes.
 */
package com.velnonor.thumbnailmaker;

import static com.velnonor.thumbnailmaker.TestUtils.idle;
import static com.velnonor.thumbnailmaker.TestUtils.tap;
import static com.velnonor.thumbnailmaker.TestUtils.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;

import com.example.collageview.CollageView;
import com.example.collageview.PolygonUtils;
import com.velnonor.video_thumbnail_maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** A collage made in the collage dialog becomes the canvas background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

    private EditorActivity editor;
    private CollageView collage;

    private void openDialog(String layout) {
        editor = Robolectric.setupActivity(EditorActivity.class);
        editor.findViewById(R.id.btnBGCollage).performClick();
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        collage = dialog.findViewById(R.id.collageView);
        TestUtils.click(dialog.getWindow().getDecorView(), layout);
        // A positive width shows the collage view is laid out before any coordinates are taken
        // from its size.
        assertTrue(collage.getWidth() > 0);
    }

    /** Double-taps (x, y) and hands back a picked photo of color from the gallery. */
    private void fill(float x, float y, int color) throws Exception {
        tap(collage, x, y);
        touch(collage, MotionEvent.ACTION_DOWN, x, y);
        touch(collage, MotionEvent.ACTION_UP, x, y);
        ShadowActivity shadow = shadowOf(editor);
        // The double-tap must have started an activity for a result, and only the request code
        // 11111 passes.
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(11111, gallery.requestCode);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // One solid colour, so any pixel the photo covers reads exactly that colour.
        photo.eraseColor(color);
        File file = new File(editor.getCacheDir(), "collage" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Sends the file's Uri back to the editor as if the picker had returned it.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void filledCollageBecomesTheBackground() throws Exception {
        openDialog("2");
        int w = collage.getWidth();
        int h = collage.getHeight();
        // The tap at three quarters of the width lands in the right-hand clip; the checks below
        // sample it near both ends and the left clip at a quarter of the width.
        fill(w * 0.75f, h / 2f, Color.RED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestUtils.click(dialog.getWindow().getDecorView(), "Done");
        assertFalse(dialog.isShowing());
        // The background is sampled at collage coordinates, so these checks expect it to share the
        // collage's size.
        Bitmap background = ((BitmapDrawable) editor.getCanvas().getBackground()).getBitmap();
        assertEquals("the photo covers its whole clip", Color.RED, background.getPixel(w / 2 + 4, 4));
        assertEquals(Color.RED, background.getPixel(w - 4, h - 4));
        assertEquals("the other clip stays empty", Color.WHITE, background.getPixel(w / 4, h / 2));
    }

    @Test
    public void doubleTapNearASlantedCutFillsTheClipItHits() throws Exception {
        openDialog("/");
        int w = collage.getWidth();
        int h = collage.getHeight();
        // The cut runs from 0.6 of the width at the top to 0.4 at the bottom.
        fill(w * 0.45f, h * 0.2f, Color.BLUE);
        Bitmap image = collage.getBitmap();
        // At 0.2 of the height the cut sits at 0.6 − 0.2 × 0.2 = 0.56 of the width, so x = 0.45 is
        // left of it and the photo fills the clip that was tapped.
        assertEquals(Color.BLUE, image.getPixel((int) (w * 0.45f), (int) (h * 0.2f)));
        // At 0.9 of the height the cut is at 0.42, so x = 0.5 lies across it in the clip that was
        // never filled.
        assertEquals(Color.WHITE, image.getPixel((int) (w * 0.5f), (int) (h * 0.9f)));
    }

    @Test
    public void secondFingerStartsFromWhereTheDragLeftThePhoto() throws Exception {
        openDialog("2");
        float x = collage.getWidth() * 0.75f;
        float y = collage.getHeight() / 2f;
        fill(x, y, Color.RED);
        idle(500);
        Bitmap before = collage.getBitmap();
        touch(collage, MotionEvent.ACTION_DOWN, x, y);
        touch(collage, MotionEvent.ACTION_MOVE, x, y + 30);
        Bitmap dragged = collage.getBitmap();
        // ACTION_POINTER_DOWN with index 1 shifted into the action adds a second finger at (x +
        // 30, y + 30) while the first stays where the drag ended.
        touch(collage, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y + 30, x + 30, y + 30);
        touch(collage, MotionEvent.ACTION_MOVE, x, y + 30, x + 30, y + 30);
        // The drag must change the image, and the second finger with its unmoved move must not, so
        // the gesture carries on from the dragged position.
        assertFalse(dragged.sameAs(before));
        assertTrue(dragged.sameAs(collage.getBitmap()));
    }

    @Test
    public void pointInPolygonFollowsTheEdges() {
        // (60, 60) lies beyond the hypotenuse because 60 + 60 > 100, and (-1, 50) is just left of
        // the vertical edge.
        java.util.List<PointF> triangle = Arrays.asList(new PointF(0, 0), new PointF(100, 0), new PointF(0, 100));
        assertTrue(PolygonUtils.INSTANCE.contains(triangle, new PointF(10, 10)));
        assertFalse(PolygonUtils.INSTANCE.contains(triangle, new PointF(60, 60)));
        assertFalse(PolygonUtils.INSTANCE.contains(triangle, new PointF(-1, 50)));
        // Edges run in to (50, 50) from the right-hand corners, cutting a wedge out of the square
        // that contains (90, 50).
        java.util.List<PointF> notch = Arrays.asList(new PointF(0, 0), new PointF(100, 0), new PointF(50, 50),
                new PointF(100, 100), new PointF(0, 100));
        assertFalse("inside the notch", PolygonUtils.INSTANCE.contains(notch, new PointF(90, 50)));
        assertTrue(PolygonUtils.INSTANCE.contains(notch, new PointF(20, 50)));
    }
}
