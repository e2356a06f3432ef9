/*
 * Decodes an H.264 (video/avc) stream to a Surface with MediaCodec and watches how fast it
 * renders. startRunning adds start codes to the SPS and PPS, configures the first matching decoder
 * and starts a watchdog timer. decodeFrame then queues one buffer per call and renders at most one
 * output, counting rendered frames. Every 7 seconds the watchdog asks the Delegate to reload the
 * camera if too few frames rendered, then resets the count. stopRunning releases the codec and
 * cancels the timer.
 */
package com.solvevex.android.visualizer.Rtsp;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.solvevex.android.visualizer.Toolkit.ITToolkit;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class RtspDecoder {

    private final String MIME_TYPE = "video/avc";
    private MediaCodec video_decoder;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private boolean isReady = false;
    private Surface surface;
    private int fps = 0;
    private MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    private byte[] mSpsByte;
    private byte[] mPpsByte;

    private int dequeueTimeUs;

    private Delegate mDelegate;

    /**
     * Counts output frames rendered since the last watchdog tick. decodeFrame's thread increments
     * it and the timer thread resets it.
     */
    private int frameCount = 0;
    private long deltaTime = 0;


    private long counterTime = System.currentTimeMillis();

    private Timer timer;

    public RtspDecoder(Context context, Surface obj) {
        surface = obj;
        dequeueTimeUs = ITToolkit.isChromebook(context) ? -1 : 10 * 1000;
    }

    private boolean isRuning = false;

    /**
     * The watchdog calls this on its timer thread, passing an empty reason.
     */
    public interface Delegate {
        void reloadCamera(String reason);
    }

    /**
     * If stop or release throws IllegalStateException, video_decoder stays set and isReady is
     * unchanged. The timer is cancelled in both cases.
     */
    public void stopRunning() {
        if (video_decoder != null) {
            try {
                video_decoder.stop();
                video_decoder.release();
                video_decoder = null;
                isReady = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }

    }

    /**
     * spsByte and ppsByte come without start codes. After prefixing they become csd-0 and csd-1,
     * which the AVC decoder needs before it can parse frames.
     */
    public void startRunning(byte[] spsByte, byte[] ppsByte, int width, int height) {
        Log.d("RtspDecoder", "startRunning");
        byte[] mSps = addStartCode(spsByte);
        byte[] mPps = addStartCode(ppsByte);
        mSpsByte = mSps;
        mPpsByte = mPps;
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(mSps));
        mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(mPps));
        try {
            MediaCodecInfo mediaCodecInfo = selectDecoder(MIME_TYPE);
            if (mediaCodecInfo == null) {
                // This is unchecked, so the IOException catch below does not catch it and it
                // reaches the caller.
                throw new RuntimeException("Decoder is empty");
            }
            video_decoder = MediaCodec.createByCodecName(mediaCodecInfo.getName());
            video_decoder.configure(mediaFormat, surface, null, 0);
            video_decoder.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // These are legacy buffer arrays, indexed by the values dequeueInputBuffer returns in
        // decodeFrame.
        inputBuffers = video_decoder.getInputBuffers();
        outputBuffers = video_decoder.getOutputBuffers();
        frameCount = 0;
        deltaTime = 0;
        startTimer();
    }

    /**
     * Prepends the Annex B start code 00 00 00 01. For example, a 10-byte SPS becomes 14 bytes,
     * with the original at offsets 4 to 13.
     */
    private byte[] addStartCode(byte[] b) {
        byte[] byte26 = new byte[]{0x0, 0x0, 0x0, 0x1};
        byte[] b1 = new byte[b.length + 4];
        System.arraycopy(byte26, 0, b1, 0, 4);
        System.arraycopy(b, 0, b1, 4, b.length);
        return b1;
    }

    /**
     * Returns the first non-encoder in MediaCodecList order that lists mimeType, compared ignoring
     * case, or null if there is none.
     */
    private MediaCodecInfo selectDecoder(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            Log.d("RtspDecoder", Arrays.toString(types));
            for (String type : types) {
                Log.d("RtspDecoder", "equal " + mimeType.equalsIgnoreCase(type));
                if (mimeType.equalsIgnoreCase(type)) {
                    Log.d("RtspDecoder", "codecInfo " + codecInfo.getName());
                    return codecInfo;

                }

            }
        }
        return null;
    }

    /**
     * Runs on a new thread and cancels any earlier timer first, so repeated starts keep one
     * watchdog. Timer(true) is a daemon timer.
     */
    private void startTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (timer != null) {
                    timer.purge();
                    timer.cancel();
                }
                timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d("RtspDecoder", "FrameCount : " + frameCount);
                        // For example, 45 frames in 7 s is about 6.4 fps. A stream rendering 5 fps
                        // gives about 35 frames, which triggers reloadCamera.
                        if (frameCount < 45) {
                            if (mDelegate != null) {
                                mDelegate.reloadCamera("");
                            }
                        }

                        // The reset makes each 7-second window count on its own.
                        frameCount = 0;

                    }
                }, 1000 * 7, 1000 * 7);
            }
        }).start();
    }

    /**
     * Blocks until an input buffer is free (timeout -1), copies all of src and queues it with
     * presentation time 0, then waits up to 10 ms for an output. An output not ready in time is
     * drained on a later call.
     */
    public void decodeFrame(byte[] src, long dts) {
        try {
            int inIndex = video_decoder.dequeueInputBuffer(-1);
            if (inIndex >= 0) {
                ByteBuffer buffer = inputBuffers[inIndex];
                buffer.clear();
                buffer.put(src);
                video_decoder.queueInputBuffer(inIndex, 0, src.length, 0, 0);
            }

            int outIndex = video_decoder.dequeueOutputBuffer(info, 10000);
            if (outIndex >= 0) {
                // This overload renders the frame to the Surface using dts as the render timestamp
                // in nanoseconds.
                video_decoder.releaseOutputBuffer(outIndex, dts);
                frameCount++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDelegate(Delegate delegate) {
        this.mDelegate = delegate;
    }


}
