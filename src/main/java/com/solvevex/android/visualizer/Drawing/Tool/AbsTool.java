/*
 * Base for drawing tools: it records a touch gesture as a smoothed Path and keeps its own copy of
 * the tool parameters, and subclasses supply draw, reading the path through getPath.
 */
package com.solvevex.android.visualizer.Drawing.Tool;

import android.graphics.Path;

public abstract class AbsTool implements ITool {
	private float mCurX = 0;
	private float mCurY = 0;
	private boolean mHasDrawn = false;
	private Path mPath;
	private ToolParam mToolParam;
	
	public AbsTool() {
		mPath = new Path();
		mToolParam = new ToolParam();
	}
	
	public boolean hasDraw() {
		return mHasDrawn;
	}
	
	public void touchDown(float x, float y) {
		mCurX = x;
		mCurY = y;
		mPath.reset();
		mPath.moveTo(x, y);
	}

	public void touchMove(float x, float y) {

		float dx = Math.abs(x-mCurX);
		float dy = Math.abs(y-mCurY);
				
		// Each segment uses the previous point as the control point and ends at the midpoint; a
		// move from (0,0) to (10,20) ends at (5,10).
		mPath.quadTo(mCurX, mCurY, (x+mCurX)/2, (y + mCurY)/2);
			
		mHasDrawn = true;
		
		mCurX = x;
		mCurY = y;				
	}

	public void touchUp(float x, float y) {		
		mPath.lineTo(x, y);
	}

	public void setToolParam(ToolParam toolParam) {
		if (null == toolParam) {
			throw new NullPointerException(" ToolParam can NOT be null. ");
		}
		
		mToolParam.setToolParam(toolParam);
	}
	
	protected Path getPath() {
		return mPath;
	}

}
