/*
 * Main screen of the app: it hosts the toolbar, tools, capture and record fragments and swaps a
 * preview fragment in a frame according to the chosen preview mode. During onCreate it subscribes
 * its observers to the fragments' observables and relays drawing, preview-mode, full-screen and
 * capture events between them. The first preview switch requests camera permission and starts
 * camera monitoring instead of switching, and the permission callback then shows the Normal
 * preview. In picture-in-picture, remote actions send broadcasts back to a receiver that is
 * registered only while the activity is in that mode and forwards rotate and zoom to the current
 * preview fragment.
 */
package com.solvevex.android.visualizer;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICCamerasManager;
import com.solvevex.android.visualizer.Dialog.OnBoardingDialog;
import com.solvevex.android.visualizer.Dialog.UpgradePlusDialog1;
import com.solvevex.android.visualizer.FloatWindow.ActionData;
import com.solvevex.android.visualizer.MainFragment.CameraCaptureFragment;
import com.solvevex.android.visualizer.MainFragment.RecordFragment;
import com.solvevex.android.visualizer.MainFragment.ToolBarFragment;
import com.solvevex.android.visualizer.MainFragment.ToolsFragment;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewFragment;
import com.solvevex.android.visualizer.Preview.NewFragment.NewPreviewInterface;
import com.solvevex.android.visualizer.Preview.NewFragment.Normal.NewPreviewNormalFragment;
import com.solvevex.android.visualizer.Preview.NewFragment.PiP.NewPreviewPipFragment;
import com.solvevex.android.visualizer.Preview.NewFragment.Split.NewPreviewSpiteFragment;
import com.solvevex.android.visualizer.Recorder.ScreenRecorder.ScreenRecordManager;
import com.solvevex.android.visualizer.Toolkit.ImageSaver;
import com.solvevex.android.visualizer.Toolkit.MediaDataManager;
import com.solvevex.android.visualizer.Toolkit.PermissionManager;
import com.solvevex.android.visualizer.Toolkit.ToastToolKit;
import com.solvevex.android.visualizer.Toolkit.VoiceKit;
import com.solvevex.android.visualizer.Vibrate.VibratorManager;
import com.solvevex.android.visualizer.databinding.NewActivityMainBinding;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    static {
        // Runs once when the class is initialized, before any instance exists; if the library
        // cannot be found, loadLibrary throws and the class fails to initialize.
        System.loadLibrary("live555");
    }

    private final String TAG = getClass().getSimpleName();

    private final Context mContext = this;
    private NewActivityMainBinding binding;
    private ToolBarFragment mToolBarFragment;
    private ToolsFragment mToolsFragment;
    private CameraCaptureFragment mCameraCaptureFragment;
    private RecordFragment mRecordFragment;
    private NewPreviewFragment mPreviewFragment;
    private OnBoardingDialog onBoardingDialog;
    /**
     * Stays null until the first real fragment switch; startScanCamera uses null to show Normal,
     * and switchPreviewMode compares against it to skip repeated requests.
     */
    private NewPreviewInterface.PreviewMode mPreviewMode = null;

    /**
     * Posted on the root view 1000 ms after onCreate on first run only. When the dialog is
     * dismissed, Normal preview opens if full feature is true, or if it is false and this is not a
     * new version; a null value always leads to the upgrade dialog. Example: false with
     * isNewVersion false gives Normal, and false with true gives the upgrade dialog.
     */
    private final Runnable showOnBoardingView = new Runnable() {
        @Override
        public void run() {
            if (onBoardingDialog == null) {
                onBoardingDialog = new OnBoardingDialog(mContext);
            }

            onBoardingDialog.show();
            // Set after each show; it replaces any listener from an earlier run, so one dismissal
            // triggers one follow-up.
            onBoardingDialog.setOnDismissListener(dialogInterface -> {
                Boolean isFullFeature = VisualizerApp.getLiveIsFullFeature().getValue();
                boolean isNewVersion = VisualizerApp.isNewVersion(mContext);
                if (isFullFeature != null && (isFullFeature || !isNewVersion)) {
                    switchPreviewMode(NewPreviewInterface.PreviewMode.Normal);
                }else{
                    showUpgradePlan(binding.getRoot());
                }
            });
        }
    };

    /**
     * Keeps the capture and record fragments in step with ScreenRecordManager; the record fragment
     * receives the start time as elapsedRealtimeNanos.
     */
    private final ScreenRecordManager.RecordListener mScreenRecordListener = new ScreenRecordManager.RecordListener() {
        @Override
        public void onRecordingStart() {
            getCaptureFragment().onCaptureMode(CameraCaptureFragment.CaptureFunctionType.SCREEN_RECORD);
            getRecordFragment().start(CameraCaptureFragment.CaptureFunctionType.SCREEN_RECORD, SystemClock.elapsedRealtimeNanos());
        }

        @Override
        public void onRecordingStop() {
            getCaptureFragment().onCaptureMode(CameraCaptureFragment.CaptureFunctionType.STOP_SCREEN_RECORD);
            getRecordFragment().stop(CameraCaptureFragment.CaptureFunctionType.STOP_SCREEN_RECORD);
            ToastToolKit.showToast(mContext, R.string.film_saved);
        }
    };

    private final Observer<Boolean> drawingModeObserver = new Observer<Boolean>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {

        }

        @Override
        public void onNext(@NonNull Boolean boo) {
            // INVISIBLE keeps the sketch pad's layout; saveImage merges the drawing only while
            // this is VISIBLE.
            binding.sketchPadView.setVisibility(boo ? View.VISIBLE : View.INVISIBLE);
            mCameraCaptureFragment.onDrawingMode(boo);
        }

        @Override
        public void onError(@NonNull Throwable throwable) {
        }

        @Override
        public void onComplete() {
        }
    };

    private final Observer<NewPreviewInterface.PreviewMode> previewModeObserver = new Observer<NewPreviewInterface.PreviewMode>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {

        }

        @Override
        public void onNext(@NonNull NewPreviewInterface.PreviewMode previewMode) {
            // The activity applies the mode first, switching the fragment or entering the floating
            // window, before the capture and tools fragments are told.
            onPreviewMode(previewMode);
            mCameraCaptureFragment.onPreviewMode(previewMode);
            mToolsFragment.onPreviewMode(previewMode);
        }

        @Override
        public void onError(@NonNull Throwable throwable) {
        }

        @Override
        public void onComplete() {
        }
    };
    private final Observer<CameraCaptureFragment.CaptureFunctionType> captureModeObserver = new Observer<CameraCaptureFragment.CaptureFunctionType>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {

        }

        @Override
        public void onNext(@NonNull CameraCaptureFragment.CaptureFunctionType captureFunctionType) {
            // Capture-mode changes from the capture fragment are forwarded to the toolbar only.
            onCaptureMode(captureFunctionType);
        }

        @Override
        public void onError(@NonNull Throwable throwable) {

        }

        @Override
        public void onComplete() {
        }
    };
    private final Observer<CameraCaptureFragment.CaptureFunctionType> captureEventObserver = new Observer<CameraCaptureFragment.CaptureFunctionType>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {

        }

        @Override
        public void onNext(@NonNull CameraCaptureFragment.CaptureFunctionType captureFunctionType) {
            // Capture events that arrive before any preview fragment exists are dropped without
            // vibration.
            if (mPreviewFragment != null) {
                VibratorManager.shared().vibrate(0);
                mPreviewFragment.doCaptureFunction(captureFunctionType);
            }
        }

        @Override
        public void onError(@NonNull Throwable throwable) {

        }

        @Override
        public void onComplete() {
        }
    };
    private final Observer<Boolean> fullScreenObserver = new Observer<Boolean>() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {

        }

        @Override
        public void onNext(@NonNull Boolean fullScreen) {
            mCameraCaptureFragment.onFullScreenMode(fullScreen);
            mToolBarFragment.onFullScreenMode(fullScreen);
        }

        @Override
        public void onError(@NonNull Throwable throwable) {

        }

        @Override
        public void onComplete() {
        }
    };
    /**
     * False until switchPreviewMode first runs; after that, each onStart requests permission and
     * starts monitoring again.
     */
    boolean hasScannedCamera = false;
    /**
     * One receiver instance, registered on entering picture-in-picture and unregistered on leaving
     * it.
     */
    private final BroadcastReceiver mPipBroadcastReceiver = new PipBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // The binding must exist before initView, which hands binding.sketchPadView to the
        // toolbar.
        binding = NewActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // initView must run before init, because init subscribes to observables of the fragments
        // that initView looks up.
        initView();
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        // When onCreate has already called switchPreviewMode (any run but the first), the flag is
        // already true, so the first start also requests scanning.
        if (hasScannedCamera) {
            startScanCamera();
        }

        // Purchase and promotion state is checked again on every start, not only at creation.
        checkFullFeature();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Any screen recording ends when the activity is no longer visible.
        ScreenRecordManager.shared().stopScreenRecording();
    }


    //--------------------- init function ---------------------

    private void initView() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The fragments come from the layout by id; a missing one gives null and fails at the
        // first use, such as setMarkView below.
        mCameraCaptureFragment = ((CameraCaptureFragment) fragmentManager.findFragmentById(R.id.fragment_capture));
        mToolBarFragment = ((ToolBarFragment) fragmentManager.findFragmentById(R.id.fragment_toolbar));
        mToolsFragment = ((ToolsFragment) fragmentManager.findFragmentById(R.id.fragment_tools));
        mRecordFragment = ((RecordFragment) fragmentManager.findFragmentById(R.id.fragment_record));
        mToolBarFragment.setMarkView(binding.sketchPadView);
    }

    private void init() {
        mToolBarFragment.getDrawingObservable().subscribe(drawingModeObserver);
        mToolBarFragment.getPreviewObservable().subscribe(previewModeObserver);

        mToolsFragment.getFullScreenObservable().subscribe(fullScreenObserver);

        mCameraCaptureFragment.getCaptureModeObservable().subscribe(captureModeObserver);

        mCameraCaptureFragment.getCaptureEventObservable().subscribe(captureEventObserver);

        // The managers are set up before initWorkFlow, because switchPreviewMode reaches
        // startScanCamera, which uses PermissionManager.
        PermissionManager.shared().init(this);

        ScreenRecordManager.shared().init(this);
        ScreenRecordManager.shared().setRecordListener(mScreenRecordListener);

        VibratorManager.shared().init(this);
        VoiceKit.shared().init(this);
        MediaDataManager.shared().init(this);

        initWorkFlow();
    }

    //--------------------- start scan Camera ---------------------

    private void startScanCamera() {
        // The result is handled through runOnUiThread, so monitoring and the fragment transaction
        // in switchPreviewMode run on the main thread whichever thread delivers it. A denial does
        // nothing, leaving the preview frame empty.
        PermissionManager.shared().requestCameraPermission(this, result -> {
            if (result) {
                runOnUiThread(() -> {
                    if (!VisualizerApp.isIFPDeviceFeature()) {
                        ICCamerasManager.shared().startMonitoring(mContext);
                    } else {
                        ICCamerasManager.shared().startMonitoring(mContext);
                    }

                    // hasScannedCamera is already true here, so this call really switches; on
                    // later starts the current preview fragment is kept.
                    if (mPreviewMode == null) {
                        switchPreviewMode(NewPreviewInterface.PreviewMode.Normal);
                    }
                });
            }
        });
    }

    private void checkFullFeature() {
        checkGoogleIAP();
        checkPromotion();
    }

    private void checkGoogleIAP() {
        // The first start initializes the billing helper, and later starts only recheck purchases.
        if (!GoogleIAP.shared().isInit()) {
            GoogleIAP.shared().init(this);
        } else {
            GoogleIAP.shared().checkPurchase();
        }
    }

    private void checkPromotion() {
        VisualizerApp.checkPromotion();
        VisualizerApp.checkPromotionDate();
    }

    private void initWorkFlow() {

        // A returning user goes straight to switchPreviewMode, which at this point starts the
        // camera scan; a first run shows onboarding after a one-second delay instead.
        if (!VisualizerApp.isFirstRun()) {
            switchPreviewMode(NewPreviewInterface.PreviewMode.Normal);
        } else {
            binding.getRoot().postDelayed(showOnBoardingView, 1000);
        }

    }

    private void showUpgradePlan(View mainView) {
        // UpgradeDialog
        mainView.postDelayed(() -> {
            UpgradePlusDialog1 upgradeDialog = new UpgradePlusDialog1(mContext);
            upgradeDialog.setOnUpGradeDialogListener(new UpgradePlusDialog1.UpGradeDialogListener() {
                @Override
                public void onCancel() {
                    switchPreviewMode(NewPreviewInterface.PreviewMode.Normal);
                }

                @Override
                public void onComplete() {
                    switchPreviewMode(NewPreviewInterface.PreviewMode.Normal);
                }
            });

            upgradeDialog.show();
        }, 1000);

    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // The normal UI container is hidden while in picture-in-picture and shown again when
        // leaving.
        binding.constraintLayoutPipContainer.setVisibility(isInPictureInPictureMode ? View.INVISIBLE : View.VISIBLE);
        if (isInPictureInPictureMode) {
            registerPipReceiver();
        } else {
            // Leaving picture-in-picture expects the receiver to have been registered on entry;
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered.
            unregisterReceiver(mPipBroadcastReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the current preview fragment first; request code 200 is also passed
        // to ScreenRecordManager.
        if (mPreviewFragment != null) {
            mPreviewFragment.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case 200 ->
                    ScreenRecordManager.shared().onActivityResult(requestCode, resultCode, data);
            default -> {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown : " + event);

        // Without a preview fragment, keys get default handling only.
        if (mPreviewFragment == null)
            return super.onKeyDown(keyCode, event);

        // Back, Home and App Switch stop the preview fragment, and the event still goes to super
        // so the usual system behaviour follows.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mPreviewFragment.onStop();
                break;
            case KeyEvent.KEYCODE_HOME:
                mPreviewFragment.onStop();
                break;
            case KeyEvent.KEYCODE_APP_SWITCH:
                mPreviewFragment.onStop();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Camera-open notices are passed to both the toolbar and the tools fragments.
     */
    public void onCameraOpened(ICCamera camera, int deviceCategory) {
        mToolBarFragment.onCameraOpened(camera, deviceCategory);
        mToolsFragment.onCameraOpened(camera, deviceCategory);
    }

    public void saveImage(Bitmap bitmap) {
        // Posted to the main thread, so callers on other threads can hand in a frame; the sketch
        // is merged only while drawing mode shows the pad.
        runOnUiThread(() -> {
            if (binding.sketchPadView.getVisibility() == View.VISIBLE)
                ImageSaver.overlayBitmap(bitmap, binding.sketchPadView.getSketchPadBitmap());
            ImageSaver.saveToSDCard(mContext, bitmap);
        });
    }

    public NewPreviewFragment getCurrentPreviewFragment() {
        return mPreviewFragment;
    }

    public RecordFragment getRecordFragment() {
        return mRecordFragment;
    }

    public CameraCaptureFragment getCaptureFragment() {
        return mCameraCaptureFragment;
    }

    /**
     * Normal, Split and PiP swap the embedded fragment; FloatingWindow keeps the fragment and
     * moves the whole activity into system picture-in-picture. Each case shows a toast naming the
     * mode.
     */
    public void onPreviewMode(NewPreviewInterface.PreviewMode previewMode) {
        switch (previewMode) {
            case Normal, Split, PiP -> {
                switchPreviewMode(previewMode);
                toastPreviewMode(previewMode);
            }
            case FloatingWindow -> {
                enterFloatingWindow();
                toastPreviewMode(previewMode);
            }
        }
    }

    public void onCaptureMode(CameraCaptureFragment.CaptureFunctionType captureFunctionType) {
        mToolBarFragment.onCaptureMode(captureFunctionType);
    }

    public void enterFloatingWindow() {
        enterPictureInPictureMode(buildPiPSetting().build());
    }

    /**
     * synchronized because switches can come from the permission callback and from observers. The
     * first call only starts the camera scan and returns without storing the requested mode; the
     * scan callback later switches to Normal. Example: a first call with Split gives Normal once
     * permission is granted.
     */
    public synchronized void switchPreviewMode(NewPreviewInterface.PreviewMode previewMode) {
        Log.d(TAG, "switchPreviewMode : " + previewMode);

        if (!hasScannedCamera) {
            hasScannedCamera = true;
            startScanCamera();
            return;
        }

        // Requesting the current mode again does nothing, so no new fragment is made.
        if (previewMode.equals(mPreviewMode))
            return;

        NewPreviewFragment newPreview;
        switch (previewMode) {
            case Normal -> {
                newPreview = new NewPreviewNormalFragment();
            }
            case Split -> {
                newPreview = new NewPreviewSpiteFragment();
            }
            case PiP -> {
                newPreview = new NewPreviewPipFragment();
            }
            // Any other mode, such as FloatingWindow, gets a Normal fragment, while mPreviewMode
            // still records the requested mode.
            default -> {
                newPreview = new NewPreviewNormalFragment();
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // add on the first switch and replace after it; commitNow runs the transaction before the
        // fields below are updated.
        if (mPreviewFragment == null) {
            transaction.add(binding.frameLayoutPreview.getId(), newPreview).commitNow();
        } else {
            transaction.replace(binding.frameLayoutPreview.getId(), newPreview).commitNow();
        }

        mPreviewFragment = newPreview;
        mPreviewMode = previewMode;
    }

    public void toastPreviewMode(NewPreviewInterface.PreviewMode previewMode) {
        // Modes without a string return early, so no toast is shown.
        String show = "";
        switch (previewMode) {
            case Normal -> {
                show = getString(R.string.Single_Screen);
            }
            case Split -> {
                show = getString(R.string.Split_Screen);
            }
            case PiP -> {
                show = getString(R.string.Picture_in_Picture);
            }
            case FloatingWindow -> {
                show = getString(R.string.Floating_Window);
            }
            default -> {
                return;
            }
        }

        ToastToolKit.showToast(mContext, show);
    }

    //-------------------------------- Begin PictureInPicture Feature --------------------------------

    private PictureInPictureParams.Builder buildPiPSetting() {
        // At most three actions, fewer if the system allows fewer; ActionData must supply an entry
        // at each index below this count.
        int maxActionNum = Math.min(getMaxNumPictureInPictureActions(), 3);
        PictureInPictureParams.Builder params = new PictureInPictureParams.Builder();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int deviceWidth = metrics.widthPixels;
        int deviceHeight = metrics.heightPixels;
        // The window takes the display's shape, e.g. 1920 by 1080 pixels gives 16:9.
        params.setAspectRatio(new Rational(deviceWidth, deviceHeight));

        ArrayList<RemoteAction> lists = new ArrayList<>();
        ActionData actionData = new ActionData(this);
        for (int i = 0; i < maxActionNum; i++) {
            Intent intent = new Intent(actionData.get(i).getAction());
            // All actions use request code 0, but intents with different actions are not equal, so
            // each PendingIntent stays distinct.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            lists.add(new RemoteAction(actionData.get(i).getIcon(), actionData.get(i).getTitle(), actionData.get(i).getDescription(), pendingIntent));
        }
        params.setActions(lists);

        return params;
    }

    private void registerPipReceiver() {
        IntentFilter filter = new IntentFilter();
        // These are the three actions PipBroadcastReceiver handles; other broadcasts never reach
        // it.
        filter.addAction("pipRotate_cw");
        filter.addAction("pipRotate_ccw");
        filter.addAction("pipZoom");
        // From API 34, receivers registered at runtime must state whether they are exported, and
        // this one is registered exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(mPipBroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mPipBroadcastReceiver, filter);
        }
    }

    /**
     * An inner class, so it reaches the activity's current preview fragment. The action is never
     * null because the filter only admits the three actions, and an action it does not handle is
     * ignored.
     */
    public class PipBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Pip Receiver onReceive");
            switch (intent.getAction()) {
                case "pipRotate_cw" -> {
                    // Clockwise is passed as true and counterclockwise as false; the null check
                    // covers broadcasts that arrive before any preview fragment is attached.
                    if (mPreviewFragment != null)
                        mPreviewFragment.broadCastRotate(true);
                }

                case "pipRotate_ccw" -> {
                    if (mPreviewFragment != null)
                        mPreviewFragment.broadCastRotate(false);
                }

                case "pipZoom" -> {
                    if (mPreviewFragment != null)
                        mPreviewFragment.broadCastZoom();
                }
            }
        }
    }
    //---------------------------------- End PictureInPicture Feature ----------------------------------
}
