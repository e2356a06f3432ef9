/*
 * Holds the key names that the camera clients write into the JSON-style query of each request. A
 * client method pairs a key with a value, for example "zoom":3, and several pairs may share one
 * request.
 */
package com.solvevex.android.camerakit;

public class Request {
    /**
     * pair and ackPair are sent by VZXClient's requestPair and actPair, each followed by the
     * caller's unquoted pairID.
     */
    public final static String  pair = "request_pair";
    public final static String  ackPair = "ack_pair";
    public final static String  responsePair = "response_pair";
    public final static String  ev = "ev";
    public final static String  ev_lock  = "ev_lock";
    public final static String  zoom = "zoom";
    public final static String  wb_auto = "wb_auto";
    public final static String  wb = "wb";
    public final static String  codec = "codec";
    public final static String  camPosition = "cam_position";
    public final static String  switchCam = "switch_cam";
    public final static String  expectResolution = "expect_resolution";
    public final static String  key_lock = "key_lock";
    public final static String  capture = "do_capture";
    public final static String  info = "info";
    public final static String  resolution = "resolution";
    public final static String  focus_auto = "focus_auto";
    public final static String  focus_continue = "focus_continue";
    public final static String  focus = "focus";
    public final static String  do_focus = "do_focus";
    public final static String  rotate = "rotate";
    /**
     * status maps to key_status while keyStatus maps to a different key. The updateStatus methods
     * send status, so choose by the string value, not by the field name.
     */
    public final static String  status = "key_status";
    public final static String  keyStatus = "hardware_key_status";
    public final static String  authentication = "authentication";
    public final static String  bitrate = "bitrate";
    public final static String  led = "led";
    public final static String  lightIntensity = "light_intensity";
    public final static String  filter = "filter";
}
