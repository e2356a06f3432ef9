/*
 * Wraps an HBRecorder screen recorder in one shared instance. init builds the recorder and checks
 * H.264 support at the recorder's default size. startRecordingScreen stops a running recording or
 * asks the system for screen-capture consent, and the hosting activity must forward
 * onActivityResult so the output target is chosen and recording begins. On API 29+ the output is a
 * pending MediaStore video entry whose Uri is kept in fields until HBRecorderOnComplete clears its
 * pending flag. Recorder callbacks are passed on to an optional RecordListener, and errors are
 * shown as toasts.
 */
package com.solvevex.android.visualizer.Recorder.ScreenRecorder;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecList;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.hbisoft.hbrecorder.HBRecorder;
import com.hbisoft.hbrecorder.HBRecorderCodecInfo;
import com.hbisoft.hbrecorder.HBRecorderListener;

import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.MediaDataManager;
import com.solvevex.android.visualizer.Toolkit.ToastToolKit;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ScreenRecordManager implements HBRecorderListener  {
    private Context mContext;
    ContentResolver resolver;
    ContentValues contentValues;
    /**
     * Uri of the MediaStore entry made in setOutputPath on API 29+ and later updated by
     * updateGalleryUri; it stays null on older versions.
     */
    Uri mUri;
    private RecordListener recordListener;
    private static ScreenRecordManager instance;
    /**
     * quickSettings applies this and isAudioEnabled to the recorder before each consent request;
     * nothing in this class changes either from true.
     */
    boolean wasHDSelected = true;
    boolean isAudioEnabled = true;
    private final String TAG = this.getClass().getSimpleName();
    private HBRecorder hbRecorder;
    /**
     * Stays false until initCodecInfo finds H.264 supported at the default size and 30 fps.
     */
    private boolean isDefaultSupported = false;

    /**
     * Creates the instance on first use; init must run before the other methods, because
     * hbRecorder is null until then.
     */
    public static ScreenRecordManager shared() {
        if (instance == null) {
            instance = new ScreenRecordManager();
        }
        return instance;
    }

    /**
     * The context is later cast to Activity in startRecordingScreen and used to launch the consent
     * screen, so it must be an Activity. Calling init again replaces the recorder and repeats the
     * codec check.
     */
    public void init(Context context) {
        mContext = context;
        hbRecorder = new HBRecorder(context, this);
        initCodecInfo();
    }

    /**
     * Apart from the logging, the only state this sets is isDefaultSupported. When H.264 is not
     * supported the flag keeps its previous value, which is false on the first call.
     */
    private void initCodecInfo() {
        HBRecorderCodecInfo hbRecorderCodecInfo = new HBRecorderCodecInfo();
        int defaultWidth = hbRecorder.getDefaultWidth();
        int defaultHeight = hbRecorder.getDefaultHeight();
        String mimeType = "video/avc";//H264 codec
        if (hbRecorderCodecInfo.isMimeTypeSupported(mimeType)) {
            String defaultVideoEncoder = hbRecorderCodecInfo.getDefaultVideoEncoderName(mimeType);
            // Checks the encoder against the recorder's default width and height at a fixed 30
            // frames per second.
            boolean isSizeAndFramerateSupported = hbRecorderCodecInfo.isSizeAndFramerateSupported(defaultWidth, defaultHeight, 30, mimeType,
                    MediaCodecList.ALL_CODECS);

            Log.e("EXAMPLE", "THIS IS AN EXAMPLE OF HOW TO USE THE (HBRecorderCodecInfo) TO GET CODEC INFO:");
            Log.e("HBRecorderCodecInfo", "defaultVideoEncoder for (" + mimeType + ") -> " + defaultVideoEncoder);
            Log.e("HBRecorderCodecInfo", "MaxSupportedFrameRate -> " + hbRecorderCodecInfo.getMaxSupportedFrameRate(defaultWidth, defaultHeight, mimeType));
            Log.e("HBRecorderCodecInfo", "MaxSupportedBitrate -> " + hbRecorderCodecInfo.getMaxSupportedBitrate(mimeType));
            Log.e("HBRecorderCodecInfo", "isSizeAndFramerateSupported @ Width = " + defaultWidth + " Height = " + defaultHeight + " FPS = " + "30 -> " + isSizeAndFramerateSupported);
            if(isSizeAndFramerateSupported){
                isDefaultSupported = true;
            }else{
                isDefaultSupported = false;
            }
            Log.e("HBRecorderCodecInfo", "isSizeSupported @ Width = " + defaultWidth + " Height = " + defaultHeight + " -> " + hbRecorderCodecInfo.isSizeSupported(defaultWidth, defaultHeight, mimeType));
            Log.e("HBRecorderCodecInfo", "Default Video Format = " + hbRecorderCodecInfo.getDefaultVideoFormat());
            for (Map.Entry<String, String> entry : hbRecorderCodecInfo.getSupportedVideoMimeTypes().entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                Log.e("HBRecorderCodecInfo", "Supported VIDEO encoders and mime types : " + key + " -> " + value);
            }
            for (Map.Entry<String, String> entry : hbRecorderCodecInfo.getSupportedAudioMimeTypes().entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                Log.e("HBRecorderCodecInfo", "Supported AUDIO encoders and mime types : " + key + " -> " + value);
            }
            ArrayList<String> supportedVideoFormats = hbRecorderCodecInfo.getSupportedVideoFormats();
            for (int i = 0; i < supportedVideoFormats.size(); i++) {
                String videoFormat = supportedVideoFormats.get(i);
                Log.e("HBRecorderCodecInfo", "Available Video Formats : " + videoFormat);
            }

        } else {
            Log.e("HBRecorderCodecInfo", "MimeType not supported");
        }
    }

    public boolean isDefaultSupported() {
        return isDefaultSupported;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    private void createFolder() {
        File f1 = new File(MediaDataManager.shared().getMediaFilePath());
        if (!f1.exists()) {
            if (f1.mkdirs()) {
                Log.i("Folder ", "created");
            }
        }
    }

    @Override
    public void HBRecorderOnStart() {
        Log.d("HBRecorder", "HBRecorderOnStart called");
        if(recordListener != null) {
            recordListener.onRecordingStart();
        }
    }

    @Override
    public void HBRecorderOnPause() {
    }

    @Override
    public void HBRecorderOnResume() {
    }

    @Override
    public void HBRecorderOnComplete() {
        Log.d("HBRecorder", "HBRecorderOnComplete");
        // The MediaStore entry only exists when recording through an output Uri (API 29+)
        if (Build.VERSION.SDK_INT >= 29) {
            updateGalleryUri();
        }
        if(recordListener != null) {
            recordListener.onRecordingStop();
        }
    }

    @Override
    public void HBRecorderOnError(int errorCode, String reason) {
        // Codes 38 and 48 each get their own message key; the reason text is logged only for other
        // codes.
        if (errorCode == 38) {
            ToastToolKit.showToast(mContext,"settings_not_supported_message");
        } else if (errorCode == 48) {
            ToastToolKit.showToast(mContext,"max_file_size_reached_message");
        } else {
            ToastToolKit.showToast(mContext,"general_recording_error_message");
            Log.e("HBRecorderOnError",reason);
        }
    }

    /**
     * Needs setOutputPath to have run on API 29+ first, since it creates contentValues and mUri.
     * Setting IS_PENDING to 0 releases the entry that was inserted with IS_PENDING 1, and update
     * returns the number of rows changed.
     */
    private void updateGalleryUri(){
        contentValues.clear();
        contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
        int update = mContext.getContentResolver().update(mUri, contentValues, null, null);
        Log.d(TAG, "update : " + update);
    }

    public void startRecordingScreen() {
        // Works as a toggle, so calling it while a recording is running stops that recording
        // instead of starting one.
        if (hbRecorder.isBusyRecording()) {
            hbRecorder.stopScreenRecording();
        } else {
            Activity activity = (Activity) mContext;
            // The settings are applied before the consent request so they are already in place
            // when onActivityResult starts the recording.
            quickSettings();

            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent permissionIntent = null;
            if (mediaProjectionManager != null) {
                permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
            }
            // Request code 200 must match the check in onActivityResult. If the projection service
            // is null, the intent passed here is null.
            activity.startActivityForResult(permissionIntent, 200);
        }
    }

    /**
     * Does nothing when no recording is running.
     */
    public void stopScreenRecording() {
        if (hbRecorder.isBusyRecording()) {
            hbRecorder.stopScreenRecording();
        }
    }

    private void quickSettings() {
        hbRecorder.setAudioBitrate(128000);
        hbRecorder.setAudioSamplingRate(44100);
        hbRecorder.recordHDVideo(wasHDSelected);
        hbRecorder.isAudioEnabled(isAudioEnabled);
        hbRecorder.setNotificationSmallIcon(R.drawable.visualizer_app114);
        hbRecorder.setNotificationTitle("stop_recording_notification_title");
        hbRecorder.setNotificationDescription("stop_recording_notification_message");
    }

    /**
     * The hosting activity must call this from its own onActivityResult. Other request codes and
     * cancelled results are ignored, so no recording starts.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 200) {
                if (resultCode == Activity.RESULT_OK) {
                    //Start screen recording
                    setOutputPath();
                    // The output target must be set before starting, and each start uses a newly
                    // generated file name.
                    hbRecorder.startScreenRecording(data, resultCode);
                }
            }
    }

    /**
     * On API 29+ the recording goes to a new MediaStore video entry under Pictures/SOLVEVEX
     * Visualizer, and contentValues and mUri are kept for updateGalleryUri. Older versions write
     * into the media folder path instead.
     */
    private void setOutputPath() {
        String filename = MediaDataManager.shared().generateFileName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            resolver = mContext.getContentResolver();
            contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, "Pictures/SOLVEVEX Visualizer");
            contentValues.put(MediaStore.Video.Media.TITLE, filename);
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 1);
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
            contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // insert returns the Uri of the new row, which HBRecorder writes into; the row stays
            // pending until updateGalleryUri runs on completion.
            mUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            hbRecorder.setFileName(filename);
            hbRecorder.setOutputUri(mUri);
        } else {
            // Makes sure the media directory exists. If mkdirs fails, only the log line is skipped
            // and the path is still passed to the recorder.
            createFolder();
            hbRecorder.setOutputPath(MediaDataManager.shared().getMediaFilePath());
        }
    }

    /**
     * onRecordingStart is called from HBRecorderOnStart and onRecordingStop from
     * HBRecorderOnComplete; pauses, resumes and errors are not reported.
     */
    public interface RecordListener {
        public void onRecordingStart();
        public void onRecordingStop();
    }
}
