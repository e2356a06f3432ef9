package com.solvevex.android.visualizer.Preview.NewFragment;

import android.content.Intent;

import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.visualizer.Preview.Sink;
import com.solvevex.android.visualizer.Toolkit.UI.customView.GridLinesView;

/**
 * What the main screen and its popups ask of a preview, whatever its layout. The int argument names
 * the slot (1 or 2) in the two-camera layouts; single-pane previews ignore it.
 */
public interface NewPreviewInterface {

    enum PreviewMode { Normal, Split, PiP, FloatingWindow }

    void prepareOpenCamera(ICCamera camera, int slot);

    void setResolution(String resolution, int slot);

    void setFilter(int filter, int slot);

    void setFreeze(boolean isFreeze, int slot);

    GridLinesView getGridLinesView(int slot);

    /**
     * PiP's stopStreaming asks a pane for its sink with slot 0.
     */
    Sink getSink(int slot);

    /**
     * Gives callers the pane behind a slot. PiP returns the window for 2 and the master pane for
     * any other slot.
     */
    NewPreviewInterface getPreview(int slot);

    void onCameraOpened(ICCamera camera, int slot);

    void onCameraClosed();

    /**
     * Part of the interface because PiP hands the activity's result on to its window, which is a
     * view.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Marks the preview whose settings popup is open; a preview that shows no mark keeps this.
     */
    default void onHighLight(boolean isHighLight) {
    }
}
