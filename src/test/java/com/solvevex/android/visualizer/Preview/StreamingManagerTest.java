/*
 * Serves an endless multipart MJPEG stream from a local HTTP server and announces it through
 * FakeCameraServer as a network camera. It then drives StreamingManager against it with hand-built
 * sinks and a proxy preview. The server must start before the announce, because its port goes into
 * the TXT record. Monitoring must also be running so the camera shows up in getNetCameras. Each
 * test stores an account on the app before addStreaming, and tearDown stops the server and
 * monitoring and empties the camera list. The server logs every request with its status, and a
 * GLES20 shadow keeps every shader source, which lets the tests check authentication, the filter
 * program, a time-lapse recording and the RTSP client.
 */
package com.solvevex.android.visualizer.Preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import com.solvevex.android.camerakit.FakeCameraServer;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICCamerasManager;
import com.solvevex.android.camerakit.ICNetCamera;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewInterface;
import com.solvevex.android.visualizer.Rtsp.RtspClient;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Recorder.GLrecorder.RecordManager;
import com.solvevex.android.visualizer.Recorder.GLrecorder.RecordManagerTest;
import com.solvevex.android.visualizer.Toolkit.GLHelper.RawResourceReader;
import com.solvevex.android.visualizer.Toolkit.MatrixController;
import com.solvevex.android.visualizer.VisualizerApp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * A Visualizer network camera on 127.0.0.1 streams MJPEG with Basic auth, found through NSD.
 * Under Robolectric EGL and GLES only return handles, so a frame is seen by the drawer taking the
 * sink's requested picture, which it does only when a camera frame reached its texture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StreamingManagerTest.ShaderSources.class, RecordManagerTest.InputSurfaceCodec.class})
public class StreamingManagerTest {

    /** Keeps the shader sources handed to GL. */
    @Implements(GLES20.class)
    public static class ShaderSources extends ShadowGLES20 {
        /**
         * Static and never cleared, so it gathers the sources from every test in the class. It is
         * a copy-on-write list so the test thread can read it while other threads may add to it.
         */
        static final List<String> sources = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void glShaderSource(int shader, String source) {
            // Only records the source; the superclass's glShaderSource is not called.
            sources.add(source);
        }
    }

