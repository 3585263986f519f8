/*
 * Robolectric tests that drive EditorActivity through its bottom tool tabs and check the result on
 * the CanvasView. A fresh editor and its canvas come from open() before every test. Controls are
 * reached with the TestUtils helpers, which find them by the label text they show, and results are
 * read from the canvas's stickers, background and selection, or from pixels of canvas.getBitmap().
 * Gallery flows are answered by hand through the ShadowActivity: the pick returns a PNG written to
 * the cache, then the crop intent is run in a built UCropActivity and its result is fed back to
 * the editor. Native graphics mode makes those pixel reads come from real drawing.
 */
package com.velnonor.thumbnailmaker;

import static com.velnonor.thumbnailmaker.TestUtils.click;
import static com.velnonor.thumbnailmaker.TestUtils.idle;
import static com.velnonor.thumbnailmaker.TestUtils.slider;
import static com.velnonor.thumbnailmaker.TestUtils.square;
import static com.velnonor.thumbnailmaker.TestUtils.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velnonor.libraries.sticker.CanvasView;
import com.velnonor.video_thumbnail_maker.R;
import com.yalantis.ucrop.UCropActivity;

import library.sticker.core.model.DrawableSticker;
import library.sticker.core.model.Sticker;
import library.sticker.core.model.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/** Gallery and crop, effects, the text and sticker tabs, layers, save, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {

    /**
     * Replaced before every test by open(), so no test sees stickers or tabs left by another.
     */
    private EditorActivity editor;
    private CanvasView canvas;

    @Before
    public void open() {
        // setupActivity runs create, start and resume, so the views and the canvas exist when
        // getCanvas() is called.
        editor = Robolectric.setupActivity(EditorActivity.class);
        canvas = editor.getCanvas();
    }

    /**
     * The bar where the open tool shows its controls; every label and slider search in these tests
     * starts from it.
     */
    private View tab() {
        return editor.findViewById(R.id.bottomTabLayout);
    }

    /** Opens the tab of button, picks a width x height image in the gallery and runs the crop. */
    private Bitmap pickAndCrop(int button, int requestCode, int width, int height, boolean leaveTab) throws Exception {
        // The tool button opens its tab and idle(0) runs what it posted, so the "Gallery" entry
        // exists before it is clicked.
        editor.findViewById(button).performClick();
        idle(0);
        click(tab(), "Gallery");
        ShadowActivity shadow = shadowOf(editor);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        // The request code tells which tool asked: 123 for the image tab and 124 for the
        // background, as the tests pass them.
        assertEquals(requestCode, gallery.requestCode);
        // A real solid green file is needed because the crop screen decodes the picked URI from
        // disk.
        File photo = new File(editor.getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked file to the editor as the gallery's result, which should make it
        // start the crop for result next.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop activity finishes inside onCreate, so after setup() its result code and intent
        // are already set.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        // The cropped file is decoded here so tests can check its size, whatever the editor later
        // does with it.
        Uri output = result.getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI);
        Bitmap cropped = BitmapFactory.decodeFile(output.getPath());
        // With leaveTab the tab is closed before the crop result comes back, which is the case the
        // editor must ignore.
        if (leaveTab) {
            editor.onBackPressed();
        }
        // Answered with the crop's own request intent, so the result matches the crop request and
        // not the gallery one.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, result);
        idle(0);
        return cropped;
    }

    @Test
    public void galleryImageIsCroppedFreelyIntoASticker() throws Exception {
        // A 200 x 100 pick in the image tab is not forced to a ratio, so the whole image comes
        // back as the first sticker; the "Hue" slider exists only while the sticker tab is open.
        Bitmap cropped = pickAndCrop(R.id.btnImage, 123, 200, 100, false);
        assertEquals(200, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        assertTrue(canvas.getStickers().get(0) instanceof DrawableSticker);
        assertNotNull("the Sticker tab is open", slider(tab(), "Hue"));
    }

    @Test
    public void galleryImageIsCroppedToSixteenByNineForTheBackground() throws Exception {
        // The background crop is 16:9: for 160 x 160 the full width 160 needs height 160 * 9 / 16
        // = 90, which fits, so the result is 160 x 90.
        Bitmap cropped = pickAndCrop(R.id.btnBackground, 124, 160, 160, false);
        assertEquals(160, cropped.getWidth());
        assertEquals(90, cropped.getHeight());
        assertTrue(canvas.getBackground() instanceof BitmapDrawable);

        // For 320 x 90 the full width would need height 180, more than 90, so the height stays 90
        // and the width becomes 90 * 16 / 9 = 160.
        cropped = pickAndCrop(R.id.btnBackground, 124, 320, 90, false);
        assertEquals("a wide image keeps its height", 160, cropped.getWidth());
        assertEquals(90, cropped.getHeight());
    }

    @Test
    public void cropReturningAfterTheTabClosedIsDropped() throws Exception {
        // The result arrives after back closed the image tab, so no sticker may be added.
        pickAndCrop(R.id.btnImage, 123, 100, 100, true);
        assertTrue(canvas.getStickers().isEmpty());
    }

    @Test
    public void effectIsChosenFadedAndNoneReturnsToMainBar() throws Exception {
        editor.findViewById(R.id.btnEffect).performClick();
        idle(0);
        // With no effect applied, "None" closes the tab and hands back to the main bar.
        click(tab(), "None");
        assertEquals(View.GONE, tab().getVisibility());

        editor.findViewById(R.id.btnEffect).performClick();
        idle(0);
        click(tab(), "cool.png");
        // The effect is loaded off the main thread, so the looper is pumped until the canvas
        // reports an opacity.
        TestUtils.waitFor(() -> canvas.getEffectOpacity() != null);
        slider(tab(), "Opacity").setProgress(200);
        // The slider value reaches the canvas unchanged: progress 200 gives opacity 200.
        assertEquals(Integer.valueOf(200), canvas.getEffectOpacity());
        click(tab(), "None");
        assertEquals("none keeps an effect that is on", View.VISIBLE, tab().getVisibility());
    }

    @Test
    public void textTabControlsChangeTheTextAndStartFromIt() {
        editor.findViewById(R.id.btnText).performClick();
        // The text button opens the edit dialog; text is typed through it and "Done" adds the
        // sticker.
        EditorActivity.Zoom.getEditTextDialog(editor).getEditText().setText("Tab");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Done");
        TextSticker text = (TextSticker) canvas.getStickers().get(0);
        // Insertion order fixes the order in which the sliders are set, and the same map later
        // checks that each slider shows its value again.
        Map<String, Integer> values = new LinkedHashMap<>();
        values.put("Outline", 7);
        values.put("Shadow left / right", 30);
        values.put("Shadow up / down", 5);
        values.put("Shadow blur", 4);
        values.put("Opacity", 100);
        values.put("Line spacing", 10);
        values.put("Letter spacing", 20);
        values.put("Word spacing", 15);
        values.forEach((label, value) -> slider(tab(), label).setProgress(value));
        // The Outline slider's parent holds the label and control rows, among them the colour row
        // that follows the "Background" label.
        ViewGroup colours = (ViewGroup) slider(tab(), "Outline").getParent();
        click(tab(), "Centre");
        View background = colours.getChildAt(colours.indexOfChild(TestUtils.find(tab(), "Background")) + 1);
        ((ViewGroup) background).getChildAt(3).performClick();

        // Some sliders are stored as-is and some are mapped: outline 7 gives stroke 7, but shadow
        // progress 30 gives offset 10 and line spacing 10 gives a multiplier of 1.5.
        assertEquals(7f, text.getTextPaint().getStrokeWidth(), 0);
        assertEquals(10f, text.getShadowHorizontal(), 0);
        assertEquals(1.5f, text.getLineSpacingMultiplier(), 0.001f);
        assertEquals(Layout.Alignment.ALIGN_CENTER, text.getAlignment());
        assertEquals(Color.RED, text.backgroundColor());

        // Back closes the tab. Tapping the sticker at the canvas centre opens it again, so the
        // sliders must start from the sticker's stored values.
        editor.onBackPressed();
        tap(canvas, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        idle(0);
        values.forEach((label, value) -> assertEquals(label, (int) value, slider(tab(), label).getProgress()));
    }

    @Test
    public void stickerTabControlsShowInTheDrawing() {
        // The white square covers 0..100 on both axes, so (50, 50) lies inside it.
        DrawableSticker white = square(editor, Color.WHITE, 0, 0);
        // Colour progress 241 is expected to tint the selected white square to pure blue.
        slider(tab(), "Colour").setProgress(241);
        assertEquals(Color.BLUE, canvas.getBitmap().getPixel(50, 50));

        // Adding the red square selects it. It covers x 200..300, so (250, 50) is inside it and
        // (305, 105) lies just past its bottom-right corner, where only the shadow reaches.
        DrawableSticker red = square(editor, Color.RED, 200, 0);
        slider(tab(), "Hue").setProgress(120);
        int turned = canvas.getBitmap().getPixel(250, 50);
        // Turning the hue by 120 should leave more green than red in a pure red pixel; the hex
        // string shows the pixel if the check fails.
        assertTrue(Integer.toHexString(turned), Color.green(turned) > Color.red(turned));
        slider(tab(), "Shadow").setProgress(10);
        assertTrue(Color.red(canvas.getBitmap().getPixel(305, 105)) < 255);
        slider(tab(), "Opacity").setProgress(0);
        // At opacity 0 the square no longer shows, and the pixel reads white.
        assertEquals(Color.WHITE, canvas.getBitmap().getPixel(250, 50));

        editor.onBackPressed();
        // Tapping inside the red square selects it again and reloads its values into the tab,
        // while the white square keeps hue 0, so the controls change only the selected sticker.
        tap(canvas, 250, 50);
        idle(0);
        assertEquals(120, slider(tab(), "Hue").getProgress());
        assertEquals(10, slider(tab(), "Shadow").getProgress());
        assertSame(red, canvas.getCurrentSticker());
        assertEquals(0, white.getHue());
    }

    @Test
    public void layerButtonShowsListWhoseRowSelectsItsSticker() {
        Sticker first = square(editor, Color.RED, 0, 0);
        square(editor, Color.BLUE, 200, 0);
        View layers = editor.findViewById(R.id.layerLayout);
        editor.findViewById(R.id.btnLayer).performClick();
        assertEquals(View.VISIBLE, layers.getVisibility());
        RecyclerView list = editor.findViewById(R.id.layerRecyclerView);
        idle(0);
        // One row per sticker; row 0 is the first sticker added, as the click below shows.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        assertSame(first, canvas.getCurrentSticker());
        // Undo removes the last sticker added, and the list must shrink with it without being
        // reopened.
        editor.findViewById(R.id.btnUndo).performClick();
        assertEquals("undo takes the last add off the list", 1, list.getAdapter().getItemCount());
        // The same button toggles the layer panel shut.
        editor.findViewById(R.id.btnLayer).performClick();
        assertEquals(View.GONE, layers.getVisibility());
    }

    @Test
    public void saveWritesTheCanvasImageAndSaysWhere() {
        canvas.setBackgroundSolidColor(Color.MAGENTA);
        editor.findViewById(R.id.btnSave).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast text is taken from its first '/' onwards as the saved file's path.
        File saved = new File(toast.substring(toast.indexOf('/')));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // The saved image has the canvas's width, and its corner pixel shows the solid background.
        assertEquals(canvas.getWidth(), image.getWidth());
        assertEquals(Color.MAGENTA, image.getPixel(1, 1));
    }

    @Test
    public void shareSendsTheCanvasImage() throws Exception {
        canvas.setBackgroundSolidColor(Color.CYAN);
        editor.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser that wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The image is shared through a content URI, so it is read back through the content
        // resolver and not as a file path.
        try (InputStream in = editor.getContentResolver().openInputStream(uri)) {
            assertEquals(Color.CYAN, BitmapFactory.decodeStream(in).getPixel(1, 1));
        }
        // After sharing no sticker is selected, and the editor stays open.
        assertNull(canvas.getCurrentSticker());
        assertFalse(editor.isFinishing());
    }
}
