/*
 * Static helpers shared by the Robolectric tests. They pump the paused main looper, build raw
 * touch events, add square stickers at known places, and find controls by the text they show. find
 * walks the view tree; click and slider build on it, so tests can address the tab controls by
 * label instead of by id. tap and square go through the looper helpers, so what the editor posts
 * has run before the caller looks at the result.
 */
package com.velnonor.thumbnailmaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import library.sticker.core.model.DrawableSticker;
import library.sticker.core.model.Sticker;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

final class TestUtils {

    private TestUtils() {
    }

    /** Runs the main looper until done holds (Glide decodes on its own threads), 10 s at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls instead of idling once, because the main looper alone cannot finish work that
        // other threads are still doing. The sleep gives those threads time between polls.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked again after the loop, so a condition that becomes true at the
        // deadline still passes.
        assertTrue("condition not reached in 10 s", done.getAsBoolean());
    }

    static void idle(long millis) {
        // Moves the paused looper's clock forward by millis and runs what falls due; idle(0) runs
        // only the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Sends one event with a pointer at each (x, y) pair of points to view. */
    static void touch(View view, int action, float... points) {
        // Integer division pairs the coordinates, so an odd last value is ignored. Pointer ids run
        // from 0 to count - 1.
        int count = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The action is passed as it is, so a second pointer's down must come in already encoded
        // with its pointer index. Metas, buttons, device, edge flags, source and flags are 0, and
        // both precisions are 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A tap at (x, y) after a pause long enough not to make a double tap with the one before. */
    static void tap(View view, float x, float y) {
        // The 500 ms gap keeps this tap from pairing with an earlier one into a double tap.
        idle(500);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Picks a 100 x 100 square of color as a sticker and puts its top-left corner at (x, y). */
    static DrawableSticker square(EditorActivity editor, int color, float x, float y) {
        // A plain ColorDrawable reports an intrinsic size of -1, so both sizes are fixed at 100 to
        // give the sticker a real 100 x 100 area.
        editor.onStickerPicked(new ColorDrawable(color) {
            @Override
            public int getIntrinsicWidth() {
                return 100;
            }

            @Override
            public int getIntrinsicHeight() {
                return 100;
            }
        });
        idle(0);
        List<Sticker> stickers = editor.getCanvas().getStickers();
        // The newest sticker is the last in the canvas list.
        DrawableSticker sticker = (DrawableSticker) stickers.get(stickers.size() - 1);
        // setTranslate replaces the whole matrix, so any scale or position the editor gave on
        // adding is dropped and the square sits 100 x 100 with its corner at (x, y).
        sticker.getMatrix().setTranslate(x, y);
        return sticker;
    }

    /** The slider that follows the label text below root. */
    static SeekBar slider(View root, String label) {
        View text = find(root, label);
        ViewGroup parent = (ViewGroup) text.getParent();
        // The slider must be the very next sibling of its label. A missing label fails with a
        // NullPointerException here, and any other sibling fails the cast.
        return (SeekBar) parent.getChildAt(parent.indexOfChild(text) + 1);
    }

    /** The first view below root that shows or is described by text, clicked. */
    static void click(View root, String text) {
        View view = find(root, text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
        idle(0);
    }

    static View find(View root, String text) {
        // A depth-first search from root that returns the first view whose content description or
        // TextView text equals text exactly. contentEquals also matches styled CharSequence text.
        if (text.equals(String.valueOf(root.getContentDescription()))
                || root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