    private HttpServer http;
    private byte[] jpeg;
    // One entry per request, written on server threads as path plus status, for example "/stream
    // 200" or "/stream 401".
    private final List<String> requests = new CopyOnWriteArrayList<>();
    // Filled by the proxy preview as the camera model, a space and the second onCameraOpened
    // argument, for example "Visualizer_0001 1".
    private final List<String> opened = new CopyOnWriteArrayList<>();
    private final VisualizerApp app = (VisualizerApp) RuntimeEnvironment.getApplication();
    private ICNetCamera camera;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new BufferedImage is zero-filled, so this encodes an all-black 32x24 JPEG once and
        // reuses it for every frame.
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", out);
        jpeg = out.toByteArray();
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort().
        // A backlog of 0 means the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        ICCamerasManager.shared().startMonitoring(app);
        // TXT entries come in key/value pairs. The stream port is the server's own, sent as a
        // string.
        camera = announce("Visualizer_0001", "mjpeg_port", String.valueOf(http.getAddress().getPort()), "mjpeg_path", "/stream");
    }

    @After
    public void tearDown() {
        http.stop(0);
        ICCamerasManager.shared().stopMonitoring();
        // announce returns the first camera whose model matches, so leftover cameras would be
        // found instead of the new one.
        ICCamerasManager.shared().getNetCameras().clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        // Only the exact header "Basic " plus base64 of admin:secret passes. A missing header
        // gives null, which compares unequal and is refused.
        String auth = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));
        boolean allowed = auth.equals(exchange.getRequestHeaders().getFirst("Authorization"));
        // Logged before answering, so refused requests are counted too; the second test waits for
        // exactly this second entry.
        requests.add(exchange.getRequestURI().getPath() + (allowed ? " 200" : " 401"));
        if (!allowed) {
            // A length of -1 means no body, so the 401 carries only headers.
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace;boundary=frame");
        // A length of 0 selects chunked encoding, which lets the body go on without a set size.
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream body = exchange.getResponseBody()) {
            // Each part is the boundary line, its headers, a blank line, the JPEG bytes and a
            // CRLF. The loop ends only when a write fails because the client hung up, or when the
            // sleep is interrupted.
            while (true) {
                body.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                body.write(jpeg);
                body.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                body.flush();
                // A 30 ms pause gives roughly 33 frames a second.
                Thread.sleep(30);
            }
        } catch (IOException | InterruptedException e) {
            // the player hung up
        }
    }

    /** Hands the camera to the app as the NSD resolver does. */
    private ICNetCamera announce(String name, String... txt) throws InterruptedException {
        // The service is announced on the HTTP server's port, and the camera is then looked up by
        // model name. An AssertionError carrying the name means it was not resolved.
        FakeCameraServer.announce("_solvevexIpCam._tcp", name, http.getAddress().getPort(), txt);
        for (ICNetCamera camera : ICCamerasManager.shared().getNetCameras()) {
            if (camera.model().equals(name)) return camera;
        }
        throw new AssertionError(name);
    }

    // Tries at most 250 times at 20 ms, about 5 s. Each round idles the main looper so work posted
    // to the main thread runs. The final assert fails if the condition never held.
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Sink sink() {
        MatrixController matrix = new MatrixController();
        // The matrix's preview size matches the sink's 640x360.
        matrix.setPreviewSize(640, 360);
        Sink sink = new Sink(new Surface(new SurfaceTexture(7)), new Size(640, 360), matrix, NewPreviewInterface.PreviewMode.Normal);
        sink.setImageSurface(new Surface(new SurfaceTexture(8)));
        return sink;
    }

    /** The preview the fragments would be: it only hands out its sink and hears of the opened camera. */
    private NewPreviewInterface preview(Sink sink) {
        // Every method returns null except getSink, which returns the given sink; onCameraOpened
        // is also recorded in opened.
        return (NewPreviewInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{NewPreviewInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCameraOpened")) opened.add(((ICCamera) args[0]).model() + " " + args[1]);
                    return method.getName().equals("getSink") ? sink : null;
                });
    }

    @Test
    public void mjpegFramesReachTheSinkAndAWrongPasswordIsRefused() throws Exception {
        // The right password: the request should be logged as "/stream 200" and frames drawn.
        app.setICNetCamera_Account(camera, "admin", "secret");
        StreamingManager manager = new StreamingManager(app, 1);
        Sink sink = sink();
        assertTrue(manager.addStreaming(camera, preview(sink), app));
        // The expected text is the model and the second onCameraOpened argument, as the proxy
        // writes it.
        assertEquals("Visualizer_0001 1", opened.get(0));
        sink.takePicture();
        // The picture request is cleared only once a decoded frame was drawn, so this wait proves
        // a frame arrived.
        await(() -> !sink.isTakePicture());
        manager.closeStreaming(sink);
        assertEquals("/stream 200", requests.get(0));

        // Same camera with a wrong password and a new manager. The server must answer 401, and the
        // new sink's picture request must stay set.
        app.setICNetCamera_Account(camera, "admin", "wrong");
        manager = new StreamingManager(app, 1);
        Sink refused = sink();
        manager.addStreaming(camera, preview(refused), app);
        refused.takePicture();
        // The wait expects a second request, logged right before the server answers.
        await(() -> requests.size() == 2);
        // Gives the player time and a main-looper pass to draw anything it might have received.
        // The request still being pending then shows nothing was drawn.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/stream 401", requests.get(1));
        assertTrue("no frame drawn", refused.isTakePicture());
        manager.stop();
    }

    /** A drawer builds its program from the filter shader its sink was given, once. */
    @Test
    public void aSinksFilterBecomesTheDrawersProgram() throws Exception {
        app.setICNetCamera_Account(camera, "admin", "secret");
        StreamingManager manager = new StreamingManager(app, 1);
        Sink sink = sink();
        manager.addStreaming(camera, preview(sink), app);
        String gray = RawResourceReader.readTextFileFromRawResource(app, R.raw.camera_fragment_shader_gray);
        // Number 4 is the gray filter in the table of FilterSelectionTest, paired with its source
        // text.
        sink.setFilter(4, gray);
        // isFilterChange is read as a field. The extra 100 ms lets the drawer hand the new program
        // to GL before the sources are checked.
        await(() -> !sink.isFilterChange);
        Thread.sleep(100);
        // The last source handed to GL must be gray, and gray must appear exactly once, so the
        // program is not rebuilt on every frame.
        assertEquals(gray, ShaderSources.sources.get(ShaderSources.sources.size() - 1));
        assertEquals(1, ShaderSources.sources.stream().filter(gray::equals).count());
        manager.stop();
    }

    /** The drawer feeds a recording it was given: here a time lapse, whose first frame is kept at once. */
    @Test
    public void theDrawerFeedsATimeLapse() throws Exception {
        app.setICNetCamera_Account(camera, "admin", "secret");
        StreamingManager manager = new StreamingManager(app, 1);
        Sink sink = sink();
        manager.addStreaming(camera, preview(sink), app);
        RecordManager recorder = new RecordManager();
        List<String> events = new CopyOnWriteArrayList<>();
        recorder.setRecordListener((event, state, message) -> {
            events.add(event + " " + state);
            // The listener links the recorder to the manager on the TimeLapse event and unlinks it
            // on StopRecording, so the drawer feeds it only in between.
            if (event == RecordManager.Event.TimeLapse) manager.addRecording(recorder, camera);
            if (event == RecordManager.Event.StopRecording) manager.removeRecording(recorder);
        });
        // The recorder shares the manager's EGL context and the sink's matrix controller; the last
        // argument is passed as 3000.
        recorder.startTimeLapse(640, 360, manager.getEGLContext(), sink.getMatrixController(), 3000);
        await(() -> events.contains("TakeTLFrame Success"));
        assertTrue(recorder.hasFramebuffer());
        recorder.stopRecording();
        events.removeIf("TakeTLFrame Failed"::equals); // the countdown, had a second passed
        // The events must arrive in exactly this order once the countdown failures are dropped.
        assertEquals("TimeLapse Success, TakeTLFrame Success, StopRecording Success", String.join(", ", events));
        manager.stop();
    }

    /** Closing an RTSP camera stops its client, the whiteboard's too; the live555 stand-in fails at once. */
    @Test
    public void closingAWhiteboardStopsItsRtspClient() throws Exception {
        // The RTSP camera path needs the live555 native library loaded before streaming starts.
        System.loadLibrary("live555");
        ICNetCamera whiteboard = announce("Whiteboard_0002", "h264_port", "8554", "h264_path", "/live");
        StreamingManager manager = new StreamingManager(app, 1);
        Sink sink = sink();
        manager.addStreaming(whiteboard, preview(sink), app);
        assertEquals("Whiteboard_0002 1", opened.get(0));
        // RtspClient.mRtspListener is static. It is set while a client runs and must be null once
        // the stream is closed.
        assertNotNull(RtspClient.mRtspListener);
        manager.closeStreaming(sink);
        assertNull(RtspClient.mRtspListener);
    }
}
