/*
 * Shows a collapsible side panel of camera controls as a Fragment on top of the camera preview.
 * The host injects the camera, matrix controller, GL preview view and a listener through setters.
 * setCamera swaps the source icon, shows or hides buttons by the camera's capability flags, and
 * subscribes to its light and camera-position LiveData. Every button click goes through one
 * dispatcher, which opens a popover anchored to the right of the button, flips a toggle, or calls
 * the listener. The last popover is kept so it can be dismissed, and whether the panel is open is
 * saved in VisualizerApp across onStop and onViewCreated.
 */
package com.solvevex.android.visualizer.controlpanels;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solvevex.android.camerakit.DocCam;
import com.solvevex.android.camerakit.ICAndroidCamera;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.camerakit.ICNetCameraVZX;
import com.solvevex.android.camerakit.ICNetCameraVisualizer;
import com.solvevex.android.camerakit.ICNetCameraWebRTC;
import com.solvevex.android.camerakit.ICNetCameraWhiteboard;
import com.solvevex.android.camerakit.ICNetCameraiDocCam;
import com.solvevex.android.camerakit.ICNetCameraiZiggi;
import com.solvevex.android.camerakit.ICUVCCameraDoCam;
import com.solvevex.android.camerakit.ICUVCCameraTotem120;
import com.solvevex.android.camerakit.ICUVCCameraV4K_AIT;
import com.solvevex.android.camerakit.ICUVCCameraV4K_PRO;
import com.solvevex.android.camerakit.ICUVCCameraV4K_Sunplus;
import com.solvevex.android.camerakit.ICUVCCameraVZR;
import com.solvevex.android.visualizer.Dialog.SolvevexAboutSmallDialog;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.OpenGL.GLCameraView2;
import com.solvevex.android.visualizer.PopoverView.CameraTextFilterPopoverView;
import com.solvevex.android.visualizer.PopoverView.DevicePopoverView2;
import com.solvevex.android.visualizer.PopoverView.ExposurePopoverView;
import com.solvevex.android.visualizer.PopoverView.FocusPopoverView;
import com.solvevex.android.visualizer.PopoverView.GridPopoverView;
import com.solvevex.android.visualizer.PopoverView.ResolutionPopoverView;
import com.solvevex.android.visualizer.PopoverView.RotatePopoverView;
import com.solvevex.android.visualizer.PopoverView.WhiteBalancePopoverView;
import com.solvevex.android.visualizer.PopoverView.ZoomPopoverView;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.ReviewModeActivity;
import com.solvevex.android.visualizer.VisualizerApp;
import com.solvevex.android.visualizer.toolkit.MathToolkit;
import com.solvevex.android.visualizer.toolkit.MatrixController;
import com.solvevex.android.visualizer.toolkit.MediaData;
import com.solvevex.android.visualizer.toolkit.ui.PopoverView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

/**
 * setControlPanelListener must be called before the freeze, device, zoom and resolution actions
 * run, because those paths call mListener without checking it for null.
 */
public class CameraControlPanelOne extends Fragment {

    /**
     * Built from the runtime class name, so a subclass logs under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();
    private OnControlPanelListener mListener;
    private Context mContext;
    /**
     * Stays null until setCamera is called; while it is null, most click actions return at once.
     */
    private ICCamera mCamera;
    private MatrixController mMatrixController;
    /**
     * Holds only the most recently shown popover; the resolution selector and hidePopoverView
     * dismiss whatever this points to at that moment.
     */
    private PopoverView mPopoverView;
    private GLCameraView2 mCameraView;

    /**
     * Looked up in onViewCreated, so toggleFullScreen can only be used after the view exists.
     */
    private LinearLayout container;

    /**
     * The menu button is visible exactly when the panel is collapsed; showPanel, closePanel and
     * onStop all rely on this.
     */
    @BindView(R.id.imageButton_menu)
    ImageButton imageButtonMenu;
    @BindView(R.id.imageButton_close)
    ImageButton imageButtonClose;
    @BindView(R.id.circleImageView_review_mode)
    CircleImageView circleImageViewReviewMode;

    @BindView(R.id.constraintLayout_container)
    ConstraintLayout constraintLayoutContainer;

