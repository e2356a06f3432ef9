package com.solvevex.android.visualizer.MainFragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.solvevex.android.camerakit.FakeCameraServer;
import com.solvevex.android.camerakit.ICCamerasManager;
import com.solvevex.android.camerakit.ICNetCamera;
import com.solvevex.android.visualizer.AppLaunch;
import com.solvevex.android.visualizer.FakeMediaStore;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.Preview.NewFragment.Normal.NewPreviewNormalFragment;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Recorder.GLrecorder.RecordManagerTest;
import com.solvevex.android.visualizer.VisualizerApp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen with a network camera on 127.0.0.1, found over NSD: HTTP control on public.fcgi
 * (status: key_status, whose first field holds the pressed keys) and private.fcgi (settings, each
 * request kept as "path?query"), MJPEG frames on /stream. start() launches the app as Android does
 * and lets the preview's surface appear.
 */
class CameraScreen {
    /**
     * Written by the server's threads and read by tests, so the list must be thread-safe.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Set by the test thread and cleared by a server thread. "0000" means no key is pressed.
     */
    volatile String keys = "0000";
    /**
     * Sent as the second status field, so tests can change the focus the camera reports.
     */
    volatile String focus = "8250";
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ICNetCamera camera;
    NewPreviewNormalFragment preview;
    private final HttpServer http;
    private final byte[] jpeg;

    CameraScreen() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoded once. Every stream frame reuses the same bytes.
        ImageIO.write(new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), "jpg", out);
        jpeg = out.toByteArray();
        // Port 0 picks a free port, which announce() passes on to the app.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        // The leading slash is dropped, so paths compare as "stream", "public.fcgi" and so on.
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getQuery();
        requests.add(query == null ? path : path + "?" + query);
        if (path.equals("stream")) {
            exchange.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace;boundary=frame");
            // A length of 0 makes the body open-ended. The stream runs until writing fails.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                while (true) {
                    body.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    body.write(jpeg);
                    body.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                    // 40 ms between frames, about 25 frames a second.
                    Thread.sleep(40);
                }
            } catch (IOException | InterruptedException e) {
                return; // the player hung up
            }
        }
        // Only public.fcgi reads the pressed keys, and reading them clears them. Other paths
        // report "0000", so they cannot use up a press.
        String status = (path.equals("public.fcgi") ? pressed() : "0000") + ";" + focus + ";0;88;1280x720;00;9194;2;2;5;1";
        byte[] body = (path.equals("public.fcgi") ? "{\"Status\":0,\"key_status\":\"" + status + "\"}" : "{\"Status\":0}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** A key is reported by one status, as a press is. */
    private synchronized String pressed() {
        // The read and the reset happen under one lock, so a press appears in exactly one status.
        String pressed = keys;
        keys = "0000";
        return pressed;
    }

    /** Presses a key of the camera (DocCam.HardwareKey bits, hex) and waits until the camera has reported it. */
    void press(String key) {
        keys = key;
        // Returns once a status has carried the key. It fails after 10 s if the app never asks for
        // the status.
        await(() -> keys.equals("0000"));
        AppLaunch.wait(10);
    }

    /** A later run of the app, camera permission granted, the cameras found, then its preview's surface up. */
    CameraScreen start(String... cameras) {
        // Set before launch, so the app finds its audio source from the start.
        ShadowAudioRecord.setSource(RecordManagerTest.MICROPHONE);
        controller = AppLaunch.startAgain();
        activity = controller.get();
        // With several names, camera ends as the last one announced.
        for (String name : cameras) camera = announce(name);
        preview = (NewPreviewNormalFragment) activity.getCurrentPreviewFragment();
        SurfaceView view = preview.requireView().findViewById(R.id.surfaceView);
        // The surface takes the view's laid-out size.
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        // Sink 1 exists only once the preview has used the surface.
        await(() -> preview.getSink(1) != null);
        return this;
    }

    /** Hands the camera to the app as the NSD resolver does; its stream is MJPEG on /stream. */
    ICNetCamera announce(String name, String... txt) {
        // TXT entries as key, value pairs. Extra pairs from txt are appended after these.
        String[] record = {"mjpeg_port", String.valueOf(http.getAddress().getPort()), "mjpeg_path", "/stream",
                "h264_resolution_list", "1280x720,1920x1080", "wb_range", "2800;6500"};
        // For example, 8 fixed entries plus 2 extra give an array of 10.
        String[] all = java.util.Arrays.copyOf(record, record.length + txt.length);
        System.arraycopy(txt, 0, all, record.length, txt.length);
        FakeCameraServer.announce("_solvevexIpCam._tcp", name, http.getAddress().getPort(), all);
        for (ICNetCamera camera : ICCamerasManager.shared().getNetCameras()) {
            // The first camera whose model equals the name is used. An unknown name fails with
            // that name.
            if (camera.model().equals(name)) {
                try { // a VZ-X takes no port from NSD (it serves control on port 80): pointed at this server
                    Field port = ICNetCamera.class.getDeclaredField("mHttpPort");
                    port.setAccessible(true);
                    port.set(camera, String.valueOf(http.getAddress().getPort()));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                ((VisualizerApp) RuntimeEnvironment.getApplication()).setICNetCamera_Account(camera, "admin", "admin");
                return camera;
            }
        }
        throw new AssertionError(name);
    }

    void stop() {
        // controller is null when start() never ran.
        if (controller != null) controller.pause().stop().destroy();
        // Cameras are released before the server stops.
        for (ICNetCamera camera : ICCamerasManager.shared().getNetCameras()) camera.release();
        http.stop(0);
        ICCamerasManager.shared().stopMonitoring();
        ICCamerasManager.shared().getNetCameras().clear();
        ICCamerasManager.shared().getUVCCameras().clear();
        // Clears the default camera of slot 1, so awaitOpened in a later test cannot match a stale
        // one.
        ICCamerasManager.shared().setDefaultCamera(null, 1);
    }

    /** A fresh media store and media folder, on storage in the given state. */
    static File media(String storage) throws ReflectiveOperationException {
        File folder = FakeMediaStore.install();
        ShadowEnvironment.setExternalStorageState(storage);
        return folder;
    }

    /** Waits until the preview has opened the camera. */
    void awaitOpened() {
        // "Opened" here means the manager's default camera for slot 1 is this camera.
        await(() -> camera.equals(ICCamerasManager.shared().getDefaultCamera(1)));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Gives the main thread time for work posted by the click.
        AppLaunch.wait(100);
    }

    /** The content of the popup window shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        AppLaunch.wait(100);
    }

    /** Waits for the app's toast that says this. */
    void awaitToast(int text) {
        // Reads textView_toast, so only toasts built with the app's own view can match.
        await(() -> ShadowToast.getLatestToast() != null && activity.getString(text).contentEquals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView_toast)).getText()));
    }

    /** Touches a view with one or two fingers at x, y pairs. */
    static void touch(View view, int action, float... xy) {
        // Two values per pointer: 4 values make 2 fingers, and an odd last value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The event goes out with no history, and its down time equals its event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Waits up to 10 s for the condition, running the main looper meanwhile. */
    static void await(BooleanSupplier condition) {
        // A wall-clock limit. The main looper is idled each round, so work posted by the app can
        // run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
