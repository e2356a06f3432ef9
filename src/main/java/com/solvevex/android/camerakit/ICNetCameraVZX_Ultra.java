/*
 * Subclass of ICNetCameraVZX that passes its IP unchanged to the parent constructor.
 */
package com.solvevex.android.camerakit;

public class ICNetCameraVZX_Ultra extends ICNetCameraVZX {

    public ICNetCameraVZX_Ultra(String IP) {
        super(IP);
    }
}
