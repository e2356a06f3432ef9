/*
 * Plain stand-in for the maker's USB (UVC) camera driver, which is native code and is not served.
 * No native code and no frames: it keeps what is set and answers what is read. Standard controls
 * keep their int values; a vendor (extension unit) control keeps the bytes last written to its
 * (command id, entity id) and answers reads with them, in an array at least 16 bytes long, as its
 * callers read up to index 7. No hardware key is ever pressed.
 */
package com.solvevex.android.serenegiant.usb;

import android.view.Surface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UVCCamera {
    private static final int REPLY_LENGTH = 16;
    // Frame sizes the stand-in reports, as a UVC document camera offers them
    private static final int[][] SIZES = {{640, 480}, {1280, 720}, {1920, 1080}, {3840, 2160}};

    public int mFocusMin = 0;
    public int mFocusMax = 1023;
    public int mFocusDef = 512;
    public int mWhiteBlanceMin = 2800;
    public int mWhiteBlanceMax = 6500;
    public int mWhiteBlanceDef = 4600;

    private USBMonitor.UsbControlBlock mCtrlBlock;
    private Size mPreviewSize;
    private Surface mSurface;
    private IFrameCallback mFrameCallback;
    private final Map<String, Integer> mControls = new HashMap<>();
    private final Map<Integer, byte[]> mExtensionUnit = new HashMap<>();

    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        mCtrlBlock = ctrlBlock;
    }

    public synchronized void close() {
        stopPreview();
        mCtrlBlock = null;
    }

    /**
     * Always the same fixed list in this stub, whatever device is open, where the driver reports
     * the sizes the camera itself describes.
     */
    public List<Size> getSupportedSizeList() {
        List<Size> sizes = new ArrayList<>();
        for (int[] size : SIZES) sizes.add(new Size(size[0], size[1]));
        return sizes;
    }

    public Size getPreviewSize() {
        return mPreviewSize;
    }

    /**
     * Only records the size in this stub; the other arguments are ignored and nothing is sent to
     * the camera.
     */
    public void setPreviewSize(int width, int height, int mode) {
        mPreviewSize = new Size(width, height);
    }

    public void setPreviewSize(int width, int height, int minFps, int maxFps, int frameFormat, float bandwidth, boolean useMJPEG) {
        mPreviewSize = new Size(width, height);
    }

    public void setPreviewDisplay(Surface surface) {
        mSurface = surface;
    }

    /**
     * Does nothing in this stub, so no frames reach the preview surface or the frame callback,
     * unlike the driver, which starts streaming from the camera.
     */
    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void updateCameraParams() {
    }

    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        mFrameCallback = callback;
    }

    // standard controls
    private int get(String control, int defaultValue) {
        Integer value = mControls.get(control);
        return value == null ? defaultValue : value;
    }

    public int getSaturation() { return get("saturation", 0); }
    public void setSaturation(int value) { mControls.put("saturation", value); }
    public int getSharpness() { return get("sharpness", 0); }
    public void setSharpness(int value) { mControls.put("sharpness", value); }
    public int getBrightness() { return get("brightness", 0); }
    public void setBrightness(int value) { mControls.put("brightness", value); }
    public int getGamma() { return get("gamma", 0); }
    public void setGamma(int value) { mControls.put("gamma", value); }
    public int getHue() { return get("hue", 0); }
    public void setHue(int value) { mControls.put("hue", value); }
    public int getContrast() { return get("contrast", 0); }
    public void setContrast(int value) { mControls.put("contrast", value); }

    public void resetProcessUnit() {
        mControls.clear();
    }

    /** 0 when focus is manual, 1 when auto. */
    public int getManualFocusMode() { return get("focusAuto", 1); }
    public void setManualFocusMode(boolean manual) { mControls.put("focusAuto", manual ? 0 : 1); }
    public void setManualFocusValue(int value) { mControls.put("focus", value); }
    /** 0 when white balance is manual, 1 when auto. */
    public int getWhiteBalanceMode() { return get("whiteBalanceAuto", 1); }
    public void setWhiteBalanceMode(boolean manual) { mControls.put("whiteBalanceAuto", manual ? 0 : 1); }
    public void setWhiteBalanceValue(int value) { mControls.put("whiteBalance", value); }

    // vendor (extension unit) controls
    private synchronized void write(int cmdId, int entityId, byte[] data) {
        mExtensionUnit.put(entityId << 8 | cmdId, data.clone());
    }

    /**
     * Answers with the bytes last written for this pair, zero-padded to at least 16 bytes, or all
     * zeros before any write, where the camera would report its own current value.
     */
    private synchronized byte[] read(int cmdId, int entityId, byte[] data) {
        byte[] stored = mExtensionUnit.get(entityId << 8 | cmdId);
        byte[] reply = new byte[Math.max(REPLY_LENGTH, data.length)];
        if (stored != null) System.arraycopy(stored, 0, reply, 0, Math.min(stored.length, reply.length));
        return reply;
    }

    public byte[] getAutoFocusMode(int cmdId, int entityId, byte[] data) { return read(cmdId, entityId, data); }
    public void setAutoFocusMode(int cmdId, int entityId, byte[] data) { write(cmdId, entityId, data); }
    public byte[] getExposureMode(int cmdId, int entityId, byte[] data) { return read(cmdId, entityId, data); }
    public void setExposureMode(int cmdId, int entityId, byte[] data) { write(cmdId, entityId, data); }
    public byte[] getExposureValue(int cmdId, int entityId, byte[] data) { return read(cmdId, entityId, data); }
    public void setExposureValue(int cmdId, int entityId, byte[] data) { write(cmdId, entityId, data); }
    public byte[] getManualFocusValue(int cmdId, int entityId, byte[] data) { return read(cmdId, entityId, data); }
    public byte[] getWhiteBalanceValue(int cmdId, int entityId, byte[] data) { return read(cmdId, entityId, data); }
    public byte[] getUVCExtension(int cmdId, int entityId, byte[] data) { return read(cmdId, entityId, data); }
    public void setUVCExtension(int cmdId, int entityId, byte[] data) { write(cmdId, entityId, data); }
    public byte[] getLed(int cmdId, int entityId, byte[] data) { return read(cmdId, entityId, data); }
    public void setLed(int cmdId, int entityId, byte[] data) { write(cmdId, entityId, data); }
    public byte[] getCamPosition(int cmdId, int entityId, byte[] data) { return read(cmdId, entityId, data); }
    public void setCamPosition(int cmdId, int entityId, byte[] data) { write(cmdId, entityId, data); }
    public void startFocusing(int cmdId, int entityId, byte[] data) { write(cmdId, entityId, data); }
    public void lockHardwareKey(int cmdId, int entityId, byte[] data) { }

    public byte[] getHardwareKeyStatus(int cmdId, int entityId, byte[] data) {
        return new byte[Math.max(REPLY_LENGTH, data.length)];
    }
}
