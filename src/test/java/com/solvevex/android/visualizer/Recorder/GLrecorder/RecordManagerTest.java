/*
 * Drives RecordManager through a normal recording, a time lapse and a refused second start under
 * Robolectric. Two changes make that possible: a MediaCodec shadow that hands out an input
 * surface, and a microphone source that fills reads with 7 at about real-time pace. Every test
 * starts the same way. It makes a root SurfaceManager, then a 64×64 pbuffer sharing it that is
 * made current, then a texture. Each listener callback is stored as one "event state message"
 * string, so the tests assert on the order of the events. drawFrame stands in for the drawer's
 * per-frame call.
 */
package com.solvevex.android.visualizer.Recorder.GLrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import com.solvevex.android.visualizer.Preview.SurfaceManager;
import com.solvevex.android.visualizer.Preview.TextureManager;
import com.solvevex.android.visualizer.Toolkit.MatrixController;
import com.solvevex.android.visualizer.Toolkit.MediaDataManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Under Robolectric EGL and GLES calls only return handles and do nothing, and the encoder makes
 * no output; the events, states and the file in the media folder are what can be seen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordManagerTest.InputSurfaceCodec.class)
public class RecordManagerTest {

    /** Robolectric's codec gives no input surface; this one gives a plain one. */
    @Implements(MediaCodec.class)
    public static class InputSurfaceCodec extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            return new Surface(new SurfaceTexture(2));
        }
    }

    /**
     * Robolectric's microphone answers at once; this one gives samples of 7 in real time (16-bit
     * mono at 44.1 kHz), as a microphone does.
     */
    public static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            Arrays.fill(data, offset, offset + size, (byte) 7);
            try {
                // 16-bit mono at 44.1 kHz is 88,200 bytes a second, about 88 bytes a millisecond,
                // so a read of 4096 bytes sleeps 4096 / 88 = 46 ms.
                Thread.sleep(size / 88);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so code above this read can still see it; the
                // full size is returned either way.
                Thread.currentThread().interrupt();
            }
            return size;
        }
    };

    /**
     * Events can come from threads other than the test's: the time-lapse test sees two arrive
     * while it only sleeps, so the list must take concurrent adds.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final RecordManager recorder = new RecordManager();
    private SurfaceManager root;
    private TextureManager texture;

    @Before
    public void setUp() {
        ShadowAudioRecord.setSource(MICROPHONE);
        recorder.setRecordListener((event, state, message) -> events.add(event + " " + state + " " + message));
        root = new SurfaceManager();
        // The pbuffer shares the root context and is made current, so GL calls in setUp and
        // drawFrame have a context; the root's EGL context is what the start methods get.
        SurfaceManager pbuffer = new SurfaceManager(root, 64, 64);
        pbuffer.makeCurrent();
        texture = new TextureManager();
        texture.createTexture();
    }

    /** As the drawer does on its GL thread for each frame. */
    private void drawFrame() {
        // The framebuffer is made on the first frame only; later frames find it and only drain the
        // texture to the encoder.
        if (!recorder.hasFramebuffer()) recorder.prepareFramebuffer();
        recorder.drainToVideoEncoder(texture);
    }

    @Test
    public void recordingStartsAndStopsIntoTheMediaFolder() throws Exception {
        recorder.startRecording(1280, 720, root.getEGLContext(), new MatrixController());
        assertTrue(events.get(0).startsWith("Recording Success "));
        assertTrue(recorder.isRecording());
        assertFalse(recorder.isTimeLapseRecording());
        drawFrame();
        assertTrue(recorder.hasFramebuffer());

        recorder.stopRecording();
        String path = recorder.getOutputFilePath();
        assertEquals("StopRecording Success " + path, events.get(1));
        assertEquals(new File(MediaDataManager.shared().getMediaFilePath()), new File(path).getParentFile());
        assertTrue(path.endsWith(".mp4") && new File(path).exists());
        byte[] mp4 = Files.readAllBytes(Paths.get(path));
        assertTrue("the microphone's samples are muxed", mp4.length > 0);
        // The encoder gives no output, so the test expects the file to hold nothing but the
        // microphone's bytes, every one of them 7.
        for (byte b : mp4) assertEquals(7, b);
        assertFalse(recorder.isRecording());
    }

    @Test
    public void timeLapseKeepsAFramePerIntervalAndCountsDown() throws Exception {
        // An interval of 2000 ms; the Success event expected below carries 2 as its message.
        recorder.startTimeLapse(640, 480, root.getEGLContext(), new MatrixController(), 2000);
        assertEquals("TimeLapse Success 2", events.get(0));
        assertTrue(recorder.isTimeLapseRecording());
        drawFrame();
        drawFrame();
        // The first drawn frame is kept at once; the second, drawn immediately after, falls inside
        // the interval and gives no event.
        assertEquals("the first frame at once, then none until the interval", 2, events.size());
        assertEquals("TakeTLFrame Success null", events.get(1));

        // Waits at most 100 × 50 ms = 5 s for the two events the recorder sends by itself while no
        // frame is drawn.
        for (int i = 0; i < 100 && events.size() < 4; i++) Thread.sleep(50);
        assertEquals("TakeTLFrame Failed 1", events.get(2));
        assertEquals("TakeTLFrame Failed 2", events.get(3));
        drawFrame();
        // Two more frames are expected to be kept: the one drawn after the interval has passed,
        // and the one asked for here and drawn next.
        recorder.takeTimeLapseFrame();
        drawFrame();
        assertEquals("TakeTLFrame Success null", events.get(4));
        assertEquals("TakeTLFrame Success null", events.get(5));
        recorder.stopRecording();
        assertTrue(events.get(6).startsWith("StopRecording Success "));
        // With no microphone input and no encoder output, the time-lapse file is expected to be
        // empty.
        assertEquals("no sound in a time lapse", 0, new File(recorder.getOutputFilePath()).length());
    }

    /** A second start while one runs is refused; stop with nothing running says nothing. */
    @Test
    public void onlyOneRecordingAtATime() {
        recorder.stopRecording();
        assertTrue(events.isEmpty());
        recorder.startRecording(1280, 720, root.getEGLContext(), new MatrixController());
        // Refused while the recording runs: a Failed event is expected, and the first recording
        // keeps going.
        recorder.startTimeLapse(1280, 720, root.getEGLContext(), new MatrixController(), 3000);
        assertTrue(events.get(1).startsWith("TimeLapse Failed"));
        assertTrue(recorder.isRecording());
        recorder.stopRecording();
        recorder.takeTimeLapseFrame();
        drawFrame();
        // The three events are Recording Success, TimeLapse Failed and StopRecording; the calls
        // after the stop add nothing.
        assertEquals(3, events.size());
    }
}
