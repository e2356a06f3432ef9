/*
 * Plays the signalling server on a java_websocket server bound to loopback on a free port, and
 * points visualizer.signal.server at it. Messages the client sends are queued in atServer. Replies
 * go out through fromServer as {"type", "payload"} JSON on the last opened connection. The
 * client's callbacks are queued as strings in events. next waits 5 s and then gives null, so a
 * message that never comes fails its assertion instead of hanging. Tests must read the login from
 * atServer before calling fromServer, since the connection it uses is only known once the client
 * has connected.
 */
package com.solvevex.android.visualizer.WebRTC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.util.Pair;

import com.solvevex.android.camerakit.ICNetCameraWebRTC;
import com.solvevex.android.visualizer.Preview.SurfaceManager;
import com.solvevex.android.visualizer.VisualizerApp;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Signalling against a server on 127.0.0.1, which the setting visualizer.signal.server points at.
 * The peer connection itself needs org.webrtc's native library, which does not load here.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketRTCClientTest {
    private final BlockingQueue<String> atServer = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private WebSocketServer server;
    /**
     * Written on the server's thread in onOpen and read on the test thread in fromServer, hence
     * volatile.
     */
    private volatile WebSocket peer;
    private WebSocketRTCClient client;

    private final AppRTCClient.SignalingEvents recorder = new AppRTCClient.SignalingEvents() {
        public void onConnectedToSignalServer() { events.add("connected"); }
        public void onRemoteReject(String code) { events.add("reject " + code); }
        public void onRemoteDescription(SessionDescription sdp) { events.add(sdp.type + " " + sdp.description); }
        public void onRemoteIceCandidate(IceCandidate c) { events.add("candidate " + c.sdpMid + " " + c.sdpMLineIndex + " " + c.sdp); }
        public void onServerClose(int code) { events.add("close " + code); }
        public void onServerError(String description) { events.add("error"); }
        public void onResponseMessage(String command, String status) { events.add("response " + command + " " + status); }
    };

    @Before
    public void setUp() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; getPort below reports the one chosen.
        server = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) { peer = conn; }
            public void onMessage(WebSocket conn, String message) { atServer.add(message); }
            // Binary frames are decoded as UTF-8, so both frame kinds land in the same queue as
            // text.
            public void onMessage(WebSocket conn, ByteBuffer message) { atServer.add(StandardCharsets.UTF_8.decode(message).toString()); }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { atServer.add("closed"); }
            public void onError(WebSocket conn, Exception ex) { }
            public void onStart() { started.countDown(); }
        };
        server.start();
        // The wait result is not checked: after 5 s the test goes on whether or not the server has
        // started.
        started.await(5, TimeUnit.SECONDS);
        // Set only after the start, when the real port is known.
        System.setProperty("visualizer.signal.server", "ws://127.0.0.1:" + server.getPort());
    }

    private void login(String caller) throws Exception {
        // The login message also proves the connection is open, because onOpen has set peer before
        // its first message arrives.
        JSONObject login = new JSONObject(next(atServer));
        assertEquals("login", login.getString("type"));
        assertEquals(caller, login.getJSONObject("payload").getString("username"));
    }

    private void connect() throws Exception {
        client = new WebSocketRTCClient("tablet", recorder);
        client.connectToSignalServer();
        login("tablet");
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so a later test does not connect to this stopped server.
        System.clearProperty("visualizer.signal.server");
        server.stop(1000);
    }

    private static String next(BlockingQueue<String> queue) throws InterruptedException {
        return queue.poll(5, TimeUnit.SECONDS);
    }

    private void fromServer(String type, String payload) {
        // The payload is pasted in as it stands, so callers must pass JSON text: "{}", an object
        // or a number.
        peer.send("{\"type\":\"" + type + "\",\"payload\":" + payload + "}");
    }

    @Test
    public void offerAnswerCandidatesAndLogout() throws Exception {
        connect();
        // A login reply with status 0 is expected to produce the connected event.
        fromServer("response", "{\"command\":\"login\",\"status\":\"0\"}");
        assertEquals("connected", next(events));

        client.setCallee("camera-uuid");
        client.setAuth(new Pair<>("admin", "secret"));
        client.sendOfferSdp(new SessionDescription(SessionDescription.Type.OFFER, "v=0 offer"));
        JSONObject offer = new JSONObject(next(atServer));
        JSONObject payload = offer.getJSONObject("payload");
        assertEquals("offer", offer.getString("type"));
        assertEquals("v=0 offer", payload.getJSONObject("sdp").getString("sdp"));
        // The authentication field is the Base64 of "user:password", here "admin:secret".
        assertEquals(Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8)),
                payload.getString("authentication"));
        assertEquals("tablet camera-uuid", payload.getString("caller") + " " + payload.getString("callee"));

        fromServer("answer", "{\"sdp\":{\"type\":\"answer\",\"sdp\":\"v=0 answer\"}}");
        // SessionDescription.Type prints in capitals, hence "ANSWER".
        assertEquals("ANSWER v=0 answer", next(events));
        fromServer("candidate", "{\"iceCandidate\":{\"sdpMid\":\"0\",\"sdpMLineIndex\":0,\"sdp\":\"candidate:1 remote\"}}");
        assertEquals("candidate 0 0 candidate:1 remote", next(events));

        client.sendLocalIceCandidate(new IceCandidate("0", 0, "candidate:2 local"));
        JSONObject candidate = new JSONObject(next(atServer)).getJSONObject("payload");
        // A local candidate goes to the callee as receiver, with the client's own name as sender.
        assertEquals("camera-uuid tablet candidate:2 local", candidate.getString("receiver") + " "
                + candidate.getString("sender") + " " + candidate.getJSONObject("iceCandidate").getString("sdp"));

        // Disconnecting is expected to send a logout naming the client and then close, in that
        // order.
        client.disconnectFromSignalServer();
        JSONObject logout = new JSONObject(next(atServer));
        assertEquals("logout tablet", logout.getString("type") + " " + logout.getJSONObject("payload").getString("username"));
        assertEquals("closed", next(atServer));
    }

    /** Login counts with status 0 or 4 only; malformed and unknown messages are dropped; refusals and closes are reported. */
    @Test
    public void serverRepliesAndRefusals() throws Exception {
        connect();
        // Status 1, an answer with no payload and the unknown type "bye" must all pass silently:
        // the first event read has to be connected, which the status 4 reply brings.
        fromServer("response", "{\"command\":\"login\",\"status\":\"1\"}");
        peer.send("{\"type\":\"answer\"}");
        fromServer("bye", "{}");
        fromServer("response", "{\"command\":\"login\",\"status\":\"4\"}");
        assertEquals("connected", next(events));

        // Replies to commands other than login are handed on with their command and status.
        fromServer("response", "{\"command\":\"offer\",\"status\":\"2\"}");
        assertEquals("response offer 2", next(events));
        fromServer("reject", "{\"message\":\"not paired\",\"code\":\"2\"}");
        assertEquals("reject 2", next(events));

        // A close from the server side reports its code; nothing else may follow within 200 ms.
        peer.close(4001);
        assertEquals("close 4001", next(events));
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    /** As a WebRTC camera opens: logged in, the peer connection needs org.webrtc's native library; failing, it leaves the server. */
    @Test
    public void withoutTheNativeLibraryTheCallEndsAndLeavesTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebRTCManager manager = new WebRTCManager(activity);
        SurfaceManager root = new SurfaceManager();
        manager.start(() -> manager.startPeerConnect(new ICNetCameraWebRTC("camera-uuid"),
                EglBase.createEgl14(root.getEGLContext(), root.getAttribList())));
        // The manager logs in under the app's UUID instead of a fixed name.
        login(VisualizerApp.getAppUUID());
        // After this login reply the peer connection is tried and fails without the native
        // library; the manager is expected to log out and close its connection.
        fromServer("response", "{\"command\":\"login\",\"status\":\"0\"}");
        JSONObject logout = new JSONObject(next(atServer));
        assertEquals("logout", logout.getString("type"));
        assertEquals("closed", next(atServer));
    }

    /** A call that the signalling thread makes after the connection closed on its error is dropped, not thrown there. */
    @Test
    public void callsAfterThePeerConnectionClosedAreDropped() throws Exception {
        // A client built with nulls is closed at once; the sleep gives the close 200 ms before
        // createOffer, which the test expects to return without throwing.
        PeerConnectionClient client = new PeerConnectionClient(RuntimeEnvironment.getApplication(), null, null, null);
        client.close();
        Thread.sleep(200);
        client.createOffer();
    }
}
