package com.solvevex.android.visualizer.Recorder.GLrecorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLContext;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.solvevex.android.visualizer.Preview.SurfaceManager;
import com.solvevex.android.visualizer.Preview.TextureManager;
import com.solvevex.android.visualizer.Toolkit.MatrixController;
import com.solvevex.android.visualizer.Toolkit.MediaDataManager;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Records what a drawer shows: an H.264 MediaCodec encoder whose input surface the drawer draws on
 * (drainToVideoEncoder, on its GL thread), muxed by MediaMuxer into an .mp4 in the media folder.
 * A time lapse keeps one frame per interval and plays them back at FRAME_RATE.
 * Events: Recording (message: the start time, SystemClock.elapsedRealtimeNanos), TimeLapse (the
 * interval in seconds), TakeTLFrame (Success once a frame is kept; Failed each second with the
 * seconds left to the next one), StopRecording (the output path).
 */
public class RecordManager {

    public enum Event { Recording, TimeLapse, TakeTLFrame, StopRecording }

    public enum State { Success, Failed }

    public interface RecordListener {
        void onEvent(Event event, State state, Object message);
    }

    private final String TAG = getClass().getSimpleName();
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 30;
    private static final long TIME_LAPSE_FRAME_NS = 1000000000L / FRAME_RATE;

    public boolean isFreeze = false;

    private final Object mLock = new Object();
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private RecordListener mRecordListener;
    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    private Surface mInputSurface;
    private SurfaceManager mInputSurfaceManager;
    private EGLContext mSharedContext;
    private MatrixController mMatrixController;
    private String mOutputFilePath;
    private Timer mTimeLapseTimer;
    private boolean isTimeLapse, mTakeFrame, mMuxerStarted;
    private int mWidth, mHeight, mTrackIndex, mIntervalSec, mCountdown;
    private long mStartNanos, mFrameCount;

    public void setRecordListener(RecordListener recordListener) {
        mRecordListener = recordListener;
    }

    public void startRecording(int width, int height, EGLContext sharedContext, MatrixController controller) {
        boolean started = start(width, height, sharedContext, controller, false);
        notifyEvent(Event.Recording, started ? State.Success : State.Failed, started ? mStartNanos : null);
    }

