/*
 * Drives a SketchPadView laid out at 200 by 100 with synthetic touch sequences and inspects its
 * backing bitmap mBitmap and its undo index. The tests cover a pen stroke followed by clearAll, a
 * rectangle that stays pending until a later touch, and the eraser. Native graphics mode makes the
 * drawing really change pixels, so colours and transparency can be read back.
 */
package com.solvevex.android.visualizer.Drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvevex.android.visualizer.Drawing.Tool.DrawingToolType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchPadViewTest {
    private SketchPadView pad;

    @Before
    public void setUp() {
        // The view gets a null attribute set, and measure plus layout give it an exact 200 by 100
        // size before any touch arrives.
        pad = new SketchPadView(RuntimeEnvironment.getApplication(), null);
        pad.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 200, 100);
    }

    private void stroke(float x0, float x1, float y) {
        drag(x0, y, x1, y);
    }

    /**
     * Sends a down event, a move to the midpoint, a move to the end, and an up event, 10 ms apart
     * and sharing one down time. For example, drag(20, 20, 80, 80) passes through (50, 50).
     */
    private void drag(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Counts every pixel with nonzero alpha, which means 20000 checks on a 200 by 100 bitmap.
     */
    private int paintedPixels() {
        Bitmap b = pad.mBitmap;
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (Color.alpha(b.getPixel(x, y)) != 0) n++;
        return n;
    }

    @Test
    public void penDrawsInItsColourAndClearEmptiesThePad() {
        pad.getToolParam().setStrokeColor(Color.RED);
        stroke(20, 180, 50);
        // The pixel (100, 50) lies on the stroke from x 20 to x 180 at y 50.
        assertEquals(Color.RED, pad.mBitmap.getPixel(100, 50));
        assertEquals(1, pad.getUndoIndex());

        pad.clearAll();
        assertEquals(0, paintedPixels());
        // The stroke and clearAll each add one undo step, so the index goes from 1 to 2.
        assertEquals(2, pad.getUndoIndex());
    }

    @Test
    public void aRectangleIsCommittedAsDrawnWhenTheNextTouchFallsOutsideIt() {
        pad.getToolParam().setStrokeColor(Color.RED);
        pad.setToolType(DrawingToolType.eRECT);
        drag(20, 20, 80, 80);
        assertEquals("pending, not yet on the bitmap", 0, paintedPixels());

        // A touch that does not move, at (150, 50), falls outside the 20 to 80 rectangle and
        // commits it.
        drag(150, 50, 150, 50);
        assertEquals(Color.RED, pad.mBitmap.getPixel(20, 50));
        assertEquals(Color.RED, pad.mBitmap.getPixel(80, 50));
        // Both edges at y 50 are red while the centre stays transparent, so the rectangle is drawn
        // as an outline, not filled.
        assertEquals(0, Color.alpha(pad.mBitmap.getPixel(50, 50)));
        assertEquals(1, pad.getUndoIndex());
    }

    @Test
    public void eraserRemovesWhatThePenDrew() {
        stroke(20, 180, 50);
        int drawn = paintedPixels();
        assertTrue(drawn > 0);

        pad.setToolType(DrawingToolType.ERASER);
        stroke(20, 180, 50);
        assertEquals(0, Color.alpha(pad.mBitmap.getPixel(100, 50)));
        // Only a drop in the painted count is required, because the eraser need not cover the
        // whole width of the pen stroke.
        assertTrue(paintedPixels() < drawn);
    }
}
