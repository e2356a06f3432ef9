/*
 * Declares no methods, so implementing it requires nothing.
 */
package com.solvevex.android.visualizer.Drawing.Tool;

public interface ISketchPadListener {
}
