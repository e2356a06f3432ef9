/*
 * Behaves exactly as ICUVCCameraVZR_ULTRA, adding only a log tag taken from the class name.
 */
package com.solvevex.android.camerakit;

import android.hardware.usb.UsbDevice;

public class ICUVCCameraVZX_ULTRA extends ICUVCCameraVZR_ULTRA {
    private final String TAG = getClass().getSimpleName();

    public ICUVCCameraVZX_ULTRA(UsbDevice device) {
        super(device);
    }
}
