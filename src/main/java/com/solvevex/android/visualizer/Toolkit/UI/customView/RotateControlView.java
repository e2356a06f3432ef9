package com.solvevex.android.visualizer.Toolkit.UI.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RotateControlView extends View {

    private float degree,newdegree;
    private Point centerPoint=new Point();
    private Matrix matrix=new Matrix();
    private Matrix inverseMatrix =new Matrix();
    private Bitmap bitmap;
    private RectF greenPointRect=new RectF();
    private boolean touchGreenPoint=false;



    public RotateControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RotateControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing if no bitmap was ever assigned, and nothing shown here assigns one.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    public void setRotateValue(int degree){
        this.degree=degree;
        newdegree=degree;
        matrix.reset();
        // The rotation is negated and taken around centerPoint, which stays at (0,0) until it is
        // set.
        matrix.postRotate(-degree,centerPoint.x,centerPoint.y);
        invalidate();
        // Every call returns normally after the matrix is updated and a redraw is requested.
    }
}
