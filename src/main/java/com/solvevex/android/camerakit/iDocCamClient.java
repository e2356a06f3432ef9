/*
 * Controls a camera's built-in web server in two ways: blocking HTTP GET requests that carry a
 * JSON command in the query string, and a WebSocket whose events go to a WebSocketListener. Each
 * setter builds a key/value fragment and hands it to doAction_private or doAction_public. Those
 * wrap the fragment in braces, send it to requestUrl plus an .fcgi endpoint, and return a
 * JSONObject with Status and Message, building a minimal one when the request fails. Both paths
 * read requestUrl, userId and userPass, so setUrl and setUser must run before start or a request
 * for their values to apply. Both paths do their network I/O on the calling thread.
 */
package com.solvevex.android.camerakit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.json.JSONException;
import org.json.JSONObject;

public class iDocCamClient {

    /**
     * Endpoint names are appended to requestUrl. public.fcgi is sent without credentials, while
     * private.fcgi and configure.fcgi carry a Basic Authorization header.
     */
    private final  String api_public		= "public.fcgi";
    private final  String api_private		= "private.fcgi";
    private final  String api_configure		= "configure.fcgi";

    private WebSocketClient webSocketClient;
    public iDocCamClient.WebSocketListener mWebSocketListener;

    /**
     * Starts empty and changes only when a non-empty URL is given. The API name is concatenated
     * with no separator, so the URL must already end where an endpoint name can follow. start also
     * uses this same string as the WebSocket URI.
     */
    private String requestUrl = "";
    private String userId = "admin";
    private String userPass = "admin";

    iDocCamClient(String url) {
        super();
        if (url != null && !url.equals("")) {
            requestUrl = url;
        }
    }

    iDocCamClient(String url, WebSocketListener listener) {
        super();
        if (url != null && !url.equals("")) {
            requestUrl = url;
        }
        this.mWebSocketListener = listener;
    }

