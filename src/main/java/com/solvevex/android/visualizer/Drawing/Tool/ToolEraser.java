/*
 * Erases along the touch path: DST_OUT removes destination pixels under the stroke in proportion
 * to the paint's alpha, so this opaque paint clears fully and its color does not matter.
 */
package com.solvevex.android.visualizer.Drawing.Tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class ToolEraser extends AbsTool {
	private Paint m_eraserPaint = new Paint();

	public ToolEraser() {
		m_eraserPaint.setAntiAlias(true);
		m_eraserPaint.setDither(true);
		m_eraserPaint.setColor(Color.BLACK);
		m_eraserPaint.setStrokeWidth(5);
		m_eraserPaint.setStyle(Paint.Style.STROKE);
		m_eraserPaint.setStrokeJoin(Paint.Join.ROUND);
		m_eraserPaint.setStrokeCap(Paint.Cap.ROUND);
		
		m_eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}


	public void draw(Canvas canvas) {
		canvas.drawPath(getPath(), m_eraserPaint);
	}

	
	public void setToolParam(ToolParam toolParam) {
		super.setToolParam(toolParam);
		
		// The eraser is twice as wide as the configured stroke; a width of 5 erases a band 10
		// pixels wide.
		m_eraserPaint.setStrokeWidth(toolParam.getStrokeWidth() * 2);
	}
}
