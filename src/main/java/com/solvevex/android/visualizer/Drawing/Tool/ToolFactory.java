/*
 * Returns a new tool for each drawing type, but NONE and ARROW fall through the switch to null, so
 * callers must check the result.
 */
package com.solvevex.android.visualizer.Drawing.Tool;

public abstract class ToolFactory {
	public static ITool createTool(DrawingToolType toolType) {
		switch(toolType) {
		case PEN:
			return new ToolPen();
		case ERASER:
			return new ToolEraser();
			case eTEXT:
				return new ToolEdittext();
				case eMove:
					return new ToolMove();
				case eRECT:
					return new ToolRect();
					case eCycle:
						return new ToolCycle();
						case Clear:
							return new ToolClear();
							case eLine:
								return new ToolLine();	
								case eTriangle:
									return new ToolTriangle();
		}
		
		return null;
	}
}
