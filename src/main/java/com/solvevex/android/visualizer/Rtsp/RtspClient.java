/*
 * Forwards SPS/PPS parameter sets and frame buffers to one registered RtspListener, dropping them
 * while none is set. Starting and stopping the stream are native calls.
 */
package com.solvevex.android.visualizer.Rtsp;

public class RtspClient {
    /**
     * This is static, so every RtspClient instance shares one listener, and setting a new one
     * replaces the old.
     */
    public static RtspListener mRtspListener;

    public static native int start(String ipAddr);
    public static native void stop();
    public void setRtspStreamData(byte[] sps, byte[] pps, int sps_len, int pps_len) {
        if (mRtspListener != null)
            mRtspListener.setRtspStreamData(sps, pps, sps_len, pps_len);
    }
    public void putBuffer(byte[] buffer, long dts) {
        if (mRtspListener != null)
            mRtspListener.putBuffer(buffer, dts);
    }

    public static void setRtspListener(RtspListener rtspListener) {
        mRtspListener = rtspListener;
    }
    public static void removeRtspListener() {
        mRtspListener = null;
    }
}
