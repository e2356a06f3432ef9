/*
 * Lets WebRTC treat this object as a camera source while it produces no frames of its own.
 * initialize stores the observer, and startCapture and stopCapture only report started or stopped
 * to it. The requested width, height and frame rate are ignored.
 */
package com.solvevex.android.visualizer.WebRTC;

import android.content.Context;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;

public class CustomVideoCapturer implements VideoCapturer {
    private final String TAG = this.getClass().getSimpleName();

    private CapturerObserver mCapturerObserver;

    private Context mContext;

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context,
                           CapturerObserver capturerObserver) {
        mContext = context;
        mCapturerObserver = capturerObserver;
    }

    /**
     * initialize must run first, or mCapturerObserver is still null here.
     */
    @Override
    public void startCapture(int i, int i1, int i2) {
        mCapturerObserver.onCapturerStarted(true);
    }

    @Override
    public void stopCapture() {
        mCapturerObserver.onCapturerStarted(false);
    }

    @Override
    public void changeCaptureFormat(int i, int i1, int i2) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean isScreencast() {
        return false;
    }


}
