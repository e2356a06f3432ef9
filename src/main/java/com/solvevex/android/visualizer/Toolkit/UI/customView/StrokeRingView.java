/*
 * Draws a white circle of adjustable radius centered in the view. onSizeChanged moves the center
 * to half the width and height, and setRadius changes the radius; both request a redraw.
 */
package com.solvevex.android.visualizer.Toolkit.UI.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.solvevex.android.visualizer.R;

public class StrokeRingView extends View {

    private final Paint mPaint=new Paint();
    /**
     * Starts at (20,20) until the first onSizeChanged replaces it with the view's center.
     */
    private final Point centerPoint=new Point(20,20);
    private int mRadius;
    private final int paintStroke=2;
    /**
     * Radius in pixels, not dp, used until setRadius is called.
     */
    private final int defaultRadius=10;

    public StrokeRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius=defaultRadius;
        initView();
    }

    public StrokeRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRadius=defaultRadius;
        initView();
    }

    private void initView(){
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setStrokeWidth(paintStroke);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer halving, so a 41x41 view centers at (20,20).
        centerPoint.set(w/2,h/2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerPoint.x,centerPoint.y,mRadius,mPaint);
    }


    /**
     * The radius is in pixels and is used as given, with no range check.
     */
    public void setRadius(int radius){
        mRadius=radius;
        invalidate();
    }
}
