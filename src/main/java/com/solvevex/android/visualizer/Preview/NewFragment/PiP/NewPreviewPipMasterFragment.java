/*
 * Runs one camera preview pane inside a parent picture-in-picture fragment, which it reaches
 * through getParentFragment. When the SurfaceView reports a landscape size, it rebuilds an
 * ImageReader and a Sink on a single background thread, then picks a camera and asks the parent to
 * start streaming into this pane. The Sink draws into the visible surface and into the
 * ImageReader's surface, and each frame read back becomes a Bitmap that goes to the parent's
 * combineImages. Hardware keys from UVC and network cameras, network command results, and focus or
 * resolution events all act on one shared MatrixController that holds zoom, rotation, orientation
 * and preview size. mCamera is set only in onCameraOpened and cleared only in stop, so many
 * handlers check it or the Sink for null first.
 */
package com.solvevex.android.visualizer.Preview.NewFragment.PiP;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MediatorLiveData;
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
import com.solvevex.android.camerakit.ICNetCameraiZiggi;
import com.solvevex.android.camerakit.ICUVCCamera;
import com.solvevex.android.camerakit.ICUVCCameraTotem120;
import com.solvevex.android.visualizer.LoginActivity;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.MainFragment.CameraCaptureFragment;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewFragment;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewInterface;
import com.solvevex.android.visualizer.Preview.PreviewTouchManager;
import com.solvevex.android.visualizer.Preview.Sink;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.AlertDialogKit;
import com.solvevex.android.visualizer.Toolkit.GLHelper.RawResourceReader;
import com.solvevex.android.visualizer.Toolkit.MatrixController;
import com.solvevex.android.visualizer.Toolkit.PermissionManager;
import com.solvevex.android.visualizer.Toolkit.ToastToolKit;
import com.solvevex.android.visualizer.Toolkit.UI.customView.GridLinesView;
import com.solvevex.android.visualizer.Toolkit.VoiceKit;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.databinding.NewFragmentPreviewPipMasterBinding;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewPreviewPipMasterFragment extends NewPreviewFragment implements SurfaceHolder.Callback, View.OnTouchListener {

    private final String TAG = getClass().getSimpleName();
    private NewFragmentPreviewPipMasterBinding binding;
    /**
     * Parent fragment, set in initView; all start, stop and restream requests go through it, so it
     * must be set before any surface callback runs.
     */
    private NewPreviewPipFragment mNewPreviewPipFragment;
    private MainActivity mActivity;
    private Context mContext;
    /**
     * Created in resetSink on singleExecutor; null until the first landscape surfaceChanged, and
     * replaced on every stream restart.
     */
    private Sink mSink;
    /**
     * Last surface size used to start streaming. Both start at 0, so the first landscape
     * surfaceChanged always counts as a size change.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Lets the anonymous listeners below pass this fragment to the parent, because inside those
     * classes "this" is the listener instance.
     */
    private final NewPreviewInterface preview = this;
    private ICCamera mCamera = null;
    private final MatrixController mMatrixController = new MatrixController();
    private final MutableLiveData mLiveDataFilter = new MediatorLiveData();
    private final PreviewTouchManager mPreviewTouchManager = new PreviewTouchManager(mMatrixController);
    /**
     * While true, the focusing icon and zoom view updates are suppressed.
     */
    private boolean isPiPMode = false;
    /**
     * Starts true and is set true again in surfaceDestroyed; surfaceChanged clears it only after a
     * landscape setup, and observeUVCCamera opens a camera only while it is false.
     */
    private boolean isSurfaceDestroyed = true;
    /**
     * One thread runs Sink creation and camera opening in submission order, so a resetSink queued
     * before a prepareOpenCameraInner has finished before the camera is opened.
     */
    private final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Last focus status reported by a network camera, starting at 0; icon and sound change only
     * when a new value differs from it.
     */
    private int currentFocusStatus;
    /**
     * Set while one frame is being converted; frames that arrive meanwhile are skipped rather than
     * queued for conversion.
     */
    private boolean isProcessing = false; // 加入处理状态标志

    private ImageReader mImageReader;

    // 自定义 OnImageAvailableListener
    private final ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Locks on the listener instance so that checking and setting isProcessing happen as
            // one step.
            synchronized (this) {
                if (isProcessing) {
                    return;
                }
                isProcessing = true;
            }

            Image image = null;
            try {
                // acquireNextImage returns null when no image is queued; the flag is cleared
                // before returning, because the final reset below is skipped on this path.
                image = reader.acquireNextImage();
                if (image == null) {
                    synchronized (this) {
                        isProcessing = false;
                    }
                    return;
                }
                // 处理图像数据
                Bitmap bitmap = imageToBitmap(image);
                // Hands this pane's frame to the parent together with this fragment, so the parent
                // can tell which pane it came from.
                mNewPreviewPipFragment.combineImages(bitmap, preview);
            } catch (Exception e) {
                if (image != null) image.close();
                ToastToolKit.showToast(mContext, "Unsupported image format");
                e.printStackTrace();
            }

            // 处理完成后，重置状态
            synchronized (this) {
                isProcessing = false;
            }
        }
    };


    /**
     * Shows the red focusing icon only while the camera reports focusing and the pane is not in
     * picture-in-picture; any other value hides the icon.
     */
    private final Observer<Boolean> focusingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isFocusing) {
            if (isFocusing && !isPiPMode) {
                binding.focusingView.showFocusRed();
            } else {
                binding.focusingView.hideFocusIcon();
            }
        }
    };

    /**
     * Registered in initView once the view is measured; it refreshes the zoom indicator on each
     * zoom change outside picture-in-picture.
     */
    private final Observer<Float> zoomObserver = new Observer<Float>() {
        @Override
        public void onChanged(Float integer) {
            if (!isPiPMode) {
                binding.zoomView.update();
            }
        }
    };

    /**
     * Added to a UVC camera in prepareOpenCameraInner after camera permission is granted. A
     * Totem120 camera makes Rotate flip between 0 and 180 degrees instead of stepping by 90.
     */
    private final ICUVCCamera.UVCKeyCallback UVCHWKeyCallback = new ICUVCCamera.UVCKeyCallback() {
        @Override
        public void onPressHardwareKey(DocCam.HardwareKey hardwareKey) {
            Log.d(TAG, "onHardwareKeyPressed : " + hardwareKey);
            switch (hardwareKey) {
                case Rotate:
                    doHardwareRotate(true, mCamera instanceof ICUVCCameraTotem120);
                    break;
                case Capture:
                    // Capture needs the hosting MainActivity; the capture is posted to its UI
                    // thread.
                    if (mActivity == null) return;
                    mActivity.runOnUiThread(() -> mActivity.getCaptureFragment().doCaptureFunction());
                    break;
                case ZoomIn:
                    doHardwareZoomIn();
                    break;
                case ZoomOut:
                    doHardwareZoomOut();
                    break;
                case Filter:
                    doHardwareFilter();
                    break;
            }
        }
    };
    /**
     * Receives network command results. It is added in prepareOpenCameraInner for network cameras
     * and removed in stop and removeObserver.
     */
    private final ICNetCamera.Delegate ICNetCameraDelegate = new ICNetCamera.Delegate() {
        @Override
        public void OnCommandSuccess(String UUID, ICNetCamera.COMMAND command) {
            // The camera is looked up by the UUID carried in the callback, which may differ from
            // mCamera.
            ICCamera camera = ICCamerasManager.shared().getCameraByID(UUID);
            Log.d("OnCommandSuccess", command + "  " + camera);
            switch (command) {
                // After a successful account check, the camera goes through prepareOpenCamera
                // again, which sends a network camera back through checkNetCameraAccount.
                case CHECK_ACCOUNT:
                    if (camera != null) {
                        prepareOpenCamera(camera, 0);
                    } else {
                        ToastToolKit.showToast(mContext, R.string.ReSelect_Camera);
                    }
                    break;
                // A resolution change restarts mCamera; the camera looked up by UUID is only
                // checked for null.
                case SET_RESOLUTION:
                    if (camera == null) return;
                    mNewPreviewPipFragment.reStreaming(mCamera, preview);
                    ToastToolKit.showToast(mContext, R.string.switching_resolution);
                    break;
                // A position or camera switch restarts the camera named by the UUID.
                case CAM_POSITION:
                case SWITCH_CAM:
                    if (camera == null) return;
                    mNewPreviewPipFragment.reStreaming(camera, preview);
                    ToastToolKit.showToast(mContext, R.string.switching_camera);
                    break;
                // A pair request or response closes any open alert and answers it with ackPair,
                // but only for an ICNetCameraiDocCam.
                case REQUEST_PAIR:
                case RESPONSE_PAIR:
                    if (camera instanceof ICNetCameraiDocCam) {
                        AlertDialogKit.dismissAlertDialog();
                        ((ICNetCameraiDocCam) camera).ackPair();
                    }
                    break;
                // Builds a WebRTC camera entry from the pair details of the iDocCam. If a WebRTC
                // camera with the same pair UUID is already listed, a "repeat" alert is shown and
                // nothing is added.
                case ACK_PAIR:
                    if (camera instanceof ICNetCameraiDocCam) {
                        ICNetCameraiDocCam docCam = (ICNetCameraiDocCam) camera;
                        List<ICNetCameraWebRTC> list = ICCamerasManager.shared().getWebRTCCameras();
                        for (ICNetCameraWebRTC webRTCCamera : list) {
                            if (docCam.getPairUUID().equals(webRTCCamera.getUUID())) {
                                String deviceName = getString(R.string.Pair_repeat);
                                AlertDialogKit.showAlertDialog(mContext, deviceName);
                                return;
                            }
                        }
                        ICNetCameraWebRTC webRTCCamera = new ICNetCameraWebRTC("");
                        webRTCCamera.setModelName(docCam.getPairName());
                        webRTCCamera.setUUID(docCam.getPairUUID());
                        webRTCCamera.setApp(docCam.getPairApp());
                        webRTCCamera.setOS(docCam.getPairOS());
                        webRTCCamera.setAccount(docCam.getAccount());
                        // The new entry is added to the list returned by getWebRTCCameras, which
                        // is then stored as the app's pair devices and handed back to the manager.
                        list.add(webRTCCamera);
                        VisualizerApp.setPairDevices(list);
                        ICCamerasManager.shared().addWebRTCCameras(VisualizerApp.getPairDevices());
                    }
                    break;
            }
        }

        @Override
        public void OnCommandSuccess(String UUID, ICNetCamera.COMMAND command, Object status) {
        }

        // Opens LoginActivity with request code 10 and the camera's UUID, then releases the
        // camera; onActivityResult applies the returned credentials and reopens it.
        @Override
        public void OnCommandUnauthorized(String UUID, ICNetCamera.COMMAND command, String statusAsString) {
            Log.d("OnCommandUnauthorized", String.valueOf(command));
            ICCamera camera = ICCamerasManager.shared().getCameraByID(UUID);
            if (camera != null) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("cameraID", camera.getUUID());
                startActivityForResult(intent, 10);
                camera.release();
            } else {
                ToastToolKit.showToast(mContext, R.string.ReSelect_Camera);
            }
        }

        // Only account-check and pair failures are shown. For pair failures, error codes 2 to 6
        // are replaced with localized text, and any other code keeps the error string from the
        // camera.
        @Override
        public void OnCommandFailed(String UUID, ICNetCamera.COMMAND command, int errorCode, String error) {
            Log.d("OnCommandFailed", String.valueOf(command));
            if (command == ICNetCamera.COMMAND.CHECK_ACCOUNT) {
                ToastToolKit.showToast(mContext, R.string.Connect_error);
            } else if (command == ICNetCamera.COMMAND.REQUEST_PAIR || command == ICNetCamera.COMMAND.ACK_PAIR) {
                AlertDialogKit.dismissAlertDialog();
                switch (errorCode) {
                    case 2:
                        error = getString(R.string.General_Error);
                        break;
                    case 3:
                        error = getString(R.string.Commend_Error);
                        break;
                    case 4:
                        error = getString(R.string.Parameter_is_incorrect);
                        break;
                    case 5:
                        error = getString(R.string.iDocCam_Maximum_pair);
                        break;
                    case 6:
                        error = getString(R.string.Refuse_pair);
                        break;
                }
                AlertDialogKit.showAlertDialog(mContext, error);
            }
        }
    };
    /**
     * Added to a network camera in observeCameraStatus and removed in removeObserver.
     */
    private final ICNetCamera.ICNetCameraObserver mCameraObserver = new ICNetCamera.ICNetCameraObserver() {
        @Override
        public void onHardwareKeyPressed(DocCam.HardwareKeyPressedEvent hardwareKeyPressedEvent) {
            ICCamera cam = ICCamerasManager.shared().getCameraByUUID(hardwareKeyPressedEvent.cameraUUID);
            Log.d(TAG, "onHardwareKeyPressed : " + hardwareKeyPressedEvent.hardwareKey);
            // Keys are acted on only when the UUID resolves to a network camera, and the Focus key
            // starts focusing only on a VZX camera.
            if (cam instanceof ICNetCamera) {
                switch (hardwareKeyPressedEvent.hardwareKey) {
                    case Rotate:
                        // The Totem check uses mCamera, not the camera that sent the key.
                        doHardwareRotate(true, mCamera instanceof ICUVCCameraTotem120);
                        break;
                    case Capture:
                        mActivity.runOnUiThread(() -> mActivity.getCaptureFragment().doCaptureFunction());
                        break;
                    case Focus:
                        if (cam instanceof ICNetCameraVZX) cam.startFocusing();
                        break;
                    case ZoomIn:
                        doHardwareZoomIn();
                        break;
                    case ZoomOut:
                        doHardwareZoomOut();
                        break;
                    case Filter:
                        doHardwareFilter();
                        break;
                }
            }
        }

        @Override
        public void onPropertyChanged(DocCam.CameraPropertyChangedEvent cameraPropertyChangedEvent) {
            // Assumes the UUID resolves to an ICNetCamera; the cast throws for any other camera
            // type.
            ICNetCamera cam = (ICNetCamera) ICCamerasManager.shared().getCameraByUUID(cameraPropertyChangedEvent.cameraUUID);
            if (cam == null) return;
            switch (cameraPropertyChangedEvent.property) {
                case Focus:
                    // The status must be integer text, or parseInt throws NumberFormatException.
                    int focusStatus = Integer.parseInt(cam.getFocusingStatus().getStringValue());
                    if (currentFocusStatus != focusStatus) {
                        // The two values mean opposite things per model. For VZX and iDocCam, 1
                        // shows red with the "autofocus" sound and 0 shows green with "beep"; for
                        // iZiggi, 1 shows green with "beep" and 0 shows red with "autofocus".
                        if (focusStatus == 1) {
                            if (cam instanceof ICNetCameraVZX || cam instanceof ICNetCameraiDocCam) {
                                binding.focusingView.showFocusRed();
                                VoiceKit.shared().play("autofocus");
                            } else if (cam instanceof ICNetCameraiZiggi) {
                                binding.focusingView.showFocusGreen();
                                VoiceKit.shared().play("beep");
                            }
                        } else if (focusStatus == 0) {
                            if (cam instanceof ICNetCameraVZX || cam instanceof ICNetCameraiDocCam) {
                                binding.focusingView.showFocusGreen();
                                VoiceKit.shared().play("beep");
                            } else if (cam instanceof ICNetCameraiZiggi) {
                                binding.focusingView.showFocusRed();
                                VoiceKit.shared().play("autofocus");
                            }
                        }
                        // Stored even for values other than 0 and 1, which change nothing on
                        // screen, so a repeat of the same value never replays a sound.
                        currentFocusStatus = focusStatus;
                    }
                    break;
                case Resolution:
                    if (cam instanceof ICNetCameraVisualizer) {
                        // Size.parseSize expects text such as "1920x1080", which gives a width of
                        // 1920 and a height of 1080.
                        Size size = Size.parseSize(cam.getCurrentResolution());
                        mMatrixController.setCameraSize(size.getWidth(), size.getHeight());
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
        mContext = context;
        // mActivity stays null when the host is not a MainActivity, and handlers that check it
        // then do nothing.
        if (context instanceof MainActivity)
            mActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = NewFragmentPreviewPipMasterBinding.inflate(inflater);
        Log.d(TAG, "onCreateView");
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        // initView must run before init, because init registers the surface callback, and its
        // handlers call the parent fragment that initView looks up.
        initView(view);
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Every stop tears down streaming; it starts again only through a later landscape
        // surfaceChanged.
        stop();
    }

    @Override
    public void stop() {
        // The stream is stopped before the ImageReader is closed, since the Sink writes into the
        // reader's surface. Clearing mCamera makes the next open fall back to getDefaultCamera.
        stopStreaming();
        closeImageReader();
        mMatrixController.liveDataZoom.removeObserver(zoomObserver);
        if (mCamera instanceof ICNetCamera) ((ICNetCamera) mCamera).removeDelegate(ICNetCameraDelegate);
        mCamera = null;
    }

    private void closeImageReader() {
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        // Entering or leaving picture-in-picture resets zoom to 1 and sets the grid mode to 0.
        isPiPMode = isInPictureInPictureMode;
        mMatrixController.setCenterZoomValue(1);
        binding.GridLinesView.setGridMode(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 comes from OnCommandUnauthorized. Every listed camera with the returned
        // UUID gets the credentials, is saved in the app and is reopened; WebRTC cameras are left
        // unchanged.
        if (requestCode == 10 && resultCode == LoginActivity.RESULT_CODE_LOGIN) {
            Log.d("onActivityResult", "RESULT_CODE_LOGIN");
            if (data != null) {
                String cameraID = data.getStringExtra("cameraID");
                String account = data.getStringExtra("account");
                String password = data.getStringExtra("password");
                VisualizerApp app = (VisualizerApp) mActivity.getApplication();
                for (ICCamera camera : ICCamerasManager.shared().getAllCameras()) {
                    if (camera.getUUID().equals(cameraID)) {
                        Pair<String, String> prefs = new Pair<>(account, password);
                        if (camera instanceof ICNetCameraWebRTC) {
                        } else {
                            Pair<String, String> savedAccount = new Pair<>(prefs.first, prefs.second);
                            ((ICNetCamera) camera).setAccount(savedAccount);
                            app.setICNetCamera_Account(((ICNetCamera) camera), prefs.first, prefs.second);
                            prepareOpenCamera(camera);
                        }
                    }
                }
            }
        }
    }

    private void stopStreaming() {
        mNewPreviewPipFragment.stopStreaming(this);
        // Clears the Sink's freeze flag so the next stream does not start frozen.
        if (mSink != null) mSink.isFreeze = false;
    }

    private void initView(View view) {
        mNewPreviewPipFragment = (NewPreviewPipFragment) getParentFragment();
        view.setOnTouchListener(this);
        // Posted so the measured width and height are known. The zoom observer is tied to the
        // host's lifecycle, which assumes mContext is a MainActivity.
        view.post(() -> {
            binding.zoomView.initView(view.getMeasuredWidth(), view.getMeasuredHeight(), mMatrixController);
            mMatrixController.liveDataZoom.observe(((MainActivity) mContext), zoomObserver);
        });
        // Any layout change recomputes the camera orientation, for example after the display
        // rotates.
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> setCameraOrientation());
        binding.constraintLayoutZoomValue.observeZoomValue(mMatrixController);
    }

    private void init() {
        // Starts with filter index 0, the default shader.
        mLiveDataFilter.setValue(0);
        binding.surfaceView.getHolder().addCallback(this);
        observeUVCCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged : width :" + width + " height : " + height);
        // Only landscape sizes set up streaming; a square or portrait size returns early and
        // leaves isSurfaceDestroyed unchanged.
        boolean isLandscape = width > height;
        boolean isSizeChanged = width != mWidth || height != mHeight;
        // True when the surface was destroyed after the last landscape setup.
        boolean isLandscapeToPortrait = isSurfaceDestroyed;
        if (!isLandscape) return;
        Size maxSize = new Size(width, height);
        // Example: a first 1920x1080 call with stored size 0x0 takes this branch. The same
        // 1920x1080 after surfaceDestroyed takes the next one, and the same size with the surface
        // still alive does nothing.
        if (isSizeChanged) {
            closeStreaming();
            mWidth = maxSize.getWidth();
            mHeight = maxSize.getHeight();
            mMatrixController.setPreviewSize(maxSize.getWidth(), maxSize.getHeight());
            // The reader must exist before startStreaming, because resetSink reads its surface on
            // the executor.
            initImageReader(maxSize);
            startStreaming(holder, maxSize);
        } else if (isLandscapeToPortrait) {     // surface recreated at the same size
            closeStreaming();
            initImageReader(maxSize);
            startStreaming(holder, maxSize);
        }
        isSurfaceDestroyed = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        isSurfaceDestroyed = true;
    }

    private void startStreaming(SurfaceHolder holder, Size size) {
        // resetSink is queued before prepareOpenCamera queues the open, so the Sink exists before
        // the camera starts. A null mCamera makes the open fall back to the default camera.
        singleExecutor.execute(() -> resetSink(holder.getSurface(), size));
        prepareOpenCamera(mCamera);
    }

    private void resetSink(Surface surface, Size size) {
        // Draws the camera into the on-screen surface in Split mode and also into the ImageReader
        // surface that feeds onImageAvailableListener.
        mSink = new Sink(surface, size, mMatrixController, NewPreviewInterface.PreviewMode.Split);
        mSink.setScreenImageSurface(mImageReader.getSurface());
    }

    private void observeUVCCamera() {
        // Reacts to camera count changes for slot 1 while the view is alive, and only once camera
        // permission is granted.
        ICCamerasManager.shared().getCameraCountLiveData(1).observe(this.getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer cameraNumber) {
                boolean isAndroidCamera = mCamera instanceof ICAndroidCamera;
                if (!(ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED))
                    return;
                // With no camera open and exactly one camera present, the default camera is
                // opened, but only if the Sink exists and the surface is alive.
                if (mCamera == null && cameraNumber == 1) {
                    if (mSink != null && !isSurfaceDestroyed) {
                        prepareOpenCamera(null, 1);
                    }
                } else if (cameraNumber <= 0 && isAndroidCamera) {
                } else {
                    // An open UVC camera that is no longer listed is replaced with the default
                    // camera.
                    if (mCamera instanceof ICUVCCamera) {
                        if (!ICCamerasManager.shared().getAllCameras().contains(mCamera)) prepareOpenCamera(null);
                    }
                }
            }
        });
    }

    /**
     * Detaches observers from the current camera on the calling thread, then opens the new camera
     * on singleExecutor.
     */
    public void prepareOpenCamera(ICCamera camera) {
        Log.d(TAG, "prepareOpenCamera");
        removeObserver();
        singleExecutor.execute(() -> prepareOpenCameraInner(camera));
    }

    /**
     * Synchronized so that two opens never interleave. A null camera means the default one, and if
     * none exists nothing happens.
     */
    public synchronized void prepareOpenCameraInner(ICCamera camera) {
        Log.d(TAG, "prepareOpenCameraInner");
        if (camera == null) {
            camera = getDefaultCamera();
        }
        if (camera == null) return;
        // Android and UVC cameras open only after camera permission is granted. Each open closes
        // the old stream first, so only one stream feeds this pane.
        if (camera instanceof ICAndroidCamera) {
            ICCamera finalCamera = camera;
            PermissionManager.shared().requestCameraPermission(mContext, permitted -> {
                if (permitted) {
                    closeStreaming();
                    openStreaming(finalCamera);
                }
            });
        } else if (camera instanceof ICUVCCamera) {
            ICCamera finalCamera1 = camera;
            PermissionManager.shared().requestCameraPermission(mContext, permitted -> {
                if (permitted) {
                    closeStreaming();
                    openStreaming(finalCamera1);
                    ICUVCCamera UVCCamera = (ICUVCCamera) finalCamera1;
                    UVCCamera.addHWButtonCallback(UVCHWKeyCallback);
                }
            });
        } else if (camera instanceof ICNetCameraWebRTC) {
            closeStreaming();
            openStreaming(camera);
        } else if (camera instanceof ICNetCamera) {
            ((ICNetCamera) camera).addDelegate(ICNetCameraDelegate);
            checkNetCameraAccount(camera);
        }
    }

    /**
     * Order of preference: the stored slot-1 default if it is still listed, then the first UVC
     * camera, then Android, then network, then any camera. If the list is empty, the stored
     * default is returned as is, possibly null.
     */
    private ICCamera getDefaultCamera() {
        ICCamerasManager camerasManager = ICCamerasManager.shared();
        ICCamera defaultCamera = camerasManager.getDefaultCamera(1);
        if (ICCamerasManager.shared().getAllCameras().contains(defaultCamera)) return defaultCamera;
        if (!camerasManager.getUVCCameras().isEmpty()) return camerasManager.getUVCCameras().get(0);
        if (!camerasManager.getAndroidCameras().isEmpty())
            return camerasManager.getAndroidCameras().get(0);
        if (!camerasManager.getNetCameras().isEmpty())
            return camerasManager.getNetCameras().get(0);
        if (!camerasManager.getAllCameras().isEmpty()) return camerasManager.getAllCameras().get(0);
        return defaultCamera;
    }

    public void openStreaming(ICCamera camera) {
        Log.d(TAG, "openStreaming");
        mNewPreviewPipFragment.startStreaming(camera, this);
    }

    public void closeStreaming() {
        // Without a Sink there is no stream to close. The filter reset to 0 is posted, so it is
        // applied later on the main thread.
        if (mSink == null) return;
        mNewPreviewPipFragment.stopStreaming(this);
        mSink.mLiveDataFilter.postValue(0);
    }

    private void setResolution(String resolution) {
        if (mCamera == null) return;
        // Only the text before "@" is parsed, so for "1280x720@30" the stream size becomes
        // 1280x720. The streaming size is set before the camera's resolution.
        mNewPreviewPipFragment.setStreamingSize(mCamera, Size.parseSize(resolution.split("@")[0]));
        mCamera.setCurrentResolution(resolution);
    }

    public void checkNetCameraAccount(ICCamera camera) {
        VisualizerApp app = ((VisualizerApp) mContext.getApplicationContext());
        ICNetCamera netCam = (ICNetCamera) camera;
        // A camera whose thread is already running is reopened directly. Otherwise the stored
        // credentials are applied and prepareToWork starts the connection, whose results reach the
        // delegate registered just before.
        boolean isReconnecting = netCam.mThreadRunning;
        if (isReconnecting) {
            closeStreaming();
            openStreaming(camera);
        } else {
            Pair<String, String> account = app.getICNetCamera_Account(netCam);
            Log.d(TAG, "account: " + account);
            netCam.setAccount(account);
            netCam.prepareToWork();
        }
    }

    /**
     * cameraType is ignored because this pane holds a single camera.
     */
    @Override
    public void prepareOpenCamera(ICCamera camera, int cameraType) {
        prepareOpenCamera(camera);
    }

    @Override
    public void setResolution(String resolution, int cameraType) {
        setResolution(resolution);
    }

    /**
     * Needs a Sink, which exists only after the first landscape surfaceChanged. The index chooses
     * the fragment shader text.
     */
    @Override
    public void setFilter(int index, int cameraType) {
        mSink.setFilter(index, getFilterShader(index));
    }

    @Override
    public GridLinesView getGridLinesView(int cameraType) {
        return binding.GridLinesView;
    }

    @Override
    public void setFreeze(boolean isFreeze, int cameraType) {
    }

    /**
     * Records the camera and reports it to the parent as type 1. It then attaches the observers,
     * sets the orientation and stores the camera as the slot-1 default, which getDefaultCamera
     * prefers next time.
     */
    @Override
    public void onCameraOpened(ICCamera camera, int cameraType) {
        mCamera = camera;
        mNewPreviewPipFragment.onCameraOpened(camera, 1);
        observeCameraStatus(camera);
        setCameraOrientation();
        ICCamerasManager.shared().setDefaultCamera(mCamera, 1);
    }

    @Override
    public void onCameraClosed() {
        binding.focusingView.hideFocusIcon();
    }

    @Override
    public void onHighLight(boolean isHighLight) {
        binding.viewBackgroundStroke.setSelected(isHighLight);
    }

    @Override
    public void doCaptureFunction(CameraCaptureFragment.CaptureFunctionType type) {
        if (mCamera != null) {
            switch (type) {
                case SNAPSHOT:
                    mSink.takePicture();
                    break;
            }
        }
    }

    @Override
    public Sink getSink(int cameraType) {
        return mSink;
    }

    public ICCamera getCurrentCamera() {
        return mCamera;
    }

    /**
     * Maps indices 0 to 8 to shader resources. Because default shares case 0, any other index,
     * such as 9 or -1, gets the normal shader.
     */
    private String getFilterShader(int index) {
        switch (index) {
            default:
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
        }
    }

    private void initImageReader(Size maxSize) {
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        // Allows one buffered image, or two on ChromeBook devices.
        int maxImage = 1;
        if (VisualizerApp.isChromeBookDevice())
            maxImage = 2;
        // Format 1 is PixelFormat.RGBA_8888, so each pixel is four bytes, which matches the
        // ARGB_8888 bitmap filled below.
        mImageReader = ImageReader.newInstance(maxSize.getWidth(), maxSize.getHeight(), maxImage, 1);
        // Frames are delivered on the main thread.
        mImageReader.setOnImageAvailableListener(onImageAvailableListener, new Handler(Looper.getMainLooper()));
    }

    private Bitmap imageToBitmap(Image mImage) {
        // 获取图像的宽度和高度
        int width = mImage.getWidth();
        int height = mImage.getHeight();

        // 获取第一个平面的数据
        Image.Plane[] planes = mImage.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();

        // 每个像素字节数
        int pixelStride = planes[0].getPixelStride();

        // 每行字节数
        int rowStride = planes[0].getRowStride();
        // Bytes at the end of each row beyond the visible pixels. Example: width 1920, pixelStride
        // 4 and rowStride 7744 give 7744 - 7680 = 64 bytes of padding.
        int rowPadding = rowStride - pixelStride * width;

        // 为创建Bitmap准备位图数据
        int paddedRawWidth = width + rowPadding / pixelStride;
        Bitmap rawBitmap = Bitmap.createBitmap(paddedRawWidth, height, Bitmap.Config.ARGB_8888);
        rawBitmap.copyPixelsFromBuffer(buffer);

        // 裁剪填充区域
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect srcRect = new Rect(0, 0, width, height);
        Rect dstRect = new Rect(0, 0, width, height);
        // Drawing only the left width columns crops off the padding, for example 1936 down to
        // 1920.
        canvas.drawBitmap(rawBitmap, srcRect, dstRect, null);

        rawBitmap.recycle();
        // The image is closed here, so callers must not use it after this returns.
        mImage.close();

        return bitmap;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touch manager updates the shared MatrixController first; the zoom views only get
        // down, move and up notices, and every event is consumed.
        mPreviewTouchManager.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                binding.zoomView.onTouchDown();
                binding.constraintLayoutZoomValue.onTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                binding.zoomView.onTouchMove();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                binding.zoomView.onTouchUp();
                binding.constraintLayoutZoomValue.onTouchUp();
                break;
        }
        return true;
    }

    public void observeCameraStatus(ICCamera camera) {
        MutableLiveData<Boolean> focusingLiveData = (MutableLiveData<Boolean>) camera.getBooleanLiveData(DocCam.CameraProperty.Focusing);
        if (focusingLiveData != null && mActivity != null) {
            // LiveData.observe must run on the main thread, so registration is posted there, since
            // onCameraOpened may be called from another thread.
            mActivity.runOnUiThread(() -> focusingLiveData.observe(getViewLifecycleOwner(), focusingObserver));
        }
        if (camera instanceof ICNetCamera) {
            ((ICNetCamera) camera).addICNetCameraObserver(mCameraObserver);
        }
    }

    public void removeObserver() {
        if (mCamera != null) {
            MutableLiveData<Boolean> focusingLiveData = (MutableLiveData<Boolean>) mCamera.getBooleanLiveData(DocCam.CameraProperty.Focusing);
            if (focusingLiveData != null && mActivity != null) {
                // Removal is posted to the UI thread for the same reason. It runs before a new
                // camera is opened, while mCamera still points at the old one.
                mActivity.runOnUiThread(() -> focusingLiveData.removeObserver(focusingObserver));
            }
            if (mCamera instanceof ICNetCamera) {
                ((ICNetCamera) mCamera).removeICNetCameraObserver(mCameraObserver);
                ((ICNetCamera) mCamera).removeDelegate(ICNetCameraDelegate);
            }
        }
    }

    private void doHardwareRotate(boolean clockwise, boolean isTotem) {
        int value = mMatrixController.getRotateValue();
        // For a Totem camera the rotation toggles: any value in [0, 180) becomes 180 and anything
        // else becomes 0, so 90 becomes 180, 180 becomes 0 and -90 becomes 0.
        if (isTotem) {  //totem底下會有180度垂直翻轉
            value = value >= 0 && value < 180 ? 180 : 0;
        } else {
            // Clockwise subtracts 90: 0, -90, -180, -270, then -360, which is reset to 0.
            // Counter-clockwise wraps +360 the same way, so values stay strictly between -360 and
            // 360.
            if (clockwise)
                value = value - 90;
            else
                value = value + 90;
            if (Math.abs(value) == 360)
                value = 0;
        }
        mMatrixController.setRotate(value);
    }

    private void doHardwareZoomIn() {
        // Steps zoom up by 1, capped at 10; 9.5 gives 10 and 10 stays 10.
        float value = mMatrixController.getZoomValue() + 1;
        value = value > 10 ? 10 : value;
        mMatrixController.setCenterZoomValue(value);
    }

    private void doHardwareZoomOut() {
        // Steps zoom down by 1, never below 1; 1.5 gives 1.
        float value = mMatrixController.getZoomValue() - 1;
        value = value < 1 ? 1 : value;
        mMatrixController.setCenterZoomValue(value);
    }

    private void doHardwareFilter() {
        // Cycles through the nine filters, 0 to 8, wrapping 8 back to 0; a Sink must exist.
        int index = mSink.getFilter();
        index = index == 8 ? 0 : index + 1;
        setFilter(index, 0);
    }

    @Override
    public void broadCastRotate(boolean clockwise) {
        doHardwareRotate(clockwise, false);
    }

    @Override
    public void broadCastZoom() {
        // Cycles zoom 1, 2, 3, 4, then back to 1. Any value above 3 wraps, so 4.5 or 10 returns to
        // 1.
        float value = mMatrixController.getZoomValue() + 1;
        value = value > 4 ? 1 : value;
        mMatrixController.setCenterZoomValue(value);
    }

    public void setCameraOrientation() {
        // With no camera, or with external hardware, orientation is 0. Any other camera is assumed
        // to be an ICAndroidCamera, and the cast below throws otherwise.
        if (mCamera == null || mCamera.isExternalHardware()) {
            mMatrixController.setCameraOrientation(0);
            return;
        }
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int degrees = 0;
        // Only ROTATION_270 adds 180 degrees; every other display rotation adds 0.
        switch (rotation) {
            case Surface.ROTATION_270:
                degrees = 180;
                break;
        }
        ICAndroidCamera camera = (ICAndroidCamera) mCamera;
        int orientation = camera.getOrientation();
        Log.d(TAG, "display degrees :" + degrees);
        Log.d(TAG, "sensorOrientation :" + orientation);
        int result = 0;
        if (camera.getCameraType() == ICAndroidCamera.CameraType.back) {
            // A back camera uses sensor orientation plus the display offset, so 90 + 180 gives
            // 270. A front camera always starts from 90, whatever its sensor reports.
            result = orientation + degrees;
            mMatrixController.setCameraOrientation(result);
        } else if (camera.getCameraType() == ICAndroidCamera.CameraType.front) {
            result = 90 + degrees;
            mMatrixController.setCameraOrientation(result);
        }
        Log.d(TAG, "result :" + result);
    }

    @Override
    public NewPreviewInterface getPreview(int cameraType) {
        return preview;
    }
}
