package com.solvevex.android.visualizer.Preview.NewFragment;

import androidx.fragment.app.Fragment;

import com.solvevex.android.visualizer.MainFragment.CameraCaptureFragment;

/**
 * The preview the main screen shows in its frame: one pane (Normal), two panes (Split) or a pane
 * with a floating window (PiP).
 */
public abstract class NewPreviewFragment extends Fragment implements NewPreviewInterface {

    /**
     * Halts the preview's cameras and streaming. The PiP layout calls it from onStop.
     */
    public abstract void stop();

    public abstract void doCaptureFunction(CameraCaptureFragment.CaptureFunctionType type);

    /**
     * Each layout decides which panes receive the broadcast; PiP sends it to the master pane
     * alone.
     */
    public abstract void broadCastRotate(boolean clockwise);

    public abstract void broadCastZoom();
}
