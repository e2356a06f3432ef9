package com.solvevex.android.visualizer.Preview;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.view.Surface;

import com.solvevex.android.visualizer.Recorder.GLrecorder.RecordManager;
import com.solvevex.android.visualizer.Toolkit.MatrixController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzProbeTest {
    @Test
    public void probe() throws Exception {
        SurfaceManager root = new SurfaceManager();
        System.out.println("root ctx " + root.getEGLContext());
        SurfaceManager pb = new SurfaceManager(root, 64, 64);
        pb.makeCurrent();
        TextureManager tm = new TextureManager();
        SurfaceTexture st = tm.createTexture();
        System.out.println("st " + st);
        int[] a = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, a, 0);
        System.out.println("getint " + a[0] + " err " + GLES20.glGetError());
        tm.switchProgram("bad");
        tm.updateFrame();
        tm.drawFrame();
        Surface s = new Surface(st);
        final int[] frames = {0};
        st.setOnFrameAvailableListener(t -> frames[0]++);
        s.unlockCanvasAndPost(s.lockCanvas(null));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("frames " + frames[0]);
        SurfaceManager win = new SurfaceManager(s, root);
        win.makeCurrent(); win.swapBuffer(); win.setPresentationTime(5);
        win.release(false);
        MediaCodec c = MediaCodec.createEncoderByType("video/avc");
        MediaFormat f = MediaFormat.createVideoFormat("video/avc", 640, 480);
        f.setInteger(MediaFormat.KEY_COLOR_FORMAT, 0x7F000789);
        f.setInteger(MediaFormat.KEY_BIT_RATE, 100000);
        f.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        f.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        c.configure(f, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        Surface in = c.createInputSurface();
        System.out.println("input surface " + in);
        c.start();
        RecordManager rm = new RecordManager();
        rm.setRecordListener((e, st2, m) -> System.out.println("EVENT " + e + " " + st2 + " " + m));
        rm.startRecording(640, 480, root.getEGLContext(), new MatrixController());
        System.out.println("rec " + rm.isRecording());
        rm.prepareFramebuffer();
        System.out.println("fb " + rm.hasFramebuffer());
        rm.drainToVideoEncoder(tm);
        rm.stopRecording();
        System.out.println("path " + rm.getOutputFilePath() + " " + new java.io.File(rm.getOutputFilePath()).exists());
    }
}
