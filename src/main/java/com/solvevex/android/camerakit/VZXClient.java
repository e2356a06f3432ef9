/*
 * Sends camera commands over HTTP GET. Each public method builds a brace-less fragment of
 * key/value pairs from Request keys and passes it to doAction, directly or through the private and
 * public helpers, which differ only in whether a Basic Authorization header is added. doAction
 * wraps the fragment in braces, percent-encodes it and appends it as the query of an endpoint
 * under the base URL. The result is a JSONObject: either the device's parsed reply plus a Message,
 * or a built object holding an ICNetCamera Status code and a Message. The base URL and credentials
 * are instance state read on every call, so setUrl and setUser must run before the requests they
 * should affect.
 */
package com.solvevex.android.camerakit;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

class VZXClient {

    /**
     * Endpoint names are appended to this base with no separator, so a URL passed to the
     * constructor or setUrl must end with a slash for the paths to join.
     */
    private String requestUrl = "http://10.10.10.1/";
    /**
     * Used for the Basic Authorization header on private and configure calls; setUser can replace
     * either value, and each authenticated call reads the current values.
     */
    private String userId = "admin";
    private String userPass = "admin";
    private String api_public = "public.fcgi";
    private String api_private = "private.fcgi";
    private String api_configure = "configure.fcgi";

    /**
     * A null or empty url keeps the default base.
     */
    VZXClient(String url){
        if (url != null && !url.equals("")) requestUrl = url;
    }

