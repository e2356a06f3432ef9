package com.solvevex.android.visualizer.Recorder.GLrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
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
 * A video recording also records the microphone (AudioRecord) into an AAC track, on its own thread;
 * the muxer starts once both tracks are added.
 * A time lapse keeps one frame per interval and plays them back at FRAME_RATE, without sound.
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
    private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;

    public boolean isFreeze = false;

    private final Object mLock = new Object();
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private final MediaCodec.BufferInfo mAudioBufferInfo = new MediaCodec.BufferInfo();
    private RecordListener mRecordListener;
    private MediaCodec mEncoder, mAudioEncoder;
    private AudioRecord mAudioRecord;
    private Thread mAudioThread;
    private volatile boolean mAudioEnd;
    private MediaMuxer mMuxer;
    private Surface mInputSurface;
    private SurfaceManager mInputSurfaceManager;
    private EGLContext mSharedContext;
    private MatrixController mMatrixController;
    private String mOutputFilePath;
    private Timer mTimeLapseTimer;
    private boolean isTimeLapse, mTakeFrame, mMuxerStarted;
    private int mWidth, mHeight, mTrackIndex, mAudioTrackIndex, mIntervalSec, mCountdown;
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
            mTrackIndex = mAudioTrackIndex = -1;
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
                if (!timeLapse) {
                    MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, SAMPLE_RATE, 1);
                    audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
                    mAudioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
                    mAudioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    mAudioEncoder.start();
                    int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, 2 * bufferSize);
                    mAudioRecord.startRecording();
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "encoder config failed", e);
                releaseEncoder();
                return false;
            }
            mStartNanos = SystemClock.elapsedRealtimeNanos();
            if (mAudioRecord != null) {
                mAudioEnd = false;
                mAudioThread = new Thread(this::recordAudio, "RecordAudio");
                mAudioThread.start();
            }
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
        Thread audioThread;
        synchronized (mLock) {
            audioThread = mAudioThread;
            mAudioThread = null;
        }
        // The audio thread writes to the muxer under the lock: it ends its stream before the video's.
        if (audioThread != null) {
            mAudioEnd = true;
            try {
                audioThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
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
                drainEncoder(mEncoder, mBufferInfo, true);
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
            drainEncoder(mEncoder, mBufferInfo, false);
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
     * On its own thread: hands the microphone's samples to the audio encoder, timed from the start,
     * and its output to the muxer, until stopRecording ends the stream.
     */
    private void recordAudio() {
        byte[] pcm = new byte[4096];
        boolean end = false;
        while (!end) {
            end = mAudioEnd;
            int index = mAudioEncoder.dequeueInputBuffer(10000);
            if (index >= 0) {
                ByteBuffer input = mAudioEncoder.getInputBuffer(index);
                input.clear();
                int read = Math.max(0, mAudioRecord.read(pcm, 0, Math.min(pcm.length, input.remaining())));
                input.put(pcm, 0, read);
                mAudioEncoder.queueInputBuffer(index, 0, read, (SystemClock.elapsedRealtimeNanos() - mStartNanos) / 1000,
                        end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            }
            synchronized (mLock) {
                drainEncoder(mAudioEncoder, mAudioBufferInfo, end);
            }
        }
    }

    /**
     * Moves an encoder's output to its track of the muxer. At the end of stream it waits up to a
     * second for the last.
     */
    private void drainEncoder(MediaCodec encoder, MediaCodec.BufferInfo info, boolean endOfStream) {
        int tries = 0;
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++tries > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                int track = mMuxer.addTrack(encoder.getOutputFormat());
                if (encoder == mEncoder) {
                    mTrackIndex = track;
                } else {
                    mAudioTrackIndex = track;
                }
                if (mTrackIndex >= 0 && (mAudioEncoder == null || mAudioTrackIndex >= 0)) {
                    mMuxer.start();
                    mMuxerStarted = true;
                }
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                // The codec config is in the format the track was added with.
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0 && mMuxerStarted && data != null) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    mMuxer.writeSampleData(encoder == mEncoder ? mTrackIndex : mAudioTrackIndex, data, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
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
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if (mAudioEncoder != null) {
            try {
                mAudioEncoder.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "audio encoder was not started");
            }
            mAudioEncoder.release();
            mAudioEncoder = null;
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
