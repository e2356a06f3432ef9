/*
 * Builds and parses the JSON signaling messages for one caller on top of WebSocketChannelClient
 * and reports results to AppRTCClient.SignalingEvents. The constructor starts a dedicated
 * HandlerThread, and every connect, disconnect and send call is posted to it, which is the thread
 * the channel client insists on; incoming frames also arrive on it through the channel callbacks.
 * connectToSignalServer creates wsClient, and posted runnables run in order, so a send posted
 * after it finds the client in place. Incoming messages are dispatched on their "type" field:
 * server responses, remote candidates, answers and rejects.
 */
package com.solvevex.android.visualizer.WebRTC;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

// RTC Client
public class WebSocketRTCClient implements WebSocketChannelClient.WebSocketChannelEvents {
    private static final String TAG = "WSRTCClient";

    private final Handler handler;
    private WebSocketChannelClient wsClient;
    private AppRTCClient.SignalingEvents events;
    private String caller = "";
    private String callee = "";
    /**
     * Credentials used only for the authentication field of the offer; setAuth replaces them.
     */
    private Pair accountPair = new Pair("admin", "admin");

    public WebSocketRTCClient(String caller, AppRTCClient.SignalingEvents events) {
        this.caller = caller;
        this.events = events;
        HandlerThread handlerThread = new HandlerThread("WSRTCClient");
        handlerThread.start();
        // The same handler is given to the channel client, so its thread check passes for work
        // posted here.
        handler = new Handler(handlerThread.getLooper());
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public void setAuth(Pair accountPair) {
        this.accountPair = accountPair;
    }

    // register caller
    public void connectToSignalServer() {
        Log.d(TAG, "connectToSignalServer");
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectToSignalInternal();
            }
        });
    }

    public void disconnectFromSignalServer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                disconnectFromSignalServerInternal();
            }
        });
    }

    /**
     * Creates a new channel client each time it runs; the login password is a fixed string, not
     * the accountPair.
     */
    private void connectToSignalInternal() {
        Log.d(TAG, "connectToSignalServerInternal");
        wsClient = new WebSocketChannelClient(handler, this);
        wsClient.connect(caller, "password");
    }

    private void disconnectFromSignalServerInternal() {
        Log.d(TAG, "disconnectFromSignalServerInternal");
        if (wsClient != null) {
            // Nothing happens if no connection was ever started.
            wsClient.disconnect(false);
        }
    }

    public void sendOfferSdp(final SessionDescription sdp) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sendOfferSdp");
                JSONObject message = new JSONObject();
                JSONObject payload = new JSONObject();
                JSONObject sdpJson = new JSONObject();
                jsonPut(sdpJson, "sdp", sdp.description);
                jsonPut(sdpJson, "type", "offer");

                jsonPut(payload, "sdp", sdpJson);
                // The authentication value is Base64 of "user:password" in UTF-8, with NO_WRAP so
                // no newline is added; for example the pair ("a","b") gives "a:b" and encodes to
                // "YTpi".
                jsonPut(payload, "authentication", Base64.encodeToString(((String) accountPair.first + ":" + (String) accountPair.second).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                jsonPut(payload, "caller", caller);
                jsonPut(payload, "callee", callee);

                jsonPut(message, "type", "offer");
                jsonPut(message, "payload", payload);
                Log.d(TAG, "offer from " + caller + " to " + callee);

                // The channel client drops this unless the login has already been sent.
                wsClient.send(message.toString());
            }
        });
    }

    public void sendLocalIceCandidate(final IceCandidate candidate) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sendLocalIceCandidate");
                JSONObject message = new JSONObject();
                JSONObject payload = new JSONObject();
                JSONObject json = new JSONObject();
                jsonPut(json, "sdpMLineIndex", candidate.sdpMLineIndex);
                jsonPut(json, "sdpMid", candidate.sdpMid);
                jsonPut(json, "sdp", candidate.sdp);

                // Candidate messages name the parties receiver and sender, whereas offers use
                // caller and callee.
                jsonPut(payload, "receiver", callee);
                jsonPut(payload, "sender", caller);
                jsonPut(payload, "iceCandidate", json);

                jsonPut(message, "type", "candidate");
                jsonPut(message, "payload", payload);
                Log.d(TAG, message.toString());

                wsClient.send(message.toString());
            }
        });
    }

    public void sendLocalIceCandidateRemovals(final IceCandidate[] candidates) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sendLocalIceCandidateRemovals");
                JSONObject message = new JSONObject();
                // Here the candidates array sits at the top level next to "type", not inside a
                // "payload" object.
                jsonPut(message, "type", "remove-candidates");
                JSONArray jsonArray = new JSONArray();
                for (final IceCandidate candidate : candidates) {
                    jsonArray.put(toJsonCandidate(candidate));
                }
                jsonPut(message, "candidates", jsonArray);
                wsClient.send(message.toString());
            }
        });
    }

    //-----------------WebSocket Event-----------------
    @Override
    public void onWebSocketMessage(final String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            if (!json.has("type") || !json.has("payload")) {
                reportError("Unexpected WebSocket message: no type or payload ");
                return;
            }
            final String type = json.getString("type");
            final String payload = json.getString("payload");

            if (type.equals("response")) {
                JSONObject response = new JSONObject(payload);
                String command = response.getString("command");
                String status = response.getString("status");
                switch (command) {
                    case "login":
                        // Login counts as successful for status "0" or "4"; any other status is
                        // ignored and nothing is reported.
                        if ("0".equals(status) || "4".equals(status)) {
                            events.onConnectedToSignalServer();
                        }
                        break;
                    case "offer":
                        events.onResponseMessage(command, status);
                        break;
                    case "logout":
                        if ("0".equals(status)) {
                        }
                        break;
                    default:
                        break;
                }
            } else if (type.equals("candidate")) {
                JSONObject candidateJson = new JSONObject(payload).getJSONObject("iceCandidate");
                IceCandidate candidate = toJavaCandidate(candidateJson);
                events.onRemoteIceCandidate(candidate);
            } else if (type.equals("answer")) {
                String answerSdp = new JSONObject(payload).getJSONObject("sdp").getString("sdp");
                // type is "answer" in this branch, so the description is built as an ANSWER.
                SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), answerSdp);
                events.onRemoteDescription(sessionDescription);
            } else if (type.equals("reject")) {
                JSONObject rejectJson = new JSONObject(payload);
                String rejectMessage = rejectJson.getString("message");
                String rejectCode = rejectJson.getString("code");
                // Only the reject code is passed on to the listener.
                events.onRemoteReject(rejectCode);
            } else {
                reportError("Unexpected WebSocket message type: " + msg);
            }
        } catch (JSONException e) {
            // Parse failures are only logged and are not forwarded to the listener.
            reportError("WebSocket message JSON parsing error: " + e.toString());
        }
    }

    @Override
    public void onWebSocketClose(int status) {
        events.onServerClose(status);
    }

    @Override
    public void onWebSocketError(String description) {
        events.onServerError("WebSocket error: " + description);
    }

    //-----------------Private method-----------------
    private void reportError(final String errorMessage) {
        Log.e(TAG, errorMessage);
    }

    /**
     * Turns the checked JSONException into an unchecked one, so a failure ends the posted runnable
     * instead of being ignored.
     */
    private static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    //Convert Candidate to JSON
    private JSONObject toJsonCandidate(final IceCandidate candidate) {
        JSONObject json = new JSONObject();
        jsonPut(json, "sdpMLineIndex", candidate.sdpMLineIndex);
        jsonPut(json, "sdpMid", candidate.sdpMid);
        jsonPut(json, "sdp", candidate.sdp);
        return json;
    }

    //Convert JSON to Java Candidate
    IceCandidate toJavaCandidate(JSONObject json) {
        IceCandidate iceCandidate = null;
        try {
            iceCandidate = new IceCandidate(json.getString("sdpMid"), json.getInt("sdpMLineIndex"), json.getString("sdp"));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
        return iceCandidate;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
