/*
 * Draws a rectangle outline as a closed four-corner path between a start and end corner read from
 * ToolParam in setToolParam, without using the touch path; hasDraw always reports true.
 */
package com.solvevex.android.visualizer.Drawing.Tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class ToolRect extends AbsTool {
	
	private Paint m_penPaint = new Paint();
	private float sX = 0,sY = 0,eX = 0,eY = 0;
	public ToolRect() {
		m_penPaint.setAntiAlias(true);
		m_penPaint.setDither(true);
		m_penPaint.setColor(Color.BLACK);
		m_penPaint.setStrokeWidth(5);
		m_penPaint.setStyle(Paint.Style.STROKE);
		m_penPaint.setStrokeJoin(Paint.Join.ROUND);
		m_penPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void draw(Canvas canvas) {
		// keep the bottom edge inside the canvas
		float bottom = eY;
		// On an 800-pixel-tall canvas, an eY of 950 puts the bottom at 800 and an eY of -20 puts
		// it at 0; no other coordinate is limited.
		if (eY > canvas.getHeight()) {
			bottom = canvas.getHeight();
		} else if (eY < 0) {
			bottom = 0;
		}
		// Drawing is skipped only when the start point equals the corner (eX, bottom), so a
		// zero-width but tall rectangle still draws as a line.
		if (sX != eX || sY != bottom){
			Path path = new Path();
			path.moveTo(sX, sY);
			path.lineTo(eX, sY);
			path.lineTo(eX, bottom);
			path.lineTo(sX, bottom);
			path.lineTo(sX, sY);
			path.close();
			canvas.drawPath(path, m_penPaint);
		}
	}

	public void setToolParam(ToolParam toolParam) {
		super.setToolParam(toolParam);
		
		m_penPaint.setStrokeWidth(toolParam.getStrokeWidth());
		m_penPaint.setColor(toolParam.getStrokeColor());
		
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
