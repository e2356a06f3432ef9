/*
 * Draws nothing and adds no behavior beyond the base class's path and parameter handling.
 */
package com.solvevex.android.visualizer.Drawing.Tool;

import android.graphics.Canvas;

public class ToolMove extends AbsTool {

	public ToolMove() {
	}

	public void draw(Canvas canvas) {
	
	}
	public void setToolParam(ToolParam toolParam) {
		super.setToolParam(toolParam);
	}

}
