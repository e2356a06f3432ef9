/*
 * Plain stand-in for the maker's USB (UVC) camera driver, which is native code and is not served.
 * The stand-in produces no frames, so this callback is only kept by UVCCamera.
 */
package com.solvevex.android.serenegiant.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    void onFrame(ByteBuffer frame);

    void onByteFrame(byte[] frame);
}
