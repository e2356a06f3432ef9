/*
 * Records frames of an OpenGL texture into a video file on a dedicated encoder thread.
 * startRecording starts that thread, waits on mReadyFence until run has created the
 * EncoderHandler, then posts the config. From then on, calls from other threads post numbered
 * messages: 0 start, 1 stop, 2 frame, 3 texture id, 4 shared context, 5 quit the looper, and 6/7/8
 * for the delegate callbacks. Before posting, frame timestamps are rebased to BaseTime and shifted
 * so paused spans are cut out. On the encoder thread, each frame is drawn with FullFrameRect into
 * the input surface of either VideoEncoderCore or VideoTimeLapseEncodeCore through a
 * SurfaceManager. The BaseTime, mTimeStamp and delegate fields are static and shared by every
 * instance.
 */
package com.solvevex.android.visualizer.GLrecorder;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.solvevex.android.visualizer.OpenGL.SurfaceManager;
import com.solvevex.android.visualizer.toolkit.gles.FullFrameRect;
import com.solvevex.android.visualizer.toolkit.gles.Texture2dProgram;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TextureMovieEncoder implements Runnable {

    /**
     * Created in prepareEncoder on the encoder thread around the chosen encoder's input surface.
     * Its EGL context must be current there for drawing and swapping.
     */
    private SurfaceManager mSurfaceManager;
    private int mTextureId;

    private VideoEncoderCore mVideoEncoder;
    private VideoTimeLapseEncodeCore mTimeLapseEncodeCore;
    private FullFrameRect mFullScreen;

    private boolean isTimeLapse;

    /**
     * Last adjusted timestamp posted by frameAvailable. pauseVideo reads it as the pause point,
     * and the handler reads it to skip stale frames.
     */
    private static long mTimeStamp;
    /**
     * Only the last entry of each list is read. A pause entry holds an adjusted time, and a resume
     * entry holds the rebased raw time of the first frame after that pause.
     */
    private final List<Long> mPauseTimeStamp = new ArrayList<>();
    private final List<Long> mResumeTimeStamp = new ArrayList<>();

    /**
     * Guards mReady, mRunning and isTimeLapse, and carries the startup handshake between
     * startRecording and run.
     */
    private final Object mReadyFence = new Object();
    private boolean mReady;
    private boolean mRunning;
    private boolean mPause = false;

    /**
     * elapsedRealtimeNanos taken when the encoder is prepared. Incoming frame times are made
     * relative to it, so adjusted timestamps are nanoseconds since recording began.
     */
    private static long BaseTime;

    /**
     * Volatile because run writes it on the encoder thread while other threads read it to post
     * messages.
     */
    private volatile EncoderHandler mHandler;

    /**
     * Static weak reference: the encoder never keeps the delegate alive, and setDelegate on any
     * instance replaces it for all instances.
     */
    private static WeakReference<Delegate> mDelegate;


    public void setDelegate(Delegate mDelegate) {
        this.mDelegate = new WeakReference<>(mDelegate);
    }

    public interface Delegate {
        void startRecordingSuccess(long time);

        void startRecordingFailed();

        void stopRecordingSuccess();
    }

    public static class EncoderConfig {
        final File mOutputFile;
        final int mWidth;
        final int mHeight;
        final boolean mTimeLapse;
        final EGLContext mEglContext;

        public EncoderConfig(File outputFile, int width, int height, boolean isTimeLapse, EGLContext sharedEglContext) {
            mOutputFile = outputFile;
            mWidth = width;
            mHeight = height;
            mTimeLapse = isTimeLapse;
            mEglContext = sharedEglContext;
        }


    }

    /**
     * Blocks the caller until the encoder thread has a handler, then queues message 0. The encoder
     * itself is built later on that thread, and the outcome is reported through the delegate.
     */
    public void startRecording(EncoderConfig config) {
        Log.d("TextureMovieEncoder", "Encoder: startRecording()");
        synchronized (mReadyFence) {
            if (mRunning) {
                Log.w("TextureMovieEncoder", "Encoder thread already running");
                return;
            }
            Thread thread = new Thread(this, "TextureMovieEncoder");
            thread.start();
            // The wait sits in a loop so that spurious wakeups and ignored interrupts both return
            // to waiting until run sets mReady.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
        if (mHandler == null) {
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(0, config));
    }


    /**
     * Clearing mReady first makes frameAvailable drop any further frames. Message 1 then drains
     * and releases the encoder on its own thread, and the looper quits afterwards. mHandler must
     * already exist, so startRecording must have been called.
     */
    public void stopRecording() {
        synchronized (mReadyFence) {
            mPause = false;
            mRunning = false;
            mReady = false;
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.stopAudioEncode();
        }
        mPauseTimeStamp.clear();
        mResumeTimeStamp.clear();
        mHandler.sendMessage(mHandler.obtainMessage(1));
    }

    public boolean isRecording() {
        synchronized (mReadyFence) {
            return mRunning;
        }
    }

    public boolean isTimeLapse() {
        synchronized (mReadyFence) {
            return isTimeLapse;
        }
    }

    /**
     * Records the pause point once; repeated calls while paused add nothing. The first frame that
     * arrives afterwards ends the pause.
     */
    public void pauseVideo() {
        if (!mPause) {
            mPauseTimeStamp.add(mTimeStamp);
            mPause = true;
        }
    }

    /**
     * Goes straight to mVideoEncoder, which exists only for a started, non-time-lapse recording.
     */
    public void pauseAudio(boolean toggle) {
        mVideoEncoder.toggleAudioEncode(toggle);
    }

    /**
     * Frames are dropped until the encoder thread is ready and after stopRecording. This runs on
     * the caller's thread, so it touches the pause lists without the fence.
     */
    public void frameAvailable(long timeStamp, float[] transform) {
        long newTimeStamp;
        synchronized (mReadyFence) {
            if (!mReady) return;
        }

        // Shift timestamps so that paused intervals are cut out of the recording
        timeStamp = timeStamp - BaseTime;
        // Example: pause at adjusted 1,000,000,000, first frame after it at rebased 3,000,000,000
        // → the resume entry is 3e9 and the output is 1e9+50; the next frame at 3,033,000,000 →
        // 1e9 + 33,000,000, so the 2 s gap disappears.
        if (mPause && !mPauseTimeStamp.isEmpty()) {
            mPause = false;
            mResumeTimeStamp.add(timeStamp);
            newTimeStamp = mPauseTimeStamp.get(mPauseTimeStamp.size() - 1) + 50;
        } else if (!mPause && !mResumeTimeStamp.isEmpty()) {
            newTimeStamp = mPauseTimeStamp.get(mPauseTimeStamp.size() - 1) + timeStamp - mResumeTimeStamp.get(mResumeTimeStamp.size() - 1);
        } else {
            newTimeStamp = timeStamp;
        }
        // Set before posting so the handler compares queued frames against the newest value.
        mTimeStamp = newTimeStamp;
        // The 64-bit timestamp is passed as two ints in arg1/arg2
        mHandler.sendMessage(mHandler.obtainMessage(
                2, (int) (newTimeStamp >> 32), (int) newTimeStamp, transform));
    }


    public void setTextureId(int id) {
        mTextureId = id;
    }


    /**
     * Looper.prepare must come before the EncoderHandler is constructed, because the handler
     * attaches to this thread's looper. The notify releases startRecording. Looper.loop returns
     * only after message 5 quits it.
     */
    @Override
    public void run() {

        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new EncoderHandler(this);
            mReady = true;
            mReadyFence.notify();
        }
        Looper.loop();

        Log.d("TextureMovieEncoder", "Encoder thread exiting");
        synchronized (mReadyFence) {
            // Clears the handler only if it belongs to this thread's looper, so a handler created
            // by a later thread is left in place.
            if (mHandler != null && mHandler.getLooper() == Looper.myLooper()) {
                mHandler = null;
            }
        }
    }

    private void handleStartRecording(EncoderConfig config) {
        Log.d("TextureMovieEncoder", "handleStartRecording " + config);
        prepareEncoder(
                config.mEglContext,
                config.mWidth,
                config.mHeight,
                config.mOutputFile,
                config.mTimeLapse);
    }


    /**
     * Pending encoder output is drained before the next frame is drawn. The presentation time is
     * then stamped and the swap hands the frame to the encoder surface.
     */
    private void handleFrameAvailable(float[] transform, long timeStamp) {
        Log.d("TextureMovieEncoder", "handleFrameAvailable tr=" + transform);

        if (!isTimeLapse) {
            mVideoEncoder.drainEncoder(false);
            mFullScreen.drawFrame(mTextureId, transform);
        } else {
            mTimeLapseEncodeCore.drainEncoder(false);
            mFullScreen.drawFrame(mTextureId, transform);
        }
        mSurfaceManager.setPresentationTime(timeStamp);
        mSurfaceManager.swapBuffer();
    }

    /**
     * Passing true drains to end of stream. Message 8 is queued before 5, so the delegate is told
     * of success before the looper quits.
     */
    private void handleStopRecording() {
        Log.d("TextureMovieEncoder", "handleStopRecording");

        if (!isTimeLapse) {
            mVideoEncoder.drainEncoder(true);
        } else {
            mTimeLapseEncodeCore.drainEncoder(true);
        }
        releaseEncoder();
        mHandler.sendMessage(mHandler.obtainMessage(8, 0, 0, null));
        mHandler.sendMessage(mHandler.obtainMessage(5));

    }

    private void handleSetTexture(int id) {
        Log.d("TextureMovieEncoder", "handleSetTexture " + id);
        mTextureId = id;
    }


    /**
     * Only logs; the EGL context in use is not changed.
     */
    private void handleUpdateSharedContext(EGLContext newSharedContext) {
        Log.d("TextureMovieEncoder", "handleUpdatedSharedContext " + newSharedContext);
    }


    /**
     * On an encoder construction failure, mReady is cleared so frames stop, failure (7) is
     * reported, and the thread quits (5). On success, the encoder surface gets an EGL context
     * shared with sharedContext so the texture can be drawn there.
     */
    private void prepareEncoder(EGLContext sharedContext, int width, int height, File outputFile, boolean timeLapse) {
        try {
            BaseTime = SystemClock.elapsedRealtimeNanos();
            isTimeLapse = timeLapse;
            if (!timeLapse) {
                mVideoEncoder = new VideoEncoderCore(width, height, outputFile, BaseTime);
            } else {
                mTimeLapseEncodeCore = new VideoTimeLapseEncodeCore(width, height, outputFile);
            }
        } catch (Exception ioe) {
            synchronized (mReadyFence) {
                mReady = false;
            }
            mHandler.sendMessage(mHandler.obtainMessage(7));
            mHandler.sendMessage(mHandler.obtainMessage(5, 0, 0, null));
            return;
        }

        if (!isTimeLapse) {
            mSurfaceManager = new SurfaceManager(mVideoEncoder.getInputSurface(), sharedContext);
        } else {
            mSurfaceManager = new SurfaceManager(mTimeLapseEncodeCore.getInputSurface(), sharedContext);
        }
        // The context must be current before Texture2dProgram compiles its shaders on this thread.
        mSurfaceManager.makeCurrent();

        mFullScreen = new FullFrameRect(
                new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));

        mHandler.sendMessage(mHandler.obtainMessage(6, 0, 0, null));
        // mRunning, which isRecording returns, is set only for regular recordings, never for
        // time-lapse ones.
        if (!isTimeLapse) {
            synchronized (mReadyFence) {
                mRunning = true;
            }
        }
    }


    /*
     * Releases encoder resources.
     */
    private void releaseEncoder() {
        // Each resource is null-checked so this works whichever encoder mode was prepared or
        // failed.
        if (mVideoEncoder != null) {
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mTimeLapseEncodeCore != null) {
            mTimeLapseEncodeCore.release();
            mTimeLapseEncodeCore = null;
        }
        if (mSurfaceManager != null) {
            mSurfaceManager.release();
            mSurfaceManager = null;
        }
        if (mFullScreen != null) {
            mFullScreen.release(false);
            mFullScreen = null;
        }
    }

    /**
     * Delegate callbacks run on the encoder thread, not the thread that started recording. They
     * are skipped when the delegate has been collected.
     */
    private void handleStartRecordingSuccess() {
        if (mDelegate != null) {
            Delegate delegate = mDelegate.get();
            if (delegate != null) {
                delegate.startRecordingSuccess(BaseTime);
            }
        }
    }

    private void handleStartRecordingFailed() {
        if (mDelegate != null) {
            Delegate delegate = mDelegate.get();
            if (delegate != null) {
                delegate.startRecordingFailed();
            }
        }
    }

    private void handleStopRecordingSuccess() {
        if (mDelegate != null) {
            Delegate delegate = mDelegate.get();
            if (delegate != null) {
                delegate.stopRecordingSuccess();
            }
        }
    }


    /**
     * Holds the encoder weakly, so queued messages never keep it alive. Messages that arrive after
     * it is collected are logged and dropped.
     */
    private static class EncoderHandler extends Handler {
        private WeakReference<TextureMovieEncoder> mWeakEncoder;

        public EncoderHandler(TextureMovieEncoder encoder) {
            mWeakEncoder = new WeakReference<TextureMovieEncoder>(encoder);
        }

        @Override
        public void handleMessage(Message input) {
            int what = input.what;
            Object obj = input.obj;


            TextureMovieEncoder encoder = mWeakEncoder.get();
            if (encoder == null) {
                Log.w("TextureMovieEncoder", "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case 0:
                    encoder.handleStartRecording((EncoderConfig) obj);
                    break;
                case 1:
                    encoder.handleStopRecording();
                    break;
                case 2:
                    // arg2 is masked to 32 bits so that sign extension of the low half cannot
                    // corrupt the recombined value.
                    long timestamp = (((long) input.arg1) << 32) |
                            (((long) input.arg2) & 0xffffffffL);
                    // Drop frames that lag too far behind the latest timestamp
                    if (mTimeStamp - timestamp > 100000000) {
                        // The limit is 0.1 s in nanoseconds. Example: a queued frame at 1.0 s is
                        // skipped once frameAvailable has already posted 1.15 s.
                        break;
                    }
                    encoder.handleFrameAvailable((float[]) obj, timestamp);
                    break;
                case 3:
                    encoder.handleSetTexture(input.arg1);
                    break;
                case 4:
                    encoder.handleUpdateSharedContext((EGLContext) input.obj);
                    break;
                case 5:
                    try {
                        // Quitting makes Looper.loop in run return, so the encoder thread exits.
                        Looper.myLooper().quit();
                    } catch (java.lang.NullPointerException e) {
                        e.printStackTrace();
                    }

                    break;
                case 6:
                    encoder.handleStartRecordingSuccess();
                    break;
                case 7:
                    encoder.handleStartRecordingFailed();
                    break;
                case 8:
                    encoder.handleStopRecordingSuccess();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

}
