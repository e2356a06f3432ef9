/*
 * Receives SPS/PPS parameter sets and timestamped frame buffers from RtspClient.
 */
package com.solvevex.android.visualizer.Rtsp;

public interface RtspListener {

    void setRtspStreamData(byte[] sps, byte[] pps, int sps_len, int pps_len);
    void putBuffer(byte[] buffer, long dts);
}