    /**
     * The first frame is kept at once, then one every intervalMillis (whole seconds).
     */
    public void startTimeLapse(int width, int height, EGLContext sharedContext, MatrixController controller, long intervalMillis) {
        boolean started = start(width, height, sharedContext, controller, true);
        if (started) {
            mIntervalSec = Math.max(1, (int) (intervalMillis / 1000));
            mCountdown = mIntervalSec;
            mTimeLapseTimer = new Timer("TimeLapse", true);
            mTimeLapseTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    int countdown;
                    synchronized (mLock) {
                        if (--mCountdown <= 0) {
                            mCountdown = mIntervalSec;
                            takeTimeLapseFrame();
                        }
                        countdown = mCountdown;
                    }
                    notifyEvent(Event.TakeTLFrame, State.Failed, String.valueOf(countdown));
                }
            }, 1000, 1000);
        }
        notifyEvent(Event.TimeLapse, started ? State.Success : State.Failed, String.valueOf(mIntervalSec));
    }

    private boolean start(int width, int height, EGLContext sharedContext, MatrixController controller, boolean timeLapse) {
        synchronized (mLock) {
            if (mEncoder != null) {
                return false;
            }
            // The encoder takes even sizes only.
            mWidth = width & ~1;
            mHeight = height & ~1;
            mSharedContext = sharedContext;
            mMatrixController = controller;
            isTimeLapse = timeLapse;
            mTakeFrame = timeLapse;
            mFrameCount = 0;
            mTrackIndex = -1;
            try {
                File dir = new File(MediaDataManager.shared().getMediaFilePath());
                dir.mkdirs();
                mOutputFilePath = dir.getPath() + File.separator + MediaDataManager.shared().generateFileName() + ".mp4";
                MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                format.setInteger(MediaFormat.KEY_BIT_RATE, 4 * mWidth * mHeight);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
                mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mInputSurface = mEncoder.createInputSurface();
                mEncoder.start();
                mMuxer = new MediaMuxer(mOutputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "encoder config failed", e);
                releaseEncoder();
                return false;
            }
            mStartNanos = SystemClock.elapsedRealtimeNanos();
            return true;
        }
    }

    public void takeTimeLapseFrame() {
        synchronized (mLock) {
            if (mEncoder != null && isTimeLapse) {
                mTakeFrame = true;
            }
        }
    }

    public void stopRecording() {
        synchronized (mLock) {
            if (mEncoder == null) {
                return;
            }
            if (mTimeLapseTimer != null) {
                mTimeLapseTimer.cancel();
                mTimeLapseTimer = null;
            }
            try {
                mEncoder.signalEndOfInputStream();
                drainEncoder(true);
            } catch (RuntimeException e) {
                Log.e(TAG, "stop", e);
            }
            releaseEncoder();
        }
        notifyEvent(Event.StopRecording, State.Success, mOutputFilePath);
    }

    public String getOutputFilePath() {
        return mOutputFilePath;
    }

    public boolean isRecording() {
        synchronized (mLock) {
            return mEncoder != null && !isTimeLapse;
        }
    }

    public boolean isTimeLapseRecording() {
        synchronized (mLock) {
            return mEncoder != null && isTimeLapse;
        }
    }

    public boolean hasFramebuffer() {
        synchronized (mLock) {
            return mInputSurfaceManager != null;
        }
    }

    /**
     * On the drawer's GL thread: the EGL surface on the encoder's input, in the drawers' share group.
     */
    public void prepareFramebuffer() {
        synchronized (mLock) {
            if (mEncoder != null && mInputSurface != null) {
                mInputSurfaceManager = new SurfaceManager(mInputSurface, mSharedContext);
            }
        }
    }

    /**
     * On the drawer's GL thread, after it latched the frame: writes what the encoder has done, then
     * draws the frame on the encoder's input with the record matrix.
     */
    public void drainToVideoEncoder(TextureManager textureManager) {
        synchronized (mLock) {
            if (mEncoder == null || mInputSurfaceManager == null || (isTimeLapse && !mTakeFrame)) {
                return;
            }
            drainEncoder(false);
            mInputSurfaceManager.makeCurrent();
            textureManager.glViewport(mWidth, mHeight);
            textureManager.drawRecordFrame(mMatrixController);
            mInputSurfaceManager.setPresentationTime(isTimeLapse ? mFrameCount * TIME_LAPSE_FRAME_NS
                    : SystemClock.elapsedRealtimeNanos() - mStartNanos);
            mInputSurfaceManager.swapBuffer();
            mFrameCount++;
            if (!isTimeLapse) {
                return;
            }
            mTakeFrame = false;
        }
        notifyEvent(Event.TakeTLFrame, State.Success, null);
    }

    /**
     * Moves encoded frames to the muxer. At the end of stream it waits up to a second for the last.
     */
    private void drainEncoder(boolean endOfStream) {
        int tries = 0;
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++tries > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(index);
                // The codec config is in the format the track was added with.
                boolean config = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && mBufferInfo.size > 0 && mMuxerStarted && data != null) {
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                mEncoder.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void releaseEncoder() {
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "encoder was not started");
            }
            mEncoder.release();
            mEncoder = null;
        }
        if (mMuxer != null) {
            try {
                if (mMuxerStarted) {
                    mMuxer.stop();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "muxer stop", e);
            }
            mMuxer.release();
            mMuxer = null;
        }
        if (mInputSurfaceManager != null) {
            mInputSurfaceManager.release(true);
            mInputSurfaceManager = null;
        } else if (mInputSurface != null) {
            mInputSurface.release();
        }
        mInputSurface = null;
        mMuxerStarted = false;
    }

    private void notifyEvent(Event event, State state, Object message) {
        if (mRecordListener != null) {
            mRecordListener.onEvent(event, state, message);
        }
    }
}
