/*
 * Shows one pane of a split camera preview: it renders a camera stream on a SurfaceView through a
 * Sink and asks the parent NewPreviewSpiteFragment to start and stop streaming. When the surface
 * reaches its size, the fragment builds an ImageReader and then a Sink on a single-thread
 * executor. It then queues prepareOpenCameraInner on the same executor, which picks a camera,
 * checks camera permission or a network camera's account, and calls openStreaming. onCameraOpened
 * records the camera, observes its focus and network events, and stores it as the default. Touch
 * gestures, hardware keys, broadcasts and network events change the shared MatrixController, which
 * holds zoom, rotation, orientation and sizes. Snapshot frames come back through the ImageReader
 * and are converted to Bitmaps for the parent's combineImages.
 */
package com.solvevex.android.visualizer.Preview.NewFragment.Split;

import android.Manifest;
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
import com.solvevex.android.visualizer.databinding.NewFragmentPreviewLeftBinding;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the SurfaceHolder callback for its own preview surface, as the touch listener for zoom
 * and pan gestures, and as the NewPreviewInterface that the parent fragment drives.
 */
public class NewPreviewSpiteLeftFragment extends NewPreviewFragment implements SurfaceHolder.Callback, View.OnTouchListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Held in a field so the anonymous listeners below can pass this fragment, not their own
     * instance, to the parent in combineImages and reStreaming.
     */
    private final NewPreviewInterface preview=this;
    private Context mContext;
    private Sink mSink;
    /**
     * Camera streaming in this pane. It is set in onCameraOpened and cleared in stop; while it is
     * null, the camera-count observer may open a default camera.
     */
    private ICCamera mCamera=null;
    private MainActivity mActivity;
    /**
     * Shared by the zoom view, the zoom-value label, the touch manager and every Sink built here,
     * so a change made through any of them moves the same picture.
     */
    private final MatrixController mMatrixController = new MatrixController();
    /**
     * Declared as MutableLiveData but built as a MediatorLiveData; init posts filter index 0 to
     * it.
     */
    private final MutableLiveData mLiveDataFilter=new MediatorLiveData<>();
    /**
     * Built on the same controller, so pinch and pan gestures change the matrix the Sink draws
     * with.
     */
    private final  PreviewTouchManager mPreviewTouchManager=new PreviewTouchManager(mMatrixController);;

    /**
     * Frame size seen in surfaceCreated. Outside picture-in-picture, surfaceChanged ignores any
     * other size.
     */
    private int mDefaultHeight;
    private int mDefaultWidth;
    /**
     * Size that streaming was last started for. Both start at 0, so the first nonzero
     * surfaceChanged always counts as a size change.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Last focus status reported by a network camera, kept so a repeated status does not redraw
     * the focus icon.
     */
    private int currentFocusStatus;

    private NewFragmentPreviewLeftBinding binding;
    private ImageReader mImageReader;
    private NewPreviewSpiteFragment mNewPreviewSpiteFragment;
    /**
     * Set only by onPictureInPictureModeChanged. It lets surfaceChanged accept any size and
     * suppresses zoom and focus overlays.
     */
    private boolean isPiPMode=false;
    /**
     * Set in surfaceDestroyed and cleared after surfaceChanged passes its size check. It forces a
     * rebuild when a surface of the same size returns, and it blocks automatic camera opening in
     * the meantime.
     */
    private boolean isSurfaceDestroyed=false;

    //設定 執行緒
    private final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    /**
     * Keeps the context for permission requests, resources and toasts. mActivity stays null unless
     * the host is a MainActivity, so focus observation and hardware capture keys depend on that
     * host.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Log.d(TAG,"onAttach");
        mContext =context;
        if (context instanceof MainActivity) {
            mActivity= (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView");
        // Inflated without a parent container; the binding root becomes the fragment's view.
        binding= NewFragmentPreviewLeftBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG,"onViewCreated");
        initView(view);
        init();
    }

    /**
     * The parent fragment must be a NewPreviewSpiteFragment, or the cast throws. The post defers
     * zoom-view setup until the view is measured, so the measured width and height are real values
     * and not 0. The zoom observer is tied to the host activity's lifecycle, not the view's.
     */
    private void initView(View view){
        mNewPreviewSpiteFragment=(NewPreviewSpiteFragment)getParentFragment();
        view.setOnTouchListener(this);

        view.post(()-> {
            binding.zoomView.initView(view.getMeasuredWidth(), view.getMeasuredHeight(),mMatrixController);
            mMatrixController.liveDataZoom.observe((MainActivity) mContext, zoomObserver);
        });


        // Every layout change recomputes camera orientation, so turning the device updates the
        // matrix once the new layout is applied.
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> setCameraOrientation());

        binding.constraintLayoutZoomValue.observeZoomValue(mMatrixController);
    }

    private void init(){
        mLiveDataFilter.postValue(0);
        // Registering here, before the surface exists, ensures surfaceCreated and surfaceChanged
        // reach this fragment.
        binding.surfaceView.getHolder().addCallback(this);

        observeUVCCamera();
    }


    /**
     * Reopens a camera when the UVC camera count changes.
     */
    private void observeUVCCamera() {
        // Watches the camera count for index 1 for as long as the view exists. Camera permission
        // must already be granted; otherwise nothing is reopened.
        ICCamerasManager.shared().getCameraCountLiveData(1).observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer cameraCount) {
                // True only when the current camera is a built-in Android camera.
                boolean tempCAMERA = mCamera instanceof ICAndroidCamera;
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // First open: there is no camera yet, exactly one device, a Sink already built
                    // and a live surface. Passing null lets prepareOpenCameraInner choose the
                    // default camera.
                    if (mCamera == null && cameraCount == 1 && mSink != null && !isSurfaceDestroyed) {
                        prepareOpenCamera(null,1);
                    } else if ((cameraCount <= 0 || !tempCAMERA) && mCamera instanceof ICUVCCamera) {
                        ICUVCCamera currClickCamera = (ICUVCCamera) mCamera;
                        if (!ICCamerasManager.shared().getAllCameras().contains(currClickCamera)) {
                            prepareOpenCamera(null,1);
                        }
                    }
                }
            }
        });
    }



    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        Log.d(TAG,"surfaceCreated");
        // Records the creation size that surfaceChanged compares against outside
        // picture-in-picture.
        mDefaultWidth = holder.getSurfaceFrame().width();
        mDefaultHeight = holder.getSurfaceFrame().height();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged : width :" + width + " height : " + height);
        // Compared with the size streaming last started for. For example, mWidth=0 and mHeight=0
        // against 1080x1920 gives true on the first call.
        boolean isSizeChanged = !(width == mWidth && height == mHeight);
        // A local copy of the flag, taken before the field is reset at the end of this method.
        boolean isSurfaceDestroyed = this.isSurfaceDestroyed;

        if(!isPiPMode){
            // Outside picture-in-picture, a transient size is dropped with no state change. For
            // example, a surface created at 1080x1920 that reports 1080x1000 returns here, and
            // isSurfaceDestroyed keeps its value.
            if(width!=mDefaultWidth || height!=mDefaultHeight) return;
        }

        Size mPreferSize = new Size(width, height);

        //生成新surface時
        if (isSizeChanged) {
            // The order matters: the old stream is stopped, the new size is stored and given to
            // the matrix, and then the ImageReader is rebuilt before startStreaming, because
            // resetSink reads mImageReader's surface.
            closeStreaming();
            mWidth = mPreferSize.getWidth();
            mHeight = mPreferSize.getHeight();
            mMatrixController.setPreviewSize(mPreferSize.getWidth(), mPreferSize.getHeight());

            initImageReader(mPreferSize);
            startStreaming(holder,mPreferSize);

            //上一次subSurface 被destroyed 時需要重新連接
        } else if (isSurfaceDestroyed) {
            closeStreaming();
            initImageReader(mPreferSize);
            startStreaming(holder,mPreferSize);
        }

        this.isSurfaceDestroyed = false;
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        Log.d(TAG,"surfaceDestroyed");
        // Only the flag is set here; streaming is torn down on the next accepted surfaceChanged.
        this.isSurfaceDestroyed = true;
    }


    /**
     * resetSink is queued on the single executor before prepareOpenCamera queues the camera open
     * on the same executor, so the new Sink exists before the open runs. Passing mCamera reopens
     * the current camera, or the default camera when it is null.
     */
    private void startStreaming(SurfaceHolder holder,Size previewSize) {
        singleExecutor.execute(() -> resetSink(holder.getSurface(), previewSize));
        prepareOpenCamera(mCamera,1);
    }

    private void resetSink(Surface surface, Size previewSize) {
        // Each call replaces the field with a fresh Split-mode Sink bound to the new Surface, the
        // new size and the shared matrix.
        mSink = new Sink(surface, previewSize,mMatrixController,PreviewMode.Split);
        //你需要將按下pic且經過filter效果的圖片送到該surface
        mSink.setScreenImageSurface(mImageReader.getSurface());
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        // Entering or leaving picture-in-picture resets zoom to 1.0 and grid mode to 0.
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        Log.d(TAG,"onPictureInPictureModeChanged :"+isInPictureInPictureMode);
        this.isPiPMode=isInPictureInPictureMode;

        mMatrixController.setCenterZoomValue(1.0f);
        binding.GridLinesView.setGridMode(0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches the login launch in OnCommandUnauthorized. The result carries
        // the camera ID and the credentials the user entered.
        if (requestCode == 10 && resultCode == LoginActivity.RESULT_CODE_LOGIN) {
            Log.d("onActivityResult", "RESULT_CODE_LOGIN");

            if (data != null) {
                String mCameraID = data.getStringExtra("cameraID");
                String mAccount = data.getStringExtra("account");
                String mPassword = data.getStringExtra("password");
                VisualizerApp myApp = (VisualizerApp) mActivity.getApplication();

                // Every camera whose UUID matches is handled. Each non-WebRTC match is cast to
                // ICNetCamera, so it must be one.
                for (ICCamera device : ICCamerasManager.shared().getAllCameras()) {
                    if (device.getUUID().equals(mCameraID)) {
                        Pair<String, String> keyValuePair = new Pair<>(mAccount, mPassword);
                        if (device instanceof ICNetCameraWebRTC) continue;//WebRTC不需設定帳號密碼
                        keyValuePair = new Pair<>(keyValuePair.first, keyValuePair.second);
                        ICNetCamera icNetCamera = (ICNetCamera) device;
                        icNetCamera.setAccount(keyValuePair);
                        // The credentials are saved in the application so that
                        // checkNetCameraAccount can restore them on a later open.
                        myApp.setICNetCamera_Account(icNetCamera, keyValuePair.first, keyValuePair.second);
                        // Queues an open of the camera that now has credentials.
                        prepareOpenCamera(device,0);
                    }
                }
            }
        }
    }


    /**
     * Runs on singleExecutor through prepareOpenCamera and is synchronized as well. Built-in and
     * UVC cameras wait for the CAMERA permission callback, then close and open; a UVC camera also
     * gets the hardware-key callback. WebRTC cameras are tested before the general network branch,
     * so they open without the account check. Other network cameras register the delegate and go
     * through checkNetCameraAccount.
     */
    public synchronized void prepareOpenCameraInner(ICCamera targetCamera) {
        Log.d(TAG,"prepareOpenCameraInner");
        if (targetCamera== null) {
            //get default camera
            targetCamera= getDefaultCamera();
        }

        // With no default camera available either, nothing is opened.
        if (targetCamera== null){
            return;
        }

        // Final copy captured by the permission lambdas.
        final ICCamera cameraToOpen = targetCamera;
        if (targetCamera instanceof ICAndroidCamera) {
            PermissionManager.shared().requestCameraPermission(mContext, permit -> {
                if (permit) {
                    closeStreaming();
                    openStreaming(cameraToOpen);
                }
            });
        } else if (targetCamera instanceof ICUVCCamera) {
            PermissionManager.shared().requestCameraPermission(mContext, permit -> {
                if (permit) {
                    closeStreaming();
                    openStreaming(cameraToOpen);

                    ((ICUVCCamera) cameraToOpen).addHWButtonCallback(UVCHWKeyCallback);
                }
            });
        } else if (targetCamera instanceof ICNetCameraWebRTC) {
            closeStreaming();
            openStreaming(targetCamera);
        } else if (targetCamera instanceof ICNetCamera) {
            ((ICNetCamera) targetCamera).addDelegate(ICNetCameraDelegate);
            checkNetCameraAccount(targetCamera);
        }
    }

    public ICCamera getCurrentCamera() {
        return mCamera;
    }
    /**
     * Uses the saved default for index 1 only if it is still in the device list. Otherwise it
     * prefers the first UVC camera, then the first built-in camera, then the first network camera,
     * then any camera. If the list is empty, it returns the stale saved value, which may be null.
     * For example, if the saved camera was an unplugged UVC device and only a back camera remains,
     * it returns that back camera.
     */
    private ICCamera getDefaultCamera(){
        ICCamerasManager icCamerasManager = ICCamerasManager.shared();

        List<ICUVCCamera> uvcCameras = icCamerasManager.getUVCCameras();
        List<ICAndroidCamera> androidCameras = icCamerasManager.getAndroidCameras();
        List<ICNetCamera> icNetCameras = icCamerasManager.getNetCameras();

        ICCamera defaultCamera = icCamerasManager.getDefaultCamera(1);

        if(!ICCamerasManager.shared().getAllCameras().contains(defaultCamera)) {
            if (!uvcCameras.isEmpty()) {
                return uvcCameras.get(0);
            } else if (!androidCameras.isEmpty()) {
                return androidCameras.get(0);
            } else if (!icNetCameras.isEmpty()) {
                return icNetCameras.get(0);
            } else if (!ICCamerasManager.shared().getAllCameras().isEmpty()) {
                return ICCamerasManager.shared().getAllCameras().get(0);
            }
        }

        return defaultCamera;
    }


    /**
     * The parent fragment runs the actual stream and takes this fragment as the preview to route
     * it to.
     */
    public void openStreaming(ICCamera camera) {
        Log.d(TAG,"openStreaming");
        mNewPreviewSpiteFragment.startStreaming(camera,this);
    }

    /**
     * With no Sink yet, nothing can have started, so this returns early. After stopping, the
     * Sink's filter is set back to index 0.
     */
    public void closeStreaming() {

        Log.d(TAG,"closeStreaming");
        if(mSink==null)return;
        mNewPreviewSpiteFragment.stopStreaming(this);
        mSink.mLiveDataFilter.postValue(0);
    }


    /**
     * If the camera's worker is already running, it streams at once. If not, the saved credentials
     * are applied and prepareToWork is called; this path does not start streaming here, and the
     * CHECK_ACCOUNT handling in the delegate opens the stream.
     */
    public void checkNetCameraAccount(ICCamera targetCamera) {
        Log.d(TAG,"checkNetCameraAccount");
        ICNetCamera icNetCamera = (ICNetCamera) targetCamera;
        if (icNetCamera.mThreadRunning) {
            closeStreaming();
            openStreaming(targetCamera);
        } else {
            Pair<String, String> account = ((VisualizerApp) mContext.getApplicationContext()).getICNetCamera_Account(icNetCamera);
            icNetCamera.setAccount(account);
            icNetCamera.prepareToWork();
        }
    }

    /**
     * Releases the ImageReader, detaches the command delegate and forgets the camera, so the
     * camera-count observer may open a default camera later.
     */
    @Override
    public void stop() {
        if (mImageReader != null) mImageReader.close();
        if (mCamera instanceof ICNetCamera) ((ICNetCamera) mCamera).removeDelegate(ICNetCameraDelegate);
        mCamera=null;
    }

    /**
     * Resolution strings may carry a suffix after '@'. For example, "1920x1080@30" gives the
     * parent a streaming size of 1920x1080, and the camera receives the full string. A call with
     * no camera is ignored.
     */
    private void setResolution(String resolution) {
        if (mCamera == null) {
            return;
        }

        mNewPreviewSpiteFragment.setStreamingSize(mCamera,Size.parseSize(resolution.split("@")[0]));
        mCamera.setCurrentResolution(resolution);
    }

    @Override
    public void prepareOpenCamera( ICCamera targetCamera,int TYPE) {
        // Observers on the current camera are detached before the open is queued, so events from
        // the old camera stop reaching this pane. TYPE is not used.
        removeObserver();
        singleExecutor.execute(() -> prepareOpenCameraInner(targetCamera));
    }

    @Override
    public void setResolution(String resolution,int TYPE) {
        setResolution(resolution);
    }

    @Override
    public void setFilter(int filtering,int TYPE) {
        // The shader source is read on the calling thread and handed to the Sink, which must
        // already exist; it is created when the surface first reaches its size.
        String shaderFileName = getFilterShader(filtering);
        mSink.setFilter(filtering, shaderFileName);
    }

    @Override
    public void setFreeze(boolean freeze,int TYPE) {
        // Writes the Sink's flag directly; the Sink must already exist.
        mSink.isFreeze = freeze;
    }

    @Override
    public GridLinesView getGridLinesView(int TYPE) {
        return binding.GridLinesView;
    }

    /**
     * The parameter shadows the field. The camera is recorded, reported to the parent as index 1,
     * observed, oriented and saved as the index-1 default, which getDefaultCamera prefers next
     * time.
     */
    @Override
    public void onCameraOpened(ICCamera mCamera, int TYPE) {
        this.mCamera=mCamera;
        mNewPreviewSpiteFragment.onCameraOpened(mCamera,1);

        observeCameraStatus(mCamera);
        setCameraOrientation();

        // 儲存
        ICCamerasManager.shared().setDefaultCamera(mCamera,1);
    }

    /**
     * Here only VZX and iZiggi cameras have the property observer removed; removeObserver detaches
     * it from any network camera before the next open.
     */
    @Override
    public void onCameraClosed() {
        //remove observer
        if (mCamera != null && ((mCamera instanceof ICNetCameraVZX) || (mCamera instanceof ICNetCameraiZiggi))) {
            ((ICNetCamera) mCamera).removeICNetCameraObserver(mCameraObserver);
        }
        binding.focusingView.hideFocusIcon();
    }

    @Override
    public void onHighLight(boolean isHighlight) {
        // The selected state marks this pane as the highlighted one.
        binding.viewBackgroundStroke.setSelected(isHighlight);
    }

    @Override
    public void doCaptureFunction(@NonNull CameraCaptureFragment.CaptureFunctionType captureFunctionType) {
        // Only SNAPSHOT acts. The Sink renders the picture into the ImageReader surface set in
        // resetSink, and the result arrives in onImageAvailableListener.
        switch (captureFunctionType) {
            case SNAPSHOT: {
                mSink.takePicture();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public Sink getSink(int TYPE) {
        return mSink;
    }


    /**
     * Maps a filter index to the source of its fragment shader.
     */
    private String getFilterShader(int filterPosition) {
        switch (filterPosition) {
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

    /**
     * The previous reader is closed before the new one is built. The maximum number of images is 2
     * when the VisualizerApp device check is true and 1 otherwise. RGBA_8888 is used because
     * imageToBitmap copies the raw bytes straight into an ARGB_8888 Bitmap. The listener runs on
     * the main looper, so the conversion and combineImages run on the UI thread.
     */
    private void initImageReader(Size size) {
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }

        boolean isChromeBook = VisualizerApp.isChromeBookDevice();
        int imageCacheSize = isChromeBook ? 2 : 1;
        mImageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), imageCacheSize, PixelFormat.RGBA_8888);
        mImageReader.setOnImageAvailableListener(onImageAvailableListener, new Handler(Looper.getMainLooper()));
    }

    /**
     * acquireNextImage can return null when no image is queued. On success, imageToBitmap closes
     * the image; on failure, it is closed here. Each image must be closed, because the reader
     * holds only one or two and stops delivering when they are all held.
     */
    private final ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {

            Image image = null;
            try {
                image = reader.acquireNextImage();
                if (image == null) return;

                Bitmap bitmap = imageToBitmap(image);

                mNewPreviewSpiteFragment.combineImages(bitmap,preview);


            } catch (Exception e) {
                if (image != null) image.close();
                ToastToolKit.showToast(mContext, "Unsupported image format");
                e.printStackTrace();
            }
        }
    };


    /**
     * Rows may be padded past the visible width. For example, width 1000, pixelStride 4 and
     * rowStride 4096 give 96 padding bytes, which is 24 pixels, so paddedWidth is 1024. The whole
     * buffer fills a 1024-wide bitmap, and its left 1000 columns are drawn into the result. The
     * image is closed and the temporary bitmap recycled before returning.
     */
    private Bitmap imageToBitmap(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();

        int pixelStride = planes[0].getPixelStride();

        int rowStride = planes[0].getRowStride();

        int rowPadding = rowStride - pixelStride * width;

        // Correctly handling width padding
        int paddedWidth = width + rowPadding / pixelStride;
        Bitmap paddedBitmap = Bitmap.createBitmap(paddedWidth, height, Bitmap.Config.ARGB_8888);
        paddedBitmap.copyPixelsFromBuffer(buffer);
        Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawBitmap(paddedBitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
        paddedBitmap.recycle();
        image.close();
        return finalBitmap;
    }

    /**
     * Every event goes to the touch manager first, and then the zoom overlays are told the gesture
     * phase. Returning true consumes the DOWN event, which is needed for the following MOVE and UP
     * events to reach this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        mPreviewTouchManager.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                binding.zoomView.onTouchDown();
                binding.constraintLayoutZoomValue.onTouchDown();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                binding.zoomView.onTouchMove();
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                binding.zoomView.onTouchUp();
                binding.constraintLayoutZoomValue.onTouchUp();
            }
            break;
            default:
                break;
        }
        return true;
    }


    /**
     * In picture-in-picture the zoom indicator is not redrawn.
     */
    private final Observer zoomObserver = (Observer<Float>) aFloat -> {
        if(!isPiPMode){
            binding.zoomView.update();
        }

    };

    /**
     * The red focus icon shows only while focusing is true outside picture-in-picture; any other
     * state hides it.
     */
    private final Observer<Boolean> focusingObserver = b -> {
        if (b && !isPiPMode){
            binding.focusingView.showFocusRed();
        } else {
            binding.focusingView.hideFocusIcon();
        }
    };

    /**
     * LiveData.observe must run on the main thread, and this method can be reached from the
     * executor through onCameraOpened, so the observer is attached through runOnUiThread. With no
     * MainActivity host, focus is not observed. Network cameras also get the property and
     * hardware-key observer.
     */
    public void observeCameraStatus(ICCamera camera) {

        MutableLiveData<Boolean> focusingData = camera.getBooleanLiveData(DocCam.CameraProperty.Focusing);

        if(focusingData!=null ){
            if(mActivity!=null){
                mActivity.runOnUiThread(()-> focusingData.observe(getViewLifecycleOwner(), focusingObserver));
            }
        }

        if (camera instanceof ICNetCamera) {
            ((ICNetCamera) camera).addICNetCameraObserver(mCameraObserver);
        }
    }

    /**
     * Mirror of observeCameraStatus for the current camera, which also detaches the command
     * delegate added in prepareOpenCameraInner.
     */
    public void removeObserver() {
        if (mCamera != null) {
            MutableLiveData<Boolean> focusingData = mCamera.getBooleanLiveData(DocCam.CameraProperty.Focusing);
            if(focusingData!=null ){
                if(mActivity!=null){
                    mActivity.runOnUiThread(()->focusingData.removeObserver(focusingObserver));
                }
            }
            if (mCamera instanceof ICNetCamera) {
                ((ICNetCamera) mCamera).removeICNetCameraObserver(mCameraObserver);
                ((ICNetCamera) mCamera).removeDelegate(ICNetCameraDelegate);
            }
        }
    }

    /**
     * The T120 case toggles between 0 and 180: a current value from 0 up to 179 becomes 180, and
     * any other becomes 0. Otherwise the rotation steps by -90 when isD1 is set and by +90 when it
     * is not, and ±360 wraps to 0. For example, 270+90 gives 0, -270-90 gives 0, and 0-90 stays
     * -90.
     */
    private void doHardwareRotate(boolean isD1, boolean isT120) {
        int result;
        int initialRotate = mMatrixController.getRotateValue();

        if (isT120) {
            if (initialRotate >= 0 && initialRotate < 180) {
                result = 180;
            } else {
                result = 0;
            }
        } else {
            if (isD1) {
                result = initialRotate - 90;
            } else {
                result = initialRotate + 90;
            }
            if (Math.abs(result) == 360) {
                result = 0;
            }
        }
        mMatrixController.setRotate(result);
    }

    private void doHardwareZoomIn() {
        // Steps zoom up by 1.0 with a cap of 10.0; for example, 9.5 becomes 10.0.
        float initialZoomValue = mMatrixController.getZoomValue();
        float nextZoomValue = initialZoomValue + 1.0f;
        if (nextZoomValue > 10.0f) {
            nextZoomValue = 10.0f;
        }
        mMatrixController.setCenterZoomValue(nextZoomValue);
    }

    private void doHardwareZoomOut() {
        // Steps zoom down by 1.0 with a floor of 1.0; for example, 1.5 becomes 1.0.
        float initialZoomValue = mMatrixController.getZoomValue();
        float nextZoomValue = initialZoomValue - 1.0f;
        if (nextZoomValue < 1.0f) {
            nextZoomValue = 1.0f;
        }
        mMatrixController.setCenterZoomValue(nextZoomValue);
    }

    private void doHardwareFilter() {
        // Cycles through the nine filters, 0 to 8, and wraps 8 back to 0. The value is read from
        // the Sink, so a Sink must exist.
        int initialFilterValue = mSink.getFilter();
        int nextFilterValue = 0;
        if (initialFilterValue == 8) {
            nextFilterValue = 0;
        } else {
            nextFilterValue = initialFilterValue + 1;
        }
        setFilter(nextFilterValue,0);
    }

    // UVC camera hardware button callback
    private final ICUVCCamera.UVCKeyCallback UVCHWKeyCallback = new ICUVCCamera.UVCKeyCallback() {
        // Capture is forwarded to the activity's capture fragment on the UI thread. The other keys
        // run directly on the callback's thread. Rotate always passes isD1 as true, so each press
        // turns -90 degrees unless the camera is a Totem120, which toggles between 0 and 180.
        @Override
        public void onPressHardwareKey(DocCam.HardwareKey hardwareKey) {
            Log.d(TAG,"onHardwareKeyPressed : "+hardwareKey);
            switch (hardwareKey) {
                case Capture:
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
            }
        }
    };

    // Network camera command results
    private final ICNetCamera.Delegate ICNetCameraDelegate = new ICNetCamera.Delegate() {
        @Override
        public void OnCommandSuccess(String cameraID, ICNetCamera.COMMAND command) {
            ICCamera targetCamera = ICCamerasManager.shared().getCameraByID(cameraID);
            Log.d("OnCommandSuccess", command + "  " + targetCamera);
            switch (command) {
                case CHECK_ACCOUNT:
                    if (targetCamera != null) {
                        closeStreaming();
                        openStreaming(targetCamera);
                    } else {
                        ToastToolKit.showToast(mContext, R.string.ReSelect_Camera);
                    }
                    break;
                case SET_RESOLUTION:
                    if (targetCamera != null) {
                        mNewPreviewSpiteFragment.reStreaming(targetCamera, preview);
                        ToastToolKit.showToast(mContext, R.string.switching_resolution);
                    }
                    break;
                case CAM_POSITION:
                case SWITCH_CAM:
                    if (targetCamera != null) {
                        ToastToolKit.showToast(mContext, R.string.switching_camera);
                    }
                    break;
                case REQUEST_PAIR:
                case RESPONSE_PAIR:
                    // A pairing request or response closes the open dialog and acknowledges the
                    // pairing.
                    if (targetCamera instanceof ICNetCameraiDocCam) {
                        AlertDialogKit.dismissAlertDialog();
                        ((ICNetCameraiDocCam) targetCamera).ackPair();
                    }
                    break;
                case ACK_PAIR:
                    // An ACK_PAIR whose pair UUID already matches a known WebRTC camera shows a
                    // duplicate alert and stops. Otherwise a WebRTC camera is built from the
                    // pair's name, UUID, app, OS and account, appended to the list, saved in the
                    // application and registered with the manager.
                    if (targetCamera instanceof ICNetCameraiDocCam) {
                        ICNetCameraiDocCam iDocCam = (ICNetCameraiDocCam) targetCamera;
                        List<ICNetCameraWebRTC> pairDevices = ICCamerasManager.shared().getWebRTCCameras();
                        for (ICNetCameraWebRTC device : pairDevices) {
                            if (iDocCam.getPairUUID().equals(device.getUUID())) {
                                AlertDialogKit.showAlertDialog(mContext, getString(R.string.Pair_repeat));
                                return;
                            }
                        }
                        // register the newly paired device as a WebRTC camera
                        ICNetCameraWebRTC webRTCCamera = new ICNetCameraWebRTC("");
                        webRTCCamera.setModelName(iDocCam.getPairName());
                        webRTCCamera.setUUID(iDocCam.getPairUUID());
                        webRTCCamera.setApp(iDocCam.getPairApp());
                        webRTCCamera.setOS(iDocCam.getPairOS());
                        webRTCCamera.setAccount(iDocCam.getAccount());
                        pairDevices.add(webRTCCamera);
                        VisualizerApp.setPairDevices(pairDevices);
                        ICCamerasManager.shared().addWebRTCCameras(VisualizerApp.getPairDevices());
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void OnCommandUnauthorized(String cameraID, ICNetCamera.COMMAND command, String message) {
            Log.d("OnCommandUnauthorized", String.valueOf(command));
            ICCamera targetCamera = ICCamerasManager.shared().getCameraByID(cameraID);
            if (targetCamera != null) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("cameraID", targetCamera.getUUID());
                startActivityForResult(intent, 10);
                targetCamera.release();
            } else {
                ToastToolKit.showToast(mContext, R.string.ReSelect_Camera);
            }
        }

        @Override
        public void OnCommandFailed(String cameraID, ICNetCamera.COMMAND command, int errorCode, String message) {
            Log.d("OnCommandFailed", String.valueOf(command));
            if (command == ICNetCamera.COMMAND.CHECK_ACCOUNT) {
                ToastToolKit.showToast(mContext, R.string.Connect_error);
                prepareOpenCamera(null, 0);
                return;
            }
            if (command != ICNetCamera.COMMAND.REQUEST_PAIR && command != ICNetCamera.COMMAND.ACK_PAIR) {
                return;
            }
            AlertDialogKit.dismissAlertDialog();
            switch (errorCode) {
                case 2:
                    message = getString(R.string.General_Error);
                    break;
                case 3:
                    message = getString(R.string.Commend_Error);
                    break;
                case 4:
                    message = getString(R.string.Parameter_is_incorrect);
                    break;
                case 5:
                    message = getString(R.string.iDocCam_Maximum_pair);
                    break;
                case 6:
                    message = getString(R.string.Refuse_pair);
                    break;
            }
            AlertDialogKit.showAlertDialog(mContext, message);
        }

        @Override
        public void OnCommandSuccess(String cameraID, ICNetCamera.COMMAND command, Object result) {
        }
    };


    // Network camera property and hardware button observer
    private final ICNetCamera.ICNetCameraObserver mCameraObserver = new ICNetCamera.ICNetCameraObserver() {
        @Override
        public void onPropertyChanged(DocCam.CameraPropertyChangedEvent cameraPropertyChangedEvent) {
            ICNetCamera currClickCamera = (ICNetCamera) ICCamerasManager.shared().getCameraByUUID(cameraPropertyChangedEvent.cameraUUID);

            if (currClickCamera != null) {
                switch (cameraPropertyChangedEvent.property) {
                    case Focus: {
                        int statusValue = Integer.parseInt(currClickCamera.getFocusingStatus().getStringValue());

                        if (currentFocusStatus == statusValue) return;

                        if (statusValue == 1) {
                            if (currClickCamera instanceof ICNetCameraVZX || currClickCamera instanceof ICNetCameraiDocCam) {
                                binding.focusingView.showFocusRed();
                            } else if (currClickCamera instanceof ICNetCameraiZiggi) {
                                binding.focusingView.showFocusGreen();
                            }
                        } else if (statusValue == 0) {
                            if (currClickCamera instanceof ICNetCameraVZX || currClickCamera instanceof ICNetCameraiDocCam) {
                                binding.focusingView.showFocusGreen();
                            } else if (currClickCamera instanceof ICNetCameraiZiggi) {
                                binding.focusingView.showFocusRed();
                            }
                        }

                        currentFocusStatus = statusValue;
                        break;
                    }
                    case Resolution: {

                        // Only Visualizer cameras report their size here; for example, "1280x720"
                        // becomes a camera size of 1280 by 720 in the matrix.
                        if (!(currClickCamera instanceof ICNetCameraVisualizer)) break;

                        String resValue = currClickCamera.getCurrentResolution();
                        Size size = Size.parseSize(resValue);
                        mMatrixController.setCameraSize(size.getWidth(), size.getHeight());
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        @Override
        public void onHardwareKeyPressed(DocCam.HardwareKeyPressedEvent hardwareKeyPressedEvent) {
            ICCamera currClickCamera = ICCamerasManager.shared().getCameraByUUID(hardwareKeyPressedEvent.cameraUUID);
            Log.d(TAG, "onHardwareKeyPressed : " + hardwareKeyPressedEvent.hardwareKey);
            if (currClickCamera instanceof ICNetCamera) {
                switch (hardwareKeyPressedEvent.hardwareKey) {
                    case Capture:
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
                        if (currClickCamera instanceof ICNetCameraVZX) {
                            ((ICNetCameraVZX) currClickCamera).startFocusing();
                        }
                        break;
                }
            }
        }
    };

    /**
     * With no camera or an external camera, the orientation is 0. For a built-in camera, display
     * rotation 270 adds 180 and any other rotation adds 0. A back camera adds its sensor
     * orientation, and a front camera adds 90. For example, a back sensor at 90 with the display
     * at 270 gives 270, and a front camera at rotation 0 gives 90. Any camera that is not external
     * must be an ICAndroidCamera for the cast to succeed.
     */
    public void setCameraOrientation() {

        if (mCamera == null || mCamera.isExternalHardware()) {
            mMatrixController.setCameraOrientation(0);
            return;
        }
        int displayRotation = requireActivity().getWindowManager().getDefaultDisplay().getRotation();
        int mOrientation = displayRotation == Surface.ROTATION_270 ? 180 : 0;
        ICAndroidCamera androidCamera = ((ICAndroidCamera) mCamera);
        int sensorOrientation = androidCamera.getOrientation();

        int result = 0;
        Log.d(TAG,"display degrees :"+mOrientation);
        Log.d(TAG,"sensorOrientation :"+sensorOrientation);
        if (androidCamera.getCameraType() == ICAndroidCamera.CameraType.back) { // add sensorOrientation to display
            result = sensorOrientation + mOrientation;
            mMatrixController.setCameraOrientation(result);

        } else if (androidCamera.getCameraType() == ICAndroidCamera.CameraType.front) { // add 90 degrees to display
            result = 90 + mOrientation;
            mMatrixController.setCameraOrientation(result);
        }

        Log.d(TAG,"result :"+result);
    }

    @Override
    public void broadCastRotate(boolean isD1) {
        doHardwareRotate(isD1, false);
    }

    @Override
    public void broadCastZoom() {
        float initialZoomValue = mMatrixController.getZoomValue();

        float nextZoomValue = initialZoomValue + 1.0f;
        if (nextZoomValue > 4.0f) {
            nextZoomValue = 1.0f;
        }
        mMatrixController.setCenterZoomValue(nextZoomValue);
    }

    @Override
    public NewPreviewInterface getPreview(int CTYPE) {
        return this;
    }
}
