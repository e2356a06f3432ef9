/*
 * Shows a movable picture-in-picture camera preview. When the SurfaceTexture becomes available it
 * is wrapped in a Sink, and the owning NewPreviewPipFragment is asked to stream the chosen camera
 * into it. Camera selection is queued on a single-thread executor: local cameras first go through
 * a permission request, and network cameras first go through an account check whose delegate
 * callback later starts the stream. Dragging moves the parent container, and on release it
 * animates to the screen corner of the quadrant its center lies in. Hardware buttons on UVC
 * cameras and network camera command results feed back into capture, rotate, zoom, filter,
 * re-streaming and pairing.
 */
package com.solvevex.android.visualizer.Preview.NewFragment.PiP;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import androidx.core.content.ContextCompat;

import com.solvevex.android.camerakit.ICAndroidCamera;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICCamerasManager;
import com.solvevex.android.camerakit.ICNetCamera;
import com.solvevex.android.camerakit.ICNetCameraWebRTC;
import com.solvevex.android.camerakit.ICNetCameraiDocCam;
import com.solvevex.android.camerakit.ICUVCCamera;
import com.solvevex.android.camerakit.ICUVCCameraTotem120;
import com.solvevex.android.visualizer.LoginActivity;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewInterface;
import com.solvevex.android.visualizer.Preview.Sink;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.AlertDialogKit;
import com.solvevex.android.visualizer.Toolkit.GLHelper.RawResourceReader;
import com.solvevex.android.visualizer.Toolkit.MatrixController;
import com.solvevex.android.visualizer.Toolkit.PermissionManager;
import com.solvevex.android.visualizer.Toolkit.ToastToolKit;
import com.solvevex.android.visualizer.Toolkit.UI.customView.GridLinesView;
import com.solvevex.android.visualizer.VisualizerApp;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own NewPreviewInterface for every index: getPreview returns this and getSink returns
 * the single sink whatever index is passed.
 */
public class NewPreviewPipSpriteTextureView extends TextureView implements TextureView.SurfaceTextureListener, NewPreviewInterface {
    /**
     * Receives the frame grabbed on the first surface update after takeViewPicture is called.
     */
    public interface TextViewListener {
        void onTakePicture(Bitmap bitmap);
    }

    private final String TAG = getClass().getSimpleName();

