/*
 * A camera preview fragment for normal (single-view) mode. It waits for the SurfaceView's surface
 * to report a landscape size, builds a Sink that renders onto that surface, then picks and opens a
 * camera through StreamingManager; these steps run in order on a single-thread executor. Once
 * onCameraOpened fires, it sizes an ImageReader for snapshots, observes focusing and
 * network-camera events, and sets orientation on the shared MatrixController, which also holds the
 * zoom, rotation and fit state used by touch handling, overlays and recorders. Capture requests
 * start snapshots, video, time-lapse or screen recording, and RecordManager events are forwarded
 * to the activity's capture and record fragments. Network cameras go through an account check
 * driven by delegate callbacks, with a login activity for credentials. Hardware keys from UVC or
 * network cameras map to rotate, zoom, filter and capture.
 */
package com.solvevex.android.visualizer.Preview.NewFragment.Normal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solvevex.android.camerakit.DocCam;
import com.solvevex.android.camerakit.ICAndroidCamera;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICCamerasManager;
import com.solvevex.android.camerakit.ICNetCamera;
import com.solvevex.android.camerakit.ICNetCameraVZX;
import com.solvevex.android.camerakit.ICNetCameraVisualizer;
import com.solvevex.android.camerakit.ICNetCameraWebRTC;
import com.solvevex.android.camerakit.ICNetCameraiDocCam;
import com.solvevex.android.camerakit.ICUVCCamera;
import com.solvevex.android.camerakit.ICUVCCameraTotem120;
import com.solvevex.android.visualizer.LoginActivity;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.MainFragment.CameraCaptureFragment;
import com.solvevex.android.visualizer.MainFragment.RecordFragment;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewFragment;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewInterface;
import com.solvevex.android.visualizer.Preview.PreviewTouchManager;
import com.solvevex.android.visualizer.Preview.Sink;
import com.solvevex.android.visualizer.Preview.StreamingManager;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Recorder.GLrecorder.RecordManager;
import com.solvevex.android.visualizer.Recorder.ScreenRecorder.ScreenRecordManager;
import com.solvevex.android.visualizer.Toolkit.AlertDialogKit;
import com.solvevex.android.visualizer.Toolkit.GLHelper.RawResourceReader;
import com.solvevex.android.visualizer.Toolkit.MatrixController;
import com.solvevex.android.visualizer.Toolkit.MediaDataManager;
import com.solvevex.android.visualizer.Toolkit.PermissionManager;
import com.solvevex.android.visualizer.Toolkit.ToastToolKit;
import com.solvevex.android.visualizer.Toolkit.UI.customView.GridLinesView;
import com.solvevex.android.visualizer.Toolkit.VoiceKit;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.databinding.NewFragmentPreviewBinding;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewPreviewNormalFragment extends NewPreviewFragment implements SurfaceHolder.Callback, View.OnTouchListener {

    private final String TAG = this.getClass().getSimpleName();
    private NewFragmentPreviewBinding binding;
    /**
     * Camera that is currently streaming. It is set only in onCameraOpened and cleared in stop, so
     * null means no camera has reported open since the last stop. Passing it as null to
     * prepareOpenCamera selects the default camera.
     */
    private ICCamera mCamera = null;
    /**
     * Render target, rebuilt on the executor each time streaming restarts. Several methods use it
     * without a null check, so they depend on a landscape surfaceChanged having run first.
     */
    private Sink mSink;
    private StreamingManager mStreamingManager;
    private RecordManager mRecordManager;

    /**
     * One transform state shared by the touch manager, zoom views, Sink and recorders, so a
     * gesture or hardware key changes all of them at once.
     */
    private final MatrixController mMatrixController = new MatrixController();
    private final PreviewTouchManager mPreviewTouchManager = new PreviewTouchManager(mMatrixController);
    private MainActivity mActivity;

    /**
     * Reader sized to the camera resolution, which receives snapshots. The screen reader below is
     * sized to the preview surface instead. Both feed onImageAvailableListener.
     */
    private ImageReader mImageReader;
    private ImageReader mScreenImageReader;
    /**
     * Last accepted surface size. Both start at 0, so the first landscape surfaceChanged always
     * counts as a new size.
     */
    private int mWidth;
    private int mHeight;

    /**
     * While true, the focus and zoom overlays stay hidden.
     */
    private boolean isPiPMode = false;
    /**
     * Starts true so that the first landscape surfaceChanged restarts streaming. The UVC observer
     * also refuses to open a camera while this is true.
     */
    private boolean isSurfaceDestroyed = true;

    /**
     * Sink resets and camera opens run here in submission order. Because startStreaming queues
     * resetSink before prepareOpenCamera queues the open, the new Sink always exists when that
     * open runs.
     */
    private final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
        mContext = context;
        // mActivity stays null for any other host, and callers guard on that.
        if (context instanceof MainActivity) mActivity = ((MainActivity) context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflated without a parent; the fragment manager attaches the returned root.
        binding = NewFragmentPreviewBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        initView(view);
        init();
    }

    private void initView(View v) {
        // Touches on the root view drive pinch and pan through onTouch.
        v.setOnTouchListener(this);
        // Posting waits until after layout, so the measured width and height passed to the zoom
        // view are real sizes rather than 0. The zoom observer is bound to the activity's
        // lifecycle, not the view's.
        v.post(() -> {
            binding.zoomView.initView(v.getMeasuredWidth(), v.getMeasuredHeight(), mMatrixController);
            mMatrixController.liveDataZoom.observe((MainActivity) mContext, zoomObserver);
        });

        // Any layout change, such as a display rotation, recomputes the camera orientation.
        v.addOnLayoutChangeListener((v1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> setCameraOrientation());
        binding.constraintLayoutZoomValue.observeZoomValue(mMatrixController);
    }

    private void init() {
        // The 1 matches the mode value this fragment passes to every manager and camera call.
        mStreamingManager = new StreamingManager(mContext, 1);
        mRecordManager = new RecordManager();
        mRecordManager.setRecordListener(mRecordListener);

        // From here on, surface events drive stream start and restart.
        binding.surfaceView.getHolder().addCallback(this);

        observeUVCCamera();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
    }

    //The function can be repeated several times.
    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged : width :" + width + " height : " + height);
        // Only landscape sizes are accepted. For example, 1080x1920 returns at once, while
        // 1920x1080 goes on. A square surface is also rejected.
        boolean isValidLayout = width > height;
        boolean isNewSize = width != mWidth || height != mHeight;
        boolean isRecreatedSurface = isSurfaceDestroyed;

        if (!isValidLayout) {
            return;
        }
        Size size = new Size(width, height);
        // A new size triggers a full restart and updates the matrix preview size. A recreated
        // surface at the same size restarts without touching the matrix. The same size on a live
        // surface does nothing.
        if (isNewSize) {
            closeStreaming();
            mWidth = size.getWidth();
            mHeight = size.getHeight();
            mMatrixController.setPreviewSize(size.getWidth(), size.getHeight());
            initScreenImageReader(size);
            startStreaming(holder, size);
        } else if (isRecreatedSurface) {
            closeStreaming();
            initScreenImageReader(size);
            startStreaming(holder, size);
        }
        // Cleared only after a landscape pass, so a portrait call leaves a destroyed flag set.
        isSurfaceDestroyed = false;

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        // Streaming is not closed here. The next landscape surfaceChanged sees the flag and
        // restarts it on the new surface.
        isSurfaceDestroyed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Leaving the foreground releases the camera; the next surfaceChanged reopens a camera.
        stop();
    }

    @Override
    public void stop() {
        // Recording stops before streaming, then both readers close. Dropping the delegate and
        // clearing mCamera means the next startStreaming goes through getDefaultCamera, which
        // prefers the camera last stored as default by onCameraOpened.
        stopRecording();
        stopStreaming();
        closeImageReader();
        if (mCamera instanceof ICNetCamera) ((ICNetCamera) mCamera).removeDelegate(ICNetCameraDelegate);
        mCamera = null;
    }

    /**
     * Nulling each reader after closing keeps the init methods from closing it a second time.
     */
    private void closeImageReader() {
        Log.d(TAG, "closeImageReader");
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        if (mScreenImageReader != null) {
            mScreenImageReader.close();
            mScreenImageReader = null;
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        Log.d(TAG, "onPictureInPictureModeChanged :" + isInPictureInPictureMode);
        // Entering and leaving picture-in-picture both reset zoom to 1 and the grid mode to 0.
        isPiPMode = isInPictureInPictureMode;
        mMatrixController.setCenterZoomValue(1);
        binding.GridLinesView.setGridMode(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult : requestCode " + requestCode);
        // Request code 10 matches the login launch in OnCommandUnauthorized. Results without data
        // or with another result code are ignored.
        if (requestCode == 10 && resultCode == LoginActivity.RESULT_CODE_LOGIN && data != null) {
            String cameraID = data.getStringExtra("cameraID");
            ICCamerasManager manager = ICCamerasManager.shared();
            ICCamera camera = manager.getCameraByUUID(cameraID);
            // Unknown IDs and non-network cameras are dropped without a message.
            if (camera instanceof ICNetCamera) {
                saveAccounts((ICNetCamera) camera, data);
                prepareOpenCamera(camera, 1);
            }
        }
    }

    /**
     * Stores the credentials both on the camera and in the application, where
     * checkNetCameraAccount later reads them. Missing extras go in as null entries in the pair.
     */
    private void saveAccounts(ICNetCamera camera, Intent data) {
        if (data == null || camera == null) return;
        String account = data.getStringExtra("account");
        String password = data.getStringExtra("password");
        Pair<String, String> accounts = new Pair<>(account, password);
        camera.setAccount(accounts);
        if (mActivity != null) {
            VisualizerApp app = (VisualizerApp) mActivity.getApplication();
            app.setICNetCamera_Account(camera, accounts.first, accounts.second);
        }
    }

    private void stopStreaming() {
        if (mStreamingManager != null) {
            mStreamingManager.stop();
        }
        // Also hides the focus indicator, since no focusing events arrive once streaming stops.
        binding.focusingView.hideFocusIcon();
    }

    private void stopRecording() {
        if (mRecordManager != null)
            mRecordManager.stopRecording();
    }

    private void startStreaming(@NonNull SurfaceHolder holder, Size s) {
        // The Surface is read when the task runs, not when it is queued.
        singleExecutor.execute(() -> resetSink(holder.getSurface(), s));
        // Reopens the current camera, or the default camera when mCamera is null after stop.
        prepareOpenCamera(mCamera, 1);
    }

    /**
     * Needs mScreenImageReader to exist; surfaceChanged creates it just before calling
     * startStreaming.
     */
    private void resetSink(Surface previewSurface, Size previewSize) {
        mSink = new Sink(previewSurface, previewSize, mMatrixController, PreviewMode.Normal);
        mSink.setScreenImageSurface(mScreenImageReader.getSurface());
    }

    private void observeUVCCamera() {
        ICCamerasManager.shared()
                .getCameraCountLiveData(1)
                .observe(getViewLifecycleOwner(), count -> {
                    Log.d(TAG, "UVCCamera onChanged :" + count);
                    boolean isAndroidCamera = mCamera instanceof ICAndroidCamera;
                    // Without camera permission, count changes are ignored entirely.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        return;
                    // Auto-opens only when nothing is open yet, exactly one camera of this kind is
                    // listed, and a Sink and a live surface are ready.
                    if (mCamera == null && count == 1 && mSink != null && !isSurfaceDestroyed) {
                        prepareOpenCamera(null, 1);
                    } else if ((count > 0 && isAndroidCamera) || !(mCamera instanceof ICUVCCamera)) {
                        return;
                    } else if (!ICCamerasManager.shared().getAllCameras().contains(mCamera)) {
                        stopRecording();
                        prepareOpenCamera(null, 1);
                    }
                });
    }

    @Override
    public void prepareOpenCamera(ICCamera camera, int mode) {
        Log.d(TAG, "prepareOpenCamera");
        // Detaches listeners from mCamera as it is at call time, before the queued open replaces
        // it.
        removeObserver();
        singleExecutor.execute(() -> {
            prepareOpenCameraInner(camera, mode);
        });
    }

    /**
     * Runs on the executor. If no camera is given and none can be found, nothing opens.
     */
    private synchronized void prepareOpenCameraInner(ICCamera camera, int mode) {
        ICCamera cameraTemp = camera;
        if (cameraTemp == null)
            cameraTemp = getDefaultCamera();
        if (cameraTemp == null)
            return;
        final ICCamera targetCamera = cameraTemp;

        Log.d(TAG, "prepareOpenCameraInner :" + cameraTemp.model());
        // Android and UVC cameras open only after the permission callback grants access. Each
        // closes the current stream before opening, so only one camera streams into the Sink at a
        // time.
        if (cameraTemp instanceof ICAndroidCamera) {
            PermissionManager.shared().requestCameraPermission(mContext, granted -> {
                if (granted) {
                    closeStreaming();
                    openStreaming(targetCamera);
                }
            });
        } else if (cameraTemp instanceof ICUVCCamera) {
            PermissionManager.shared().requestCameraPermission(mContext, granted -> {
                if (granted) {
                    closeStreaming();
                    openStreaming(targetCamera);
                    ((ICUVCCamera) targetCamera).addHWButtonCallback(UVCHWKeyCallback);
                }
            });
        } else if (cameraTemp instanceof ICNetCameraWebRTC) {
            closeStreaming();
            openStreaming(cameraTemp);
        } else if (cameraTemp instanceof ICNetCamera) {
            ((ICNetCamera) cameraTemp).addDelegate(ICNetCameraDelegate);
            checkNetCameraAccount(cameraTemp);
        }
    }

    @Override
    public void setResolution(String resolution, int mode) {
        // The mode argument is ignored; there is a single preview.
        setResolution(resolution);
    }

    @Override
    public void setFilter(int filterType, int mode) {
        String fragmentShader = getFilterShader(filterType);
        mSink.setFilter(filterType, fragmentShader);
    }

    @Override
    public void setFreeze(boolean isFreeze, int mode) {
        // The freeze state is applied to this fragment's Sink.
        mStreamingManager.setFreeze(isFreeze, mSink);
    }

    @Override
    public GridLinesView getGridLinesView(int pipReference) {
        // pipReference is ignored; there is one grid view.
        return binding.GridLinesView;
    }

    /**
     * Does nothing before a camera opens. The "@..." suffix is dropped for sizing, so
     * "1920x1080@30" gives 1920x1080, while the full string is stored on the camera. The snapshot
     * reader is rebuilt at the new size and handed to the Sink.
     */
    public void setResolution(String resolution) {
        if (mCamera == null)
            return;
        String r = resolution.split("@")[0];
        Size size = Size.parseSize(r);
        mStreamingManager.setRenderSize(mCamera, size);
        mCamera.setCurrentResolution(resolution);
        initImageReader(size);
        mSink.setImageSurface(mImageReader.getSurface());
    }

    /**
     * Keeps the stored default only while it is still listed. Otherwise it tries the first UVC
     * camera, then Android, then network, then any camera. With no cameras at all, it falls
     * through and returns the stored default, which may be null.
     */
    private ICCamera getDefaultCamera() {
        ICCamerasManager manager = ICCamerasManager.shared();
        ICCamera defaultCamera = manager.getDefaultCamera(1);
        if (!ICCamerasManager.shared().getAllCameras().contains(defaultCamera)) {
            if (!manager.getUVCCameras().isEmpty())
                return manager.getUVCCameras().get(0);
            else if (!manager.getAndroidCameras().isEmpty())
                return manager.getAndroidCameras().get(0);
            else if (!manager.getNetCameras().isEmpty()) {
                return manager.getNetCameras().get(0);
            } else if (!manager.getAllCameras().isEmpty())
                return manager.getAllCameras().get(0);
        }
        return defaultCamera;
    }

    public void openStreaming(ICCamera camera) {
        Log.d(TAG, "openStreaming");
        // Passes this fragment to the streaming manager along with the camera.
        mStreamingManager.addStreaming(camera, this, mContext);
    }

    public void closeStreaming() {
        // Before the first Sink exists there is nothing to close.
        if (mSink == null) return;
        Log.d(TAG, "closeStreaming");
        mStreamingManager.closeStreaming(mSink);
        // Uses postValue because this runs on the executor as well as on the main thread.
        mSink.mLiveDataFilter.postValue(0);
    }

    /**
     * Credentials come from the application store and may be a null pair when none were saved.
     * prepareToWork starts the camera's work, and the outcome arrives through ICNetCameraDelegate.
     */
    public void checkNetCameraAccount(ICCamera camera) {
        VisualizerApp applicationContext = (VisualizerApp) mContext.getApplicationContext();
        ICNetCamera icNetCamera = (ICNetCamera) camera;
        Pair<String, String> account_pair = applicationContext.getICNetCamera_Account(icNetCamera);
        Log.d(TAG, "account: " + (account_pair != null ? account_pair.first : null));
        icNetCamera.setAccount(account_pair);
        icNetCamera.prepareToWork();
    }

    @Override
    public void onCameraOpened(ICCamera camera, int mode) {
        mCamera = camera;
        // The snapshot reader and the Sink resolution both start from the camera's default
        // resolution, before any setResolution call.
        initImageReader(Size.parseSize(mCamera.getDefaultResolution()));
        mSink.setImageSurface(mImageReader.getSurface());
        mSink.setResolution(Size.parseSize(mCamera.getDefaultResolution()));

        observeCameraStatus(camera);
        setCameraOrientation();
        // Recording this camera as the default makes getDefaultCamera pick it again after a stop.
        ICCamerasManager.shared().setDefaultCamera(camera, 1);

        if (mActivity != null)
            mActivity.onCameraOpened(mCamera, 1);
    }

    @Override
    public void onCameraClosed() {
        binding.focusingView.hideFocusIcon();
    }

    @Override
    public void onHighLight(boolean isHighLight) {

    }

    /**
     * With no camera or external hardware, the orientation is 0. Every other camera is treated as
     * an ICAndroidCamera here. A back camera uses sensor plus display degrees; for example, sensor
     * 90 with rotation 3 gives 270. A front camera uses the display degrees plus 90 and ignores
     * the sensor, so rotation 1 gives 90. Any other type leaves the matrix unchanged.
     */
    public void setCameraOrientation() {
        if (mCamera == null || mCamera.isExternalHardware()) {
            mMatrixController.setCameraOrientation(0);
            return;
        }
        int displayRotation = getDisplayRotation();
        int displayDegrees = 0;
        ICAndroidCamera mAndroidCamera = (ICAndroidCamera) mCamera;
        int sensorOrientation = mAndroidCamera.getOrientation();
        int result;

        // Rotation 3 (Surface.ROTATION_270) adds 180. Rotations 0, 1 and 2 all count as 0 degrees.
        switch (displayRotation) {
            case 1: // landscape
                break;
            case 3: //landscape reverse
                displayDegrees = 180;
                break;
            default:
                break;
        }
        Log.d(TAG, "display degrees :" + displayDegrees);
        Log.d(TAG, "sensorOrientation :" + sensorOrientation);

        if (mAndroidCamera.getCameraType() == ICAndroidCamera.CameraType.back) {
            result = sensorOrientation + displayDegrees;
            mMatrixController.setCameraOrientation(result);
        } else if (mAndroidCamera.getCameraType() == ICAndroidCamera.CameraType.front) {
            result = displayDegrees + 90;
            mMatrixController.setCameraOrientation(result);
        } else {
            result = 0;
        }
        Log.d(TAG, "result :" + result);
    }

    private int getDisplayRotation() {
        // requireActivity throws if the fragment is not attached when a layout change calls this.
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        return rotation;
    }

    @Override
    public void doCaptureFunction(CameraCaptureFragment.CaptureFunctionType type) {
        // The current resolution is parsed without its "@" suffix. A string that does not parse
        // aborts every capture action, the stop actions included.
        if (mCamera == null) return;
        String currentResolution = mCamera.getCurrentResolution();
        Size size;
        try {
            size = Size.parseSize(currentResolution.split("@")[0]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        int w = size.getWidth();
        int h = size.getHeight();
        switch (type) {
            case SNAPSHOT:
                // The picture comes back through the snapshot ImageReader and is saved in
                // onImageAvailableListener.
                PermissionManager.shared().requestWriteStoragePermission(mContext, granted -> {
                    if (granted) {
                        mSink.takePicture();
                        VoiceKit.shared().play("shutter");
                    }
                });
                break;
            case RECORDING:
                Log.d(TAG, "Start recording ");
                // In fit-screen mode the recording uses the camera resolution; otherwise it uses
                // the Sink size, for example 1920x1080. The recorder shares the streaming EGL
                // context so it can read the rendered frames.
                PermissionManager.shared().requestRecordPermission(mContext, granted -> {
                    Size recordSize = size;
                    if (granted) {
                        VoiceKit.shared().play("recording_start");
                        boolean enabledFitScreen = mMatrixController.isFitScreen();
                        String sinkResolution = mSink.getWidth() + "x" + mSink.getHeight();
                        if (!enabledFitScreen) {
                            recordSize = Size.parseSize(sinkResolution);
                        }
                        mRecordManager.startRecording(recordSize.getWidth(), recordSize.getHeight(), mStreamingManager.getEGLContext(), mMatrixController);
                    }
                });
                break;
            case SCREEN_RECORD:
                PermissionManager.shared().requestRecordPermission(mContext, granted -> {
                    if (granted) {
                        VoiceKit.shared().play("recording_start");
                        ScreenRecordManager.shared().startRecordingScreen();
                    }
                });
                break;
            case STOP_RECORDING:
            case STOP_TIME_LAPSE:
                stopRecording();
                break;
            case STOP_SCREEN_RECORD:
                ScreenRecordManager.shared().stopScreenRecording();
                VoiceKit.shared().play("recording_stop");
                break;
            case TIME_LAPSE:
                PermissionManager.shared().requestRecordPermission(mContext, granted -> {
                    if (granted) {
                        VoiceKit.shared().play("recording_start");
                        Log.d(TAG, "Start time-lapse recording");
                        boolean enabledFitScreen = mMatrixController.isFitScreen();
                        // The interval comes from the capture fragment in seconds; for example, 5
                        // becomes 5000 ms.
                        long captureIntervalMillis = mActivity.getCaptureFragment().getTimeSec() * 1000L;
                        if (enabledFitScreen) {
                            mRecordManager.startTimeLapse(w, h, mStreamingManager.getEGLContext(), mMatrixController, captureIntervalMillis);
                        } else {
                            mRecordManager.startTimeLapse(mSink.getWidth(), mSink.getHeight(), mStreamingManager.getEGLContext(), mMatrixController, captureIntervalMillis);
                        }
                    }
                });
                break;
            case TIME_LAPSE_FRAME:
                mRecordManager.takeTimeLapseFrame();
                break;
        }
    }

    @Override
    public Sink getSink(int pipReference) {
        return mSink;
    }

    /**
     * Connects RecordManager events to the activity's capture and record fragments. Events are
     * dropped if the activity or either fragment is missing.
     */
    private final RecordManager.RecordListener mRecordListener = new RecordManager.RecordListener() {

        @Override
        public void onEvent(RecordManager.Event event, RecordManager.State status, Object message) {
            if (mActivity == null) return;

            CameraCaptureFragment mCameraCaptureFragment = mActivity.getCaptureFragment();
            RecordFragment mRecordFragment = mActivity.getRecordFragment();
            if (mCameraCaptureFragment == null || mRecordFragment == null) return;

            switch (event) {
                case Recording:
                    if (status.equals(RecordManager.State.Success)) {
                        // On success the recorder is registered with the streaming manager, so
                        // frames feed the encoder; the UI then switches to recording mode.
                        mStreamingManager.addRecording(mRecordManager, mCamera);
                        CameraCaptureFragment.CaptureFunctionType type = CameraCaptureFragment.CaptureFunctionType.RECORDING;
                        mCameraCaptureFragment.onCaptureMode(type);
                        mRecordFragment.start(type, message);
                    } else {
                        ToastToolKit.showToast(mContext, R.string.encoder_config_failed);
                    }
                    break;
                case TimeLapse:
                    if (status.equals(RecordManager.State.Success)) {
                        mStreamingManager.addRecording(mRecordManager, mCamera);
                        CameraCaptureFragment.CaptureFunctionType type = CameraCaptureFragment.CaptureFunctionType.TIME_LAPSE;
                        mCameraCaptureFragment.onCaptureMode(type);
                        mRecordFragment.start(type, message);
                    } else {
                        ToastToolKit.showToast(mContext, R.string.encoder_config_failed);
                    }
                    break;
                // A Failed status carries a String, which is shown as the countdown.
                case TakeTLFrame:
                    if (status == RecordManager.State.Success) {
                        mRecordFragment.onTakeTimeLapseFrame();
                    } else if (status == RecordManager.State.Failed) {
                        mRecordFragment.onTimeCountdown((String) message);
                    }
                    break;
                case StopRecording:
                    // The current capture type is read from the capture fragment, so the same
                    // branch ends both plain and time-lapse recordings.
                    if (status.equals(RecordManager.State.Success)) {
                        mStreamingManager.removeRecording(mRecordManager);

                        CameraCaptureFragment.CaptureFunctionType mCaptureFunctionType = mCameraCaptureFragment.getCaptureFunctionType();
                        mRecordFragment.stop(mCaptureFunctionType);
                        mCameraCaptureFragment.onCaptureMode(mCaptureFunctionType);

                        VoiceKit.shared().play("recording_stop");
                        // The file is added to the media store on the UI thread, after the
                        // recorder has reported success.
                        mActivity.runOnUiThread(() -> {
                            String filepath = mRecordManager.getOutputFilePath();
                            MediaDataManager.shared().insertMediaFile(new File(filepath));
                            ToastToolKit.showToast(mContext, R.string.film_saved);
                        });
                    }
                    break;
            }
        }
    };

    /**
     * Expects a single RGBA plane. Rows may be padded. For example, width 1000 with pixelStride 4
     * and rowStride 4096 gives 96 bytes of padding, so the buffer is first copied into a 1024-wide
     * bitmap and then cropped to 1000. Closes the image itself, so callers must not reuse it.
     */
    private Bitmap imageToBitmap(Image image) {
        //Get the strides and buffer width,height
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        int width = image.getWidth();
        int height = image.getHeight();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        int rowPadding = rowStride - pixelStride * width;

        // Create bitmap
        final Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        //crop bitmap
        final Bitmap cropBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas cav = new Canvas(cropBitmap);
        final Rect src = new Rect(0, 0, width, height);
        final Rect dest = src;
        cav.drawBitmap(bitmap, src, dest, null);
        bitmap.recycle();
        image.close();
        return cropBitmap;
    }

    /**
     * Shared by both readers and run on the main looper. Each image is converted and handed to the
     * activity for saving. On any failure the image is closed and a toast is shown.
     */
    private final ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Log.d(TAG, "onImageAvailable");
            Bitmap bitmap;
            Image image = null;
            try {
                image = reader.acquireNextImage();
                if (image != null) {
                    bitmap = imageToBitmap(image);
                    if (mActivity != null && bitmap != null) {
                        mActivity.saveImage(bitmap);
                    }
                }
            } catch (Exception e) {
                if (image != null) image.close();
                ToastToolKit.showToast(mContext, "Unsupported image format");
                e.printStackTrace();
            }
        }
    };

    /**
     * Values 0 to 8 select a raw fragment shader, and any other value falls back to the same
     * shader as 0. doHardwareFilter cycles through exactly this range.
     */
    private String getFilterShader(int filterType) {
        switch (filterType) {
            case 0:
                return RawResourceReader.readTextFileFromRawResource(mContext, R.raw.camera_fragment_shader);
            case 1:
                return RawResourceReader.readTextFileFromRawResource(mContext, R.raw.camera_fragment_shader_bw);
            case 2:
                return RawResourceReader.readTextFileFromRawResource(mContext, R.raw.camera_fragment_shader_inverse_bw);
            case 3:
                return RawResourceReader.readTextFileFromRawResource(mContext, R.raw.camera_fragment_shader_color_inverse);
            case 4:
                return RawResourceReader.readTextFileFromRawResource(mContext, R.raw.camera_fragment_shader_gray);
            case 5:
                return RawResourceReader.readTextFileFromRawResource(mContext, R.raw.camera_fragment_shader_yellow_on_black);
            case 6:
                return RawResourceReader.readTextFileFromRawResource(mContext, R.raw.camera_fragment_shader_white_on_blue);
            case 7:
                return RawResourceReader.readTextFileFromRawResource(mContext, R.raw.camera_fragment_shader_yellow_on_blue);
            case 8:
                return RawResourceReader.readTextFileFromRawResource(mContext, R.raw.camera_fragment_shader_red_on_black);
            default:
                return RawResourceReader.readTextFileFromRawResource(mContext, R.raw.camera_fragment_shader);
        }
    }

    @SuppressLint("WrongConstant")
    private void initImageReader(Size size) {
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        Log.d(TAG, "ImageReader Size " + size);
        // The reader allows 2 buffered images on Chromebook devices and 1 elsewhere. Any existing
        // reader is closed before it is replaced.
        int max = VisualizerApp.isChromeBookDevice() ? 2 : 1;
        // RGBA_8888 gives the single 4-byte-per-pixel plane that imageToBitmap copies into an
        // ARGB_8888 bitmap.
        mImageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), max, PixelFormat.RGBA_8888);
        mImageReader.setOnImageAvailableListener(onImageAvailableListener, new Handler(Looper.getMainLooper()));
    }

    private void initScreenImageReader(Size size) {
        if (mScreenImageReader != null) {
            mScreenImageReader.close();
            mScreenImageReader = null;
        }
        Log.d(TAG, "Screen ImageReader Size " + size);
        int max = VisualizerApp.isChromeBookDevice() ? 2 : 1;
        mScreenImageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), max, PixelFormat.RGBA_8888);
        mScreenImageReader.setOnImageAvailableListener(onImageAvailableListener, new Handler(Looper.getMainLooper()));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event goes to the touch manager before the overlay feedback below. Returning true
        // keeps the rest of the gesture coming to this view.
        mPreviewTouchManager.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                binding.zoomView.onTouchDown();
                binding.constraintLayoutZoomValue.onTouchDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                binding.zoomView.onTouchUp();
                binding.constraintLayoutZoomValue.onTouchUp();
                break;
            case MotionEvent.ACTION_MOVE:
                binding.zoomView.onTouchMove();
                break;
        }
        return true;
    }

    public void observeCameraStatus(ICCamera camera) {
        MutableLiveData<Boolean> liveDataFocusing = camera.getBooleanLiveData(DocCam.CameraProperty.Focusing);
        if (liveDataFocusing != null && mActivity != null) {
            // LiveData.observe must run on the main thread, but this is reached from the executor.
            mActivity.runOnUiThread(() -> liveDataFocusing.observe(getViewLifecycleOwner(), focusingObserver));
        }
        if (camera instanceof ICNetCamera)
            ((ICNetCamera) camera).addICNetCameraObserver(mCameraObserver);
    }

    /**
     * Mirrors observeCameraStatus and also drops the delegate, so an outgoing network camera stops
     * calling back into this fragment.
     */
    public void removeObserver() {
        if (mCamera != null) {
            MutableLiveData<Boolean> liveDataFocusing = mCamera.getBooleanLiveData(DocCam.CameraProperty.Focusing);
            if (liveDataFocusing != null && mActivity != null) {
                mActivity.runOnUiThread(() -> liveDataFocusing.removeObserver(focusingObserver));
            }
            if (mCamera instanceof ICNetCamera) {
                ((ICNetCamera) mCamera).removeICNetCameraObserver(mCameraObserver);
                ((ICNetCamera) mCamera).removeDelegate(ICNetCameraDelegate);
            }
        }
    }

    private final Observer<Boolean> focusingObserver = isFocusing -> {
        // A red focus indicator shows only while focusing and outside picture-in-picture.
        if (isFocusing && !isPiPMode) {
            binding.focusingView.showFocusRed();
        } else {
            binding.focusingView.hideFocusIcon();
        }
    };

    private final Observer<Float> zoomObserver = zoom -> {
        Log.d(TAG, "zoomObserver onChanged " + zoom);
        if (!isPiPMode) {
            binding.zoomView.update();
        }
    };

    private final ICUVCCamera.UVCKeyCallback UVCHWKeyCallback = new ICUVCCamera.UVCKeyCallback() {
        @Override
        public void onPressHardwareKey(DocCam.HardwareKey hardwareKey) {
            Log.d(TAG, "onHardwareKeyPressed : " + hardwareKey);
            switch (hardwareKey) {
                default:
                    break;
                case Rotate:
                    // Totem120 cameras toggle between 0 and 180 degrees; others step by 90.
                    doHardwareRotate(true, (mCamera instanceof ICUVCCameraTotem120));
                    break;
                case ZoomIn:
                    doHardwareZoomIn();
                    break;

                case ZoomOut:
                    doHardwareZoomOut();
                    break;
                case Capture:
                    // Capture goes through the capture fragment on the UI thread, so it follows
                    // whatever capture mode is currently selected there.
                    mActivity.runOnUiThread(() -> mActivity.getCaptureFragment().doCaptureFunction());
                    break;
                case Filter:
                    doHardwareFilter();
                    break;
            }
        }
    };

    private final ICNetCamera.ICNetCameraObserver mCameraObserver = new ICNetCamera.ICNetCameraObserver() {
        @Override
        public void onHardwareKeyPressed(DocCam.HardwareKeyPressedEvent hardwareKeyPressedEvent) {
            ICCamera camera = ICCamerasManager.shared().getCameraByUUID(hardwareKeyPressedEvent.cameraUUID);
            Log.d(TAG, "onHardwareKeyPressed : " + hardwareKeyPressedEvent.hardwareKey);
            // Events from unknown UUIDs or non-network cameras are ignored. Focus is sent only to
            // VZX cameras.
            if (!(camera instanceof ICNetCamera))
                return;
            switch (hardwareKeyPressedEvent.hardwareKey) {
                case Rotate:
                    doHardwareRotate(true, (mCamera instanceof ICUVCCameraTotem120));
                    break;
                case Filter:
                    doHardwareFilter();
                    break;
                case ZoomIn:
                    doHardwareZoomIn();
                    break;
                case ZoomOut:
                    doHardwareZoomOut();
                    break;
                case Capture:
                    mActivity.runOnUiThread(() -> mActivity.getCaptureFragment().doCaptureFunction());
                    break;
                case Focus:
                    if (camera instanceof ICNetCameraVZX)
                        camera.startFocusing();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPropertyChanged(DocCam.CameraPropertyChangedEvent event) {
            // Only a resolution change on an ICNetCameraVisualizer updates the matrix camera size.
            // The resolution string is parsed here without removing any "@" suffix.
            ICCamera camera = (ICNetCamera) ICCamerasManager.shared().getCameraByUUID(event.cameraUUID);
            if (camera == null) return;
            switch (event.property) {
                case Resolution:
                    if (camera instanceof ICNetCameraVisualizer) {
                        Size size = Size.parseSize(camera.getCurrentResolution());
                        mMatrixController.setCameraSize(size.getWidth(), size.getHeight());
                    }
                    break;
            }
        }
    };

    private final ICNetCamera.Delegate ICNetCameraDelegate = new ICNetCamera.Delegate() {
        @Override
        public void OnCommandSuccess(String cameraID, ICNetCamera.COMMAND command, Object data) { }

        @Override
        public void OnCommandSuccess(String cameraID, ICNetCamera.COMMAND command) {
            // Looked up by ID, whereas the login path uses the UUID.
            ICCamera camera = ICCamerasManager.shared().getCameraByID(cameraID);
            Log.d("OnCommandSuccess", command + " " + camera);
            switch (command) {
                // Camera switch, camera position and resolution changes all restart streaming on
                // the same camera, each with its own toast.
                case CAM_POSITION:
                case SWITCH_CAM:
                    if (camera == null)
                        return;
                    mStreamingManager.reStreaming(camera);
                    ToastToolKit.showToast(mContext, R.string.switching_camera);
                    break;
                case SET_RESOLUTION:
                    if (camera == null)
                        return;
                    mStreamingManager.reStreaming(camera);
                    ToastToolKit.showToast(mContext, R.string.switching_resolution);
                    break;
                case CHECK_ACCOUNT:
                    // A successful account check is where a network camera's stream actually
                    // opens. If the camera has vanished, the default camera is opened instead.
                    if (camera != null) {
                        closeStreaming();
                        openStreaming(camera);
                    } else {
                        ToastToolKit.showToast(mContext, R.string.ReSelect_Camera);
                        prepareOpenCamera(null, 1);
                    }
                    break;
                case REQUEST_PAIR:
                case RESPONSE_PAIR:
                    // Closes any pairing dialog and acknowledges the pair.
                    if (camera instanceof ICNetCameraiDocCam) {
                        AlertDialogKit.dismissAlertDialog();
                        ICNetCameraiDocCam iDocCam = (ICNetCameraiDocCam) camera;
                        iDocCam.ackPair();
                    }
                    break;
                case ACK_PAIR:
                    if (camera instanceof ICNetCameraiDocCam) {
                        ICNetCameraiDocCam iDocCam = (ICNetCameraiDocCam) camera;
                        List<ICNetCameraWebRTC> WebRTCCameras = ICCamerasManager.shared().getWebRTCCameras();
                        for (ICNetCameraWebRTC icNetCameraWebRTC : WebRTCCameras) {
                            // A pair UUID already among the WebRTC cameras shows a repeat dialog
                            // and stops. Otherwise a WebRTC camera is built from the pair details,
                            // added to the list, stored in the application and registered with the
                            // manager.
                            if (iDocCam.getPairUUID().equals(icNetCameraWebRTC.getUUID())) {
                                String Pair_repeat = getString(R.string.Pair_repeat);
                                AlertDialogKit.showAlertDialog(mContext, Pair_repeat);
                                return;
                            }
                        }
                        ICNetCameraWebRTC icNetCameraWebRTC = new ICNetCameraWebRTC("");
                        icNetCameraWebRTC.setModelName(iDocCam.getPairName());
                        icNetCameraWebRTC.setUUID(iDocCam.getPairUUID());
                        icNetCameraWebRTC.setApp(iDocCam.getPairApp());
                        icNetCameraWebRTC.setOS(iDocCam.getPairOS());
                        icNetCameraWebRTC.setAccount(iDocCam.getAccount());
                        WebRTCCameras.add(icNetCameraWebRTC);

                        VisualizerApp.setPairDevices(WebRTCCameras);
                        ICCamerasManager.shared().addWebRTCCameras(VisualizerApp.getPairDevices());
                    }
                    break;
            }
        }

        @Override
        public void OnCommandUnauthorized(String cameraID, ICNetCamera.COMMAND command, String msg) {
            Log.d("OnCommandUnauthorized", command + "");
            ICCamera camera = ICCamerasManager.shared().getCameraByID(cameraID);
            // Opens LoginActivity with the camera UUID, which onActivityResult uses to look it up
            // again. The camera is released meanwhile, and the login result reopens it.
            if (camera == null) {
                ToastToolKit.showToast(mContext, R.string.ReSelect_Camera);
                return;
            }
            // Ask for credentials; the result comes back in onActivityResult
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("cameraID", camera.getUUID());
            startActivityForResult(intent, 10);
            camera.release();
        }

        @Override
        public void OnCommandFailed(String cameraID, ICNetCamera.COMMAND command, int errorCode, String msg) {
            Log.d("OnCommandFailed", command + "");
            // A failed account check shows an error and falls back to the default camera. Among
            // other commands, only pairing failures are reported.
            if (command == ICNetCamera.COMMAND.CHECK_ACCOUNT) {
                ToastToolKit.showToast(mContext, R.string.Connect_error);
                prepareOpenCamera(null, 1);
                return;
            }
            if (command != ICNetCamera.COMMAND.REQUEST_PAIR && command != ICNetCamera.COMMAND.ACK_PAIR)
                return;
            AlertDialogKit.dismissAlertDialog();
            // Codes 2 to 6 replace the message with a localized string; any other code shows the
            // message as received.
            switch (errorCode) {
                case 2: // General_Error
                    msg = getString(R.string.General_Error);
                    break;
                case 3: // Commend_Error
                    msg = getString(R.string.Commend_Error);
                    break;
                case 4: // Parameter_is_incorrect:
                    msg = getString(R.string.Parameter_is_incorrect);
                    break;
                case 5: // iDocCam_Maximum_pair:
                    msg = getString(R.string.iDocCam_Maximum_pair);
                    break;
                case 6: // Refuse_pair:
                    msg = getString(R.string.Refuse_pair);
                    break;
            }
            AlertDialogKit.showAlertDialog(mContext, msg);
        }

    };

    /**
     * Totem mode maps a rotation in [0,180) to 180 and anything else to 0; for example, 90 gives
     * 180 and 180 gives 0. Otherwise it steps 90 degrees, left subtracting. A result of ±360 wraps
     * to 0, so -270 turned left gives 0, and the value stays within -270 to 270.
     */
    private void doHardwareRotate(boolean isLeft, boolean isTotem) {
        int result;
        int rotate = mMatrixController.getRotateValue();
        if (isTotem) {
            result = rotate >= 0 && rotate < 180 ? 180 : 0;

        } else {
            int angle = isLeft ? rotate - 90 : rotate + 90;
            result = Math.abs(angle) == 360 ? 0 : angle;
        }
        mMatrixController.setRotate(result);
    }

    private void doHardwareZoomIn() {
        // Steps zoom by 1, capped at 10; for example, 9.5 becomes 10.
        float zoomIn = mMatrixController.getZoomValue() + 1f;
        if (zoomIn > 10) zoomIn = 10;
        mMatrixController.setCenterZoomValue(zoomIn);
    }

    private void doHardwareZoomOut() {
        // Steps zoom down by 1, never below 1; for example, 1.5 becomes 1.
        float zoomOut = mMatrixController.getZoomValue() - 1f;
        if (zoomOut < 1) zoomOut = 1;
        mMatrixController.setCenterZoomValue(zoomOut);
    }

    private void doHardwareFilter() {
        int currentFilter = mSink.getFilter();
        // Cycles through filters 0 to 8, wrapping from 8 back to 0.
        int newFilter = (currentFilter == 8) ? 0 : currentFilter + 1;
        setFilter(newFilter, 1);
    }

    @Override
    public void broadCastRotate(boolean isClockwise) {
        // isClockwise is passed in as isLeft, so true subtracts 90 degrees. The Totem toggle never
        // applies here.
        doHardwareRotate(isClockwise, false);
    }

    @Override
    public void broadCastZoom() {
        // Cycles zoom 1, 2, 3, 4 and back to 1. Any result above 4 resets to 1; for example, 3.5
        // becomes 4.5 and so resets to 1.
        float zoomValue = mMatrixController.getZoomValue() + 1f;
        if (zoomValue > 4) zoomValue = 1;
        mMatrixController.setCenterZoomValue(zoomValue);
    }

    @Override
    public NewPreviewInterface getPreview(int pipReference) {
        // Returns itself for any pipReference, since there is one preview.
        return this;
    }
}
