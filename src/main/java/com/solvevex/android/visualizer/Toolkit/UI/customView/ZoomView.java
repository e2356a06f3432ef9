/*
 * Draws a small outlined box showing which part of a zoomed content area is on screen, at one
 * eighth of that area's size. initView stores the MatrixController and sizes the view. reDrawView
 * reads the controller's matrix, undoes its scale and translation, and maps the base rectangle
 * into the box that onDraw strokes. The touch callbacks show the view on down, redraw on move and
 * hide it 800 ms after up; the next down cancels a pending hide.
 */
package com.solvevex.android.visualizer.Toolkit.UI.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.MatrixController;

public class ZoomView extends View {
    private final Paint mPaint = new Paint();
    private final int paintStroke = 2;
    /**
     * Half of paintStroke. The drawn box is shifted by this much so the outer half of the 2 px
     * stroke stays inside the view.
     */
    private final int halfPaintStroke = 1;
    private final RectF mRect = new RectF();
    private final RectF mRectDraw = new RectF();
    private final Matrix mMatrix = new Matrix();

    /**
     * Created with no Looper, so it posts to the thread that built the view. The delayed hide
     * therefore runs on the UI thread.
     */
    private final Handler handler = new Handler();

    private final int HIDE_DELAY = 800;

    private MatrixController mMatrixController;

    public ZoomView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public ZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        initPaint();
        setBackgroundColor(getResources().getColor(R.color.panelGray));
    }

    public void initView(int maxWidth, int maxHeight, MatrixController matrixController) {
        setMatrixController(matrixController);
        initSize(maxWidth, maxHeight);
    }

    private void initPaint() {
        mPaint.setColor(getResources().getColor(R.color.text_green));
        mPaint.setStrokeWidth(paintStroke);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Expects the view to already have layout params, as it does when inflated in a parent. For
     * example, 800x600 gives a 100x75 rectangle in a 102x77 view, with the extra 2 px for the
     * stroke.
     */
    public void initSize(int width, int height) {
        width = width / 8;
        height = height / 8;

        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width + paintStroke;
        params.height = height + paintStroke;

        setLayoutParams(params);

        mRect.set(0, 0, width, height);
        mRectDraw.set(mRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(mRectDraw, mPaint);
    }

    public void onTouchDown() {
        // Drops any hide queued by an earlier onTouchUp, so a quick second touch keeps the box on
        // screen.
        handler.removeCallbacksAndMessages(null);
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public void onTouchMove() {
        reDrawView();
    }

    public void onTouchUp() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getVisibility() == View.VISIBLE) {
                    setVisibility(View.GONE);
                }
            }
        }, HIDE_DELAY);
    }

    /**
     * Android matrix values hold scaleX at 0, transX at 2, scaleY at 4 and transY at 5. For
     * example, with scale 2 and transX -400, a 100 px wide rectangle becomes 50 px wide and moves
     * right by 400/2/8 = 25, then by 1 for the stroke, giving left 26 and right 76. With no
     * controller it returns and leaves the previous box.
     */
    public void reDrawView() {
        if (mMatrixController == null) {
            return;
        }
        float[] values = new float[9];
        mMatrixController.getMatrix().getValues(values);

        mMatrix.reset();

        mMatrix.postScale(1 / values[0], 1 / values[4]);
        mMatrix.postTranslate(-(values[2] / values[0]) / 8, -(values[5] / values[4]) / 8);
        mMatrix.postTranslate(halfPaintStroke, halfPaintStroke);

        // Resets from the unscaled rectangle each time, so transforms don't build up across
        // redraws.
        mRectDraw.set(mRect);
        mMatrix.mapRect(mRectDraw);

        invalidate();
    }

    /**
     * Shows the box, redraws it and schedules the hide, for zoom changes that arrive without touch
     * events.
     */
    public void update() {
        onTouchDown();
        onTouchMove();
        onTouchUp();
    }

    public void setMatrixController(MatrixController matrixController) {
        this.mMatrixController = matrixController;
    }
}