    @BindView(R.id.imageButton_cam)
    ImageButton imageButtonCam;
    @BindView(R.id.imageButton_resolution)
    ImageButton imageButtonResolution;
    @BindView(R.id.imageButton_exposure)
    ImageButton imageButtonExposure;
    @BindView(R.id.imageButton_wb)
    ImageButton imageButtonWb;
    @BindView(R.id.imageButton_focus)
    ImageButton imageButtonFocus;
    @BindView(R.id.imageButton_light)
    ImageButton imageButtonLight;
    @BindView(R.id.imageButton_rotate)
    ImageButton imageButtonRotate;
    @BindView(R.id.imageButton_zoom)
    ImageButton imageButtonZoom;
    @BindView(R.id.imageButton_filter)
    ImageButton imageButtonFilter;
    @BindView(R.id.imageButton_freeze)
    ImageButton imageButtonFreeze;
    @BindView(R.id.imageButton_display)
    ImageButton imageButtonDisplay;
    /**
     * Capability flags are written in updateCameraSupported on the calling thread and read later
     * inside the Runnable posted to the UI thread.
     */
    private boolean isSupportExposure;
    private boolean isSupportResolution;
    private boolean isSupportWBMode;
    private boolean isSupportAutoFocusMode;
    private boolean isSupportLightMode;
    private boolean isSupportSwitchCamera;
    Unbinder unbinder;


    /**
     * The stored context feeds Glide and the permission check; goReviewMode casts it to Activity,
     * so the host must be an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.controlpanel_camera_1, container, false);
        // Binds the @BindView fields and the @OnClick handler; before this call every bound field
        // is null.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        container = rootView.findViewById(R.id.container);
        // Reopens the panel if it was open at the last onStop, by firing the click listener
        // ButterKnife installed on the menu button, which routes to showPanel.
        if (VisualizerApp.isShowLeftBar()) {
            imageButtonMenu.callOnClick();
        }
    }

    @Override
    public void onStop() {
        // Saves true when the menu button is hidden, meaning the panel was open; onViewCreated
        // reads it back on the next view creation.
        VisualizerApp.setShowLeftBar(!(imageButtonMenu.getVisibility() == View.VISIBLE));
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener does not survive detach, so the host has to call setControlPanelListener
        // again after re-attaching.
        mListener = null;
    }

    /**
     * Implemented by the host to act on choices made in the panel: freeze, resolution, camera
     * selection, front/back switch and zoom level.
     */
    public interface OnControlPanelListener {
        void toggleFreeze(boolean freeze);

        void setResolution(String res);

        void selectCamera(ICCamera camera);

        void switchCamera(int value);

        void setZoom(float value);
    }

    @Override
    public void onDestroyView() {
        Log.d("CameraControlPanelOne", "onDestroyView");
        super.onDestroyView();
    }

    @OnClick({
            R.id.imageButton_menu,
            R.id.imageButton_close,
            R.id.circleImageView_review_mode,
            R.id.imageButton_cam,
            R.id.imageButton_resolution,
            R.id.imageButton_exposure,
            R.id.imageButton_wb,
            R.id.imageButton_focus,
            R.id.imageButton_light,
            R.id.imageButton_rotate,
            R.id.imageButton_zoom,
            R.id.imageButton_filter,
            R.id.imageButton_freeze,
            R.id.imageButton_display,
            R.id.imageButton_solvevex
    })
    @Optional
    public void onViewClicked(View view) {
        // Each id maps to a single action: panel show or close, review mode, a popover anchored to
        // the clicked view, or a direct toggle.
        switch (view.getId()) {
            case R.id.imageButton_menu:
                showPanel();
                break;
            case R.id.imageButton_close:
                closePanel();
                break;
            case R.id.circleImageView_review_mode:
                goReviewMode();
                break;
            case R.id.imageButton_cam:
                showDevicePopoverView(view);
                break;
            case R.id.imageButton_resolution:
                showResolutionPopoverView(view);
                break;
            case R.id.imageButton_exposure:
                showExposurePopoverView(view);
                break;
            case R.id.imageButton_wb:
                showWhiteBalancePopoverView(view);
                break;
            case R.id.imageButton_focus:
                showFocusPopoverView(view);
                break;
            case R.id.imageButton_light:
                toggleCameraLight();
                break;
            case R.id.imageButton_rotate:
                showRotatePopoverView(view);
                break;
            case R.id.imageButton_zoom:
                showZoomPopoverView(view);
                break;
            case R.id.imageButton_filter:
                showCameraTextFilterPopoverView(view);
                break;
            case R.id.imageButton_freeze:
                toggleFreeze();
                break;
            case R.id.imageButton_display:
                showGridPopoverView(view);
                break;
            case R.id.imageButton_solvevex:
                showSolvevexDialog();
                break;
        }
    }

