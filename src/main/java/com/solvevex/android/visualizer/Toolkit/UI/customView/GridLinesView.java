/*
 * Draws an optional grid of lines over its area: mode 1 gives 3x3 cells, 2 gives 4x4 and 3 gives
 * 8x8, and any other mode draws nothing. setGridMode stores the mode, requests a redraw and posts
 * the mode to liveDataGrid for observers. onMeasure stores the final measured size in screenWidth
 * and screenHeight, and drawGrid spaces its lines across that size.
 */
package com.solvevex.android.visualizer.Toolkit.UI.customView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

public class GridLinesView extends View {

    private int currentMode=0;
    /**
     * Posted values reach observers later, on the main thread, so the 0 from configure and each
     * mode from setGridMode arrive after the call has returned.
     */
    public MutableLiveData liveDataGrid = new MediatorLiveData();
    Paint paintFill,paintStroke;
    /**
     * Line extents for drawGrid: initSize first derives them from the display width, and each
     * onMeasure then replaces them with the measured size.
     */
    int screenWidth,screenHeight;

    /**
     * Aspect ratio for onMeasure; while either part is 0 the measured size is left as the specs
     * give it.
     */
    private int mRatioWidth = 0;

    private int mRatioHeight = 0;

    public GridLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public GridLinesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configure();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight) {
        } else {
            // The ratio is kept by shortening one side: with 1080x1920 and a 16:9 ratio, 1080 <
            // 1920*16/9 = 3413, so height becomes 9*1080/16 = 607.
            if (width < height * mRatioWidth / mRatioHeight) {
                height = mRatioHeight * width / mRatioWidth;
            } else {
                width = mRatioWidth * height / mRatioHeight;
            }
        }
        screenWidth=width;
        screenHeight=height;
        // Called after super so this size replaces the default measurement.
        setMeasuredDimension( width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 1: 3x3, 2: 4x4, 3: 8x8
        switch (currentMode){
            case 1:
                GridLines(canvas);
                break;
            case 2:
                fourXfour(canvas);
                break;
            case 3:
                eightXeight(canvas);
                break;
        }
    }


    private void configure(){
        initPaints();
        initSize();
        // Observers start at mode 0, matching currentMode's starting value.
        liveDataGrid.postValue(0);
    }
    private void initSize(){
        screenWidth= Resources.getSystem().getDisplayMetrics().widthPixels;
        // Integer division runs before the multiply: a 1080 px width gives 1080/16 = 67, times 9 =
        // 603, until onMeasure sets the real size.
        screenHeight=screenWidth /16 * 9;
    }
    private void initPaints(){
        paintFill = new Paint();
        paintFill.setAntiAlias(true);
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.WHITE);
        paintFill.setStrokeWidth(2);

        paintStroke = new Paint();
        paintStroke.setAntiAlias(true);
        paintStroke.setStyle(Paint.Style.FILL);
        paintStroke.setColor(Color.BLACK);
        paintStroke.setStrokeWidth(10);

    }

    public void setGridMode(int mode){
        currentMode=mode;
        invalidate();
        liveDataGrid.postValue(mode);
    }

    public int getGridMode(){
        return currentMode;
    }


    /**
     * Draws the 3x3 grid for mode 1.
     */
    private void GridLines(Canvas canvas){
        drawGrid(3,3,canvas);
    }

    private void fourXfour(Canvas canvas){
        drawGrid(4,4,canvas);
    }

    private void eightXeight(Canvas canvas){
        drawGrid(8,8,canvas);
    }

    /**
     * Draws x-1 vertical and y-1 horizontal inner lines at even fractions of the size; x=3 on a
     * 1080 px width puts lines at 360 and 720. The float division keeps lines at exact fractions
     * instead of rounded pixels.
     */
    private void drawGrid(int x,int y,Canvas canvas){
        for(int i=1;i<x;i++){
            // Each line is drawn twice, the 10 px black one first and the 2 px white one over it,
            // giving a white line with a dark edge. drawLine uses the stroke width whatever the
            // paint style is.
            canvas.drawLine(screenWidth /(float)x*i,0,screenWidth /(float)x*i,screenHeight,paintStroke);
            canvas.drawLine(screenWidth /(float)x*i,0,screenWidth /(float)x*i,screenHeight,paintFill);
        }



        for(int i=1;i<y;i++){
            canvas.drawLine(0,screenHeight /(float)y*i,screenWidth,screenHeight /(float)y*i,paintStroke);
            canvas.drawLine(0,screenHeight /(float)y*i,screenWidth,screenHeight /(float)y*i,paintFill);
        }

    }

}
