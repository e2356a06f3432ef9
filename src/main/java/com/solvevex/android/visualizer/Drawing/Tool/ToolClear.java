/*
 * Clears the whole canvas to transparent when drawn, since CLEAR mode ignores the given white;
 * hasDraw returns true, so it counts as drawn without any touch movement.
 */
package com.solvevex.android.visualizer.Drawing.Tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

public class ToolClear extends AbsTool {
	private Paint m_penPaint = new Paint();
	
	public ToolClear() {
		
	}

	public void draw(Canvas canvas) {
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
	}
	public void setToolParam(ToolParam toolParam) {
		super.setToolParam(toolParam);

	}
	@Override
	public boolean hasDraw() {		
		return true;
	}
}
