/*
 * Contract for drawing tools: touch callbacks build the stroke, setToolParam styles it, and draw
 * paints it onto a Canvas.
 */
package com.solvevex.android.visualizer.Drawing.Tool;

import android.graphics.Canvas;

public interface ITool {
	
	public void touchDown(float x, float y);
	public void touchMove(float x, float y);
	public void touchUp(float x, float y);
	public void draw(Canvas canvas);
	public void setToolParam(ToolParam toolParam);
	public boolean hasDraw();
}
