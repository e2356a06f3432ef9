/*
 * Paints the smoothed path that the base class builds from touch events, with round joins and
 * caps; it starts black at width 5 until setToolParam applies the configured width and color.
 */
package com.solvevex.android.visualizer.Drawing.Tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ToolPen extends AbsTool {
	private Paint m_penPaint = new Paint();

	public ToolPen() {
		m_penPaint.setAntiAlias(true);
		m_penPaint.setDither(true);
		m_penPaint.setColor(Color.BLACK);
		m_penPaint.setStrokeWidth(5);
		m_penPaint.setStyle(Paint.Style.STROKE);
		m_penPaint.setStrokeJoin(Paint.Join.ROUND);
		m_penPaint.setStrokeCap(Paint.Cap.ROUND);
	}


	public void draw(Canvas canvas) {
		canvas.drawPath(getPath(), m_penPaint);
	}


	public void setToolParam(ToolParam toolParam) {
		super.setToolParam(toolParam);
		
		m_penPaint.setStrokeWidth(toolParam.getStrokeWidth());
		m_penPaint.setColor(toolParam.getStrokeColor());
	}
}
