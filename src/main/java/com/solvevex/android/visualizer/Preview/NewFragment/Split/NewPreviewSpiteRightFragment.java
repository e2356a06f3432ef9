/*
 * Drives one pane of a split camera preview: it owns a SurfaceView and an ImageReader, builds a
 * Sink on them, and asks the parent split fragment to start, stop and restart streaming for the
 * chosen camera. Camera changes go through prepareOpenCamera, which drops the old camera's
 * observers and queues prepareOpenCameraInner on a single-thread executor, behind any queued Sink
 * rebuild. Android and UVC cameras need a permission grant, while network cameras pass an account
 * check whose delegate replies may reopen streaming or start a login round trip. Hardware keys,
 * touch gestures and broadcasts all act on one shared MatrixController and the Sink. Frames the
 * Sink draws into the ImageReader become bitmaps that the parent combines with the other pane.
 */
package com.solvevex.android.visualizer.Preview.NewFragment.Split;

import static android.Manifest.permission.CAMERA;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.databinding.NewFragmentPreviewRightBinding;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own surface callback and touch listener, so surface size changes restart streaming
 * and every gesture reaches the shared matrix.
 */
public class NewPreviewSpiteRightFragment extends NewPreviewFragment implements SurfaceHolder.Callback, View.OnTouchListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Handed to the parent fragment on each streaming call, so the parent can tell which pane a
     * request or result belongs to.
     */
    private final NewPreviewInterface preview = this;
    /**
     * Set from the parent fragment in initView; every start, stop, restream and image combine goes
     * through it.
     */
    private NewPreviewSpiteFragment mNewPreviewSpiteFragment;
    private ImageReader mImageReader;
    private Context mContext;
    private MainActivity mActivity;
    /**
     * Set only by onCameraOpened and cleared by stop; null means no camera is streaming in this
     * pane.
     */
    private ICCamera mCamera = null;
    private int mWidth, mHeight;//記錄上次setSize的值
    private int mDefaultWidth, mDefaultHeight;//原始PreviewSurface的值
    /**
     * Rebuilt on the executor whenever streaming starts, so it stays null until the surface has
     * reached its default size once. closeStreaming and the automatic open in observeUVCCamera
     * both check it for null.
     */
    private Sink mSink;
    //region Utils
    /**
     * control matrix for all object which need to use matrix
     */
    private final MatrixController mMatrixController = new MatrixController();
    /**
     * for Video filter
     */
    private final MutableLiveData mLiveDataFilter = new MediatorLiveData();
    private final PreviewTouchManager mPreviewTouchManager = new PreviewTouchManager(mMatrixController);
    //endregion
    private boolean isPiPMode = false;
    /**
     * Raised when the surface goes away and cleared by surfaceChanged. While raised, the
     * camera-count observer will not open a camera and the next same-size surfaceChanged rebuilds
     * streaming.
     */
    private boolean isSurfaceDestroyed = false;
    /**
     * One worker thread keeps Sink creation and camera opening in submission order, so a camera
     * opened by startStreaming always finds the new Sink in place.
     */
    private final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Registered on UVC cameras once they start streaming. It maps their physical buttons to
     * capture, rotate, zoom and filter actions.
     */
    private final ICUVCCamera.UVCKeyCallback UVCHWKeyCallback = new ICUVCCamera.UVCKeyCallback() {
        @Override
        public void onPressHardwareKey(DocCam.HardwareKey hardwareKey) {
            Log.d(TAG, "onHardwareKeyPressed : " + hardwareKey);
            switch (hardwareKey) {
                case Capture:
                    if (mActivity == null) break;
                    // The capture fragment is driven on the UI thread because the key callback may
                    // arrive on another thread.
                    mActivity.runOnUiThread(() -> mActivity.getCaptureFragment().doCaptureFunction());
                    break;
                case Rotate:
                    // Totem120 cameras use the two-step rotation that only toggles between 0 and
                    // 180 degrees.
                    doHardwareRotate(true, mCamera instanceof ICUVCCameraTotem120);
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
     * Added to non-WebRTC network cameras in prepareOpenCameraInner and removed in stop and
     * removeObserver. It turns command replies into streaming restarts, pairing steps, a login
     * prompt or error messages.
     */
    private final ICNetCamera.Delegate ICNetCameraDelegate = new ICNetCamera.Delegate() {
        @Override
        public void OnCommandSuccess(String cameraUUID, ICNetCamera.COMMAND command, Object object) {

        }

        @Override
        public void OnCommandSuccess(String cameraUUID, ICNetCamera.COMMAND command) {
            // The camera is looked up by UUID each time, so a camera that has left the manager's
            // list comes back null and is handled per command.
            ICCamera iccamera = ICCamerasManager.shared().getCameraByID(cameraUUID);
            Log.d("OnCommandSuccess", command + "  " + iccamera);
            switch (command) {
                case CHECK_ACCOUNT:
                    if (iccamera != null) {
                        // A passed account check is what finally opens streaming for a network
                        // camera that checkNetCameraAccount sent to prepareToWork.
                        closeStreaming();
                        openStreaming(iccamera);
                    } else
                        ToastToolKit.showToast(mContext, R.string.ReSelect_Camera);
                    break;
                case SET_RESOLUTION:
                    if (iccamera != null) {
                        // After a resolution change the parent restarts the stream for this pane
                        // so frames use the new size.
                        mNewPreviewSpiteFragment.reStreaming(iccamera, preview);
                        ToastToolKit.showToast(mContext, R.string.switching_resolution);
                    }
                    break;
                case CAM_POSITION:
                case SWITCH_CAM:
                    if (iccamera != null) {
                        ToastToolKit.showToast(mContext, R.string.switching_camera);
                    }
                    break;
                case ACK_PAIR:
                    // On a pair acknowledgement, a WebRTC camera entry is built from the pair data
                    // unless one with the same pair UUID is already listed.
                    if (iccamera instanceof ICNetCameraiDocCam) {
                        ICNetCameraiDocCam iCNetCameraiDocCam = (ICNetCameraiDocCam) iccamera;
                        List<ICNetCameraWebRTC> netCameraWebRTClist = ICCamerasManager.shared().getWebRTCCameras();
                        for (ICNetCameraWebRTC iCNetCameraWebRTC : netCameraWebRTClist) {
                            // A repeated pair UUID only shows a dialog and returns, so the list
                            // stays free of duplicates.
                            if (iCNetCameraiDocCam.getPairUUID().equals(iCNetCameraWebRTC.getUUID())) {
                                String message = getString(R.string.Pair_repeat);
                                AlertDialogKit.showAlertDialog(mContext, message);
                                return;
                            }
                        }
                        ICNetCameraWebRTC iCNetCameraWebRTC = new ICNetCameraWebRTC("");
                        iCNetCameraWebRTC.setModelName(iCNetCameraiDocCam.getPairName());
                        iCNetCameraWebRTC.setUUID(iCNetCameraiDocCam.getPairUUID());
                        iCNetCameraWebRTC.setApp(iCNetCameraiDocCam.getPairApp());
                        iCNetCameraWebRTC.setOS(iCNetCameraiDocCam.getPairOS());
                        iCNetCameraWebRTC.setAccount(iCNetCameraiDocCam.getAccount());
                        // The new entry is appended to the manager's WebRTC list, saved as the
                        // app's pair devices, and added back to the manager.
                        netCameraWebRTClist.add(iCNetCameraWebRTC);
                        VisualizerApp.setPairDevices(netCameraWebRTClist);
                        ICCamerasManager.shared().addWebRTCCameras(VisualizerApp.getPairDevices());
                    }
                    break;
                case RESPONSE_PAIR:
                case REQUEST_PAIR:
                    if (iccamera instanceof ICNetCameraiDocCam) {
                        // Any pairing dialog still on screen is dismissed before the pair is
                        // acknowledged.
                        AlertDialogKit.dismissAlertDialog();
                        ICNetCameraiDocCam tempCam = (ICNetCameraiDocCam) iccamera;
                        tempCam.ackPair();
                    }
                    break;
            }
        }

        @Override
        public void OnCommandUnauthorized(String cameraUUID, ICNetCamera.COMMAND command, String error) {
            Log.d("OnCommandUnauthorized", String.valueOf(command));
            ICCamera camera = ICCamerasManager.shared().getCameraByID(cameraUUID);
            if (camera != null) {
                // Request code 10 and the cameraID extra are what onActivityResult matches to
                // apply the entered account to this camera.
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("cameraID", camera.getUUID());
                startActivityForResult(intent, 10);
                // The camera is released right away; a new open happens only after a successful
                // login returns to onActivityResult.
                camera.release();
            } else
                ToastToolKit.showToast(mContext, R.string.ReSelect_Camera);
        }


        @Override
        public void OnCommandFailed(String cameraUUID, ICNetCamera.COMMAND command, int reason, String error) {
            Log.d("OnCommandFailed", String.valueOf(command));
            // Only account checks and pairing commands give user feedback; failures of other
            // commands are just logged.
            if (command == ICNetCamera.COMMAND.CHECK_ACCOUNT) {
                ToastToolKit.showToast(mContext, R.string.Connect_error);
            } else if (command == ICNetCamera.COMMAND.REQUEST_PAIR || command == ICNetCamera.COMMAND.ACK_PAIR) {
                AlertDialogKit.dismissAlertDialog();
                // unknown reasons keep the message sent by the camera
                String dialogMessage = error;
                // Known reason codes swap in localized text, for example reason 6 shows
                // Refuse_pair.
                switch (reason) {
                    case 5:
                        dialogMessage = getString(R.string.iDocCam_Maximum_pair);
                        break;
                    case 3:
                        dialogMessage = getString(R.string.Commend_Error);
                        break;
                    case 2:
                        dialogMessage = getString(R.string.General_Error);
                        break;
                    case 6:
                        dialogMessage = getString(R.string.Refuse_pair);
                        break;
                    case 4:
                        dialogMessage = getString(R.string.Parameter_is_incorrect);
                        break;
                }
                AlertDialogKit.showAlertDialog(mContext, dialogMessage);
            }
        }
    };
    /**
     * Redraws the zoom overlay on each zoom change, except in picture-in-picture mode where the
     * overlay is not refreshed.
     */
    private final Observer zoomObserver = new Observer<Float>() {
        @Override
        public void onChanged(Float aFloat) {
            if (!isPiPMode)
                binding.zoomView.update();
        }
    };
    private NewFragmentPreviewRightBinding binding;
    private int currentFocusStatus;
    /**
     * Guards the image listener so only one frame is converted at a time.
     */
    private boolean isProcessing = false;
    private final ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // The lock is the listener object itself; a callback that finds a frame in progress
            // returns without touching the reader.
            synchronized (this) {
                if (isProcessing)
                    return;
                isProcessing = true;
            }

            Image image = null;
            try {
                image = reader.acquireNextImage();
                // A null image clears isProcessing before returning, as the reset below does.
                if (image == null) {
                    isProcessing = false;
                    return;
                }

                // imageToBitmap closes the image after copying, so on success the image is not
                // closed here.
                Bitmap bitmap = imageToBitmap(image);
                mNewPreviewSpiteFragment.combineImages(bitmap, preview);
            } catch (Exception e) {
                // On failure the image may still be open and is closed here so the single-slot
                // reader can deliver again.
                if (image != null)
                    image.close();
                ToastToolKit.showToast(mContext, "Unsupported image format");
                e.printStackTrace();
            }

            // The flag is cleared after both success and a caught failure, letting the next frame
            // through.
            synchronized (this) {
                isProcessing = false;
            }
        }
    };
    private final Observer focusingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
            // The red focus icon shows while focusing only outside picture-in-picture; every other
            // value hides it.
            if (aBoolean && !isPiPMode)
                binding.focusingView.showFocusRed();
            else binding.focusingView.hideFocusIcon();
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
        this.mContext = context;
        // mActivity stays null when the host is not a MainActivity, and the capture and focus code
        // checks for that before use.
        if (context instanceof MainActivity) {
            mActivity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding is created before onViewCreated, which initView and init rely on for the
        // surface and overlay views.
        binding = NewFragmentPreviewRightBinding.inflate(inflater);
        Log.d(TAG, "onCreateView");
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        initView(view);
        init();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initView(View view) {
        // The parent must be a NewPreviewSpiteFragment; the cast fails otherwise.
        mNewPreviewSpiteFragment = (NewPreviewSpiteFragment) getParentFragment();
        view.setOnTouchListener(this);
        // Posted so the view has been measured; the zoom view needs real width and height, and the
        // zoom observer is only added after that.
        view.post(() -> {
            binding.zoomView.initView(view.getMeasuredWidth(), view.getMeasuredHeight(), mMatrixController);
            mMatrixController.liveDataZoom.observe((MainActivity) mContext, zoomObserver);
        });
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            //螢幕轉向
            setCameraOrientation();
        });
        // The zoom value label follows the same MatrixController as the preview and zoom view.
        binding.constraintLayoutZoomValue.observeZoomValue(mMatrixController);
    }

    private void init() {
        // Starts the local filter LiveData at 0, the default shader in getFilterShader.
        mLiveDataFilter.postValue(0);
        // Streaming starts only from the SurfaceHolder callbacks that follow, not from this
        // method.
        binding.surfaceView.getHolder().addCallback(this);//add callback to SurfaceHolder
        observeUVCCamera();
    }

    /**
     * 專用來檢查相機是否被拔起
     */
    private void observeUVCCamera() {
        // Tied to the view lifecycle, so the observer stops when the view is destroyed. It runs
        // only while camera permission is granted.
        ICCamerasManager.shared().getCameraCountLiveData(1)
                .observe(getViewLifecycleOwner(), new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        final boolean androidCamera = mCamera instanceof ICAndroidCamera;
                        if (ContextCompat.checkSelfPermission(mContext, CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            // Opens a default camera when nothing is open, the count is 1, a Sink
                            // exists and the surface is alive.
                            if (mCamera == null && integer == 1 && mSink != null && !isSurfaceDestroyed) {
                                prepareOpenCamera(null, 1);
                            } else if ((integer <= 0 || !androidCamera) && mCamera instanceof ICUVCCamera && !ICCamerasManager.shared()
                                    .getAllCameras().contains(mCamera))
                                prepareOpenCamera(null, 1);
                        }
                    }
                });
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        // The first surface size is kept as the default; later surfaceChanged calls act only on
        // this size, except in picture-in-picture.
        mDefaultWidth = holder.getSurfaceFrame().width();
        mDefaultHeight = holder.getSurfaceFrame().height();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged : width :" + width + " height : " + height);
        Size size = null;
        // Compared with the last size streamed. For example, a 1080x1920 surface after an initial
        // mWidth of 0 counts as a change and restarts everything.
        boolean bResolution = width != mWidth || height != mHeight;
        boolean tempSurfaceDestroyed = isSurfaceDestroyed;
        // Sizes other than the default are ignored outside picture-in-picture, so streaming keeps
        // its default size during in-between layouts.
        if (isPiPMode || (width == mDefaultWidth && height == mDefaultHeight)) {
            size = new Size(width, height);
            if (bResolution) {
                // Streaming stops before the reader is replaced, so the Sink is not left drawing
                // into a closed surface.
                closeStreaming();
                mWidth = size.getWidth();
                mHeight = size.getHeight();
                mMatrixController.setPreviewSize(size.getWidth(), size.getHeight());
                // The reader has to exist before startStreaming, because resetSink reads its
                // surface on the executor.
                initImageReader(size);
                startStreaming(holder, size);
            } else if (tempSurfaceDestroyed) {
                closeStreaming();
                initImageReader(size);
                startStreaming(holder, size);
            }
            isSurfaceDestroyed = false;
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        isSurfaceDestroyed = true;
    }

    private void startStreaming(SurfaceHolder holder, Size size) {
        // The Sink is rebuilt on the executor, and prepareOpenCamera queues the open behind it, so
        // the camera always meets the new Sink.
        singleExecutor.execute(() -> resetSink(holder.getSurface(), size));
        // Reopens the current camera; when it is null, prepareOpenCameraInner falls back to
        // getDefaultCamera.
        prepareOpenCamera(mCamera, 0);
    }

    private void resetSink(Surface surface, Size size) {
        // Every Sink here uses Split mode and the shared MatrixController, so zoom and rotation
        // carry over a rebuild.
        mSink = new Sink(surface, size, mMatrixController, NewPreviewInterface.PreviewMode.Split);
        // Routes rendered frames into the ImageReader, which feeds the bitmap pipeline.
        mSink.setScreenImageSurface(mImageReader.getSurface());
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        Log.d(TAG, "onPictureInPictureModeChanged :" + isInPictureInPictureMode);
        isPiPMode = isInPictureInPictureMode;
        // Entering or leaving picture-in-picture resets zoom to 1 and hides grid lines.
        mMatrixController.setCenterZoomValue(1f);
        binding.GridLinesView.setGridMode(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login result for request 10, started from the unauthorized callback, is
        // handled.
        if (requestCode == 10 && resultCode == LoginActivity.RESULT_CODE_LOGIN) {
            Log.d("onActivityResult", "RESULT_CODE_LOGIN");
            if (data != null) {
                String uuid = data.getStringExtra("cameraID");
                String account = data.getStringExtra("account");
                String password = data.getStringExtra("password");

                VisualizerApp app = (VisualizerApp) mActivity.getApplication();
                for (ICCamera iccamera : ICCamerasManager.shared().getAllCameras()) {
                    // Each camera with the returned UUID gets the account; WebRTC cameras are
                    // skipped before the cast to ICNetCamera.
                    if (iccamera.getUUID().equals(uuid)) {
                        Pair pair = new Pair<>(account, password);
                        if (iccamera instanceof ICNetCameraWebRTC)
                            continue;
                        Pair<String, String> thePair = new Pair<>((String) pair.first,
                                (String) pair.second);
                        ICNetCamera iCNetCamera = (ICNetCamera) iccamera;
                        iCNetCamera.setAccount(thePair);
                        //set same account to those camera
                        app.setICNetCamera_Account(iCNetCamera, thePair.first,
                                thePair.second);
                        // Reopening goes back through the executor, so the camera now reaches its
                        // account check with the new login.
                        prepareOpenCamera(iccamera, 0);
                    }
                }
            }
        }
    }

    /**
     * Opens the given camera, or the default camera when none is given.
     */
    public synchronized void prepareOpenCameraInner(ICCamera iCCamera) {
        // Runs on the single executor and is synchronized, so two open requests never interleave
        // their close and open steps.
        Log.d(TAG, "prepareOpenCameraInner");
        if (iCCamera == null)
            iCCamera = getDefaultCamera();
        if (iCCamera == null)
            return;
        // Android and UVC cameras reopen only after the permission callback reports a grant; a
        // denial leaves streaming as it was.
        if (iCCamera instanceof ICAndroidCamera) {
            final ICCamera temp = iCCamera;
            PermissionManager.shared().requestCameraPermission(mContext, result -> {
                if (result) {
                    closeStreaming();
                    openStreaming(temp);
                }
            });

        } else if (iCCamera instanceof ICUVCCamera) {
            final ICCamera temp = iCCamera;
            PermissionManager.shared().requestCameraPermission(mContext, result -> {
                if (result) {
                    closeStreaming();
                    openStreaming(temp);
                    ((ICUVCCamera) temp).addHWButtonCallback(UVCHWKeyCallback);
                }
            });
        } else if (iCCamera instanceof ICNetCameraWebRTC) {
            closeStreaming();
            openStreaming(iCCamera);
        } else if (iCCamera instanceof ICNetCamera) {
            final ICNetCamera iCNetCamera = (ICNetCamera) iCCamera;
            // Other network cameras get the command delegate first, so the reply from
            // checkNetCameraAccount is not missed.
            iCNetCamera.addDelegate(ICNetCameraDelegate);
            checkNetCameraAccount(iCCamera);
        }
    }

    public ICCamera getCurrentCamera() {
        return mCamera;
    }

    private ICCamera getDefaultCamera() {
        ICCamerasManager manager = ICCamerasManager.shared();
        // Slot 2 is the same slot onCameraOpened writes, so the last camera opened in this pane is
        // preferred.
        ICCamera mLastDefault = manager.getDefaultCamera(2);
        // If that camera is no longer listed, the fallback order is UVC, then Android, then
        // network, then any camera. When every list is empty, the stored value is returned as is.
        if (!ICCamerasManager.shared().getAllCameras().contains(mLastDefault)) {
            if (!manager.getUVCCameras().isEmpty()) {
                return manager.getUVCCameras().get(0);
            } else if (!manager.getAndroidCameras().isEmpty()) {
                return manager.getAndroidCameras().get(0);
            } else if (!manager.getNetCameras().isEmpty()) {
                return manager.getNetCameras().get(0);
            } else if (!manager.getAllCameras().isEmpty()) {
                return manager.getAllCameras().get(0);
            }
        }
        return mLastDefault;
    }

    public void openStreaming(ICCamera iCCamera) {
        Log.d(TAG, "openStreaming");
        mNewPreviewSpiteFragment.startStreaming(iCCamera, this);
    }

    public void closeStreaming() {
        Log.d(TAG, "closeStreaming");
        // Nothing is streaming before the first Sink exists, so there is nothing to stop.
        if (mSink == null)
            return;
        mNewPreviewSpiteFragment.stopStreaming(this);
        // Resets the Sink's filter LiveData to 0 whenever streaming stops.
        mSink.mLiveDataFilter.postValue(0);
    }

    @Override
    public void stop() {
        // Releases the frame reader and detaches the network delegate. With mCamera cleared,
        // removeObserver has nothing to undo afterwards.
        if (mImageReader != null)
            mImageReader.close();
        if (mCamera instanceof ICNetCamera) ((ICNetCamera) mCamera).removeDelegate(ICNetCameraDelegate);
        mCamera = null;
    }

    private void setResolution(String resStr) {
        if (mCamera == null)
            return;
        // Only the text before the first '@' is parsed as the size, for example 1280x720 from a
        // value such as 1280x720@30.
        mNewPreviewSpiteFragment.setStreamingSize(mCamera, Size.parseSize(resStr.split("@")[0]));
        mCamera.setCurrentResolution(resStr);
    }

    public void checkNetCameraAccount(ICCamera iCCamera) {
        Log.d(TAG, "checkNetCameraAccount");
        final ICNetCamera iCNetCamera = (ICNetCamera) iCCamera;
        // A camera whose worker thread already runs reopens at once. Otherwise its stored account
        // is applied and prepareToWork starts it, and a later CHECK_ACCOUNT success in the
        // delegate opens streaming.
        if (iCNetCamera.mThreadRunning) {
            closeStreaming();
            openStreaming(iCCamera);
        } else {
            iCNetCamera.setAccount(((VisualizerApp) mContext.getApplicationContext()).getICNetCamera_Account(iCNetCamera));
            iCNetCamera.prepareToWork();
        }
    }

    @Override
    public void prepareOpenCamera(ICCamera iCCamera, int orientation) {
        // Observers of the current camera are removed first, so focus and property events from the
        // old camera stop before a new one opens.
        removeObserver();
        singleExecutor.execute(() -> prepareOpenCameraInner(iCCamera));
    }

    @Override
    public void setResolution(String resolution, int focusSide) {
        setResolution(resolution);
    }

    @Override
    public void setFilter(int videoFilter, int focusSide) {
        // The filter index is stored in the Sink along with the shader text matching it.
        mSink.setFilter(videoFilter, getFilterShader(videoFilter));
    }

    @Override
    public void setFreeze(boolean isFreeze, int focusSide) {
        // Sets the freeze flag straight on the Sink.
        mSink.isFreeze = isFreeze;
    }

    @Override
    public GridLinesView getGridLinesView(int focusSide) {
        return binding.GridLinesView;
    }

    @Override
    public void onCameraOpened(ICCamera iCCamera, int orientation) {
        // The pane's camera is set only when the open succeeds; the parent is then told with side
        // 2.
        mCamera = iCCamera;
        mNewPreviewSpiteFragment.onCameraOpened(mCamera, 2);
        observeCameraStatus(mCamera);
        setCameraOrientation();
        // Saving the camera as slot 2's default makes getDefaultCamera pick it again later.
        ICCamerasManager.shared().setDefaultCamera(iCCamera, 2);
    }

    @Override
    public void onCameraClosed() {
        // The property observer is removed only for VZX and iZiggi network cameras; the focus icon
        // is hidden for every camera.
        if (mCamera != null && (mCamera instanceof ICNetCameraVZX || mCamera instanceof ICNetCameraiZiggi))
            ((ICNetCamera) mCamera).removeICNetCameraObserver(mCameraObserver);
        binding.focusingView.hideFocusIcon();
    }

    @Override
    public void onHighLight(boolean b) {
        binding.viewBackgroundStroke.setSelected(b);
    }

    @Override
    public void doCaptureFunction(CameraCaptureFragment.CaptureFunctionType type) {
        // Only snapshots are handled; other capture types do nothing in this pane.
        switch (type) {
            case SNAPSHOT:
                mSink.takePicture();
                break;
        }
    }

    @Override
    public Sink getSink(int orientation) {
        return mSink;
    }

    private String getFilterShader(int videoFilter) {
        // Indices 0 to 8 each map to a raw fragment shader resource; any other value falls back to
        // the same shader as 0.
        switch (videoFilter) {
            case 0:
                return RawResourceReader.readTextFileFromRawResource(mContext, R.raw.camera_fragment_shader);
            case 1:
                return RawResourceReader.readTextFileFromRawResource(mContext, R.raw.camera_fragment_shader_bw);
            case 2:
                return RawResourceReader.readTextFileFromRawResource(
                        mContext, R.raw.camera_fragment_shader_inverse_bw);
            case 3:
                return RawResourceReader.readTextFileFromRawResource(
                        mContext, R.raw.camera_fragment_shader_color_inverse);
            case 4:
                return RawResourceReader.readTextFileFromRawResource(
                        mContext, R.raw.camera_fragment_shader_gray);
            case 5:
                return RawResourceReader.readTextFileFromRawResource(
                        mContext, R.raw.camera_fragment_shader_yellow_on_black);
            case 6:
                return RawResourceReader.readTextFileFromRawResource(
                        mContext, R.raw.camera_fragment_shader_white_on_blue);
            case 7:
                return RawResourceReader.readTextFileFromRawResource(
                        mContext, R.raw.camera_fragment_shader_yellow_on_blue);
            case 8:
                return RawResourceReader.readTextFileFromRawResource(
                        mContext, R.raw.camera_fragment_shader_red_on_black);
            default:
                return RawResourceReader.readTextFileFromRawResource(mContext, R.raw.camera_fragment_shader);
        }
    }

    private void initImageReader(Size size) {
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        // Chromebook devices get RGBX_8888 instead of RGBA_8888; both store four bytes per pixel,
        // which imageToBitmap copies into ARGB_8888.
        int format = PixelFormat.RGBA_8888;

        if (VisualizerApp.isChromeBookDevice())
            format = PixelFormat.RGBX_8888;

        // The reader holds one image at a time, and its callbacks run on the main looper.
        mImageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), format, 1);
        mImageReader.setOnImageAvailableListener(this.onImageAvailableListener, new Handler(Looper.getMainLooper()));

        // A Sink that survives a size change is pointed at the new reader's surface at once.
        if (mSink != null)
            mSink.setScreenImageSurface(mImageReader.getSurface());
    }

    private Bitmap imageToBitmap(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();

        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // the row stride may be wider than the image, so copy into a padded bitmap first
        int paddedWidth = (rowStride - pixelStride * width) / pixelStride + width;

        Bitmap paddedBitmap = Bitmap.createBitmap(paddedWidth, height, Bitmap.Config.ARGB_8888);
        // The buffer fills the padded bitmap row by row, so each image row lands at the start of a
        // bitmap row.
        paddedBitmap.copyPixelsFromBuffer(buffer);

        // crop the padding away
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawBitmap(paddedBitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
        // The padded copy is recycled and the image closed here, which frees the reader's single
        // slot for the next frame.
        paddedBitmap.recycle();
        image.close();

        return bitmap;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The touch manager sees every event first and updates the matrix for pan and zoom; the
        // overlays are only told the gesture phase.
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

        // Returning true keeps the rest of each gesture coming to this view.
        return true;
    }

    public void observeCameraStatus(ICCamera iCCamera) {
        MutableLiveData<Boolean> focusingLiveData = iCCamera.getBooleanLiveData(DocCam.CameraProperty.Focusing);
        if (focusingLiveData != null && mActivity != null) {
            // LiveData.observe must be called on the main thread, so the registration is posted to
            // the UI thread.
            mActivity.runOnUiThread(() -> focusingLiveData.observe(getViewLifecycleOwner(), focusingObserver));
        }

        // Network cameras also report property and hardware-key events through mCameraObserver.
        if (iCCamera instanceof ICNetCamera) {
            ((ICNetCamera) iCCamera).addICNetCameraObserver(mCameraObserver);
        }
    }

    public void removeObserver() {
        if (mCamera == null)
            return;
        MutableLiveData<Boolean> focusingLiveData = mCamera.getBooleanLiveData(DocCam.CameraProperty.Focusing);
        if (focusingLiveData != null && mActivity != null) {
            // Removal is posted to the UI thread, matching how the observer was added.
            mActivity.runOnUiThread(() -> focusingLiveData.removeObserver(focusingObserver));
        }

        if (mCamera instanceof ICNetCamera) {
            ((ICNetCamera) mCamera).removeICNetCameraObserver(mCameraObserver);
            ((ICNetCamera) mCamera).removeDelegate(ICNetCameraDelegate);
        }
    }

    private final ICNetCamera.ICNetCameraObserver mCameraObserver = new ICNetCamera.ICNetCameraObserver() {

        @Override
        public void onPropertyChanged(DocCam.CameraPropertyChangedEvent cameraPropertyChangedEvent) {
            // The camera is looked up by the event's UUID, so events from a camera that has left
            // the manager are dropped.
            ICCamera c = (ICNetCamera) ICCamerasManager.shared().getCameraByUUID(cameraPropertyChangedEvent.cameraUUID);
            if (c == null)
                return;
            switch (cameraPropertyChangedEvent.property) {
                case Resolution:
                    // Only Visualizer network cameras update the matrix camera size when their
                    // resolution changes.
                    if ((c instanceof ICNetCameraVisualizer)) {
                        Size size = Size.parseSize(c.getCurrentResolution());
                        mMatrixController.setCameraSize(size.getWidth(), size.getHeight());
                    }
                    break;
                case Focus:
                    int fStatus = Integer.parseInt(c.getFocusingStatus().getStringValue());
                    // Equal statuses are skipped, so the icon changes only when the focusing
                    // status changes.
                    if (currentFocusStatus == fStatus)
                        break;

                    // Status 1 shows red for VZX and iDocCam but green for iZiggi; status 0 shows
                    // the opposite colours.
                    if (fStatus == 1) {
                        if (c instanceof ICNetCameraVZX || c instanceof ICNetCameraiDocCam)
                            binding.focusingView.showFocusRed();
                        else if (c instanceof ICNetCameraiZiggi)
                            binding.focusingView.showFocusGreen();
                    } else if (fStatus == 0) {
                        if (c instanceof ICNetCameraVZX || c instanceof ICNetCameraiDocCam)
                            binding.focusingView.showFocusGreen();
                        else if (c instanceof ICNetCameraiZiggi)
                            binding.focusingView.showFocusRed();
                    }
                    currentFocusStatus = fStatus;
                    break;
            }
        }

        @Override
        public void onHardwareKeyPressed(DocCam.HardwareKeyPressedEvent hardwareKeyPressedEvent) {
            ICCamera c = ICCamerasManager.shared().getCameraByUUID(hardwareKeyPressedEvent.cameraUUID);
            Log.d(TAG, "onHardwareKeyPressed : " + hardwareKeyPressedEvent.hardwareKey);
            // Keys are acted on only when the sender is a network camera; the extra Focus key
            // starts focusing on VZX cameras only.
            if (c instanceof ICNetCamera) {
                switch (hardwareKeyPressedEvent.hardwareKey) {
                    case Capture:
                        if (mActivity == null)
                            break;
                        mActivity.runOnUiThread(() -> mActivity.getCaptureFragment().doCaptureFunction());
                        break;
                    case Rotate:
                        doHardwareRotate(true, mCamera instanceof ICUVCCameraTotem120);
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
                    case Focus:
                        if (c instanceof ICNetCameraVZX)
                            c.startFocusing();
                        break;
                }
            }
        }
    };

    private void doHardwareRotate(boolean clockwise, boolean special) {
        int rotateValue = mMatrixController.getRotateValue();

        if (special) {
            // The two-step mode toggles between 0 and 180: 90 becomes 180, and 180 or 270 becomes
            // 0.
            if (rotateValue >= 0 && rotateValue < 180) {
                rotateValue = 180;
            } else {
                rotateValue = 0;
            }
        } else {
            // Clockwise subtracts 90 and counter-clockwise adds 90, and a full turn wraps to 0.
            // For example -270 - 90 = -360 becomes 0, so values stay between -270 and 270.
            rotateValue = clockwise ? rotateValue - 90 : rotateValue + 90;
            rotateValue = Math.abs(rotateValue) == 360 ? 0 : rotateValue;
        }

        mMatrixController.setRotate(rotateValue);
    }

    private void doHardwareZoomIn() {
        // Each zoom-in step adds 1 and stops at 10; a value of 9.5 becomes 10.
        float zoom = mMatrixController.getZoomValue() + 1;
        zoom = zoom > 10 ? 10 : zoom;
        mMatrixController.setCenterZoomValue(zoom);
    }

    private void doHardwareZoomOut() {
        // Each zoom-out step subtracts 1 and stops at 1; a value of 1.5 becomes 1.
        float zoom = mMatrixController.getZoomValue() - 1;
        zoom = zoom < 1 ? 1 : zoom;
        mMatrixController.setCenterZoomValue(zoom);
    }

    private void doHardwareFilter() {
        int currentFilter = mSink.getFilter();
        // cycle through the filters, wrapping from the last one back to none
        currentFilter = currentFilter == 8 ? 0 : currentFilter + 1;
        setFilter(currentFilter,0);
    }

    @Override
    public void broadCastRotate(boolean clockwise) {
        doHardwareRotate(clockwise, false);
    }

    @Override
    public void broadCastZoom() {
        // Broadcast zoom cycles instead of clamping: 1, 2, 3, 4, then back to 1; 3.5 becomes 4.5
        // and wraps to 1.
        float zoom = mMatrixController.getZoomValue() + 1;
        zoom = zoom > 4 ? 1 : zoom;
        mMatrixController.setCenterZoomValue(zoom);
    }

    /**
     * Sets the preview orientation for built-in cameras; external hardware uses no extra rotation.
     */
    public void setCameraOrientation() {
        // Without a camera, or with external hardware, no sensor rotation is applied.
        if (mCamera == null) {
            mMatrixController.setCameraOrientation(0);
            return;
        } else if (mCamera.isExternalHardware()) {
            mMatrixController.setCameraOrientation(0);
            return;
        }

        int result = 0;
        // Only ROTATION_270 adds 180 degrees; the other display rotations add nothing.
        int rotation = requireActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                break;
            case Surface.ROTATION_90:
                break;
            case Surface.ROTATION_180:
                break;
            case Surface.ROTATION_270:
                degrees = 180;
                break;
        }

        // Cameras that are not external hardware are treated as Android cameras here.
        final ICAndroidCamera ACamera = (ICAndroidCamera) mCamera;
        int sensorOrientation = ACamera.getOrientation();
        Log.d(TAG, "display degrees :" + degrees);
        Log.d(TAG, "sensorOrientation :" + sensorOrientation);
        // Back cameras add the sensor orientation to the display offset; front cameras use a fixed
        // 90 plus the offset.
        if (ACamera.getCameraType() == ICAndroidCamera.CameraType.back) {
            result = sensorOrientation + degrees;
            mMatrixController.setCameraOrientation(result);

        } else if (ACamera.getCameraType() == ICAndroidCamera.CameraType.front) {
            result = 90 + degrees;
            mMatrixController.setCameraOrientation(result);
        }
        Log.d(TAG, "result :" + result);
    }

    @Override
    public NewPreviewInterface getPreview(int previewSide) {
        // Returns this pane for any side, since it holds a single preview.
        return preview;
    }
}