    /**
     * Returns the parsed reply, or a fallback object built from the local error code. In both
     * cases Message is then added with either the device's status text or a local error
     * description.
     */
    private JSONObject doAction(String api , String value, Boolean showHeader) {
        JSONObject result = null;
        BufferedReader br = null;
        int code = ICNetCamera.OTHER_ERROR;
        String msg = "";

        try {
            // Worked example for setZoomLevel("3"): the fragment "zoom":3 becomes {"zoom":3}.
            // Uri.encode escapes the braces and quotes but keeps ':' because it is in the allowed
            // list, giving %7B%22zoom%22:3%7D after "private.fcgi?".
            value ="{" + value + "}";
            value = Uri.encode(value,"@#&=*+-_.,:!?()/~'%");
            String actUrl = requestUrl + api + "?" + value;

            Log.d(" actUrl :" , actUrl );

            URL url = new URL(actUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");

            if (showHeader) {
                String authString = userId + ":" + userPass;
                String authStringEnc = Base64.encodeToString(authString.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                conn.setRequestProperty ("Authorization", "Basic " + authStringEnc);
            }

            // This tests the encoded value, which still contains the plain key names, so
            // request_pair and ack_pair calls get 20-second timeouts. Every other call gets 6
            // seconds.
            if (value.contains("pair")) {
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
            } else {
                conn.setReadTimeout(6000);
                conn.setConnectTimeout(6000);
            }

            conn.connect();

            switch (conn.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    code = ICNetCamera.HTTP_OK;

                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder buffer = new StringBuilder();
                    String output;
                    while ((output = br.readLine()) != null) {
                        buffer.append(output);
                    }

                    // For configure.fcgi the body is read but not parsed. result stays null, so
                    // the caller gets only Status HTTP_OK and Message "api_configure".
                    if (api_configure.equals(api)) {
                        msg = "api_configure";
                    } else {

                        result = new JSONObject(buffer.toString());
                        // Throws JSONException if "Status" is missing. The generic catch then
                        // drops the parsed object and sets code 13, so the caller sees Status 13
                        // with an exception text as Message.
                        msg = getMessage(result.getInt("Status"));
                    }
                    break;
                // A 401 reply leaves msg empty. The fallback then yields the unauthorized code
                // with an empty Message.
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    code = ICNetCamera.HTTP_UNAUTHORIZED;
                    break;
                // Any other HTTP status leaves code as OTHER_ERROR and records the actual status
                // in the message.
                default:
                    msg = " - http response code: " + conn.getResponseCode();
                    break;
            }
        } catch (java.net.ConnectException ex) {
            msg = " - connect error";
            code = ICNetCamera.HTTP_CONNECT_ERROR;
        } catch (java.net.UnknownHostException ex) {
            msg = " - host name error";
            code = ICNetCamera.HTTP_UNKNOWN_HOST;
        } catch (NullPointerException ex) {
            msg = " - no data error";
            code = ICNetCamera.NULL_POINTER_ERROR;
        } catch (Exception e) {
            msg = e.toString();
            code = ICNetCamera.OTHER_ERROR;
            result = null;
        } finally {
            // A failure while closing the reader replaces whatever message was set earlier,
            // including a successful status text.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    msg = " - " + e.getMessage();
                }
            }
            try {
                // org.json accepts the unquoted key, so a failure produces, for example,
                // {"Status":<code>,"Message":" - connect error"}. If put itself throws, the method
                // can still return null.
                if (result == null) {
                    result = new JSONObject("{Status:" + code + "}");
                }
                result.put("Message", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    private JSONObject doAction_public(String value) {
        return  doAction(api_public,value,false);
    }

    private JSONObject doAction_private(String value) {
        return  doAction(api_private,value,true);
    }


    /**
     * Translates the device's numeric Status from 0 to 5 into text. Any other value gives an empty
     * Message.
     */
    private String getMessage(int code) {
        switch (code) {
            case 0:
                return "Successful";
            case 1:
                return "No Id or pwd or one of them is not correct";
            case 2:
                return "Execute command fail";
            case 3:
                return "No command parameter, or command is not correct";
            case 4:
                return "No value parameter, or value is not correct";
            case 5:
                return "Other error";
            default:
                return "";
        }
    }

    private void logcat(String log) {
        Log.d("iDocCamClient", log);
    }

    /**
     * Resolution changes travel under the "codec" key, so setResolution("2") sends {"codec":2}.
     */
    private JSONObject switchCodec(String codecValue) {
        return doAction_private("\"codec\":" + codecValue);
    }

    /**
     * Builds a client that sends Basic credentials in the handshake headers, requests the single
     * subprotocol named below and uses no extensions. Each call assigns a new client to
     * webSocketClient.
     */
    private void openWebSocket(String url) throws InterruptedException, URISyntaxException {
        URI uri = new URI(url);

        Map<String, String> header = new HashMap<>();
        String authString = userId+":"+userPass;
        String authStringEnc = Base64.encodeToString(authString.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        header.put("Authorization", "Basic " + authStringEnc);

        ArrayList<IProtocol> draftList = new ArrayList<>();
        draftList.add(new Protocol("iDocCam-protocol"));
        Draft_6455 draft = new Draft_6455(Collections.<IExtension>emptyList(), draftList);

        webSocketClient = new WebSocketClient(uri, draft, header) {

            // Decodes a binary frame as UTF-8 so that binary and text frames both reach the
            // listener as strings. A zero-length backing array yields null, and
            // onMessage(ByteBuffer) then drops the frame.
            String getStringMessageFromByteBuffer(ByteBuffer bytes) {
                byte[] array = bytes.array();
                if (array.length == 0) {
                    return null;
                }
                byte[] buffer = new byte[bytes.capacity()];
                bytes.get(buffer);
                return new String(buffer, StandardCharsets.UTF_8);
            }

            @Override
            public void onOpen(ServerHandshake handShakeData) {
                logcat("onOpen");
                if (mWebSocketListener != null) {
                    mWebSocketListener.onOpen();
                }
            }

            @Override
            public void onWebsocketHandshakeReceivedAsClient(WebSocket conn, ClientHandshake request, ServerHandshake response) throws InvalidDataException {
                super.onWebsocketHandshakeReceivedAsClient(conn, request, response);
                logcat("onWebsocketHandshakeReceivedAsClient");
            }

            @Override
            public void onWebsocketHandshakeSentAsClient(WebSocket conn, ClientHandshake request) throws InvalidDataException {
                super.onWebsocketHandshakeSentAsClient(conn, request);
                logcat("onWebsocketHandshakeSentAsClient");
            }

            @Override
            public void onMessage(String message) {
                logcat("onMessage : " + message);
                if (mWebSocketListener != null) {
                    mWebSocketListener.onMessage(message);
                }
            }

            @Override
            public void onMessage(ByteBuffer bytes) {

                String jsonString = getStringMessageFromByteBuffer(bytes);
                if (jsonString != null && mWebSocketListener != null) {
                    mWebSocketListener.onMessage(jsonString);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                logcat("onClose  code :" + code + " , reason : " + reason + ", remote : " + remote);
                if (mWebSocketListener != null) {
                    mWebSocketListener.onClose(code, reason);
                }
            }

            @Override
            public void onError(Exception ex) {
                logcat("onError : " + ex);
                if (mWebSocketListener != null) {
                    mWebSocketListener.onError();
                }
            }
        };
        // Blocks until the handshake succeeds or fails. Exceptions from here and from URI parsing
        // go to the caller, which is start.
        webSocketClient.connectBlocking();
    }

    public void closeWebSocket() {
        logcat("closeWebSocket");
        // The field is cleared only when the client was not already closed. An already closed
        // client stays referenced until the next openWebSocket.
        if (webSocketClient != null && !webSocketClient.isClosed()) {
            logcat("close");
            webSocketClient.close();
            webSocketClient = null;
        }
    }

    public void sendWebSocketMessage(String message) {
        // When there is no open connection the message is discarded silently and the caller gets
        // no error.
        if (webSocketClient != null && webSocketClient.isOpen()) {
            webSocketClient.send(message);
        }
    }

    public JSONObject setResolution(String resolution) {
        return switchCodec(resolution);
    }

    /**
     * Argument strings are inserted without quoting, so each must already be valid JSON.
     * setBitrate("500") sends "bitrate":500, while a text value would need its own quotes.
     */
    public JSONObject setBitrate(String videoBitrate) {
        return doAction_private("\"bitrate\":"+ videoBitrate);
    }

    public JSONObject setWhiteBalanceAuto(Boolean isAuto) {
        return doAction_private("\"wb_auto\":"+ (isAuto ? 1 : 0));
    }

    /**
     * Sending wb_auto 0 in the same request switches off automatic white balance, so the manual
     * value is not overridden.
     */
    public JSONObject setWhiteBalanceValue(String wbValue) {
        return doAction_private("\"wb\":"+ wbValue +", \"wb_auto\":0");
    }

    public JSONObject setZoomLevel(String zoomlevel) {
        return doAction_private("\"zoom\":"+ zoomlevel);
    }

    public JSONObject setFilterValue(String filter) {
        return doAction_private("\"filter\":"+ filter);
    }

    public JSONObject setFocusAuto(Boolean focusAuto) {
        return doAction_private("\"focus_auto\":"+ (focusAuto ? 1 : 0));
    }

    /**
     * Like setWhiteBalanceValue, this disables the automatic mode in the same command.
     * startFocusing does the opposite and sets focus_auto to 1 together with do_focus.
     */
    public JSONObject setFocusValue(String focusValue) {
        return doAction_private("\"focus\":"+ focusValue +", \"focus_auto\":0");
    }

    public JSONObject startFocusing() {
        return doAction_private("\"do_focus\":1, \"focus_auto\":1");
    }

    public JSONObject setFocusContinues(Boolean focusContinues) {
        return doAction_private("\"focus_continue\":"+ (focusContinues ? 1 : 0));
    }

    public JSONObject setExposureLock(Boolean exposureLock) {
        return doAction_private("\"ev_lock\":"+ (exposureLock ? 1 : 0));
    }

    public JSONObject setExposureValue(String exposure) {
        return doAction_private("\"ev\":"+ exposure);
    }

    public JSONObject setLedMode(Boolean ledOn) {
        return doAction_private("\"led\":"+ (ledOn ? 1 : 0));
    }

    public JSONObject setKeyLock(String keyLock) {
        return doAction_private("\"key_lock\":"+ keyLock);
    }

    public JSONObject setSwitchCam(String id) {
        return doAction_private("\"switch_cam\":"+ id);
    }

    /**
     * expectResolution is quoted here, but id is not. For example, ("1","1920x1080") sends
     * "cam_position":1,"expect_resolution":"1920x1080".
     */
    public JSONObject setCamPosition(String id, String expectResolution) {
        return doAction_private("\"cam_position\":" + id +",\"expect_resolution\":\"" + expectResolution+ "\"");
    }

    public JSONObject setRotate(Boolean rotate) {
        return doAction_private("\"rotate\":"+ (rotate ? 1 : 0));
    }

    /**
     *  webServer api
     */
    public void setUrl(String url) {
        // A null or empty URL is ignored and the previous one is kept.
        if (url != null && !url.equals("")) {
            requestUrl = url;
        }
    }

    /**
     * Each credential is replaced only when non-empty, so passing an empty password keeps the
     * earlier one. New values affect later HTTP requests and the next handshake.
     */
    public void setUser(String userId, String userPass) {
        if (userId != null && !userId.equals("")) {
            this.userId = userId;
        }

        if (userPass != null && !userPass.equals("")) {
            this.userPass = userPass;
        }
    }

    /**
     * Exceptions are printed and swallowed. Callers learn of failure only through the listener's
     * onError or onClose, or through the absence of onOpen.
     */
    public void start() {
        try {
            openWebSocket(requestUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * public
     */

    public JSONObject getCameraInfo() {
        return doAction_public("\"info\":1");
    }

    public JSONObject updateStatus() {
        return doAction_public("\"key_status\":1");
    }

    /**
     * private
     */

    public JSONObject configure() {
        // This literal equals api_configure, so the reply takes the unparsed configure branch in
        // doAction.
        return doAction("configure.fcgi", "\"getsetting\":1", true);
    }

    /**
     * The key contains "pair", which selects the longer 20-second timeouts in doAction. The code
     * is inserted raw, so a numeric code goes out as a JSON number.
     */
    public JSONObject requestPair(String code) {
        return doAction_private("\"request_pair\":" + code );
    }

    public JSONObject actPair(String code) {
        return doAction_private("\"ack_pair\":"+ code);
    }


    /**
     * Callbacks run on the WebSocket client's own thread, not on the thread that called start.
     * Binary frames arrive through onMessage as decoded text.
     */
    public interface  WebSocketListener{
        void onOpen();
        void onMessage(String message);
        void onPicture(Bitmap bitmap);
        void onError();
        void onClose(int code, String reason);
    }
}
