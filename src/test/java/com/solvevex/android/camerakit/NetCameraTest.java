/*
 * Exercises the ICNetCamera models end to end against FakeCameraServer. Each test announces a
 * service through NSD and takes the camera the manager created for that name. Where needed it
 * points the camera's control port or address at the fake server, then starts it with an account
 * and waits for a delegate result. Results turns delegate and observer callbacks into strings that
 * tests wait on, and setAndExpect applies the same settings to each model and waits for the
 * requests the server logs. The models differ on the wire: fcgi JSON queries for the IpCam type,
 * plain command paths for the mjpegStreamer type, and a WebSocket for a whiteboard announced with
 * ws_port.
 */
package com.solvevex.android.camerakit;

import static com.solvevex.android.camerakit.FakeCameraServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import com.solvevex.android.camerakit.ICCamera.PrimaryLightState;
import com.solvevex.android.camerakit.ICCamera.ValueType;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetCameraTest {
    /**
     * Service type announced for every model here except the iZiggi, which uses
     * "_mjpegStreamer._tcp".
     */
    private static final String IPCAM = "_solvevexIpCam._tcp";
    /**
     * Info reply with a two-entry resolution list; tests that use it expect the supported
     * resolutions in this order.
     */
    private static final String LENS_1 = "{\"Status\":0,\"h264_resolution_list\":[\"1280x720\",\"1920x1080\"]}";
    private FakeCameraServer server;
    /**
     * Every camera passed to start is kept here so tearDown releases it even when an assertion
     * fails midway.
     */
    private final List<ICNetCamera> started = new ArrayList<>();

    /** Delegate and observer, as the preview is: records "OK cmd", "401 cmd", "FAIL cmd status", "CHANGED property". */
    static class Results extends CopyOnWriteArrayList<String> implements ICNetCamera.Delegate, ICNetCamera.ICNetCameraObserver {
        public void onPropertyChanged(DocCam.CameraPropertyChangedEvent event) { add("CHANGED " + event.property); }
        public void onHardwareKeyPressed(DocCam.HardwareKeyPressedEvent event) { }
        /**
         * A failure is recorded with its status, e.g. "FAIL CHECK_ACCOUNT " plus
         * HTTP_CONNECT_ERROR, which is the exact string tests wait for.
         */
        public void OnCommandFailed(String UUID, ICNetCamera.COMMAND cmd, int httpStatus, String userInfo) { add("FAIL " + cmd + " " + httpStatus); }
        public void OnCommandUnauthorized(String UUID, ICNetCamera.COMMAND cmd, String userInfo) { add("401 " + cmd); }
        /**
         * Both success overloads record the same string, so a test passes whichever one the camera
         * calls.
         */
        public void OnCommandSuccess(String UUID, ICNetCamera.COMMAND cmd) { add("OK " + cmd); }
        public void OnCommandSuccess(String UUID, ICNetCamera.COMMAND cmd, Object userInfo) { add("OK " + cmd); }
    }

    @Before
    public void setUp() throws Exception {
        server = new FakeCameraServer();
        // Monitoring makes the app browse NSD, which announce waits for before it can hand over a
        // service.
        ICCamerasManager.shared().startMonitoring(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        for (ICNetCamera camera : started) camera.release();
        server.stop();
        ICCamerasManager.shared().stopMonitoring();
        // The manager is a shared singleton; clearing its list stops find from returning a camera
        // left over from an earlier test.
        ICCamerasManager.shared().getNetCameras().clear();
    }

    /**
     * Matches on model() equal to the announced service name and fails the test when the manager
     * created no such camera.
     */
    private ICNetCamera find(String type, String name, String... txt) {
        server.announce(type, name, txt);
        for (ICNetCamera camera : ICCamerasManager.shared().getNetCameras()) {
            if (camera.model().equals(name)) return camera;
        }
        throw new AssertionError(name + " not found");
    }

    /**
     * The observers and the account are set before prepareToWork, so the first callback is
     * recorded; prepareToWork must report true.
     */
    private Results start(ICNetCamera camera, String password, String waitFor) {
        Results results = new Results();
        camera.addDelegate(results);
        camera.addICNetCameraObserver(results);
        camera.setAccount(new Pair<>("admin", password));
        started.add(camera);
        assertTrue(camera.prepareToWork());
        await(() -> results.contains(waitFor));
        return results;
    }

    /** Sets what the UI sets and waits until the camera has sent each of the expected requests. */
    private void setAndExpect(ICNetCamera camera, String... expected) {
        // These values correspond to FCGI_SETTINGS, e.g. focus 300 becomes {"focus":300,
        // "focus_auto":0} and light on becomes {"led":1}.
        camera.setCurrentResolution("1920x1080");
        camera.setManualFocusValue(300);
        camera.setExposureValue(5);
        camera.setWhiteBalanceValue(4000);
        camera.setDeviceSceneZoom(2);
        camera.setPrimaryLightState(PrimaryLightState.on);
        // Each request is awaited in turn; only presence in the server log is checked, not order
        // or count.
        for (String request : expected) await(() -> server.requests.contains(request));
    }

    private void assertStatusRead(ICNetCamera camera) {
        // The light state is awaited because the status read completes after CHECK_ACCOUNT; once
        // it reads on, the other fields are asserted directly.
        await(() -> camera.getPrimaryLightState() == PrimaryLightState.on);
        assertEquals("1280x720", camera.getCurrentResolution());
        assertEquals(8, camera.getExposureValue(ValueType.current));
        assertEquals(4500, camera.getWhiteBalanceValue(ValueType.current));
        assertEquals(592, camera.getManualFocusValue(ValueType.current));
    }

    /**
     * Matched as exact text, spacing included, against the logged "path?query", so any change in
     * how requests are formatted breaks these matches.
     */
    private static final String[] FCGI_SETTINGS = {"private.fcgi?{\"focus\":300, \"focus_auto\":0}", "private.fcgi?{\"ev\":5}",
            "private.fcgi?{\"wb\":4000, \"wb_auto\":0}", "private.fcgi?{\"zoom\":2}", "private.fcgi?{\"led\":1}"};

    /**
     * Appends model-specific requests, such as the codec value, to the shared fcgi settings.
     */
    private String[] with(String... more) {
        List<String> all = new ArrayList<>(List.of(FCGI_SETTINGS));
        Collections.addAll(all, more);
        return all.toArray(new String[0]);
    }

    @Test
    public void vzxReadsInfoAndStatusAndTakesSettings() {
        ICNetCamera camera = find(IPCAM, "VZ-X_0001", "mjpeg_port", "8080");
        camera.mHttpPort = String.valueOf(server.port()); // the VZ-X serves control on port 80
        // The reply key is "public.fcgi info" because the server keys replies by path and the
        // first JSON member of the query; fwVersion() is expected to come from this reply.
        server.replies.put("public.fcgi info", "{\"Status\":0,\"fw_version\":\"0510\"}");
        Results results = start(camera, "admin", "OK CHECK_ACCOUNT");
        assertStatusRead(camera);
        assertEquals("0510", camera.fwVersion());
        // The VZ-X is expected to send codec 5, whereas the iDocCam, Visualizer and Whiteboard
        // send 2.
        setAndExpect(camera, with("private.fcgi?{\"codec\":5}"));
        // Only one field of the status reply changes; the camera must pick it up on a later status
        // read and report a Light change to the observer.
        server.replies.put("public.fcgi key_status", FakeCameraServer.STATUS.replace(";1;88;", ";0;88;"));
        await(() -> results.contains("CHANGED Light") && camera.getPrimaryLightState() == PrimaryLightState.off);
    }

    @Test
    public void iDocCamReadsInfoAndStatusAndTakesSettings() {
        // Here fwVersion() comes from the TXT record, not from an info reply.
        ICNetCamera camera = find(IPCAM, "iDocCam_0002", "fw_version", "2.1");
        server.replies.put("public.fcgi info", LENS_1);
        start(camera, "admin", "OK CHECK_ACCOUNT");
        assertStatusRead(camera);
        assertEquals("2.1", camera.fwVersion());
        setAndExpect(camera, with("private.fcgi?{\"codec\":2}"));
    }

    @Test
    public void visualizerReadsStatusAndTakesSettings() {
        // The TXT record carries the resolution list and the MJPEG port and path, which the
        // assertion below expects joined with the resolved host into the stream URL.
        ICNetCamera camera = find(IPCAM, "Visualizer_0003", "h264_resolution_list", "1280x720,1920x1080", "mjpeg_port", "8080", "mjpeg_path", "/");
        start(camera, "admin", "OK CHECK_ACCOUNT");
        assertStatusRead(camera);
        assertEquals("http://127.0.0.1:8080/", camera.getStreamURL(ICNetCamera.Stream.Mjpeg));
        // The queued position command is expected to carry "expect_resolution" with the resolution
        // read from status, 1280x720.
        camera.queueCommand(ICNetCamera.COMMAND.CAM_POSITION, "2");
        setAndExpect(camera, with("private.fcgi?{\"codec\":2}", "private.fcgi?{\"cam_position\":2,\"expect_resolution\":\"1280x720\"}"));
    }

    @Test
    public void whiteboardReadsInfoAndStatusAndItsOwnCapabilities() {
        // The TXT capabilities are expected to enable light control and disable white-balance mode
        // on this model.
        ICNetCameraWhiteboard camera = (ICNetCameraWhiteboard) find(IPCAM, "Whiteboard_0004", "camera_count", "1", "remote_capabilities", "256");
        server.replies.put("public.fcgi info", LENS_1);
        start(camera, "admin", "OK CHECK_ACCOUNT");
        assertStatusRead(camera);
        assertTrue(camera.isSupportPrimaryLightControl());
        assertFalse(camera.isSupportWhiteBalanceMode());
        setAndExpect(camera, with("private.fcgi?{\"codec\":2}"));
    }

    @Test
    public void iZiggiReadsInfoAndStatusAndTakesSettings() {
        ICNetCamera camera = find("_mjpegStreamer._tcp", "iZiggi-HD", "path", "/", "param", "action=stream");
        camera.mIP = "127.0.0.1:" + server.port(); // the iZiggi serves control on port 80
        // These keys end in a space because these paths carry no JSON query, so the server's
        // member part is empty.
        server.replies.put("listResolutions ", "{\"Status\":0,\"resolutions\":[{\"resolution\":\"1280 x 720\"},{\"resolution\":\"1920 x 1080\"}]}");
        server.replies.put("getFWVersion ", "{\"Status\":0,\"FIRMWARE\":\"1.0.7\"}");
        server.replies.put("getAllStatus ", "{\"Status\":0,\"Exposure\":11,\"Focus Mode\":1,\"Focus Status\":0,\"Power Frequency\":1,\"Auto Exposure\":0}");
        server.replies.put("getResolution ", "{\"Status\":0,\"Resolution\":\"1280x720\"}");
        start(camera, "admin", "OK CHECK_ACCOUNT");
        // This camera uses another scale, so the reply's Exposure 11 is expected to read back as
        // 3, and setting 5 to send value=13.
        await(() -> "1280x720".equals(camera.getCurrentResolution()) && camera.getExposureValue(ValueType.current) == 3);
        assertEquals("1.0.7", camera.fwVersion());
        // The list is expected reversed, with "1280 x 720" turned into "1280x720".
        assertEquals(List.of("1920x1080", "1280x720"), camera.getSupportedResolutions());
        // Power Frequency 1 is expected to read as hz50, and Focus Mode 1 as continuous; setting
        // hz60 is expected to send setPowerFreq with value 0.
        assertEquals(ICCamera.UtilityFrequency.hz50, camera.getUtilityFrequency());
        assertEquals(ICCamera.AutoFocusMode.continuous, camera.getAutoFocusMode());
        camera.startFocusing();
        camera.setExposureMode(ICCamera.ExposureMode.manual);
        camera.setUtilityFrequency(ICCamera.UtilityFrequency.hz60);
        // startFocusing is expected to send initFocus, and manual exposure to send setAutoExposure
        // with value 1.
        setAndExpect(camera, "setResolution?value=1920x1080", "initFocus", "setExposure?value=13", "setAutoExposure?value=1", "setPowerFreq?value=0");
    }

    @Test
    public void aWrongPasswordReachesTheUnauthorizedCallback() {
        // The cameras send "wrong" while the server expects "secret", so every path except
        // public.fcgi answers 401.
        server.password = "secret";
        String[] names = {"VZ-X_0001", "iDocCam_0002", "Visualizer_0003", "iZiggi-HD"};
        for (String name : names) {
            // Only the service type differs; no TXT attributes are needed to reach the account
            // check.
            ICNetCamera camera = find(name.startsWith("iZ") ? "_mjpegStreamer._tcp" : IPCAM, name);
            camera.mHttpPort = String.valueOf(server.port());
            if (name.startsWith("iZ")) camera.mIP = "127.0.0.1:" + server.port();
            start(camera, "wrong", "401 CHECK_ACCOUNT");
        }
    }

    @Test
    public void anUnreachableCameraReportsAConnectError() {
        ICNetCamera camera = find("_mjpegStreamer._tcp", "iZiggi-HD");
        camera.mIP = "127.0.0.1:" + server.port();
        // Stopping the server before start makes every connection fail; both the mjpegStreamer
        // model and an IpCam model must report HTTP_CONNECT_ERROR for CHECK_ACCOUNT.
        server.stop();
        start(camera, "admin", "FAIL CHECK_ACCOUNT " + ICNetCamera.HTTP_CONNECT_ERROR);
        start(find(IPCAM, "iDocCam_0002"), "admin", "FAIL CHECK_ACCOUNT " + ICNetCamera.HTTP_CONNECT_ERROR);
    }

    @Test
    public void anAnswerThatIsNotJsonReportsAFailure() {
        // "busy" is not JSON; these are the query members these models are expected to hit while
        // starting, so each model's account check should fail with OTHER_ERROR.
        for (String member : new String[]{"private.fcgi do_focus", "private.fcgi codec", "public.fcgi codec"}) {
            server.replies.put(member, "busy");
        }
        for (String name : new String[]{"VZ-X_0001", "iDocCam_0002", "Visualizer_0003"}) {
            ICNetCamera camera = find(IPCAM, name);
            camera.mHttpPort = String.valueOf(server.port());
            Results results = start(camera, "admin", "FAIL CHECK_ACCOUNT " + ICNetCamera.OTHER_ERROR);
            // Once the failure is recorded, the check must not also be reported as a success.
            assertFalse(results.contains("OK CHECK_ACCOUNT"));
        }
    }

    @Test
    public void whiteboardWithAWebSocketPortWorksOverTheSocket() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        // The server accepts only the "iDocCam-protocol" subprotocol, with no extensions.
        WebSocketServer socket = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0),
                List.of(new Draft_6455(Collections.emptyList(), List.of(new Protocol("iDocCam-protocol"))))) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            public void onError(WebSocket conn, Exception ex) { }
            public void onStart() { received.add("started"); }

            public void onMessage(WebSocket conn, String message) {
                received.add(message);
                try {
                    // Messages without a "request" object are only recorded; an update echoes its
                    // device_state, a device_info report gets LENS_1 plus the capabilities, and
                    // any other report gets a lens and resolution state.
                    JSONObject request = new JSONObject(message).optJSONObject("request");
                    if (request == null) return;
                    JSONObject response = new JSONObject().put("status", "0");
                    if (request.has("update")) {
                        response.put("device_state", request.getJSONObject("update").getJSONObject("device_state"));
                    } else if (request.getJSONObject("report").has("device_info")) {
                        response.put("device_info", new JSONObject(LENS_1).put("camera_count", "1").put("remote_capabilities", "256"));
                    } else {
                        response.put("device_state", new JSONObject().put("lens_position", "1").put("resolution", "1280x720"));
                    }
                    conn.send(new JSONObject().put("response", response).toString());
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        };
        socket.start();
        // Waiting for onStart ensures the port is bound before it is announced in the TXT record.
        await(() -> received.contains("started"));
        // The ws_port attribute is expected to route this whiteboard's commands over the socket
        // instead of fcgi requests.
        ICNetCameraWhiteboard camera = (ICNetCameraWhiteboard) find(IPCAM, "Whiteboard_0005", "ws_port", String.valueOf(socket.getPort()));
        Results results = start(camera, "admin", "OK CHECK_ACCOUNT");
        assertEquals("1280x720", camera.getCurrentResolution());
        assertEquals(List.of("1280x720", "1920x1080"), camera.getSupportedResolutions());
        camera.setPrimaryLightState(PrimaryLightState.on);
        await(() -> results.contains("OK SET_PRIMARY_LIGHT_STATE"));
        assertEquals(PrimaryLightState.on, camera.getPrimaryLightState());
        // The light request is checked as exact JSON text, key order included.
        assertTrue(received.contains("{\"request\":{\"update\":{\"device_state\":{\"light_state\":\"1\"}}}}"));
        camera.release();
        socket.stop();
    }
}