    /**
     * The button's selected state is the source of truth: it is flipped first, then pushed to the
     * camera, e.g. unselected becomes selected and the light is set on.
     */
    private void toggleCameraLight() {
        if (mCamera == null)
            return;

        imageButtonLight.setSelected(!imageButtonLight.isSelected());
        mCamera.setPrimaryLightState(imageButtonLight.isSelected() ? ICCamera.PrimaryLightState.on : ICCamera.PrimaryLightState.off);
    }

    /**
     * true hides the control container (GONE) for full screen; false shows it again.
     */
    public void toggleFullScreen(boolean tag) {
        container.setVisibility(tag ? View.GONE : View.VISIBLE);
    }

    /**
     * The new selection state is sent to the listener, so a selected button means the preview is
     * frozen.
     */
    private void toggleFreeze() {
        if (mCamera == null)
            return;

        imageButtonFreeze.setSelected(!imageButtonFreeze.isSelected());
        mListener.toggleFreeze(imageButtonFreeze.isSelected());
    }


    /**
     * Opening the panel hides both the menu button and the review thumbnail; the null checks skip
     * the work when views are not bound.
     */
    private void showPanel() {
        if (imageButtonMenu != null && constraintLayoutContainer != null) {
            imageButtonMenu.setVisibility(View.GONE);
            circleImageViewReviewMode.setVisibility(View.GONE);
            constraintLayoutContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses showPanel; the visibility of the menu button is what onStop later saves as the
     * panel state.
     */
    private void closePanel() {
        if (imageButtonMenu != null && constraintLayoutContainer != null) {
            imageButtonMenu.setVisibility(View.VISIBLE);
            circleImageViewReviewMode.setVisibility(View.VISIBLE);
            constraintLayoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the thumbnail in this order: the given path, then the last photo path from
     * MediaData, then a black placeholder drawable. Both caches are off so a new file at an old
     * path is reloaded, and the image is sized to a square of 50dp converted to pixels.
     */
    public void updateButtonImage(final String imgPath) {
        int pxSize = (int) MathToolkit.dpTopx(mContext, 50);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .override(pxSize, pxSize);

        if (imgPath != null) {
            Glide.with(mContext).load(imgPath)
                    .apply(options)
                    .into(circleImageViewReviewMode);
        } else {
            String recentPhotoPath = MediaData.getInstance().getLastPhotoPath();
            if (recentPhotoPath != null) {
                Glide.with(mContext).load(recentPhotoPath)
                        .apply(options)
                        .into(circleImageViewReviewMode);
            } else {
                Glide.with(mContext).load(R.drawable.black80_80)
                        .apply(options)
                        .into(circleImageViewReviewMode);
            }
        }

    }

    /**
     * Passed on to the zoom and rotate popovers, which adjust the preview through it.
     */
    public void setMatrixController(MatrixController matrixController) {
        mMatrixController = matrixController;
    }

    /**
     * Passed on to the text filter popover.
     */
    public void setCameraView(GLCameraView2 cameraView) {
        mCameraView = cameraView;
    }

    /**
     * The camera is stored even when the fragment is detached; the icon and button updates that
     * follow return early in that case.
     */
    public void setCamera(final ICCamera camera) {
        mCamera = camera;
        updateCameraIcon(mCamera);
        updateCameraSupported(mCamera);
    }


    /**
     * Posts to the UI thread, so it may be called from any thread. Camera types not listed keep
     * the previous icon; some types share an icon, such as the two V4K variants, and iDocCam with
     * WebRTC.
     */
    private void updateCameraIcon(final ICCamera camera) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (camera instanceof ICAndroidCamera) {
                    imageButtonCam.setImageResource(R.drawable.cam_builtin);
                } else if (camera instanceof ICNetCameraiZiggi) {
                    imageButtonCam.setImageResource(R.drawable.cam_ziggi);
                } else if (camera instanceof ICNetCameraVZX) {
                    imageButtonCam.setImageResource(R.drawable.cam_vzr);
                } else if (camera instanceof ICNetCameraiDocCam || camera instanceof ICNetCameraWebRTC) {
                    imageButtonCam.setImageResource(R.drawable.cam_idoccam);
                } else if (camera instanceof ICNetCameraVisualizer) {
                    imageButtonCam.setImageResource(R.drawable.cam_visualizer);
                } else if (camera instanceof ICNetCameraWhiteboard) {
                    imageButtonCam.setImageResource(R.drawable.cam_whiteboard);
                } else if (camera instanceof ICUVCCameraDoCam) {
                    imageButtonCam.setImageResource(R.drawable.img_source_docam);
                } else if (camera instanceof ICUVCCameraV4K_AIT) {
                    imageButtonCam.setImageResource(R.drawable.img_source_v4k);
                } else if (camera instanceof ICUVCCameraV4K_Sunplus) {
                    imageButtonCam.setImageResource(R.drawable.img_source_v4k);
                } else if (camera instanceof ICUVCCameraV4K_PRO) {
                    imageButtonCam.setImageResource(R.drawable.img_source_v4kpro);
                } else if (camera instanceof ICUVCCameraVZR) {
                    imageButtonCam.setImageResource(R.drawable.img_source_vzr);
                } else if (camera instanceof ICUVCCameraTotem120) {
                    imageButtonCam.setImageResource(R.drawable.cam_totem120);
                }


            }

        });
    }

