/*
 * Each public command goes through doAction, which sends a blocking GET with the credentials from
 * setUser and turns the outcome into a JSONObject. On HTTP 200 that is the camera's parsed reply;
 * otherwise it is a new object whose "Status" is one of the ICNetCamera error codes. Callers tell
 * failures from answers by that status and read the reason from "Message".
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

/**
 * HTTP client of the iZiggi camera. Each call is a GET of requestUrl + command, with the value
 * (if any) as the "value" query parameter and Basic credentials. The camera answers with JSON that
 * carries "Status" (or "login" for the account check); every returned object also has "Message".
 */
class iZiggiClient {

    /**
     * Credentials start empty, so a Basic header is always sent, encoding just ":" until setUser
     * is called.
     */
    private String requestUrl;
    private String userId = "";
    private String userPass = "";

    iZiggiClient(String url) {
        requestUrl = url;
    }

    private JSONObject doAction(String command, String value) {
        // Command "setExposure" with value "a b" requests requestUrl + "setExposure?value=a%20b";
        // a null value adds no query.
        String actUrl = requestUrl + command + (value == null ? "" : "?value=" + Uri.encode(value));
        Log.d("actUrl ", actUrl);

        JSONObject jsonResponse = null;
        String finalMessage = "";
        // Stays OTHER_ERROR for responses other than 200 and 401 and for exceptions not caught by
        // name, including a body that is not JSON.
        int status = ICNetCamera.OTHER_ERROR;

        BufferedReader inputStream = null;

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(actUrl).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            String encoded = Base64.encodeToString((userId + ":" + userPass).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", "Basic " + encoded);
            connection.setReadTimeout(6000);
            connection.setConnectTimeout(6000);
            connection.connect();

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // A refused account keeps an empty message; only the status tells it apart.
                status = ICNetCamera.HTTP_UNAUTHORIZED;
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = inputStream.readLine()) != null) {
                    response.append(line);
                }
                // Lines are joined without line breaks and parsed as one JSON object; a
                // JSONException here falls to the generic catch with e.toString() as message.
                jsonResponse = new JSONObject(response.toString());
            } else {
                finalMessage = " - http response code: " + responseCode;
            }
        } catch (ConnectException e1) {
            status = ICNetCamera.HTTP_CONNECT_ERROR;
            finalMessage = " - connect error";
        } catch (UnknownHostException e2) {
            status = ICNetCamera.HTTP_UNKNOWN_HOST;
            finalMessage = " - host name error";
        } catch (Exception e) {
            finalMessage = e.toString();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // A failure to close overwrites any earlier message.
                    finalMessage = " - " + e.getMessage();
                }
            }
        }

        try {
            // A camera reply keeps its own fields; "Message" is added only when the reply lacks
            // one, so the camera's message wins.
            if (jsonResponse == null) {
                jsonResponse = new JSONObject().put("Status", status);
            }
            if (!jsonResponse.has("Message")) {
                jsonResponse.put("Message", finalMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonResponse;
    }

    public void setUser(String user, String pass) {
        // Null leaves the earlier value, so setUser(null, "x") changes only the password.
        if (user != null) userId = user;
        if (pass != null) userPass = pass;
    }

    public JSONObject listResolutions() {
        return doAction("listResolutions", null);
    }

    public JSONObject getFWVersion() {
        return doAction("getFWVersion", null);
    }

    public JSONObject getAllStatus() {
        return doAction("getAllStatus", null);
    }

    public JSONObject getResolution() {
        return doAction("getResolution", null);
    }

    public JSONObject setResolution(String resolution) {
        return doAction("setResolution", resolution);
    }

    public JSONObject initFocus() {
        return doAction("initFocus", null);
    }

    public JSONObject setAutoExposure(String mode) {
        return doAction("setAutoExposure", mode);
    }

    public JSONObject setPowerFreq(String frequency) {
        return doAction("setPowerFreq", frequency);
    }

    public JSONObject setExposure(String value) {
        return doAction("setExposure", value);
    }
}
