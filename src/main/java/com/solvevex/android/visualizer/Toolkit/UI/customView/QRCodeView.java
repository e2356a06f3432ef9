/*
 * Covers the whole view with a translucent black overlay, cuts a clear square out of its center
 * and draws an optional title just above the square. onMeasure sizes the square from a third of
 * the available width, caps it at 400dp, centers it and places the title. setTitle changes the
 * text, and optionally its color, and places it again from the last measured square.
 * getQRCodeRectSize reports the square's size in pixels.
 */
package com.solvevex.android.visualizer.Toolkit.UI.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;

import com.solvevex.android.visualizer.R;

public class QRCodeView extends View {

    /**
     * The clear square, in view pixels; empty until the first onMeasure.
     */
    private final Rect QRCodeRect=new Rect();
    private final Paint mPaint=new Paint();
    private final Paint mTextPaint=new Paint();
    private String title="";
    private int startX,startY;
    /**
     * Caps for the square's sides in dp, turned into pixels in onMeasure.
     */
    private int maxWidth = 400;

    private int maxHeight = 400;
    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mPaint.setColor(Color.TRANSPARENT);
        // CLEAR makes drawRect wipe the pixels it covers instead of painting them, which cuts the
        // square out of the overlay drawn just before it.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mTextPaint.setColor(getResources().getColor(R.color.white));
        mTextPaint.setTextSize(dpToPx(getContext(),20));

    }

    /**
     * Rounds dp times the screen density; 20dp at density 2.75 gives 55 px.
     */
    public int dpToPx(Context context, int dp){
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 邊長為寬度的三分之一
        int width = MeasureSpec.getSize(widthMeasureSpec)/3;
        // Height copies width so the hole is square; only the width spec sets its size. A 1080 px
        // width gives a 360 px side, and the cap applies only once a third of the width exceeds
        // 400dp.
        int height = width;
        int maxWidthPx=dpToPx(getContext(),maxWidth);
        int maxHeightPx=dpToPx(getContext(),maxHeight);
        if(width>maxWidthPx){
            width = maxWidthPx;
        }
        if(height>maxHeightPx){
            height = maxHeightPx;
        }

        // Centered in the full spec sizes: with 1080x1920 and a 360 px side, left = (1080-360)/2 =
        // 360 and top = (1920-360)/2 = 780.
        int left=(int)((MeasureSpec.getSize(widthMeasureSpec)-width)/2);
        int top=(int)((MeasureSpec.getSize(heightMeasureSpec)-height)/2);
        QRCodeRect.set(left,top,left+width,top+height);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        startX=(int)(QRCodeRect.centerX()-mTextPaint.measureText(title)/2);
        // The baseline is top minus half the text height minus descent, so the bottom of the text
        // sits half a text height above the square.
        startY=(int)(QRCodeRect.top-(fontMetrics.descent - fontMetrics.ascent)/2-fontMetrics.descent);
        // The measured size still comes from the specs alone; the square affects only drawing.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The overlay fills everything first; the CLEAR rect then wipes the square from it, and
        // the title goes on top.
        canvas.drawColor(getResources().getColor(R.color.BLACK_A080));
        canvas.drawRect(QRCodeRect,mPaint);
        canvas.drawText(title,startX,startY,mTextPaint);
    }

    public void setTitle(String title){
        this.title=title;
        // This overload always sets the text color back to white, replacing a color given earlier
        // to the two-argument version.
        mTextPaint.setColor(Color.WHITE);
        float text_width = mTextPaint.measureText(title);
        // 取得文字高度
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float text_height = (float) (fontMetrics.descent - fontMetrics.ascent);

        // The text is centered horizontally above the square. It uses the rect from the last
        // measure, and onMeasure places it again whenever the rect changes.
        startX=(int)(QRCodeRect.centerX()-text_width/2);
        startY=(int)(QRCodeRect.top-text_height/2-fontMetrics.descent);

        invalidate();
    }

    /**
     * Places the text like setTitle(String) but uses the given color.
     */
    public void setTitle(String title,int color){
        this.title=title;
        mTextPaint.setColor(color);
        float text_width = mTextPaint.measureText(title);
        // 取得文字高度
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float text_height = (float) (fontMetrics.descent - fontMetrics.ascent);

        startX=(int)(QRCodeRect.centerX()-text_width/2);
        startY=(int)(QRCodeRect.top-text_height/2-fontMetrics.descent);

        invalidate();
    }

    /**
     * Returns 0x0 before the first measure.
     */
    public Size getQRCodeRectSize(){
        return new Size(QRCodeRect.width(),QRCodeRect.height());
    }

}
