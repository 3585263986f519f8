/*
 * Drives the editor's CanvasView under Robolectric with native graphics: buttons are pressed with
 * performClick, gestures go in as synthetic touches in canvas pixels, and results are read from
 * the sticker list, the current sticker and each sticker's matrix. Each test gets a fresh activity
 * from open. Undo and redo go through the buttons, so each check covers what a gesture or setter
 * recorded as one history entry.
 */
package com.velnonor.thumbnailmaker;

import static com.velnonor.thumbnailmaker.TestUtils.click;
import static com.velnonor.thumbnailmaker.TestUtils.idle;
import static com.velnonor.thumbnailmaker.TestUtils.tap;
import static com.velnonor.thumbnailmaker.TestUtils.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velnonor.libraries.sticker.CanvasView;
import com.velnonor.video_thumbnail_maker.R;

import library.sticker.core.model.DrawableSticker;
import library.sticker.core.model.Sticker;
import library.sticker.core.model.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The canvas, its stickers, gestures, undo, zoom and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorCanvasTest {

    private EditorActivity editor;
    private CanvasView canvas;

    @Before
    public void open() {
        editor = Robolectric.setupActivity(EditorActivity.class);
        canvas = editor.getCanvas();
    }

    private boolean tabOpen() {
        return editor.findViewById(R.id.bottomTabLayout).getVisibility() == View.VISIBLE;
    }

    private void submitText(String text) {
        // Uses the latest dialog, so it must follow the click that opened the text dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) EditorActivity.Zoom.getEditTextDialog(editor).getEditText()).setText(text);
        click(dialog.getWindow().getDecorView(), "Done");
    }

    /** Draws the canvas as a frame on screen would, which places the selected sticker's icons. */
    private void frame() {
        canvas.draw(new android.graphics.Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private DrawableSticker square(float x, float y) {
        // The checks below show each square is 100 px on a side with its top-left at (x, y), is
        // appended to the list and opens the tab.
        return TestUtils.square(editor, Color.RED, x, y);
    }

    @Test
    public void textIsAddedCentredAndReplacedByDoubleTap() {
        editor.findViewById(R.id.btnText).performClick();
        submitText("Hello");
        TextSticker sticker = (TextSticker) canvas.getStickers().get(0);
        assertEquals("Hello", sticker.getText());
        assertTrue(tabOpen());
        assertTrue(canvas.getWidth() > 0);
        // The sticker's local centre, mapped through its matrix, must land within 1 px of the
        // canvas centre.
        float[] centre = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        sticker.getMatrix().mapPoints(centre);
        assertEquals(canvas.getWidth() / 2f, centre[0], 1);
        assertEquals(canvas.getHeight() / 2f, centre[1], 1);

        // A tap followed by another down and up forms a double tap on the text, which reopens the
        // dialog holding the current text.
        tap(canvas, centre[0], centre[1]);
        touch(canvas, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(canvas, MotionEvent.ACTION_UP, centre[0], centre[1]);
        assertEquals("Hello", EditorActivity.Zoom.getEditTextDialog(editor).getEditText().getText().toString());
        submitText("World");
        assertEquals(1, canvas.getStickers().size());
        // The edit changes the existing sticker in place rather than adding another.
        assertEquals("World", sticker.getText());

        // One undo brings back the old text, so the edit is a single history entry.
        editor.findViewById(R.id.btnUndo).performClick();
        assertEquals("Hello", sticker.getText());
    }

    @Test
    public void pickedStickerIsAddedAndDialogCloses() {
        editor.findViewById(R.id.btnSticker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Walks the dialog's view tree by position: the content's first child is a row, and its
        // first child's first child is the first sticker image.
        View row = ((android.view.ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ImageView first = (ImageView) ((android.view.ViewGroup) ((android.view.ViewGroup) row).getChildAt(0)).getChildAt(0);
        first.performClick();
        idle(0);
        assertTrue(canvas.getStickers().get(0) instanceof DrawableSticker);
        assertSame(canvas.getStickers().get(0), canvas.getCurrentSticker());
        assertFalse(dialog.isShowing());
        assertTrue(tabOpen());
    }

    @Test
    public void tapSelectsTopmostAndEmptySpaceDeselects() {
        DrawableSticker lower = square(100, 100);
        DrawableSticker upper = square(150, 100);
        Sticker hidden = square(150, 100);
        hidden.setVisible(false);
        // Closes the tab that adding the squares opened, so the first tap starts from a closed
        // tab.
        editor.onBackPressed();

        // (175, 150) is inside both visible squares, 100..200 and 150..250 across; the hidden one
        // on top is passed over and the topmost visible one is picked.
        tap(canvas, 175, 150);
        assertSame(upper, canvas.getCurrentSticker());
        assertTrue(tabOpen());
        // A locked sticker is passed over, so the same tap falls through to the one below.
        upper.setLocked(true);
        tap(canvas, 175, 150);
        assertSame(lower, canvas.getCurrentSticker());

        // (400, 300) misses every square, so the selection is cleared and the tab closes.
        tap(canvas, 400, 300);
        assertNull(canvas.getCurrentSticker());
        assertFalse(tabOpen());
    }

    @Test
    public void hitTestFollowsRotation() {
        Sticker sticker = square(100, 100);
        sticker.getMatrix().postRotate(45, 150, 150);
        // Turned 45 degrees about its centre (150, 150), the square becomes a diamond with tips
        // about 70.7 px from the centre: (150, 85) is 65 px above it and inside, though above the
        // old box top at 100, while (105, 105) is 45 + 45 = 90 px away along the axes and outside.
        tap(canvas, 150, 85);
        assertSame("above the box, inside the turned square", sticker, canvas.getCurrentSticker());
        tap(canvas, 105, 105);
        assertNull("corner of the box, outside the turned square", canvas.getCurrentSticker());
    }

    @Test
    public void dragMovesAndTwoFingersScaleAndRotate() {
        Sticker sticker = square(100, 100);
        idle(500);
        touch(canvas, MotionEvent.ACTION_DOWN, 150, 150);
        // A drag of (30, 20) from the centre moves the top-left corner from (100, 100) to (130,
        // 120).
        touch(canvas, MotionEvent.ACTION_MOVE, 180, 170);
        touch(canvas, MotionEvent.ACTION_UP, 180, 170);
        float[] corner = {0, 0};
        sticker.getMatrix().mapPoints(corner);
        assertArrayEquals(new float[] {130, 120}, corner, 0.01f);

        idle(500);
        touch(canvas, MotionEvent.ACTION_DOWN, 180, 170);
        touch(canvas, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 170, 230, 170);
        // The fingers start 100 px apart on a horizontal line about (180, 170) and end 200 px
        // apart on a vertical line about the same midpoint: twice the size and a quarter turn,
        // with no move.
        touch(canvas, MotionEvent.ACTION_MOVE, 180, 70, 180, 270);
        touch(canvas, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 180, 70, 180, 270);
        touch(canvas, MotionEvent.ACTION_UP, 180, 70);
        float[] side = {1, 0};
        sticker.getMatrix().mapVectors(side);
        assertArrayEquals("twice as large, a quarter turn", new float[] {0, 2}, side, 0.01f);

        // Two undos reverse the pinch and then the drag, so each gesture is one entry holding the
        // whole matrix.
        editor.findViewById(R.id.btnUndo).performClick();
        editor.findViewById(R.id.btnUndo).performClick();
        Matrix start = new Matrix();
        start.setTranslate(100, 100);
        assertEquals(start, sticker.getMatrix());
        // Redo reapplies only the drag; the pinch entry stays on the redo side.
        editor.findViewById(R.id.btnRedo).performClick();
        corner = new float[] {0, 0};
        sticker.getMatrix().mapPoints(corner);
        assertArrayEquals(new float[] {130, 120}, corner, 0.01f);

        idle(500);
        touch(canvas, MotionEvent.ACTION_DOWN, 180, 170);
        touch(canvas, MotionEvent.ACTION_MOVE, 200, 170);
        // The second finger joins after a 20 px drag and no finger moves afterwards, so the corner
        // must stay at the dragged (150, 120) rather than jump.
        touch(canvas, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 170, 220, 170);
        touch(canvas, MotionEvent.ACTION_MOVE, 200, 170, 220, 170);
        corner = new float[] {0, 0};
        sticker.getMatrix().mapPoints(corner);
        assertArrayEquals("a second finger keeps the drag", new float[] {150, 120}, corner, 0.01f);
    }

    @Test
    public void cornerIconsZoomFlipAndClose() {
        Sticker sticker = square(100, 100);
        idle(500);
        frame();
        // The down lands on the icon at the bottom-right corner (200, 200); moving it to (250,
        // 250) doubles its distance from the centre (150, 150), so the sticker doubles around that
        // centre and its corner goes from (100, 100) to (50, 50).
        touch(canvas, MotionEvent.ACTION_DOWN, 200, 200);
        touch(canvas, MotionEvent.ACTION_MOVE, 250, 250);
        touch(canvas, MotionEvent.ACTION_UP, 250, 250);
        float[] corner = {0, 0};
        sticker.getMatrix().mapPoints(corner);
        assertArrayEquals("zoom icon: twice as large around the centre", new float[] {50, 50}, corner, 0.01f);

        frame();
        // After the zoom the top-right corner is at (250, 50), and the flip moves the local origin
        // there.
        tap(canvas, 250, 50);
        corner = new float[] {0, 0};
        sticker.getMatrix().mapPoints(corner);
        assertArrayEquals("flip icon: mirrored", new float[] {250, 50}, corner, 0.01f);
        tap(canvas, 150, 150);
        assertSame("a flipped sticker is still hit", sticker, canvas.getCurrentSticker());

        frame();
        // Icons follow the sticker's corners, so after the flip (250, 250) is where the local
        // bottom-left corner sits. Dragging it from (100, 100) to (−100, 100) off the centre is a
        // quarter turn at the same length, moving the local origin from (250, 50) to (250, 250).
        touch(canvas, MotionEvent.ACTION_DOWN, 250, 250);
        touch(canvas, MotionEvent.ACTION_MOVE, 50, 250);
        touch(canvas, MotionEvent.ACTION_UP, 50, 250);
        corner = new float[] {0, 0};
        sticker.getMatrix().mapPoints(corner);
        assertArrayEquals("rotate icon: a quarter turn", new float[] {250, 250}, corner, 0.01f);

        frame();
        // After the quarter turn the local top-left corner sits at (250, 250), and the icon there
        // takes the sticker off the canvas.
        tap(canvas, 250, 250);
        assertTrue("close icon", canvas.getStickers().isEmpty());
        assertFalse(tabOpen());
        // Undo puts the very same object back.
        editor.findViewById(R.id.btnUndo).performClick();
        assertSame(sticker, canvas.getStickers().get(0));
    }

    @Test
    public void undoAndRedoEachTextCommand() {
        editor.findViewById(R.id.btnText).performClick();
        submitText("Undo me");
        TextSticker text = (TextSticker) canvas.getStickers().get(0);
        View undo = editor.findViewById(R.id.btnUndo);
        View redo = editor.findViewById(R.id.btnRedo);

        // Each setter records one entry, so the five undos below take them back newest first.
        canvas.setTextColor(Color.RED);
        canvas.setAlignment(Layout.Alignment.ALIGN_CENTER);
        canvas.setFontFakeBold(true);
        canvas.setItalicValue(-0.25f);
        canvas.setTextBackgroundColor(Color.YELLOW);

        undo.performClick();
        // Background mode is off again, so backgroundColor reports transparent.
        assertEquals(Color.TRANSPARENT, text.backgroundColor());
        undo.performClick();
        assertEquals(0f, text.getTextPaint().getTextSkewX(), 0);
        undo.performClick();
        assertFalse(text.isBold());
        undo.performClick();
        assertEquals(Layout.Alignment.ALIGN_NORMAL, text.getAlignment());
        assertFalse(text.getAlignmentSet());
        undo.performClick();
        assertEquals(Color.BLACK, text.getInnerPaint().getColor());

        // Five redos replay the entries oldest first, ending with every setting restored.
        for (int i = 0; i < 5; i++) {
            redo.performClick();
        }
        assertEquals(Color.RED, text.getInnerPaint().getColor());
        assertEquals(Layout.Alignment.ALIGN_CENTER, text.getAlignment());
        assertTrue(text.isBold());
        assertEquals(-0.25f, text.getInnerPaint().getTextSkewX(), 0);
        assertEquals(Color.YELLOW, text.backgroundColor());
    }

    @Test
    public void undoTakesAddOffAndSwapBackRedoRepeats() {
        Sticker first = square(0, 0);
        Sticker second = square(0, 0);
        canvas.moveSticker(0, 1);
        assertSame(first, canvas.getStickers().get(1));
        View undo = editor.findViewById(R.id.btnUndo);
        View redo = editor.findViewById(R.id.btnRedo);

        // The first undo reverses the move; the second takes off the last added sticker and leaves
        // nothing selected.
        undo.performClick();
        assertSame(first, canvas.getStickers().get(0));
        undo.performClick();
        assertEquals(1, canvas.getStickers().size());
        assertNull(canvas.getCurrentSticker());
        redo.performClick();
        redo.performClick();
        assertEquals(java.util.Arrays.asList(second, first), canvas.getStickers());

        // After undoing the move, adding a third square records a new entry, so the following redo
        // has nothing to apply and first stays at index 0.
        undo.performClick();
        square(0, 0);
        redo.performClick();
        assertEquals("a new entry clears redo", 3, canvas.getStickers().size());
        assertSame(first, canvas.getStickers().get(0));
    }

    @Test
    public void zoomStepsWithinLimitsAndGreysTheButtonAtALimit() {
        FloatingActionButton in = editor.findViewById(R.id.zoomInId);
        FloatingActionButton out = editor.findViewById(R.id.zoomOutId);
        int grey = ContextCompat.getColor(editor, R.color.inactiveColor);
        // Each press adds 0.1 from 1: nine presses give 1.9, short of the limit.
        for (int i = 0; i < 9; i++) {
            in.performClick();
        }
        assertEquals(1.9f, canvas.getScale(), 0.001f);
        assertTrue(in.getBackgroundTintList().getDefaultColor() != grey);
        // The tenth press reaches 2 and the eleventh is held at that upper limit, greying the
        // button.
        in.performClick();
        in.performClick();
        assertEquals(2f, canvas.getScale(), 0.001f);
        assertEquals(grey, in.getBackgroundTintList().getDefaultColor());
        // Twenty steps of 0.1 down from 2 would reach 0, but the scale stops at 0.5 and only the
        // zoom-out button is greyed.
        for (int i = 0; i < 20; i++) {
            out.performClick();
        }
        assertEquals(0.5f, canvas.getScale(), 0.001f);
        assertEquals(grey, out.getBackgroundTintList().getDefaultColor());
        assertTrue(in.getBackgroundTintList().getDefaultColor() != grey);
    }

    @Test
    public void backClosesTabThenAsksBeforeLeaving() {
        square(0, 0);
        assertTrue(tabOpen());
        editor.findViewById(R.id.btnBack).performClick();
        assertNull(canvas.getCurrentSticker());
        assertFalse(tabOpen());

        square(0, 0);
        // With a tab open the first back only closes it; the second shows a confirmation dialog,
        // and the editor finishes only after its confirm button.
        editor.onBackPressed();
        assertFalse(tabOpen());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void bitmapShowsBackgroundAndEffectButNoSelection() {
        canvas.setBackgroundSolidColor(Color.BLUE);
        Sticker sticker = square(100, 100);
        // Taken while the square is selected and compared with the bitmap after deselecting, so
        // the export leaves out the selection border.
        Bitmap selected = canvas.getBitmap();
        canvas.setCurrentSticker(null);
        assertTrue("no selection border", selected.sameAs(canvas.getBitmap()));
        // (5, 5) is outside the square at 100..200, so it shows the solid background.
        assertEquals(Color.BLUE, selected.getPixel(5, 5));
        assertEquals(Color.RED, selected.getPixel(150, 150));

        Bitmap white = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // A 16 by 9 white effect starts at opacity 128.
        canvas.setEffect(white);
        assertEquals(Integer.valueOf(128), canvas.getEffectOpacity());
        canvas.setEffectOpacity(255);
        // At full opacity the white effect covers the blue background at (5, 5).
        assertEquals(Color.WHITE, canvas.getBitmap().getPixel(5, 5));
        // Rendering the bitmap leaves the sticker's visibility as it was.
        assertTrue(sticker.isVisible());
    }
}
