/*
 * Plain stand-in for the maker's USB (UVC) camera driver, which is native code and is not served:
 * a frame size of the camera.
 */
package com.solvevex.android.serenegiant.usb;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
