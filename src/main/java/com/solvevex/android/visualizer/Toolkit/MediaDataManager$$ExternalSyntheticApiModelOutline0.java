/*
 * An empty abstract class with no fields or methods of its own.
 */
package com.solvevex.android.visualizer.Toolkit;

public abstract class MediaDataManager$$ExternalSyntheticApiModelOutline0 {
}
