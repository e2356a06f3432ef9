/*
 * Supplies a grid of camera and preview control buttons, each of which opens a settings popup or
 * toggles the light, and keeps each button's selected state in step with the value it controls.
 * The eight ImageButtons are built once in the constructor. setCamera then fills the visible list
 * with only the buttons whose target is present: the MatrixController, the GridLinesView, or a
 * capability the camera reports. At the same time it registers LiveData observers that highlight a
 * button whenever its setting differs from the neutral state and refresh any popup already
 * created. Because the support checks read mMatrixController and mGridLinesView,
 * setMatrixController and setGridLinesView must run before setCamera, and unObserveStatus detaches
 * the observers again.
 */
package com.solvevex.android.visualizer.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.solvevex.android.camerakit.DocCam;
import com.solvevex.android.camerakit.ICCamera;
import com.solvevex.android.visualizer.BaswePopupWindow.ExposurePopupWindow;
import com.solvevex.android.visualizer.BaswePopupWindow.FocusPopupWindow;
import com.solvevex.android.visualizer.BaswePopupWindow.GridPopupWindow;
import com.solvevex.android.visualizer.BaswePopupWindow.MirrorPopupWindow;
import com.solvevex.android.visualizer.BaswePopupWindow.RotatePopupWindow;
import com.solvevex.android.visualizer.BaswePopupWindow.WhiteBalancePopupWindow;
import com.solvevex.android.visualizer.BaswePopupWindow.ZoomPopupWindow;
import com.solvevex.android.visualizer.MainActivity;
import com.solvevex.android.visualizer.R;
import com.solvevex.android.visualizer.Toolkit.MatrixController;
import com.solvevex.android.visualizer.Toolkit.UI.customView.GridLinesView;
import com.solvevex.android.visualizer.Vibrate.VibratorManager;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private final Context mContext;
    private GridLinesView mGridLinesView;
    private MatrixController mMatrixController;
    private ICCamera mCamera;

    /**
     * ImageButtons in display order, rebuilt on each observeStatus call; adapter positions and the
     * popup anchor index from the tag both index into this list.
     */
    private final ArrayList buttons = new ArrayList();
    private ImageButton imageButtonZoom;
    private ImageButton imageButtonRotate;
    private ImageButton imageButtonMirror;
    private ImageButton imageButtonGrid;
    private ImageButton imageButtonExposure;
    private ImageButton imageButtonWhiteBalance;
    private ImageButton imageButtonFocus;
    private ImageButton imageButtonLight;

    private ZoomPopupWindow zoomPopupWindow;
    private RotatePopupWindow rotatePopupWindow;
    private MirrorPopupWindow mirrorPopupWindow;
    private GridPopupWindow gridPopupWindow;
    private ExposurePopupWindow exposurePopupWindow;
    private WhiteBalancePopupWindow whiteBalancePopupWindow;
    private FocusPopupWindow focusPopupWindow;

    /**
     * Last mirror flags seen by the mirror observers; both feed the one mirror button, which is
     * selected when either is true.
     */
    private boolean isMirrorV;
    private boolean isMirrorH;
    /**
     * Last exposure value and lock state from the camera, shared by the two exposure observers so
     * that either one can recompute the exposure button's selected state.
     */
    private int exposure = 0;
    private boolean isExposureLock = false;

    /**
     * Focus flags start as not manual and continuous auto, the combination updateFocusView shows
     * as unselected.
     */
    private boolean isMF = false;
    private boolean isAFC = true;

    /**
     * The constructor only creates the buttons; getCount stays 0 until setCamera has filled the
     * list.
     */
    public GridViewAdapter(Context context) {
        mContext = context;
        initButtons();
    }

    @Override
    public int getCount() {
        return buttons.size();
    }

    @Override
    public Object getItem(int position) {
        return buttons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the button's resource id, so each row keeps a fixed id whatever its
        // position.
        return ((ImageButton) buttons.get(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never used; each position always returns the same button instance held in
        // the list.
        ImageButton button = ((ImageButton) buttons.get(position));
        button.setOnClickListener(this);
        // The tag is the index of the button that the popup is shown at
        button.setTag(Integer.valueOf(position <= 4 ? 0 : 5));
        return button;
    }

    /**
     * Sets each button's id to the resource id that onClick dispatches on; clearing the background
     * leaves only the drawable visible.
     */
    public void initButtons() {
        imageButtonZoom = new ImageButton(mContext);
        imageButtonZoom.setBackground(null);
        imageButtonZoom.setImageResource(R.drawable.new_drawable_zoom_background);
        imageButtonZoom.setId(R.id.imageButton_zoom);

        imageButtonRotate = new ImageButton(mContext);
        imageButtonRotate.setBackground(null);
        imageButtonRotate.setImageResource(R.drawable.new_drawable_rotate_background);
        imageButtonRotate.setId(R.id.imageButton_rotate);

        imageButtonMirror = new ImageButton(mContext);
        imageButtonMirror.setBackground(null);
        imageButtonMirror.setImageResource(R.drawable.new_drawable_flip_background);
        imageButtonMirror.setId(R.id.imageButton_mirror);

        imageButtonGrid = new ImageButton(mContext);
        imageButtonGrid.setBackground(null);
        imageButtonGrid.setImageResource(R.drawable.new_drawable_grid_background);
        imageButtonGrid.setId(R.id.imageButton_grid);

        imageButtonExposure = new ImageButton(mContext);
        imageButtonExposure.setBackground(null);
        imageButtonExposure.setImageResource(R.drawable.new_drawable_exposure_background);
        imageButtonExposure.setId(R.id.imageButton_exposure);

        imageButtonWhiteBalance = new ImageButton(mContext);
        imageButtonWhiteBalance.setBackground(null);
        imageButtonWhiteBalance.setImageResource(R.drawable.new_drawable_white_balance_background);
        imageButtonWhiteBalance.setId(R.id.imageButton_wb);

        imageButtonFocus = new ImageButton(mContext);
        imageButtonFocus.setBackground(null);
        imageButtonFocus.setImageResource(R.drawable.new_drawable_focus_background);
        imageButtonFocus.setId(R.id.imageButton_focus);

        imageButtonLight = new ImageButton(mContext);
        imageButtonLight.setBackground(null);
        imageButtonLight.setImageResource(R.drawable.new_drawable_light_background);
        imageButtonLight.setId(R.id.imageButton_light);
    }

    public void setGridLinesView(GridLinesView view) {
        mGridLinesView = view;
    }

    public void setMatrixController(MatrixController matrixController) {
        mMatrixController = matrixController;
    }

    /**
     * Stores the camera, then rebuilds the button list and its observers against that camera; call
     * dataSetUpdate afterwards so the grid shows the new list.
     */
    public void setCamera(ICCamera camera) {
        mCamera = camera;

        observeStatus(mCamera);
    }

    /**
     * Zoom, rotate and mirror depend only on a MatrixController being set, and grid only on a
     * GridLinesView; the other four depend on camera capability queries. Buttons are added in a
     * fixed order, which sets their grid positions and therefore their tags. Each button added
     * also gets its observer registered.
     */
    private void observeStatus(ICCamera camera) {
        boolean isSupportZoom = mMatrixController != null;
        boolean isSupportRotate = mMatrixController != null;
        boolean isSupportMirror = mMatrixController != null;
        boolean isSupportGrid = mGridLinesView != null;
        boolean isSupportExposure = camera.isSupportExposureMode() && camera.isSupportExposureModeControl();
        boolean isSupportWhiteBalance = camera.isSupportWhiteBalanceValue() && camera.isSupportWhiteBalanceModeControl();
        boolean isSupportFocus = camera.isSupportAutoFocusMode();
        boolean isSupportLight = camera.isSupportPrimaryLight() && camera.isSupportPrimaryLightControl();

        // Clearing first means a repeated setCamera replaces the list instead of appending
        // duplicate buttons.
        buttons.clear();

        if (isSupportZoom) {
            buttons.add(imageButtonZoom);
            observeZoomStatus(mMatrixController);
        }

        if (isSupportRotate) {
            buttons.add(imageButtonRotate);
            observeRotateStatus(mMatrixController);
        }

        if (isSupportMirror) {
            buttons.add(imageButtonMirror);
            observeMirrorStatus(mMatrixController);
        }

        if (isSupportGrid) {
            buttons.add(imageButtonGrid);
            observeGirdMode(mGridLinesView);
        }

        if (isSupportExposure) {
            buttons.add(imageButtonExposure);
            observeExposureStatus(camera);
        }

        if (isSupportWhiteBalance) {
            buttons.add(imageButtonWhiteBalance);
            observeWhiteBalanceStatus(camera);
        }

        if (isSupportFocus) {
            buttons.add(imageButtonFocus);
            observeFocusStatus(camera);
        }

        if (isSupportLight) {
            buttons.add(imageButtonLight);
            // The light observer needs an Activity to run on the UI thread and a MainActivity as
            // its lifecycle owner, so mContext must be that activity.
            observeLightStatus(camera, (Activity) mContext);
        }
    }

    /**
     * Removes every observer that observeStatus may have added, looking the camera LiveData up
     * again by property. A null LiveData is skipped, so this can be called even when some features
     * were never observed.
     */
    public void unObserveStatus() {
        if (mMatrixController != null) {
            mMatrixController.liveDataZoom.removeObserver(zoomObserver);
            mMatrixController.liveDataRotate.removeObserver(rotateObserver);
            mMatrixController.liveDataMirrorH.removeObserver(mirrorHObserver);
            mMatrixController.liveDataMirrorV.removeObserver(mirrorVObserver);
        }

        if (mGridLinesView != null) {
            mGridLinesView.liveDataGrid.removeObserver(gridObserver);
        }

        if (mCamera != null) {
            LiveData<Integer> exposureLiveData = mCamera.getIntegerLiveData(DocCam.CameraProperty.Exposure);
            if (exposureLiveData != null) {
                exposureLiveData.removeObserver(exposureObserver);
            }
            // The Boolean LiveData for the Exposure property carries the lock state, and the
            // Integer one carries the value; the same pairing holds for WhiteBalance.
            LiveData<Boolean> exposureLockLiveData = mCamera.getBooleanLiveData(DocCam.CameraProperty.Exposure);
            if (exposureLockLiveData != null) {
                exposureLockLiveData.removeObserver(exposureLockObserver);
            }

            LiveData<Integer> whiteBalanceLiveData = mCamera.getIntegerLiveData(DocCam.CameraProperty.WhiteBalance);
            if (whiteBalanceLiveData != null) {
                whiteBalanceLiveData.removeObserver(wbObserver);
            }
            LiveData<Boolean> whiteBalanceLockLiveData = mCamera.getBooleanLiveData(DocCam.CameraProperty.WhiteBalance);
            if (whiteBalanceLockLiveData != null) {
                whiteBalanceLockLiveData.removeObserver(wbLockObserver);
            }

            LiveData<Boolean> autoFocusLiveData = mCamera.getBooleanLiveData(DocCam.CameraProperty.AutoFocus);
            if (autoFocusLiveData != null) {
                autoFocusLiveData.removeObserver(autoFocusObserver);
            }
            LiveData<Boolean> manualFocusLiveData = mCamera.getBooleanLiveData(DocCam.CameraProperty.ManualFocus);
            if (manualFocusLiveData != null) {
                manualFocusLiveData.removeObserver(manualFocusObserver);
            }

            LiveData<Boolean> lightLiveData = mCamera.getBooleanLiveData(DocCam.CameraProperty.Light);
            if (lightLiveData != null) {
                lightLiveData.removeObserver(lightObserver);
            }
        }
    }

    /**
     * Rebuilds the grid from the current button list, for example after setCamera has changed
     * which buttons are supported.
     */
    public void dataSetUpdate() {
        notifyDataSetChanged();
    }

    /**
     * Puts everything back to neutral: rotation 0, no mirroring, zoom 1.0, grid mode 0, the
     * camera's default exposure, auto white balance, light off and continuous autofocus. The
     * matrix calls are not guarded, so a MatrixController must be set before this is used. The
     * observers then clear the button highlights.
     */
    public void resetAll() {
        mMatrixController.setRotate(0);
        mMatrixController.setMirrorH(false);
        mMatrixController.setMirrorV(false);
        mMatrixController.setCenterZoomValue(1.0F);

        if (mGridLinesView != null) {
            mGridLinesView.setGridMode(0);
        }

        if (mCamera != null) {
            mCamera.setExposureValue(mCamera.getExposureValue(ICCamera.ValueType.defaults));
            mCamera.setWhiteBalanceMode(ICCamera.WhiteBalanceMode.auto);
            mCamera.setPrimaryLightState(ICCamera.PrimaryLightState.off);
            mCamera.setAutoFocusMode(ICCamera.AutoFocusMode.continuous);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tag written in getView is the list index of the button used as the popup anchor, 0
        // or 5.
        int direction = Integer.parseInt(v.getTag().toString());

        if (id == R.id.imageButton_zoom) {
            // Each popup is anchored at buttons.get(direction), not at the clicked button; for
            // example a tap on position 7 shows its popup at the button in position 5.
            showZoomPopoverView(direction);
        } else if (id == R.id.imageButton_rotate) {
            showRotatePopoverView(direction);
        } else if (id == R.id.imageButton_mirror) {
            showMirrorPopoverView(direction);
        } else if (id == R.id.imageButton_grid) {
            showGridPopoverView(direction);
        } else if (id == R.id.imageButton_exposure) {
            showExposurePopoverView(direction);
        } else if (id == R.id.imageButton_wb) {
            showWhiteBalancePopupWindow(direction);
        } else if (id == R.id.imageButton_focus) {
            showFocusPopupWindow(direction);
        } else if (id == R.id.imageButton_light) {
            // The light has no popup; tapping it toggles the lamp directly.
            toggleLight(v);
        }
    }

    private void showZoomPopoverView(int direction) {
        // Each popup is created lazily on first use and then reused, so its listener is attached
        // only once.
        if (zoomPopupWindow == null) {
            zoomPopupWindow = new ZoomPopupWindow(mContext);
            zoomPopupWindow.setZoomSettingListener(value -> mMatrixController.setCenterZoomValue(value));
        }

        // The popup is refreshed with the current zoom before it is shown, so it opens at the live
        // value.
        zoomPopupWindow.updateZoomView(mMatrixController.getZoomValue());
        zoomPopupWindow.showPopupWindow((View) buttons.get(direction));
    }

    private void showRotatePopoverView(int direction) {
        if (rotatePopupWindow == null) {
            rotatePopupWindow = new RotatePopupWindow(mContext);
            // The popup reports a numeric value that is cast to int degrees for the
            // MatrixController.
            rotatePopupWindow.setRotateSettingListener(value -> mMatrixController.setRotate((int) value));
        }
        // The controller is handed over on every show, and the view is updated after showing
        // rather than before.
        rotatePopupWindow.setMatrixController(mMatrixController);
        rotatePopupWindow.showPopupWindow((View) buttons.get(direction));
        rotatePopupWindow.updateRotateView(mMatrixController.getRotateValue());
    }

    private void showMirrorPopoverView(int direction) {
        if (mirrorPopupWindow == null) {
            mirrorPopupWindow = new MirrorPopupWindow(mContext);
            // A single listener handles both axes; the mirror type decides whether the vertical or
            // horizontal flag is changed.
            mirrorPopupWindow.setMirrorSettingListener((mirrorType, value) -> {
                if (mirrorType.equals(MirrorPopupWindow.MirrorType.Vertical)) {
                    mMatrixController.setMirrorV(value);
                } else if (mirrorType.equals(MirrorPopupWindow.MirrorType.Horizontal)) {
                    mMatrixController.setMirrorH(value);
                }
            });
        }

        // Vertical is passed first, then horizontal, matching the order of the popup's update
        // call.
        mirrorPopupWindow.update(mMatrixController.getMirrorV(), mMatrixController.getMirrorH());
        mirrorPopupWindow.showPopupWindow((View) buttons.get(direction));
    }

    private void showGridPopoverView(int direction) {
        if (gridPopupWindow == null) {
            gridPopupWindow = new GridPopupWindow(mContext);
            gridPopupWindow.setGridSettingListener(mode -> mGridLinesView.setGridMode(mode));
        }

        gridPopupWindow.showPopupWindow((View) buttons.get(direction));
    }

    private void showExposurePopoverView(int direction) {
        if (exposurePopupWindow == null) {
            exposurePopupWindow = new ExposurePopupWindow(mContext);
        }
        // The exposure, white balance and focus popups are given the current camera on every show,
        // so a camera swapped by setCamera is picked up.
        exposurePopupWindow.setCamera(mCamera);
        exposurePopupWindow.showPopupWindow((View) buttons.get(direction));
    }

    private void showWhiteBalancePopupWindow(int direction) {
        if (whiteBalancePopupWindow == null) {
            whiteBalancePopupWindow = new WhiteBalancePopupWindow(mContext);
        }
        whiteBalancePopupWindow.setCamera(mCamera);
        whiteBalancePopupWindow.showPopupWindow((View) buttons.get(direction));
    }

    private void showFocusPopupWindow(int direction) {
        if (focusPopupWindow == null) {
            focusPopupWindow = new FocusPopupWindow(mContext);
        }
        focusPopupWindow.setCamera(mCamera);
        focusPopupWindow.showPopupWindow((View) buttons.get(direction));
    }

    /**
     * Without a camera the tap does nothing, and the button's selected state is left unchanged.
     */
    private void toggleLight(View v) {
        if (mCamera == null) {
            return;
        }

        // The selected state is flipped locally first and then decides the lamp state;
        // lightObserver later sets it to the camera's reported value.
        v.setSelected(!v.isSelected());

        boolean isSelected = v.isSelected();
        VibratorManager.shared().vibrate(0);
        mCamera.setPrimaryLightState(isSelected ? ICCamera.PrimaryLightState.on : ICCamera.PrimaryLightState.off);
    }

    /**
     * Raw Observer fields keep one stable instance each, so removeObserver in unObserveStatus and
     * the observe methods matches the instance that was registered.
     */
    private final Observer exposureObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer value) {
            Log.d(TAG, "onChanged exposure: " + value);
            exposure = value;

            // postDelayed with 0 delay queues the update on the button's UI thread, since
            // observeForever callbacks may arrive elsewhere. The button is highlighted when
            // exposure differs from the camera default or is locked; for example default 0 and
            // value 2 gives selected, while value 0 and no lock gives unselected.
            imageButtonExposure.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int defaultValue = mCamera.getExposureValue(ICCamera.ValueType.defaults);
                    boolean isSelected = exposure != defaultValue;
                    imageButtonExposure.setSelected(isSelected || isExposureLock);
                }
            }, 0);

            if (exposurePopupWindow != null) {
                exposurePopupWindow.updateProgress(exposure);
            }
        }
    };

    private final Observer exposureLockObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean value) {
            // The logged value is read before the assignment below, so it shows the previous lock
            // state.
            Log.d(TAG, "onChanged exposure lock : " + isExposureLock);
            isExposureLock = value;

            // Recomputes the same combined highlight as the exposure value observer, using the
            // cached exposure field.
            imageButtonExposure.postDelayed(() -> {
                int defaultValue = mCamera.getExposureValue(ICCamera.ValueType.defaults);
                boolean isSelected = exposure != defaultValue;
                imageButtonExposure.setSelected(isSelected || isExposureLock);
            }, 0);

            if (exposurePopupWindow != null) {
                exposurePopupWindow.updateLock(isExposureLock);
            }
        }
    };

    /**
     * White balance changes only refresh an open popup; the button highlight follows the lock
     * state alone.
     */
    private final Observer wbObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer wb) {
            if (whiteBalancePopupWindow != null) {
                whiteBalancePopupWindow.updateProgress(wb);
            }
        }
    };

    private final Observer wbLockObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean WBLock) {
            Log.d(TAG, "onChanged wbLock: " + WBLock);
            imageButtonWhiteBalance.postDelayed(() -> imageButtonWhiteBalance.setSelected(WBLock), 0);

            if (whiteBalancePopupWindow != null) {
                whiteBalancePopupWindow.updateWBLock(WBLock);
            }
        }
    };

    private final Observer lightObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean light) {
            Log.d(TAG, "onChanged light: " + light);
            imageButtonLight.postDelayed(() -> imageButtonLight.setSelected(light), 0);
        }
    };

    /**
     * Both focus observers store their flag and recompute the one focus highlight from the pair.
     */
    private final Observer autoFocusObserver = (Observer<Boolean>) afc -> {
        Log.d(TAG, "onChanged afc : " + afc);
        isAFC = afc;
        updateFocusView();
    };

    private final Observer manualFocusObserver = (Observer<Boolean>) mf -> {
        Log.d(TAG, "onChanged isMF : " + mf);
        isMF = mf;
        updateFocusView();
    };

    private final Observer zoomObserver = (Observer<Float>) value -> {
        Log.d(TAG, "onChanged zoom: " + value);
        // Zoom counts as changed only above 1.0: 1.5 highlights the button, 1.0 clears it.
        boolean isSelected = value > 1.0F;
        imageButtonZoom.postDelayed(() -> imageButtonZoom.setSelected(isSelected), 0);

        if (zoomPopupWindow != null) {
            // The popup reads the zoom back from the controller instead of using the delivered
            // value.
            zoomPopupWindow.updateZoomView(mMatrixController.getZoomValue());
        }
    };

    private final Observer rotateObserver = (Observer<Integer>) value -> {
        Log.d(TAG, "onChanged rotate: " + value);
        // Any nonzero rotation, such as 90, highlights the button; 0 clears it.
        boolean isSelected = value != 0;
        imageButtonRotate.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageButtonRotate.setSelected(isSelected);
            }
        }, 0);

        if (rotatePopupWindow != null) {
            rotatePopupWindow.updateRotateView(value);
        }
    };

    private final Observer gridObserver = (Observer<Integer>) mode -> {
        Log.d(TAG, "onChanged grid mode: " + mode);
        // Grid mode 0 is the state that resetAll restores; any other mode highlights the grid
        // button.
        boolean isSelected = mode != 0;
        imageButtonGrid.postDelayed(() -> imageButtonGrid.setSelected(isSelected), 0);

        if (gridPopupWindow != null) {
            gridPopupWindow.updateView(mode);
        }
    };

    private final Observer mirrorHObserver = (Observer<Boolean>) aBoolean -> {
        Log.d(TAG, "onChanged mirrorH: " + aBoolean);
        isMirrorH = aBoolean;
        // The runnable reads both fields when it runs, so it uses whatever the vertical observer
        // stored last.
        imageButtonMirror.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageButtonMirror.setSelected(isMirrorV || isMirrorH);
            }
        }, 0);
    };
    private final Observer mirrorVObserver = (Observer<Boolean>) aBoolean -> {
        Log.d(TAG, "onChanged mirrorV: " + aBoolean);
        isMirrorV = aBoolean;
        imageButtonMirror.postDelayed(() -> imageButtonMirror.setSelected(isMirrorV || isMirrorH), 0);
    };

    /**
     * Each observe method removes its observer before adding it, so repeated setCamera calls leave
     * exactly one registration per observer. A property whose LiveData is null is silently not
     * observed.
     */
    private void observeExposureStatus(ICCamera cam) {
        LiveData<Integer> exposureLiveData = cam.getIntegerLiveData(DocCam.CameraProperty.Exposure);
        if (exposureLiveData != null) {
            exposureLiveData.removeObserver(exposureObserver);
            exposureLiveData.observeForever(exposureObserver);
        }

        LiveData<Boolean> exposureLockLiveData = cam.getBooleanLiveData(DocCam.CameraProperty.Exposure);
        if (exposureLockLiveData != null) {
            exposureLockLiveData.removeObserver(exposureLockObserver);
            exposureLockLiveData.observeForever(exposureLockObserver);
        }
    }

    private void observeWhiteBalanceStatus(ICCamera cam) {
        LiveData<Integer> wbLiveData = cam.getIntegerLiveData(DocCam.CameraProperty.WhiteBalance);
        if (wbLiveData != null) {
            wbLiveData.removeObserver(wbObserver);
            wbLiveData.observeForever(wbObserver);
        }

        LiveData<Boolean> wbLockLiveData = cam.getBooleanLiveData(DocCam.CameraProperty.WhiteBalance);
        if (wbLockLiveData != null) {
            wbLockLiveData.removeObserver(wbLockObserver);
            wbLockLiveData.observeForever(wbLockObserver);
        }
    }

    /**
     * Registration runs on the UI thread because observe with a lifecycle owner must be called
     * from the main thread. The observer lives only as long as the activity's lifecycle, unlike
     * the observeForever registrations.
     */
    private void observeLightStatus(ICCamera cam, Activity activity) {
        activity.runOnUiThread(() -> {
            LiveData<Boolean> lightLiveData = cam.getBooleanLiveData(DocCam.CameraProperty.Light);
            if (lightLiveData == null) {
                return;
            }

            lightLiveData.removeObserver(lightObserver);
            lightLiveData.observe((MainActivity) activity, lightObserver);
        });
    }

    private void observeFocusStatus(ICCamera cam) {
        cam.getIntegerLiveData(DocCam.CameraProperty.Focus);
        LiveData<Boolean> autoFocusLiveData = cam.getBooleanLiveData(DocCam.CameraProperty.AutoFocus);
        LiveData<Boolean> manualFocusLiveData = cam.getBooleanLiveData(DocCam.CameraProperty.ManualFocus);

        if (autoFocusLiveData != null) {
            autoFocusLiveData.removeObserver(autoFocusObserver);
            autoFocusLiveData.observeForever(autoFocusObserver);
        }

        if (manualFocusLiveData != null) {
            manualFocusLiveData.removeObserver(manualFocusObserver);
            manualFocusLiveData.observeForever(manualFocusObserver);
        }
    }

    private void observeZoomStatus(MatrixController controller) {
        LiveData<Float> zoomLivaData = controller.liveDataZoom;
        zoomLivaData.removeObserver(zoomObserver);
        // Zoom is tied to the activity lifecycle, so mContext must be a MainActivity; rotate, grid
        // and mirror use observeForever and remain until unObserveStatus.
        zoomLivaData.observe((MainActivity) mContext, zoomObserver);
    }

    private void observeRotateStatus(MatrixController controller) {
        LiveData<Integer> rotateLiveData = controller.liveDataRotate;
        rotateLiveData.removeObserver(rotateObserver);
        rotateLiveData.observeForever(rotateObserver);
    }

    private void observeGirdMode(GridLinesView gridLinesView) {
        // A missing grid view just skips registration instead of failing.
        if (gridLinesView == null) {
            return;
        }
        LiveData<Integer> girdModeLiveData = gridLinesView.liveDataGrid;
        girdModeLiveData.removeObserver(gridObserver);
        girdModeLiveData.observeForever(gridObserver);
    }

    private void observeMirrorStatus(final MatrixController controller) {
        LiveData<Boolean> mirrorHLiveData = controller.liveDataMirrorH;
        mirrorHLiveData.removeObserver(mirrorHObserver);
        mirrorHLiveData.observeForever(mirrorHObserver);

        LiveData<Boolean> mirrorVLiveData = controller.liveDataMirrorV;
        mirrorVLiveData.removeObserver(mirrorVObserver);
        mirrorVLiveData.observeForever(mirrorVObserver);
    }

    /**
     * The focus button is unselected only for continuous autofocus with manual focus off. Any
     * other combination, such as manual focus on or autofocus off, highlights it. post queues the
     * change on the button's UI thread.
     */
    private void updateFocusView() {
        if (!isMF && isAFC) {
            imageButtonFocus.post(() -> imageButtonFocus.setSelected(false));
        } else {
            imageButtonFocus.post(() -> imageButtonFocus.setSelected(true));
        }
    }

}
