/*
 * Holds fixed string identifiers, grouped as hardware key events, device, light and focusing
 * state, camera settings such as resolution, codec, zoom, focus, white balance and exposure,
 * battery and status, pairing, capture and request. A nested class adds four message category
 * names. Nothing here holds state; each value is a compile-time constant that other classes can
 * compare against or insert into messages.
 */
package com.solvevex.android.camerakit;

public  class WebSocketRequest {
    public  static  final  String hardwareKeyUp		= "hw_keys_up";
    public  static  final  String hardwareKeyDown		= "hw_keys_down";
    public  static  final  String hardwareKeyDisabled	= "hw_functions_disabled";

    public  static  final  String deviceInfo		= "device_info";
    public  static  final  String lightState = "light_state";
    public  static  final  String deviceState = "device_state";
    public  static  final  String focusingState = "focusing_state";

    public  static  final  String resolution= "resolution";
    public  static  final  String codec= "codec";
    public  static  final  String zoom= "zoom";
    public  static  final  String focusMode= "focus_mode";
    public  static  final  String focus= "focus";
    public  static  final  String focusing= "focusing";
    public  static  final  String lensPosition= "lens_position";
    public  static  final  String wb= "wb";
    public  static  final  String wbMode= "wb_mode";
    public  static  final  String status= "status";
    public  static  final  String battery= "battery";
    public  static  final  String AIFraming= "ai_framing";
    public  static  final  String AINoise= "ai_noise_reduction";
    public  static  final  String ev= "ev";
    public  static  final  String evMode= "ev_mode";
    /**
     * request_pair and ack_pair match the JSON field names that iDocCamClient.requestPair and
     * actPair put into their HTTP queries. response_pair has no such counterpart in that client.
     */
    public  static  final  String requestPair= "request_pair";
    public  static  final  String ackPair= "ack_pair";
    public  static  final  String responsePair= "response_pair";

    public static  final  String capture= "capture";

    public static  final  String request= "request";

    /**
     * Category names kept in their own namespace. None of these four values equals an outer
     * constant: the outer class has "request", not "response".
     */
    public static  class Type {
        public static  final  String report= "report";
        public static  final  String action= "action";
        public static  final  String update= "update";
        public static  final  String response= "response";
    }
}
