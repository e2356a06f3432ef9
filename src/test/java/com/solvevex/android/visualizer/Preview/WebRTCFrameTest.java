/*
 * Checks that a WebRTC camera's drawer in StreamingManager holds I420 frames while frozen and
 * hands each back on redraw or close, and that TextureManager draws after its YuvUploader is
 * released. The GLES20 shadow appends each glTexImage2D's size and bytes to events, and every
 * frame's release callback appends "released" and its name to the same list, so one ordered list
 * shows uploads and releases together.
 */
package com.solvevex.android.visualizer.Preview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Size;
import android.view.Surface;

import com.solvevex.android.camerakit.ICNetCameraWebRTC;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewInterface;
import com.solvevex.android.visualizer.Toolkit.MatrixController;
import com.solvevex.android.visualizer.Toolkit.YuvUploader;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * A WebRTC camera's I420 frames through its drawer: GL draws nothing here, but the texture images
 * it is handed are seen, and when each frame goes back to WebRTC.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebRTCFrameTest.TexImages.class)
public class WebRTCFrameTest {
    /**
     * Appended from the drawer's thread while the test thread reads it, so it is a copy-on-write
     * list.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();

    @Implements(GLES20.class)
    public static class TexImages extends ShadowGLES20 {
        @Implementation
        protected static void glTexImage2D(int t, int l, int i, int width, int height, int b, int f, int y, Buffer pixels) {
            // Copies the remaining bytes through a duplicate, so the uploaded buffer's position is
            // left unchanged; a packed 4x2 Y plane records "4x2 [1, 2, 3, 4, 5, 6, 7, 8]".
            byte[] bytes = new byte[pixels.remaining()];
            ((ByteBuffer) pixels).duplicate().get(bytes);
            events.add(width + "x" + height + " " + Arrays.toString(bytes));
        }
    }

    /** Y is 4x2 with a row stride of 6, so it must be packed before upload; U and V are 2x1. */
    private static VideoFrame frame(String name, int u) {
        // Each Y row holds four pixels and two padding zeros; only a packed upload gives the eight
        // bytes 1 to 8 without the zeros.
        ByteBuffer y = ByteBuffer.allocateDirect(12).put(new byte[]{1, 2, 3, 4, 0, 0, 5, 6, 7, 8, 0, 0});
        ByteBuffer uPlane = ByteBuffer.allocateDirect(2).put(new byte[]{(byte) u, (byte) u});
        ByteBuffer vPlane = ByteBuffer.allocateDirect(2).put(new byte[]{9, 9});
        // Planes are rewound so the wrap starts at byte 0; the release callback records when the
        // frame's buffer is given back.
        return new VideoFrame(JavaI420Buffer.wrap(4, 2, y.rewind(), 6, uPlane.rewind(), 2, vPlane.rewind(), 2,
                () -> events.add("released " + name)), 0, 0);
    }

    @Test
    public void i420FramesAreKeptUntilDrawn() throws Exception {
        // A loopback port set as the signal server for the manager to use; the socket is only held
        // open and closed by the try.
        try (ServerSocket signal = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("visualizer.signal.server", "ws://127.0.0.1:" + signal.getLocalPort());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            StreamingManager manager = new StreamingManager(activity, 1);
            MatrixController matrix = new MatrixController();
            matrix.setPreviewSize(640, 360);
            Sink sink = new Sink(new Surface(new SurfaceTexture(7)), new Size(640, 360), matrix,
                    NewPreviewInterface.PreviewMode.Normal);
            // A proxy pane answers getSink with the sink and returns null for every other method.
            manager.addStreaming(new ICNetCameraWebRTC("peer"), (NewPreviewInterface) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{NewPreviewInterface.class},
                    (proxy, method, args) -> method.getName().equals("getSink") ? sink : null), activity);
            // The first drawer in the manager's private glDrawers list receives frames as WebRTC's
            // VideoSink would.
            Field drawers = StreamingManager.class.getDeclaredField("glDrawers");
            drawers.setAccessible(true);
            VideoSink drawer = (VideoSink) ((List<?>) drawers.get(manager)).get(0);
            // Waits up to about five seconds until the drawer has given the sink its surface
            // manager.
            for (int i = 0; i < 250 && sink.getSurfaceManager() == null; i++) Thread.sleep(20);

            // Frozen, the drawer keeps a frame undrawn; WebRTC drops its reference after onFrame.
            manager.setFreeze(true, sink);
            VideoFrame first = frame("first", 3), second = frame("second", 4);
            drawer.onFrame(first);
            first.release();
            // The first frame is still held after WebRTC's own release, so nothing has been
            // released yet.
            assertEquals(List.of(), events);
            drawer.onFrame(second);
            second.release();
            // The second frame takes the held slot, so the first is released without being drawn.
            assertEquals(List.of("released first"), events);

            manager.setFreeze(false, sink);
            for (int i = 0; i < 250 && events.size() < 5; i++) Thread.sleep(20);
            // Unfreezing draws the held frame: packed Y, then U filled with 4 and V with 9, each
            // 2x1, and only then the frame is released.
            assertEquals(List.of("released first", "4x2 [1, 2, 3, 4, 5, 6, 7, 8]", "2x1 [4, 4]", "2x1 [9, 9]",
                    "released second"), events);

            manager.setFreeze(true, sink);
            VideoFrame third = frame("third", 5);
            drawer.onFrame(third);
            third.release();
            // Closing while frozen releases the held third frame, the sixth event.
            manager.closeStreaming(sink);
            assertEquals("released third", events.get(5));
        } finally {
            // Cleared so later tests do not see this test's signal server.
            System.clearProperty("visualizer.signal.server");
        }
    }

    /**
     * A frozen drawer redraws its last WebRTC frame while the camera's close releases the uploader;
     * a camera drawn after it on the same drawer is drawn from its own texture.
     */
    @Test
    public void theCamerasOwnFramesLeaveTheReleasedUploader() {
        // A 64x64 surface is made current so the texture can be created and drawn.
        SurfaceManager root = new SurfaceManager();
        new SurfaceManager(root, 64, 64).makeCurrent();
        TextureManager texture = new TextureManager();
        texture.createTexture();
        YuvUploader uploader = new YuvUploader();
        texture.updateFrame(uploader, frame("webrtc", 3).getBuffer().toI420());
        // The uploader is released after it took the frame; the test passes if drawing the last
        // frame and then updateFrame with its own texture and another draw throw nothing.
        uploader.release();
        texture.drawFrame();
        texture.updateFrame();
        texture.drawFrame();
    }
}
