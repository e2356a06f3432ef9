/*
 * Drives MjpegThread against a local HTTP server that streams a multipart body of identical JPEG
 * parts. Drawn frames are counted through the frame-available callbacks of the SurfaceTexture
 * behind the thread's Surface, and delegate errors are collected as strings. setUp encodes one
 * blank 32x24 JPEG and starts the server on a free loopback port, and serve checks Basic
 * credentials before writing one part every 30 ms. play builds, configures and starts a thread,
 * and await polls a condition while idling the main looper. The tests check that stopPlayback
 * halts drawing, and how a refused account and a stream's end are reported.
 */
package com.solvevex.android.MjpegKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.util.Pair;
import android.view.Surface;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MjpegThreadTest {
    private HttpServer http;
    private byte[] jpeg;
    /**
     * Read on the server's handler thread and set by the test thread before play, hence volatile;
     * false leaves the Content-Length header out of each part.
     */
    private volatile boolean withLength = true;
    /**
     * At 30 ms a part, 1000 parts last about 30 s, longer than a test runs; 3 makes the server
     * close the body after roughly 90 ms.
     */
    private volatile int frames = 1000;
    /**
     * Filled from the delegate callback, which may run on another thread, so the list tolerates
     * concurrent adds while a test reads it.
     */
    private final List<String> errors = new CopyOnWriteArrayList<>();
    /**
     * Each frame-available callback of the texture raises this count, which the tests treat as the
     * number of frames drawn.
     */
    private final AtomicInteger drawn = new AtomicInteger();
    private Surface surface;

    @Before
    public void setUp() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", out);
        jpeg = out.toByteArray();
        // Port 0 lets the system pick a free port; play reads the actual port back from
        // getAddress().
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        SurfaceTexture texture = new SurfaceTexture(1);
        texture.setOnFrameAvailableListener(t -> drawn.incrementAndGet());
        surface = new Surface(texture);
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    /** mjpg-streamer style: Basic admin:secret, then parts of "--frame" and one JPEG each. */
    private void serve(HttpExchange exchange) throws IOException {
        String auth = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));
        // A refusal answers 401 with length -1, meaning no body; the thread is expected to report
        // it as "HTTP 401" without drawing.
        if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace;boundary=frame");
        // Length 0 sends the body chunked with no fixed end, so parts keep coming until the loop
        // ends or the client disconnects.
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream body = exchange.getResponseBody()) {
            for (int i = 0; i < frames; i++) {
                // With length the head reads "--frame", Content-Type, "Content-Length: N" and a
                // blank line; without it the reader has to find where the JPEG ends on its own.
                String head = "--frame\r\nContent-Type: image/jpeg\r\n"
                        + (withLength ? "Content-Length: " + jpeg.length + "\r\n" : "") + "\r\n";
                body.write(head.getBytes(StandardCharsets.US_ASCII));
                body.write(jpeg);
                body.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                body.flush();
                Thread.sleep(30);
            }
        } catch (IOException | InterruptedException e) {
            // the player hung up
        }
    }

    private MjpegThread play(String password) {
        MjpegThread thread = new MjpegThread(RuntimeEnvironment.getApplication(), 32, 24, surface,
                "http://127.0.0.1:" + http.getAddress().getPort() + "/?action=stream");
        thread.setNeedAuth(new Pair<>("admin", password));
        thread.setDelegate(new MjpegThread.Delegate() {
            @Override
            public void onError(String message) { errors.add(message); }
        });
        // The delegate is set before starting so that an error on the first connection is not
        // missed.
        thread.startPlayback();
        return thread;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of idle plus 20 ms, about 5 s; the final assertTrue turns a timeout
        // into a test failure.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Nothing is drawn once stopPlayback returns; a refused account reaches the delegate. */
    @Test
    public void stopEndsTheDrawingAndARefusalIsReported() throws Exception {
        MjpegThread thread = play("secret");
        await(() -> drawn.get() >= 3);
        thread.stopPlayback();
        // Idling flushes draws already posted to the main looper, so the snapshot below includes
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        int shown = drawn.get();
        // 100 ms spans more than three 30 ms server parts, so a thread still drawing would raise
        // the count before the next check.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nothing drawn after stopPlayback", shown, drawn.get());
        assertTrue(errors.isEmpty());

        // The second run sends "wrong"; the server answers 401 before any part, so the count must
        // stay at 0 and the first error must be "HTTP 401".
        drawn.set(0);
        thread = play("wrong");
        await(() -> !errors.isEmpty());
        thread.stopPlayback();
        assertEquals("HTTP 401", errors.get(0));
        assertEquals(0, drawn.get());
    }

    /** Parts without Content-Length are cut at the JPEG end marker; the stream's end is reported. */
    @Test
    public void partsWithoutLengthAndTheEndOfTheStream() throws Exception {
        withLength = false;
        frames = 3;
        MjpegThread thread = play("secret");
        // With three parts and no lengths, the server closes the body after the third, which the
        // thread reports as "end of stream".
        await(() -> !errors.isEmpty());
        thread.stopPlayback();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly 3 frames shows each part was cut at its JPEG end and none was merged with the
        // next or dropped.
        assertEquals(3, drawn.get());
        assertEquals("end of stream", errors.get(0));
    }
}
