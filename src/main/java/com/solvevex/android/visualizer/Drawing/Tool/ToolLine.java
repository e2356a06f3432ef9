/*
 * Draws one straight segment between a start and end point read from the ToolParam given to
 * setToolParam; draw does not use the touch path that the base class records.
 */
package com.solvevex.android.visualizer.Drawing.Tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ToolLine extends AbsTool {
	private Paint m_penPaint = new Paint();
	private float sX,sY,eX,eY;
	public ToolLine() {
		m_penPaint.setAntiAlias(true);
		m_penPaint.setDither(true);
		m_penPaint.setColor(Color.BLACK);
		m_penPaint.setStrokeWidth(5);
		m_penPaint.setStyle(Paint.Style.STROKE);
		m_penPaint.setStrokeJoin(Paint.Join.ROUND);
		m_penPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void draw(Canvas canvas) {
		canvas.drawLine(sX, sY, eX, eY, m_penPaint);
	}
	public void setToolParam(ToolParam toolParam) {
		super.setToolParam(toolParam);
		
		m_penPaint.setStrokeWidth(toolParam.getStrokeWidth());
		m_penPaint.setColor(toolParam.getStrokeColor());
		
		// The start point is TextX/TextY and the end point is TextnX/TextnY; until setToolParam
		// runs, all four are 0, which gives a zero-length line.
		sX = toolParam.getTextX();
		sY = toolParam.getTextY();
		eX = toolParam.getTextnX();
		eY = toolParam.getTextnY();

	}
	@Override
	public boolean hasDraw() {		
		return true;
	}

}
