/*
 * Maintains one signaling WebSocket that logs in as soon as it opens and passes server frames to a
 * WebSocketChannelEvents listener. The library's socket callbacks run on its own threads, so each
 * one posts its work to the supplied Handler, where the connection state is read and changed.
 * Public methods must be called on that handler's thread, and checkIfCalledOnValidThread throws
 * otherwise. The state moves from NEW to CONNECTED on open, to REGISTERED once the login frame is
 * sent, and to CLOSED or ERROR on close, failure or disconnect; incoming frames reach the listener
 * only while REGISTERED.
 */
package com.solvevex.android.visualizer.WebRTC;

import android.os.Handler;
import android.util.Log;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

// WebRTC Signaling channel Client
public class WebSocketChannelClient {
    private static final String TAG = "WSChannelRTCClient";

    public enum WebSocketConnectionState {NEW, CONNECTED, REGISTERED, CLOSED, ERROR}

    // Callback interface for messages delivered on WebSocket
    public interface WebSocketChannelEvents {
        void onWebSocketMessage(final String message);
        void onWebSocketClose(final int status);
        void onWebSocketError(final String description);
    }

    /**
     * Changed only by code on the handler thread: the socket callbacks never assign it directly
     * but through posted runnables.
     */
    private WebSocketConnectionState state = WebSocketConnectionState.NEW;
    private final WebSocketChannelEvents events; // Handler for WebSocket message
    private final Handler handler;
    /**
     * Remembered by register so that logout can name the same account.
     */
    private String username = "";
    private WebSocketClient webSocketClient;
    private String developerServer = "ws://signal-main.example:8082";
    private String SOLVEVEXServer2 = "wss://signal-main.example/wss";
    private String developerServer2 = "wss://dev.signal-main.example/wss";
    private String developerServer3 = "ws:192.168.12.180:7071";
    private String LocalServerTEST = "ws://192.168.12.17:7070";

    public WebSocketChannelClient(Handler handler, WebSocketChannelEvents events) {
        this.handler = handler;
        this.events = events;

    }

    /**
     * Blocks the handler thread until the handshake completes or fails. Because onOpen posts its
     * work to this same blocked thread, the login in register runs only after connectBlocking has
     * returned.
     */
    public void connect(final String caller, final String pw) {
        checkIfCalledOnValidThread();

        try {
            // The setting "visualizer.signal.server" points it at another server, e.g. this machine.
            URI uri = new URI(System.getProperty("visualizer.signal.server", LocalServerTEST));
            Map<String, String> header = new HashMap<>();
            //Must change while change server
            header.put("origin", "ws://192.168.12.17:7070");
            webSocketClient = new WebSocketClient(uri, header) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.d(TAG, "onOpen");
                    // Posted so the state change and the login run on the handler thread, which
                    // register requires.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            state = WebSocketConnectionState.CONNECTED;
                            register(caller, pw);
                        }
                    });
                }

                @Override
                public void onMessage(final String message) {
                    Log.d(TAG, "onMessage : " + message);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Frames that arrive before the login has been sent are dropped, not
                            // queued.
                            if (state == WebSocketConnectionState.REGISTERED) {
                                events.onWebSocketMessage(message);
                            }
                        }
                    });
                }

                @Override
                public void onMessage( ByteBuffer message ) {
                    // Binary frames are decoded as UTF-8 so they reach the same listener method as
                    // text frames.
                    String mes = StandardCharsets.UTF_8.decode(message).toString();
                    Log.d(TAG, "on ByteBuffer Message : " + mes);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (state == WebSocketConnectionState.REGISTERED) {
                                events.onWebSocketMessage(mes);
                            }
                        }
                    });
                }

                @Override
                public void onClose(final int status, String reason, boolean remote) {
                    Log.d(TAG, "WebSocket connection closed. Code: " + status + ". Reason: " + reason + ". State: "
                            + state);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // CLOSED is set before the listener runs, so a send made from within
                            // onWebSocketClose is refused.
                            state = WebSocketConnectionState.CLOSED;
                            events.onWebSocketClose(status);
                        }
                    });
                }

                @Override
                public void onError(final Exception ex) {
                    Log.d(TAG, "onError : " + ex);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // As with close, ERROR is set first; the description passed on is the
                            // exception message, which may be null.
                            state = WebSocketConnectionState.ERROR;
                            events.onWebSocketError(ex.getMessage());
                        }
                    });
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            webSocketClient.connectBlocking();
            Log.d(TAG, "connectBlocking");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //Login
    public void register(final String caller, final String pw) {
        checkIfCalledOnValidThread();
        username = caller;
        Log.d(TAG, "Registering WebSocket for . ClientID: " + caller);
        JSONObject message = new JSONObject();
        JSONObject payload = new JSONObject();
        try {
            payload.put("username", caller);
            payload.put("password", pw);
            message.put("type", "login");
            message.put("payload", payload);
            Log.d(TAG, "message : " + message.optString("type"));

            webSocketClient.send(message.toString());
            state = WebSocketConnectionState.REGISTERED;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (WebsocketNotConnectedException e) {
            e.printStackTrace();
        }
    }

    //Logout
    private void logout() {
        if (state != WebSocketConnectionState.REGISTERED) {
            return;
        }
        JSONObject json = new JSONObject();
        JSONObject payload = new JSONObject();
        try {
            payload.put("username", username);
            json.put("type", "logout");
            json.put("payload", payload);

            send(json.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Send SDP, ice candidates to Signal server
    public void send(String message) {
        checkIfCalledOnValidThread();
        switch (state) {
            case NEW:
            case CONNECTED:
                Log.e(TAG, "WebSocket send() in unconnected state : " + message);
                return;
            case REGISTERED:
                // Send message to Signal server.
                if (webSocketClient.isOpen()) {
                    webSocketClient.send(ByteBuffer.wrap(message.getBytes()));
                }
                break;
            case CLOSED:
            case ERROR:
                // Should never happen
                Log.e(TAG, "WebSocket send() in error or closed state : " + message);
                return;
        }
        return;
    }

    // Close WebSocket and dispose WebSocket client resources.
    public void disconnect(boolean waitForComplete) {
        checkIfCalledOnValidThread();
        Log.d(TAG, "Disconnect WebSocket. State: " + state);
        logout();
        try {
            webSocketClient.closeBlocking();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Forced to CLOSED here even though the onClose callback will also post CLOSED later.
        state = WebSocketConnectionState.CLOSED;
        Log.d(TAG, "Disconnecting WebSocket done.");
    }

    // This method should be called on the handler's thread only.
    private void checkIfCalledOnValidThread() {
        if (Thread.currentThread() != handler.getLooper().getThread()) {
            throw new IllegalStateException("WebSocket method is not called on valid thread");
        }
    }
}
