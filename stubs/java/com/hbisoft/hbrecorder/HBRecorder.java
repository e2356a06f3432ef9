/*
 * Replacement for the HBRecorder screen-recorder library (com.hbisoft:hbrecorder), which no registry
 * serves: only the members ScreenRecordManager calls. It records the screen through Android's
 * MediaProjection into MediaRecorder (H.264 video, AAC audio from the microphone when enabled), to an
 * output Uri or to a file in an output folder. The projection runs inside ScreenRecordService, the
 * foreground service Android requires for it.
 */
package com.hbisoft.hbrecorder;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;

import java.io.File;

public class HBRecorder {
    static final int ERROR_START = 100;
    static final int ERROR_STOP = 101;

    private final Context context;
    private final HBRecorderListener listener;
    private final DisplayMetrics metrics;
    private int audioBitrate = 128000;
    private int audioSamplingRate = 44100;
    private boolean hdVideo = true;
    private boolean audioEnabled = true;
    int notificationSmallIcon;
    String notificationTitle;
    String notificationDescription;
    private String fileName;
    private String outputPath;
    private Uri outputUri;

    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay virtualDisplay;
    private ParcelFileDescriptor outputDescriptor;

    public HBRecorder(Context context, HBRecorderListener listener) {
        this.context = context;
        this.listener = listener;
        this.metrics = context.getResources().getDisplayMetrics();
    }

    public int getDefaultWidth() {
        return metrics.widthPixels;
    }

    public int getDefaultHeight() {
        return metrics.heightPixels;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setAudioSamplingRate(int audioSamplingRate) {
        this.audioSamplingRate = audioSamplingRate;
    }

    public void recordHDVideo(boolean hdVideo) {
        this.hdVideo = hdVideo;
    }

    public void isAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setNotificationSmallIcon(int icon) {
        this.notificationSmallIcon = icon;
    }

    public void setNotificationTitle(String title) {
        this.notificationTitle = title;
    }

    public void setNotificationDescription(String description) {
        this.notificationDescription = description;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOutputUri(Uri uri) {
        this.outputUri = uri;
    }

    public void setOutputPath(String path) {
        this.outputPath = path;
        this.outputUri = null;
    }

    public boolean isBusyRecording() {
        return recorder != null;
    }

    /**
     * data and resultCode are the screen-capture consent result. The service goes to the foreground
     * first, then hands the projection back to record().
     */
    public void startScreenRecording(Intent data, int resultCode) {
        ScreenRecordService.start(context, this, data, resultCode);
    }

    void record(Intent data, int resultCode) {
        try {
            MediaProjectionManager manager =
                    (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(resultCode, data);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                projection.registerCallback(new MediaProjection.Callback() { }, null);
            }

            // HD keeps the screen's size; otherwise the frame is halved. Both sides stay even.
            int scale = hdVideo ? 1 : 2;
            int width = getDefaultWidth() / scale / 2 * 2;
            int height = getDefaultHeight() / scale / 2 * 2;

            recorder = new MediaRecorder();
            if (audioEnabled) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            if (outputUri != null) {
                outputDescriptor = context.getContentResolver().openFileDescriptor(outputUri, "rw");
                recorder.setOutputFile(outputDescriptor.getFileDescriptor());
            } else {
                String name = fileName != null ? fileName : String.valueOf(System.currentTimeMillis());
                recorder.setOutputFile(new File(outputPath, name + ".mp4").getPath());
            }
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(30);
            recorder.setVideoEncodingBitRate(width * height * 5);
            if (audioEnabled) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setAudioEncodingBitRate(audioBitrate);
                recorder.setAudioSamplingRate(audioSamplingRate);
            }
            recorder.prepare();

            virtualDisplay = projection.createVirtualDisplay("HBRecorder", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
            listener.HBRecorderOnStart();
        } catch (Exception e) {
            release();
            listener.HBRecorderOnError(ERROR_START, String.valueOf(e));
        }
    }

    public void stopScreenRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            release();
            listener.HBRecorderOnComplete();
        } catch (RuntimeException e) {
            release();
            listener.HBRecorderOnError(ERROR_STOP, String.valueOf(e));
        }
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        if (outputDescriptor != null) {
            try {
                outputDescriptor.close();
            } catch (Exception ignored) {
            }
            outputDescriptor = null;
        }
        ScreenRecordService.stop(context);
    }
}
