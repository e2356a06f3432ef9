/*
 * Behaves exactly as ICUVCCameraVZR, adding only a log tag named after this class.
 */
package com.solvevex.android.camerakit;

import android.hardware.usb.UsbDevice;

public class ICUVCCameraVZR_ULTRA extends ICUVCCameraVZR {
    private final String TAG = getClass().getSimpleName();

    public ICUVCCameraVZR_ULTRA(UsbDevice device) {
        super(device);
    }
}
