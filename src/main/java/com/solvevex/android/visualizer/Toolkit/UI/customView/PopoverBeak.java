/*
 * Draws a filled triangle 20dp on each side whose tip is the middle of the left edge and whose
 * base is the right edge. The two-argument constructor reads paintColor from XML, falling back to
 * the popover_background color, and then calls init to set up the paint and build the path once.
 * onMeasure asks for 20dp square, and onDraw fills the stored path.
 */
package com.solvevex.android.visualizer.Toolkit.UI.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.MathToolkit;

public class PopoverBeak extends View {

    private Paint paint = new Paint();
    private Path path = new Path();
    private int paintColor;

    public PopoverBeak(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.PopoverBeak);
        // The fallback color applies when the paintColor attribute is not set.
        paintColor = a.getColor(R.styleable.PopoverBeak_paintColor, getResources().getColor(R.color.popover_background));

        // The array is recycled after the color is read and must not be used after that.
        a.recycle();
        // init comes after paintColor is read because it copies that color into the paint.
        init();

    }

    public PopoverBeak(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(){
        paint.setAntiAlias(true);
        paint.setColor(paintColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Path in dp: the tip at (0,10), up to (20,0), down the right edge to (20,20), then back
        // to the tip.
        path.moveTo(0,dpTopx(10));
        path.lineTo(dpTopx(20),dpTopx(0));
        path.lineTo(dpTopx(20),dpTopx(20));
        path.lineTo(0,dpTopx(10));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The natural size is 20dp by 20dp, the path's bounding box, so the whole triangle fits.
        int desiredWidth = (int) dpTopx(20);
        int desiredHeight = (int) dpTopx(20);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY takes the parent's size, AT_MOST takes the smaller of 20dp and the limit, and
        // UNSPECIFIED takes 20dp; under AT_MOST 10dp the view is 10dp and shows only part of the
        // triangle.
        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path keeps the fixed pixel size set at construction; it is not scaled to the
        // measured size.
        canvas.drawPath(path,paint);
    }

    /**
     * Converts dp to pixels with this view's context.
     */
    private float dpTopx(float dp){
        return MathToolkit.dpTopx(getContext(),dp);
    }


}
