/*
 * draw paints nothing and only the base parameter handling applies, yet hasDraw reports true, so
 * this tool counts as drawn; its text fields keep their default values.
 */
package com.solvevex.android.visualizer.Drawing.Tool;

import android.graphics.Canvas;
import android.graphics.Color;

public class ToolEdittext extends AbsTool {
	private String mStr=""; 
	private float xX = 0, yY = 0;
	private float textSize = 0;
	private int textColor = Color.parseColor("#E21921");
	
	public ToolEdittext() {

	}

	public void draw(Canvas canvas) {

	}
	public void setToolParam(ToolParam toolParam) {
		super.setToolParam(toolParam);
	}
	@Override
	public boolean hasDraw() {
		return true;
	}
}