    /**
     * Window decor view, used as the screen bounds for corner snapping and for the PiP height of
     * one third of the screen.
     */
    private View decorView;
    /**
     * Container that is actually dragged, resized and animated. It is assigned in a posted
     * runnable, so it is null until that runnable has run.
     */
    private View parentView;
    /**
     * Alias of this view for the anonymous delegate below, where this would refer to the delegate
     * itself.
     */
    private final NewPreviewInterface preview = this;
    private NewPreviewPipFragment mNewPreviewPipFragment;
    private Sink mSink;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Camera currently streaming. It is set in onCameraOpened and cleared in stop, so a null value
     * makes the next open pick the default camera.
     */
    private ICCamera mCamera;
    private final MatrixController mMatrixController = new MatrixController();
    /**
     * Screen center, compared with the container's center to choose the corner to snap to.
     */
    private final PointF centerPoint = new PointF();
    /**
     * One-shot request flag, consumed and reset by the next onSurfaceTextureUpdated.
     */
    private boolean takePicture = false;
    private TextViewListener textViewListener;
    /**
     * Runs open requests one at a time in submission order, so overlapping switches cannot
     * interleave.
     */
    private final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    public NewPreviewPipSpriteTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewPreviewPipSpriteTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSurfaceTextureListener(this);
        // Display rotation may change with a layout pass, so the preview orientation is recomputed
        // after every layout change.
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            setCameraOrientation();
        });
        // The decor size is read once here, and that center is used for all later corner
        // decisions.
        initCenterPoint();

        // Deferred with post so getParent returns the container. The listener goes on the parent,
        // so touches drag the whole PiP frame.
        post(() -> {
            parentView = (View) getParent();
            parentView.setOnTouchListener(animationTouch);
        });
    }

    private void initCenterPoint() {
        // The context must be an Activity, or this cast throws.
        decorView = ((Activity) getContext()).getWindow().getDecorView();
        float x = decorView.getWidth() / 2f;
        float y = decorView.getHeight() / 2f;
        centerPoint.set(x, y);
    }

    /**
     * Keeps the grab point under the finger. For example, with the view at x=100 and the finger at
     * rawX=130, the offset is 30, so a move to rawX=200 places the view at x=170. Returning true
     * consumes every event, so the listener keeps receiving the move stream.
     */
    private final View.OnTouchListener animationTouch = new OnTouchListener() {
        private float offsetX;
        private float offsetY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    float oldX = v.getX();
                    float oldY = v.getY();

                    offsetX = event.getRawX() - oldX;
                    offsetY = event.getRawY() - oldY;
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    float newX = event.getRawX() - offsetX;
                    float newY = event.getRawY() - offsetY;

                    v.setX(newX);
                    v.setY(newY);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    animatorToCorner();
                    break;

                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Maps UVC hardware buttons to actions. Capture runs only when the host is a MainActivity and
     * is posted to its UI thread. Rotate always turns clockwise and uses the 0/180 toggle for the
     * Totem120 model.
     */
    private final ICUVCCamera.UVCKeyCallback UVCHWKeyCallback = hardwareKey -> {
        Log.d(TAG, "onHardwareKeyPressed : " + hardwareKey);
        switch (hardwareKey) {
            case Capture: {
                Activity activity = (Activity) getContext();
                if (activity instanceof MainActivity) {
                    activity.runOnUiThread(() -> {
                        ((MainActivity) activity).getCaptureFragment().doCaptureFunction();
                    });
                }
            }
            break;
            case Rotate: {
                doHardwareRotate(true, mCamera instanceof ICUVCCameraTotem120);
            }
            break;
            case ZoomIn: {
                doHardwareZoomIn();
            }
            break;
            case ZoomOut: {
                doHardwareZoomOut();
            }
            break;
            case Filter: {
                doHardwareFilter();
            }
            break;
        }
    };

    /**
     * Reacts to network camera command results. The camera is looked up again by ID on each call,
     * so one that has been removed from the manager yields null.
     */
    private final ICNetCamera.Delegate ICNetCameraDelegate = new ICNetCamera.Delegate() {

        @Override
        public void OnCommandSuccess(String cameraID, ICNetCamera.COMMAND command) {
            ICCamera tmpCamera = ICCamerasManager.shared().getCameraByID(cameraID);
            Log.d("OnCommandSuccess", command + "  " + tmpCamera);

            switch (command) {
                case CHECK_ACCOUNT:
                    // A successful account check is what finally starts streaming for a network
                    // camera that went through checkNetCameraAccount.
                    if (tmpCamera != null) {
                        closeStreaming();
                        openStreaming(tmpCamera);
                    } else {
                        ToastToolKit.showToast(getContext(), R.string.ReSelect_Camera);
                    }
                    break;
                case CAM_POSITION:
                case SWITCH_CAM:
                    if (tmpCamera == null)
                        return;
                    mNewPreviewPipFragment.reStreaming(tmpCamera, preview);
                    ToastToolKit.showToast(getContext(), R.string.switching_camera);
                    break;
                case SET_RESOLUTION:
                    if (tmpCamera == null)
                        return;
                    mNewPreviewPipFragment.reStreaming(mCamera, preview);
                    ToastToolKit.showToast(getContext(), R.string.switching_resolution);
                    break;
                case REQUEST_PAIR:
                case RESPONSE_PAIR:
                    if (tmpCamera instanceof ICNetCameraiDocCam) {
                        AlertDialogKit.dismissAlertDialog();
                        ((ICNetCameraiDocCam) tmpCamera).ackPair();
                    }
                    break;
                // Builds a WebRTC camera from the pairing data, unless a camera with the same UUID
                // is already listed, in which case a message is shown and nothing is added. The
                // list is then stored on the application and registered with the manager.
                case ACK_PAIR:
                    if (tmpCamera instanceof ICNetCameraiDocCam) {
                        ICNetCameraiDocCam UUIDCamera = (ICNetCameraiDocCam) tmpCamera;
                        List<ICNetCameraWebRTC> ICcameras = ICCamerasManager.shared().getWebRTCCameras();
                        for (ICNetCameraWebRTC remoteCamera : ICcameras) {
                            if (UUIDCamera.getPairUUID().equals(remoteCamera.getUUID())) {
                                //此網路攝影設備己在設備清單
                                String message = getContext().getString(R.string.Pair_repeat);
                                AlertDialogKit.showAlertDialog(getContext(), message);
                                return;
                            }
                        }
                        ICNetCameraWebRTC newWebRTCCamera = new ICNetCameraWebRTC("");
                        newWebRTCCamera.setModelName(UUIDCamera.getPairName());
                        newWebRTCCamera.setUUID(UUIDCamera.getPairUUID());
                        newWebRTCCamera.setApp(UUIDCamera.getPairApp());
                        newWebRTCCamera.setOS(UUIDCamera.getPairOS());
                        newWebRTCCamera.setAccount(UUIDCamera.getAccount());
                        ICcameras.add(newWebRTCCamera);
                        //更新內存設備清單
                        VisualizerApp.setPairDevices(ICcameras);
                        //添加配對CAM到設備管理
                        ICCamerasManager.shared().addWebRTCCameras(VisualizerApp.getPairDevices());
                    }
                    break;
            }
        }

        // Commands that carry an extra payload get no handling here.
        @Override
        public void OnCommandSuccess(String cameraID, ICNetCamera.COMMAND command, Object additional) {

        }

        @Override
        public void OnCommandFailed(String cameraID, ICNetCamera.COMMAND command, int errorCode, String message) {
            Log.d("OnCommandFailed", command + "");
            if (command == ICNetCamera.COMMAND.CHECK_ACCOUNT) {
                ToastToolKit.showToast(getContext(), R.string.Connect_error);
            } else if (command == ICNetCamera.COMMAND.REQUEST_PAIR || command == ICNetCamera.COMMAND.ACK_PAIR) {
                AlertDialogKit.dismissAlertDialog();
                switch (errorCode) {
                    case 2:
                        message = getContext().getString(R.string.General_Error);
                        break;
                    case 3:
                        message = getContext().getString(R.string.Commend_Error);
                        break;
                    case 4:
                        message = getContext().getString(R.string.Parameter_is_incorrect);
                        break;
                    case 5:
                        message = getContext().getString(R.string.iDocCam_Maximum_pair);
                        break;
                    case 6:
                        message = getContext().getString(R.string.Refuse_pair);
                        break;

                }
                AlertDialogKit.showAlertDialog(getContext(), message);
            }
        }

        @Override
        public void OnCommandUnauthorized(String cameraID, ICNetCamera.COMMAND command, String message) {
            Log.d("OnCommandUnauthorized", command + "");
            ICCamera targetCamera = ICCamerasManager.shared().getCameraByID(cameraID);
            if (targetCamera != null) {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.putExtra("cameraID", targetCamera.getUUID());
                ((Activity) getContext()).startActivityForResult(intent, 10);
                targetCamera.release();
            } else {
                ToastToolKit.showToast(getContext(), R.string.ReSelect_Camera);
            }
        }
    };

    /**
     * Observes the camera count with the fragment as lifecycle owner. Nothing happens without the
     * CAMERA permission. With no camera and a count of 1, the default camera is opened once the
     * sink and surface exist. With an Android camera active, nothing happens. If the current UVC
     * camera has left the manager's list, the default camera is opened instead.
     */
    private void observeUVCCamera() {
        ICCamerasManager.shared().getCameraCountLiveData(1).observe(mNewPreviewPipFragment, count -> {
            Log.d(TAG, "UVCCamera onChanged :" + count);

            boolean isAndroidCamera = (mCamera instanceof ICAndroidCamera);
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                if (mCamera == null && count == 1) {
                    //在未開啟PiP遇到熱插拔UVC CAM
                    if (mSink == null || mSurfaceTexture == null)
                        return;

                    prepareOpenCamera(null, 1);
                } else if (count > 0 && isAndroidCamera) {
                    //非PIP模式切換到PIP
                } else if (mCamera instanceof ICUVCCamera) {
                    if (!ICCamerasManager.shared().getAllCameras().contains(mCamera)) {
                        //拔除CAM
                        prepareOpenCamera(null);
                    }
                }
            }
        });
    }

    /**
     * Builds a "WxH" string so Size.parseSize can read it; for example, 640 and 480 give
     * "640x480". The shared MatrixController lets later rotate and zoom changes reach this sink.
     */
    public void createSink(SurfaceTexture surfaceTexture, int width, int height) {
        Surface surface = new Surface(surfaceTexture);
        Size size = Size.parseSize(width + "x" + height);
        mSink = new Sink(surface, size, mMatrixController, NewPreviewInterface.PreviewMode.PiP);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable  width : " + width + " height : " + height);
        mSurfaceTexture = surface;
        mMatrixController.setPreviewSize(width, height);
        createSink(surface, width, height);
        start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureSizeChanged   width : " + width + " height : " + height);
        mSurfaceTexture = surface;
        mMatrixController.setPreviewSize(width, height);
        stop();
        createSink(surface, width, height);
        start();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTextureDestroyed");
        mSurfaceTexture = null;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (takePicture) {
            takePicture = false;
            Bitmap bitmap = getBitmap();
            if (textViewListener != null) {
                textViewListener.onTakePicture(bitmap);
            }
        }
    }

    @Override
    public void onCameraOpened(ICCamera camera, int index) {
        mCamera = camera;
        mNewPreviewPipFragment.onCameraOpened(camera, 2);
        setCameraOrientation();
        updatePiPScreenSize(camera.getCurrentResolution());
        ICCamerasManager.shared().setDefaultCamera(camera, 2);
    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10 && resultCode == LoginActivity.RESULT_CODE_LOGIN) {
            //password is correct
            Log.d("onActivityResult", "RESULT_CODE_LOGIN");
            if (data == null)
                return;
            //check account password successfully
            String cameraID = data.getStringExtra("cameraID");
            String account = data.getStringExtra("account");
            String password = data.getStringExtra("password");
            VisualizerApp applicationContext = (VisualizerApp) getContext().getApplicationContext();
            for (ICCamera camera : ICCamerasManager.shared().getAllCameras()) {
                if (camera.getUUID().equals(cameraID)) {
                    Pair userAccount = new Pair<>(account, password);
                    if (camera instanceof ICNetCameraWebRTC)
                        continue;
                    userAccount = new Pair<>((String) userAccount.first, (String) userAccount.second);
                    ICNetCamera netCamera = ((ICNetCamera) camera);
                    netCamera.setAccount(userAccount);
                    applicationContext.setICNetCamera_Account(((ICNetCamera) camera), (String) userAccount.first, (String) userAccount.second);
                    prepareOpenCamera(camera);
                }
            }
        }
    }

    @Override
    public void prepareOpenCamera(ICCamera camera, int index) {
        prepareOpenCamera(camera);
    }

    /**
     * Must run before the surface arrives: start does nothing without the fragment, and the
     * observer needs it as lifecycle owner.
     */
    public void setParentPipFragment(NewPreviewPipFragment fragment) {
        mNewPreviewPipFragment = fragment;
        observeUVCCamera();
    }

    /**
     * The delegate is removed from the previous network camera before the switch, so its command
     * callbacks stop reaching this view. The open itself is queued on the executor.
     */
    public void prepareOpenCamera(ICCamera camera) {
        Log.d(TAG, "prepareOpenCamera");
        if (mCamera instanceof ICNetCamera) ((ICNetCamera) mCamera).removeDelegate(ICNetCameraDelegate);
        singleExecutor.execute(() -> {
            prepareOpenCameraInner(camera);
        });
    }

    /**
     * A null camera resolves to the default, and if there is still none, nothing opens. Android
     * and UVC cameras restart the stream only after permission is granted, and UVC cameras also
     * get the hardware key callback. ICNetCameraWebRTC is tested before ICNetCamera, so a camera
     * of that type never reaches the account check. Other network cameras only get the delegate
     * and the account check here.
     */
    public synchronized void prepareOpenCameraInner(ICCamera camera) {
        Log.d(TAG, "prepareOpenCameraInner");
        if (camera == null) {
            //null will getDefaultCamera
            camera = getDefaultCamera();
        }
        if (camera == null)
            return;
        if (camera instanceof ICAndroidCamera) {
            ICCamera finalCamera1 = camera;
            PermissionManager.shared().requestCameraPermission(getContext(), isGranted -> {
                if (isGranted) {
                    closeStreaming();
                    openStreaming(finalCamera1);
                }
            });
        } else if (camera instanceof ICUVCCamera) {
            ICCamera finalCamera1 = camera;
            PermissionManager.shared().requestCameraPermission(getContext(), isGranted -> {
                if (isGranted) {
                    closeStreaming();
                    openStreaming(finalCamera1);
                    ((ICUVCCamera) finalCamera1).addHWButtonCallback(UVCHWKeyCallback);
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
     * A camera whose worker thread already runs streams at once. Otherwise the saved account is
     * loaded from the application and prepareToWork is called, and the CHECK_ACCOUNT result in the
     * delegate continues the open.
     */
    public void checkNetCameraAccount(ICCamera camera) {
        VisualizerApp applicationContext = (VisualizerApp) getContext().getApplicationContext();
        if (((ICNetCamera) camera).mThreadRunning) {
            closeStreaming();
            openStreaming(camera);
        } else {
            Pair chickAccount = applicationContext.getICNetCamera_Account((ICNetCamera) camera);
            Log.d(TAG, "account: " + chickAccount);
            ((ICNetCamera) camera).setAccount(chickAccount);
            ((ICNetCamera) camera).prepareToWork();
        }
    }

    public void openStreaming(ICCamera camera) {
        Log.d(TAG, "openStreaming");
        mNewPreviewPipFragment.startStreaming(camera, this);
    }

    /**
     * Returns early without a sink, which is the case before the first surface arrives.
     */
    public void closeStreaming() {
        if (mSink == null)
            return;
        mNewPreviewPipFragment.stopStreaming(NewPreviewPipSpriteTextureView.this);
        mSink.mLiveDataFilter.postValue(0);
    }

    @Override
    public void setResolution(String resolution, int index) {
        Log.d(TAG, "setResolution : " + resolution + " index : " + index);
        if (mCamera == null)
            return;
        if (TextUtils.isEmpty(resolution) || !resolution.contains("x"))
            return;
        Size size = Size.parseSize(resolution);
        mNewPreviewPipFragment.setStreamingSize(mCamera, size);
        mCamera.setCurrentResolution(resolution);
        updatePiPScreenSize(resolution);
    }

    /**
     * Keeps the stream's aspect ratio at one third of the screen height. For example, with a
     * 1080-pixel-high decor view the height is 360, and for "1280x720" the scale is 0.5, so the
     * width is 640. Only emptiness is checked; Size.parseSize throws NumberFormatException for
     * text that is not WxH.
     */
    public void updatePiPScreenSize(String resolution) {
        Log.d(TAG, "updatePiPScreenSize : " + resolution);
        if (TextUtils.isEmpty(resolution))
            return;
        Size size = Size.parseSize(resolution);
        int newWindowHeight = decorView.getHeight() / 3;
        float scale = (float) newWindowHeight / size.getHeight();
        int newWindowWidth = (int) (size.getWidth() * scale);
        setViewSize(newWindowWidth, newWindowHeight);
    }

    /**
     * Resizes the parent container, not this view. The change is posted to the UI thread so
     * callers on the executor or callback threads can use it.
     */
    public void setViewSize(int width, int height) {
        Log.d(TAG, "setViewSize : " + width + "x" + height);
        ((Activity) getContext()).runOnUiThread(() -> {
            ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            parentView.setLayoutParams(layoutParams);
        });
    }

    @Override
    public void setFilter(int index, int areaIndex) {
        String fragmentShader = getFilterShader(index);
        mSink.setFilter(index, fragmentShader);
    }

    @Override
    public void setFreeze(boolean isFreeze, int index) {
        mSink.isFreeze = isFreeze;
    }

    /**
     * Does nothing until the fragment is set. The window is resized from the camera's default
     * resolution before the open is queued, and a null mCamera makes the open fall back to the
     * default camera.
     */
    public void start() {
        if (mNewPreviewPipFragment == null)
            return;
        if (mCamera != null) {
            String defaultResolution = mCamera.getDefaultResolution();
            if (!TextUtils.isEmpty(defaultResolution)) {
                updatePiPScreenSize(defaultResolution);
            }
        }
        prepareOpenCamera(mCamera);
    }

    /**
     * Clearing mCamera makes the next start pick the default camera.
     */
    public void stop() {
        closeStreaming();
        if (mCamera instanceof ICNetCamera) ((ICNetCamera) mCamera).removeDelegate(ICNetCameraDelegate);
        mCamera = null;
    }

    /**
     * The bitmap is delivered only when a new frame updates the surface, so no callback happens if
     * no frame arrives.
     */
    public void takeViewPicture() {
        takePicture = true;
    }

    public boolean isTextureReady() {
        return mSurfaceTexture != null;
    }

    /**
     * Chooses the corner by comparing the container's center with the screen center. For example,
     * with a center of (540,960), a container at x=700 and width 300 has center x 850, and at
     * y=100 and height 200 it has center y 200, so it goes top right. If either coordinate equals
     * the center exactly, no branch matches and the container stays where it was dropped.
     */
    private void animatorToCorner() {
        float parentViewCenterX = parentView.getX() + parentView.getWidth() / 2;
        float parentViewCenterY = parentView.getY() + parentView.getHeight() / 2;

        if (parentViewCenterX < centerPoint.x && parentViewCenterY < centerPoint.y) {
            moveToTopLeft();
        } else if (parentViewCenterX > centerPoint.x && parentViewCenterY < centerPoint.y) {
            moveToTopRight();
        } else if (parentViewCenterX < centerPoint.x && parentViewCenterY > centerPoint.y) {
            moveToBottomLeft();
        } else if (parentViewCenterX > centerPoint.x && parentViewCenterY > centerPoint.y) {
            moveToBottomRight();
        }
    }

    private void moveToTopLeft() {
        animateView(0, 0);
    }

    /**
     * Subtracting the container width puts its right edge on the screen edge.
     */
    private void moveToTopRight() {
        int screenWidth = decorView.getWidth();
        int screenHeight = decorView.getHeight();
        float newX = screenWidth - parentView.getWidth();
        float newY = 0;
        animateView(newX, newY);
    }

    private void moveToBottomLeft() {
        int screenWidth = decorView.getWidth();
        int screenHeight = decorView.getHeight();
        float newX = 0;
        float newY = screenHeight - parentView.getHeight();
        animateView(newX, newY);
    }

    private void moveToBottomRight() {
        int screenWidth = decorView.getWidth();
        int screenHeight = decorView.getHeight();
        float newX = screenWidth - parentView.getWidth();
        float newY = screenHeight - parentView.getHeight();
        animateView(newX, newY);
    }

    /**
     * Moves the container to absolute screen coordinates over 500 ms.
     */
    private void animateView(float newX, float newY) {
        ViewPropertyAnimator animator = parentView.animate();
        animator.x(newX).y(newY).setDuration(500);
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * For dual cameras the angle toggles: any value from 0 to 179 becomes 180, and every other
     * value becomes 0. Otherwise each clockwise step subtracts 90 and is reset at plus or minus
     * 360, so 0 goes to -90, -180, -270, then 0.
     */
    private void doHardwareRotate(boolean clockwise, boolean isDual) {
        int angle = mMatrixController.getRotateValue();
        if (isDual) {
            if (angle >= 0 && angle < 180) {
                angle = 180;
            } else {
                angle = 0;
            }
        } else {
            if (clockwise) {
                angle -= 90;
            } else {
                angle += 90;
            }
            if (Math.abs(angle) == 360) {
                angle = 0;
            }
        }
        mMatrixController.setRotate(angle);
    }

    /**
     * Steps up by one and is capped at 10; for example, 9.5 becomes 10.5 and is then clamped to
     * 10.
     */
    private void doHardwareZoomIn() {
        float zoom = mMatrixController.getZoomValue();
        zoom++;
        if (zoom > 10) {
            zoom = 10;
        }
        mMatrixController.setCenterZoomValue(zoom);
    }

    /**
     * Steps down by one and never goes below 1.
     */
    private void doHardwareZoomOut() {
        float zoom = mMatrixController.getZoomValue();
        zoom--;
        if (zoom < 1) {
            zoom = 1;
        }
        mMatrixController.setCenterZoomValue(zoom);
    }

    /**
     * Cycles through the nine filter indices 0 to 8 handled by getFilterShader, wrapping from 8
     * back to 0. The sink must exist.
     */
    private void doHardwareFilter() {

        int currentMode = mSink.getFilter();
        if (currentMode == 8) {
            currentMode = 0;
        } else {
            currentMode++;
        }
        setFilter(currentMode, 0);
    }

    /**
     * Callers always receive null here.
     */
    @Override
    public GridLinesView getGridLinesView(int index) {
        return null;
    }

    public ICCamera getCurrentCamera() {
        return mCamera;
    }

    @Override
    public NewPreviewInterface getPreview(int index) {
        return this;
    }

    /**
     * Prefers the camera stored in slot 2 while the manager still lists it. Otherwise it takes the
     * first UVC, then Android, then network, then any camera. When the manager has none at all,
     * the stored default is returned as is, which may be null.
     */
    private ICCamera getDefaultCamera() {
        ICCamerasManager globalCameraManager = ICCamerasManager.shared();
        ICCamera defaultCamera = globalCameraManager.getDefaultCamera(2);
        if (ICCamerasManager.shared().getAllCameras().contains(defaultCamera)) {
            return defaultCamera;
        }
        if (globalCameraManager.getUVCCameras().size() > 0) {
            return globalCameraManager.getUVCCameras().get(0);
        } else if (globalCameraManager.getAndroidCameras().size() > 0) {
            return globalCameraManager.getAndroidCameras().get(0);
        } else if (globalCameraManager.getNetCameras().size() > 0) {
            return globalCameraManager.getNetCameras().get(0);
        } else if (globalCameraManager.getAllCameras().size() > 0) {
            return globalCameraManager.getAllCameras().get(0);
        }
        return defaultCamera;
    }

    @Override
    public Sink getSink(int index) {
        return mSink;
    }

    /**
     * true hides this view and false shows it.
     */
    public void setPipMode(boolean isPipMode) {
        setVisibility(isPipMode ? GONE : VISIBLE);
    }

    /**
     * Indices 0 to 8 each map to one raw shader resource, and any other index falls back to the
     * same shader as 0.
     */
    private String getFilterShader(int index) {
        String fragmentShader;
        switch (index) {
            case 0:
                fragmentShader = RawResourceReader.readTextFileFromRawResource(getContext(), R.raw.camera_fragment_shader);
                break;
            case 1:
                fragmentShader = RawResourceReader.readTextFileFromRawResource(getContext(), R.raw.camera_fragment_shader_bw);
                break;
            case 2:
                fragmentShader = RawResourceReader.readTextFileFromRawResource(getContext(), R.raw.camera_fragment_shader_inverse_bw);
                break;
            case 3:
                fragmentShader = RawResourceReader.readTextFileFromRawResource(getContext(), R.raw.camera_fragment_shader_color_inverse);
                break;
            case 4:
                fragmentShader = RawResourceReader.readTextFileFromRawResource(getContext(), R.raw.camera_fragment_shader_gray);
                break;
            case 5:
                fragmentShader = RawResourceReader.readTextFileFromRawResource(getContext(), R.raw.camera_fragment_shader_yellow_on_black);
                break;
            case 6:
                fragmentShader = RawResourceReader.readTextFileFromRawResource(getContext(), R.raw.camera_fragment_shader_white_on_blue);
                break;
            case 7:
                fragmentShader = RawResourceReader.readTextFileFromRawResource(getContext(), R.raw.camera_fragment_shader_yellow_on_blue);
                break;
            case 8:
                fragmentShader = RawResourceReader.readTextFileFromRawResource(getContext(), R.raw.camera_fragment_shader_red_on_black);
                break;
            default:
                fragmentShader = RawResourceReader.readTextFileFromRawResource(getContext(), R.raw.camera_fragment_shader);
                break;
        }
        return fragmentShader;
    }

    /**
     * Returns 0 when there is no camera or the camera is external hardware. Any other camera is
     * cast to ICAndroidCamera, so it must be one. Only display rotation 270 adds 180 degrees. A
     * back camera adds its sensor orientation, so a sensor of 90 at rotation 270 gives 270. A
     * front camera ignores its sensor and uses 90 plus the display degrees.
     */
    public void setCameraOrientation() {
        int result = 0;
        if (mCamera == null || mCamera.isExternalHardware()) {
            mMatrixController.setCameraOrientation(result);
            return;
        }

        Activity activity = (Activity) getContext();
        Objects.requireNonNull(activity);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 0;
                break;
            case Surface.ROTATION_180:
                degrees = 0;
                break;
            case Surface.ROTATION_270:
                degrees = 180;
                break;
        }
        int mCameraOrientation = ((ICAndroidCamera) mCamera).getOrientation();
        Log.d(TAG, "display degrees :" + degrees);
        Log.d(TAG, "sensorOrientation :" + mCameraOrientation);
        if (((ICAndroidCamera) mCamera).getCameraType() == ICAndroidCamera.CameraType.back) {
            result = mCameraOrientation + degrees;
            mMatrixController.setCameraOrientation(result);
        } else if (((ICAndroidCamera) mCamera).getCameraType() == ICAndroidCamera.CameraType.front) {
            result = 90 + degrees;
            mMatrixController.setCameraOrientation(result);
        }

        Log.d(TAG, "result :" + result);
    }

    public void setTextViewListener(TextViewListener textViewListener) {
        this.textViewListener = textViewListener;
    }
}
