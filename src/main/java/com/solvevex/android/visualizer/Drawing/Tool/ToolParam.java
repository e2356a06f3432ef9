/*
 * Carries the settings the tools read: stroke width and color, several coordinate pairs and text
 * fields, with defaults of width 5, red and text size 40. Shape tools take their start corner from
 * the TextX/TextY pair and their end corner from TextnX/TextnY.
 */
package com.solvevex.android.visualizer.Drawing.Tool;

import android.graphics.Color;

/**
 * The properties of Tool
 *
 */
public class ToolParam {
	
	private int mStrokeWidth;
	private int mStrokeColor;
	private String mStr;
	private float nX;
	private float nY;
	private float mX;
	private float mY;
	private float bX;
	private float bY;
	private int txtSize;
	
	public ToolParam() {
		mStrokeWidth = 5;
		mStrokeColor = Color.RED;
		mStr = "";
		nX = 0;
		nY = 0;
		mX = 0;
		mY = 0;
		bX = 0;
		bY= 0;
		txtSize =40;
	}
	public void setTextX(float sX){
		this.mX = sX;
	}
	public float getTextX(){
		return mX;
	}
	public void setTextY(float sY){
		this.mY = sY;
	}
	public float getTextY(){
		return mY;
	}
	public void setTextnX(float eX){
		this.nX = eX;
	}
	public float getTextnX(){
		return nX;
	}
	public void setTextnY(float eY){
		this.nY = eY;
	}
	public float getTextnY(){
		return nY;
	}	
	public void setTextbX(float Y){
		this.bX = Y;
	}
	public float getTextbX(){
		return bX;
	}	
	public void setTextbY(float Y){
		this.bY = Y;
	}
	public float getTextbY(){
		return bY;
	}	
	public void setStrokeWidth(int strokeWidth) {
		mStrokeWidth = strokeWidth;
	}
	
	public int getStrokeWidth() {
		return mStrokeWidth;
	}
	
	public void setStrokeColor(int strokeColor) {
		mStrokeColor = strokeColor;
	}
	
	public int getStrokeColor() {
		return mStrokeColor;
	}
	
	/**
	 * Copies only the stroke color and width from the other instance, so coordinates, text and
	 * size keep their current values; AbsTool uses this to keep its own copy.
	 */
	public void setToolParam(ToolParam toolParam) {
		
		mStrokeColor = toolParam.mStrokeColor;
		mStrokeWidth = toolParam.mStrokeWidth;
	}
}