    /**
     * Exposure, white balance and light need both the feature and its control to show a button;
     * resolution, autofocus and switching each use a single check.
     */
    private void updateCameraSupported(final ICCamera camera) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        isSupportExposure = camera.isSupportExposureMode() && camera.isSupportExposureModeControl();
        isSupportResolution = camera.isSupportResolutionControl();
        isSupportWBMode = camera.isSupportWhiteBalanceValue() && camera.isSupportWhiteBalanceModeControl();
        isSupportAutoFocusMode = camera.isSupportAutoFocusMode();
        isSupportLightMode = camera.isSupportPrimaryLight() && camera.isSupportPrimaryLightControl();
        isSupportSwitchCamera = camera.isSupportSwitchCamera();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageButtonExposure.setVisibility(isSupportExposure ? View.VISIBLE : View.GONE);
                imageButtonResolution.setVisibility(isSupportResolution ? View.VISIBLE : View.GONE);
                imageButtonWb.setVisibility(isSupportWBMode ? View.VISIBLE : View.GONE);
                imageButtonFocus.setVisibility(isSupportAutoFocusMode ? View.VISIBLE : View.GONE);
                imageButtonLight.setVisibility(isSupportLightMode ? View.VISIBLE : View.GONE);
                // The light button starts from the camera's current light state, and LiveData
                // updates keep it in step after that.
                if (isSupportLightMode) {
                    boolean light = ICCamera.PrimaryLightState.on.equals(camera.getPrimaryLightState());
                    imageButtonLight.setSelected(light);
                    observeLightStatus(camera, activity);
                }
                // Position changes are only observed for cameras that can switch, because they
                // drive whether the focus button is shown.
                if (isSupportSwitchCamera) {
                    observeCamPositionStatus(camera, activity);
                }
            }
        });
    }

    /**
     * Kept as one field instance so removeObserver can find it, which stops repeated setCamera
     * calls from registering it twice on the same LiveData.
     */
    private final Observer<Boolean> LightObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean light) {
            Log.d(TAG, "onChanged light: " + light);
            imageButtonLight.setSelected(light);
        }
    };
    /**
     * On each position change, autofocus support is read again from the current mCamera and the
     * focus button is shown or hidden to match.
     */
    private final Observer<Integer> CamPositionObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer camPosition) {
            Log.d(TAG, "onChanged camPosition : " + camPosition);
            boolean autofocus = mCamera.isSupportAutoFocusMode();
            imageButtonFocus.setVisibility(autofocus ? View.VISIBLE : View.GONE);
        }
    };

    private void observeLightStatus(final ICCamera camera, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null LiveData means the camera does not expose this property, and nothing is
                // observed.
                LiveData<Boolean> lightLive = camera.getBooleanLiveData(DocCam.CameraProperty.Light);
                if(lightLive == null){
                    return;
                }
                lightLive.removeObserver(LightObserver);
                // Tied to the hosting MainActivity's lifecycle, not the fragment's, and the cast
                // requires the host to be MainActivity.
                lightLive.observe((MainActivity) activity, LightObserver);
            }
        });
    }

    private void observeCamPositionStatus(final ICCamera camera, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same remove-then-observe pattern as the light status, using the integer
                // camera-position property.
                LiveData<Integer> camPosition = camera.getIntegerLiveData(DocCam.CameraProperty.CamPosition);
                if(camPosition == null){
                    return;
                }
                camPosition.removeObserver(CamPositionObserver);
                camPosition.observe((MainActivity) activity, CamPositionObserver);
            }
        });
    }

    /**
     * Disables and dims to half opacity the camera, resolution and review controls during
     * recording; onRecordingStop restores them, so calls should come in pairs.
     */
    public void onRecordingStart() {
        imageButtonCam.setEnabled(false);
        imageButtonResolution.setEnabled(false);
        circleImageViewReviewMode.setEnabled(false);
        imageButtonCam.setAlpha(0.5f);
        imageButtonResolution.setAlpha(0.5f);
        circleImageViewReviewMode.setAlpha(0.5f);
    }

    /**
     * Sets enabled and alpha back to 1.0 for the three controls that onRecordingStart changed.
     */
    public void onRecordingStop() {
        imageButtonCam.setEnabled(true);
        imageButtonResolution.setEnabled(true);
        circleImageViewReviewMode.setEnabled(true);
        imageButtonCam.setAlpha(1.0f);
        imageButtonResolution.setAlpha(1.0f);
        circleImageViewReviewMode.setAlpha(1.0f);
    }


    /**
     * Picking the camera already in use is ignored through equals; a front/back choice goes
     * straight to the listener as switchCamera.
     */
    private void showDevicePopoverView(View anchorView) {
        DevicePopoverView2 devicePopover = new DevicePopoverView2(getContext());
        devicePopover.setDevice(mCamera, anchorView, new DevicePopoverView2.DevicePopoverListener() {
            @Override
            public void selectCamera(ICCamera newCamera) {
                if (!newCamera.equals(mCamera))
                    mListener.selectCamera(newCamera);
            }

            @Override
            public void switchFacing(int camPosition) {
                Log.d("switchCamera", String.valueOf(camPosition));
                mListener.switchCamera(camPosition);
            }
        });
        devicePopover.showOnRight(anchorView);
        mPopoverView = devicePopover;
    }

    /**
     * The zoom callback forwards each value to the listener; the matrix controller gives the
     * popover its starting state.
     */
    private void showZoomPopoverView(View anchorView) {
        if (mCamera == null)
            return;
        ZoomPopoverView zoomPopover = new ZoomPopoverView(getContext());
        zoomPopover.setZoomData(mMatrixController, 19, anchorView, new ZoomPopoverView.OnAdjusterListener() {
            @Override
            public void zoomValueChanged(float value) {
                mListener.setZoom(value);
            }
        });
        zoomPopover.showOnRight(anchorView);
        mPopoverView = zoomPopover;
    }

    /**
     * Public so the host can open the rotate popover itself; rotation is applied through the
     * matrix controller handed to the popover.
     */
    public void showRotatePopoverView(View anchorView) {
        if (mCamera == null)
            return;
        RotatePopoverView rotatePopoverView = new RotatePopoverView(getContext());
        rotatePopoverView.setOnAdjusterListener(mMatrixController, anchorView);
        rotatePopoverView.showOnRight(anchorView);
        mPopoverView = rotatePopoverView;
    }

    private void showResolutionPopoverView(View anchorView) {
        if (mCamera == null)
            return;
        ResolutionPopoverView resolutionPopoverView = new ResolutionPopoverView(getContext());

        // Reads the supported list and the current value from the camera each time, so the popover
        // reflects the camera in use when it opens.
        resolutionPopoverView.setResolutionData(mCamera.getSupportedResolutions(),
                mCamera.getCurrentResolution(),
                anchorView,
                new ResolutionPopoverView.OnSelectorListener() {
                    @Override
                    public void onResolutionSelected(String resolution) {
                        // Choosing the current resolution again only closes the popover; no
                        // listener call is made.
                        if (!resolution.equals(mCamera.getCurrentResolution()))
                            mListener.setResolution(resolution);

                        // mPopoverView points to this popover here, because it is assigned right
                        // after showOnRight and before any selection can happen.
                        mPopoverView.dismiss();
                    }
                }
        );
        resolutionPopoverView.showOnRight(anchorView);
        mPopoverView = resolutionPopoverView;
    }


    /**
     * The exposure, white balance and focus popovers take the camera itself and apply changes to
     * it directly, without going through the listener.
     */
    private void showExposurePopoverView(View anchorView) {
        if (mCamera == null)
            return;
        ExposurePopoverView exposurePopoverView = new ExposurePopoverView(getContext());
        exposurePopoverView.setExposureData(mCamera, anchorView);
        exposurePopoverView.showOnRight(anchorView);
        mPopoverView = exposurePopoverView;
    }

    private void showWhiteBalancePopoverView(View anchorView) {
        if (mCamera == null)
            return;
        WhiteBalancePopoverView whiteBalancePopoverView = new WhiteBalancePopoverView(getContext());
        whiteBalancePopoverView.setWhiteBalanceData(mCamera, anchorView);
        whiteBalancePopoverView.showOnRight(anchorView);
        mPopoverView = whiteBalancePopoverView;
    }

    private void showFocusPopoverView(View anchorView) {
        if (mCamera == null)
            return;
        FocusPopoverView focusPopoverView = new FocusPopoverView(getContext());
        focusPopoverView.setFocusData(mCamera, anchorView);
        focusPopoverView.showOnRight(anchorView);
        mPopoverView = focusPopoverView;
    }

    /**
     * The filter popover works on the GL camera view, not the camera, although it still requires a
     * camera to be set.
     */
    private void showCameraTextFilterPopoverView(View anchorView) {
        if (mCamera == null)
            return;
        CameraTextFilterPopoverView cameraTextFilterPopoverView = new CameraTextFilterPopoverView(getContext());
        cameraTextFilterPopoverView.setFilterData(mCameraView, anchorView);
        cameraTextFilterPopoverView.showOnRight(anchorView);
        mPopoverView = cameraTextFilterPopoverView;
    }

    /**
     * Needs no camera; it edits MainActivity's grid overlay, so the host must be a MainActivity.
     */
    private void showGridPopoverView(View anchorView) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }
        GridPopoverView gridPopoverView = new GridPopoverView(getContext());
        gridPopoverView.setData(anchorView, mainActivity.getGridView());
        gridPopoverView.showOnRight(anchorView);
        mPopoverView = gridPopoverView;
    }

    private void showSolvevexDialog() {
        // requireNonNull throws if the fragment is not attached when the dialog is requested.
        Context context = Objects.requireNonNull(getContext());
        new SolvevexAboutSmallDialog(context).show();
    }

    /**
     * Without storage read permission it only requests it, with request code 104; the review
     * screen does not open on that tap, so the user has to tap again after granting.
     */
    private void goReviewMode() {
        if (ContextCompat.checkSelfPermission((Activity) mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 104);
        } else {
            Intent intent = new Intent();
            intent.setClass(getContext(), ReviewModeActivity.class);
            ((Activity) mContext).startActivity(intent);
        }
    }

    /**
     * Dismisses only the last popover shown; the reference is kept afterwards, so a later call may
     * dismiss one that is already closed.
     */
    public void hidePopoverView() {
        if (mPopoverView != null) {
            mPopoverView.dismiss();
        }
    }


    /**
     * Replaces any earlier listener; onDetach clears it again.
     */
    public void setControlPanelListener(OnControlPanelListener listener) {
        mListener = listener;
    }
}
