/*
 * Lists the drawing tool kinds with fixed integer codes; the static block maps each code to its
 * constant after all constants exist.
 */
package com.solvevex.android.visualizer.Drawing.Tool;

import android.util.SparseArray;

public enum DrawingToolType {
	NONE(0),PEN(1), ERASER(2), eTEXT(3), ARROW(4), eRECT(5), eCycle(6), eMove(7), 
	eLine(8),eTriangle(9),Clear(10);
	
	private int _value;
    private static SparseArray map = new SparseArray();
    DrawingToolType(int Value)
    {
        this._value = Value;
    }
    
    static {
    	
    	DrawingToolType [] values = DrawingToolType.values();
    	for (DrawingToolType type : values) {
    		map.put(type._value, type);
    	}
    }
}
