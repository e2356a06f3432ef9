/*
 * Adds nothing to ICUVCCameraV4K_PRO and inherits all of its behaviour; only its own log tag is
 * new.
 */
package com.solvevex.android.camerakit;

import android.hardware.usb.UsbDevice;

public class ICUVCCameraV4K_ULTRA extends ICUVCCameraV4K_PRO {
    private final String TAG = getClass().getSimpleName();

    public ICUVCCameraV4K_ULTRA(UsbDevice device) {
        super(device);
    }
}
