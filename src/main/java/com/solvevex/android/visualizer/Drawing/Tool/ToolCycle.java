/*
 * Draws an oval outline inside the rectangle spanned by a start and end point, which come from the
 * ToolParam passed to setToolParam rather than from the touch path. Stroke width and color come
 * from the same parameter, and hasDraw always reports true.
 */
package com.solvevex.android.visualizer.Drawing.Tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class ToolCycle extends AbsTool {
	private Paint m_penPaint = new Paint();
	private float sX,sY,eX,eY;
	public ToolCycle() {
		sX=0;sY=0;eX=0;eY=0;
		m_penPaint.setAntiAlias(true);
		m_penPaint.setDither(true);
		m_penPaint.setColor(Color.BLACK);
		m_penPaint.setStrokeWidth(5);
		m_penPaint.setStyle(Paint.Style.STROKE);
		m_penPaint.setStrokeJoin(Paint.Join.ROUND);
		m_penPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void draw(Canvas canvas) {
		RectF temp = new RectF();
		temp.left = sX;
		temp.top = sY;
		temp.right = eX;
		temp.bottom = eY;
		// A full 360 degree sweep with useCenter false, stroked, traces the outline of the oval.
		canvas.drawArc(temp, 0, 360, false, m_penPaint);
	}
	public void setToolParam(ToolParam toolParam) {
		super.setToolParam(toolParam);
		
		m_penPaint.setStrokeWidth(toolParam.getStrokeWidth());
		m_penPaint.setColor(toolParam.getStrokeColor());
		
		m_penPaint.setStrokeWidth(toolParam.getStrokeWidth());
		m_penPaint.setColor(toolParam.getStrokeColor());
		
		// The start corner is the TextX/TextY pair and the end corner is TextnX/TextnY; (10,10)
		// and (110,60) give an oval 100 wide and 50 tall.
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