    /**
     * Wraps parameters in braces and percent-encodes everything outside the allowed list. Example:
     * "ev":2 becomes {"ev":2}, which is sent as %7B%22ev%22:2%7D because braces and quotes are not
     * in the allowed set but the colon is.
     */
    private JSONObject doAction(String api, String parameters, Boolean authenticate){
        String actUrl = requestUrl  + api + "?" + Uri.encode("{"+ parameters +"}", "@#&=*+-_.,:!?()/~'%");
        Log.d("parameters ", parameters);
        Log.d("actUrl ", actUrl);

        JSONObject jsonResponse = null;
        String finalMessage;
        // Starts as OTHER_ERROR so that outcomes which never assign it, such as a reply other than
        // 200 or 401, or an unexpected exception, report that code.
        int status = ICNetCamera.OTHER_ERROR;

        // Declared outside the try so that the finally block can close it.
        BufferedReader inputStream = null;

        try {
            HttpURLConnection connection = (HttpURLConnection)new URL(actUrl).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");

            if (authenticate){
                // Base64 of user:pass in UTF-8. NO_WRAP avoids a trailing line break, which would
                // corrupt the header value.
                String encoded = Base64.encodeToString((userId+":"+userPass).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", "Basic "+ encoded);
            }

            // Six-second limits. A timeout throws SocketTimeoutException, which is not a
            // ConnectException, so it reaches the generic catch and is reported as OTHER_ERROR.
            connection.setReadTimeout(6000);
            connection.setConnectTimeout(6000);
            connection.connect();

            int responseCode = connection.getResponseCode();

            // A 401 reply gives HTTP_UNAUTHORIZED with an empty message, and no body is read.
            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED){
                status = ICNetCamera.HTTP_UNAUTHORIZED;
                finalMessage = "";
            } else if (responseCode == HttpURLConnection.HTTP_OK){
                status = ICNetCamera.HTTP_OK;

                inputStream = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;

                // readLine strips line breaks, so the body is joined into one line before parsing.
                while ((line = inputStream.readLine()) != null) {
                    response.append(line);
                }

                // Replies from configure are read but not parsed. jsonResponse stays null, so the
                // caller receives only a built object with Status HTTP_OK and Message
                // api_configure.
                if (api_configure.equals(api)){
                    finalMessage = "api_configure";
                } else {
                    // On success the returned Status is the device's own code, not
                    // ICNetCamera.HTTP_OK. A body with no integer Status makes getInt throw
                    // JSONException, which the generic catch handles.
                    jsonResponse = new JSONObject(response.toString());
                    finalMessage = getMessage(jsonResponse.getInt("Status"));
                }
            }else{
                // Any other response code keeps OTHER_ERROR and puts the code in the message.
                finalMessage = " - http response code: "+ responseCode;
            }
        } catch (ConnectException e1) {
            status = ICNetCamera.HTTP_CONNECT_ERROR;
            finalMessage = " - connect error";
        } catch (UnknownHostException e2) {
            status = ICNetCamera.HTTP_UNKNOWN_HOST;
            finalMessage = " - host name error";
        }catch (NullPointerException e3) {
            status = ICNetCamera.NULL_POINTER_ERROR;
            finalMessage = " - no data error";
        } catch (Exception e) {
            finalMessage = e.toString();
            status = ICNetCamera.OTHER_ERROR;
            // Discards a reply that was parsed before the failure, so the result falls back to the
            // built Status object below.
            jsonResponse = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e ) {
                    // A failure to close replaces the earlier message but keeps the status.
                    finalMessage = " - " + e.getMessage();
                }
            }
        }

        try {
            if (jsonResponse == null) {
                // The lenient org.json parser accepts the unquoted key, so Status holds the
                // ICNetCamera code chosen above.
                jsonResponse = new JSONObject("{Status:"+ status +"}");
            }
            jsonResponse.put("Message", finalMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonResponse;
    }

    private JSONObject doAction_private(String parameters){
        return doAction(api_private, parameters, true);
    }

    private JSONObject doAction_public(String parameters){
        return doAction(api_public, parameters, false);
    }

    /**
     * Translates the device's Status codes 0 to 5; any other code yields an empty message.
     */
    private String getMessage(int status){
        switch (status){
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

    /**
     * value is inserted unquoted, so a string value must arrive already quoted. setResolution
     * sends its value under this codec key.
     */
    private JSONObject switchCodec (String value){
        return doAction_private("\"codec\":" + value );
    }

    public JSONObject actPair(String pairID) {
        return doAction_private("\""+Request.ackPair + "\":" + pairID);
    }

    /**
     * Sends an authenticated getsetting request; the configure branch of doAction decides what the
     * caller gets back.
     */
    public JSONObject configure() {
        return doAction(api_configure, "\"getsetting\":1", true);
    }

    public JSONObject getCameraInfo() {
        return doAction_public("\""+Request.info+"\":1");
    }

    public JSONObject requestPair(String pairID) {
        return doAction_private("\""+Request.pair + "\":" + pairID);
    }

    /**
     * String.valueOf turns a null value into the text null, which is sent as a JSON null.
     */
    public JSONObject setBitrate(String value){
        return doAction_private("\""+Request.bitrate + "\":" + String.valueOf(value));
    }

    /**
     * position is inserted unquoted and resolutionName is quoted. For example, ("1","720p") sends
     * {"cam_position":1,"expect_resolution":"720p"}.
     */
    public JSONObject setCamPosition(String position, String resolutionName){
        return doAction_private("\"" + Request.camPosition + "\":" + position + ",\"" + Request.expectResolution + "\":\"" + resolutionName + "\"");
    }

    /**
     * enable is unboxed here, outside doAction's try, so a null Boolean throws
     * NullPointerException to the caller. The same holds for every Boolean setter.
     */
    public JSONObject setExposureLock(Boolean enable){
        String lock = (enable) ? "1" : "0";
        return doAction_private("\"" + Request.ev_lock + "\":" + lock );
    }

    public JSONObject setExposureValue(String value){
        return doAction_private("\"" + Request.ev + "\":" + String.valueOf(value));
    }

    public JSONObject setFilterValue(String value){
        return doAction_private("\"" + Request.filter + "\":" + String.valueOf(value));
    }

    public JSONObject setFocusAuto(Boolean enable){
        String mockFocusAuto = (enable) ? "1" : "0";
        return doAction_private("\"" + Request.focus_auto + "\":" + mockFocusAuto );
    }

    public JSONObject setFocusContinues(Boolean enable){
        String mockFocusContinues = (enable) ? "1" : "0";
        return doAction_private("\"" + Request.focus_continue + "\":" + mockFocusContinues );
    }

    /**
     * Sends the focus value and switches autofocus off in the same request.
     */
    public JSONObject setFocusValue(String value){
        String param = "\"" + Request.focus + "\":" + value + ", \"" + Request.focus_auto + "\":" + "0";
        return doAction_private(param);
    }

    public JSONObject setKeyLock(String command) {
        return doAction_private("\"" + Request.key_lock + "\":" + command);
    }

    public JSONObject setLedMode(Boolean ledON){
        String mockLedMode = (ledON) ? "1" : "0";
        return doAction_private("\"" + Request.led + "\":" + mockLedMode);
    }

    public JSONObject setResolution(String value){
        return switchCodec(value);
    }

    public JSONObject setRotate(Boolean enable){
        String mockFlip = (enable) ? "1" : "0";
        return doAction_private("\"" + Request.rotate + "\":" + mockFlip );
    }

    public JSONObject setSwitchCam(String lens){
        return doAction_private("\"" + Request.switchCam + "\":" + lens);
    }

    /**
     * Null or empty input is ignored, keeping the current base URL.
     */
    public void setUrl(String url){
        if (url != null && !url.equals("")) requestUrl = url;
    }

    /**
     * Each value is replaced only when it is non-empty, so one can be changed without the other.
     */
    public void setUser(String user, String pass){
        if (user != null && !user.equals("")) userId = user;
        if (pass != null && !pass.equals("")) userPass = pass;
    }

    public JSONObject setWhiteBalanceAuto(Boolean enable){
        String wb_auto = (enable) ? "1" : "0";
        return doAction_private("\"" + Request.wb_auto + "\":" + wb_auto );
    }

    /**
     * Sends the white balance value and turns auto white balance off together.
     */
    public JSONObject setWhiteBalanceValue(String value){
        String param = "\"" + Request.wb + "\":" + value + ", \"" + Request.wb_auto + "\":" + "0";
        return doAction_private(param);
    }

    public JSONObject setZoomLevel(String level){
        return doAction_private("\"" + Request.zoom + "\":" + String.valueOf(level));
    }

    /**
     * Triggers a focus pass and turns autofocus on in one request.
     */
    public JSONObject startFocusing() {
        String param = "\"" + Request.do_focus + "\":" + "1" + ", \"" + Request.focus_auto + "\":" + "1";
        return doAction_private(param);
    }

    /**
     * Uses the public endpoint, so no Authorization header is sent.
     */
    public JSONObject updateStatus() {
        return doAction_public("\""+ Request.status + "\":1");
    }
}
