/*
 * Wraps one legacy android.hardware.Camera, chosen by id, behind the ICAndroidCamera interface.
 * Each setter reads the current Camera.Parameters, changes one setting, writes it back with
 * setParameters, and then posts the new state to a matching LiveData for observers. Getters read
 * straight from the parameters. prepareToWork must run after mSurfaceTexture is set: it releases
 * any open camera, opens the id again, hooks the focus-move callback and starts the preview, and
 * release stops and frees it. Focus activity reaches callers through the volatile isFocusing flag
 * and the single Delegate, both fed by the camera's focus callbacks.
 */
package com.solvevex.android.camerakit;

import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * Android API(Version 1) Camera
 * 1.原廠提供的 API 定義變數的方法大致分成三種 String、Boolean(true、false)、MAX、MIN的整數範圍
 * 2.設定參數不會馬上生效，需要重新setParameters
 */
@SuppressWarnings("deprecation")
public class ICAndroidCamera1 extends ICAndroidCamera {
    /**
     * Debug logging under one fixed tag.
     */
    private static void logcat(String message) {
        Log.d("ICAndroidCamera1", message);
    }

    /**
     * Null until prepareToWork opens the camera or the three-argument constructor supplies one,
     * and set back to null by release; nearly every method returns early or with a neutral value
     * while it is null.
     */
    private Camera mHardwareCamera = null;

    /**
     * Receives true when a focus pass or continuous-focus motion starts and false when it stops.
     */
    public interface Delegate {
        void onFocusing(boolean isFocusing);
    }

    /**
     * Only one delegate is held at a time; setDelegate replaces it.
     */
    private Delegate mDelegate;

    /**
     * Holds the last start flag from onAutoFocusMoving; volatile because the callback writes it
     * and getFocusingStatus reads it.
     */
    private volatile boolean isFocusing = false;

    /**
     * The index passed to Camera.getCameraInfo and Camera.open.
     */
    private int mCameraId;

    /**
     * Each property gets its own LiveData, seeded with a non-null default, because setters post
     * only when getValue() is non-null. In this class only the light, exposure-lock, exposure and
     * continuous-focus entries are ever posted.
     */
    private final MutableLiveData liveDataLight = new MediatorLiveData(Boolean.FALSE),
            liveDataExposureLock = new MediatorLiveData(Boolean.FALSE),
            liveDataWBLock = new MediatorLiveData(Boolean.FALSE),
            liveDataMF = new MediatorLiveData(Boolean.FALSE),
            liveDataAFC = new MediatorLiveData(Boolean.FALSE),
            liveDataFocusing = new MediatorLiveData(Boolean.FALSE),
            liveDataExposure = new MediatorLiveData(0),
            liveDataWB = new MediatorLiveData(0),
            liveDataFocus = new MediatorLiveData(0),
            liveDataResolution = new MediatorLiveData("");

    /**
     * Reads the facing from the system and builds a display label; if the info lookup fails, no
     * label is set.
     */
    ICAndroidCamera1(int cameraId) {
        mCameraId = cameraId;
        Camera.CameraInfo cameraInfo = getHardwareCameraInfo();
        if (cameraInfo == null) {
            return;
        }
        logcat("facing : " + cameraInfo.facing);
        logcat("orientation : " + cameraInfo.orientation);
        /*
         * 將 Camera 名稱重新定義，在 Android 中 Camera 有分區分為前後鏡頭，此部份統一將兩者區分
         * */
        String mModelName = "";
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mModelName = "Back Camera";
            // Pre-increments a static counter shared by all instances, so the first back camera is
            // "Back Camera" and the second "Back Camera (2)"; building another object for the same
            // id also advances the count.
            if (++ICCamerasManager.backCameraCount > 1) {
                mModelName += " (" + ICCamerasManager.backCameraCount + ")";
            }
        } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mModelName = "Front Camera";
            if (++ICCamerasManager.frontCameraCount > 1) {
                mModelName += " (" + ICCamerasManager.frontCameraCount + ")";
            }
        }
        modifyModelName(mModelName);
    }

    /**
     * Same naming as the other constructor but with labels from string resources; both
     * constructors share the same counters.
     */
    ICAndroidCamera1(int cameraId, Context context) {
        mCameraId = cameraId;
        Camera.CameraInfo cameraInfo = getHardwareCameraInfo();
        if (cameraInfo == null) {
            return;
        }
        logcat("facing : " + cameraInfo.facing);
        logcat("orientation : " + cameraInfo.orientation);
        // Same naming as above, but with localized labels
        String mModelName = "";
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mModelName = context.getString(R.string.Rear_Camera);
            if (++ICCamerasManager.backCameraCount > 1) {
                mModelName += " (" + ICCamerasManager.backCameraCount + ")";
            }
        } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mModelName = context.getString(R.string.Front_Camera);
            if (++ICCamerasManager.frontCameraCount > 1) {
                mModelName += " (" + ICCamerasManager.frontCameraCount + ")";
            }
        }
        modifyModelName(mModelName);
    }

    /**
     * Wraps a camera that is already open and registers a focus-move callback, so isFocusing and
     * the delegate follow continuous autofocus; the camera must be non-null because the callback
     * is set on it directly.
     */
    public ICAndroidCamera1(int cameraId, Camera camera) {
        this(cameraId);
        mHardwareCamera = camera;
        mHardwareCamera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
            @Override
            public void onAutoFocusMoving(boolean start, Camera camera) {
                Log.d("onAutoFocusMoving : ", "start " + start);
                isFocusing = start;
                if (mDelegate != null) {
                    mDelegate.onFocusing(start);
                }
            }
        });
    }

    @Override
    public ICAndroidCamera.CameraType getCameraType() {
        // Any facing other than back is reported as front.
        Camera.CameraInfo cameraInfo = getHardwareCameraInfo();
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            return ICAndroidCamera.CameraType.back;
        }
        return ICAndroidCamera.CameraType.front;
    }

    @Override
    public ICCamera.FocusingStatus getFocusingStatus() {
        if (isFocusing) {
            return ICCamera.FocusingStatus.focusing;
        }
        return ICCamera.FocusingStatus.idle;
    }

    @Override
    public MutableLiveData getBooleanLiveData(DocCam.CameraProperty property) {
        switch (property) {
            case Light:
                return liveDataLight;
            case AutoFocus:
                return liveDataAFC;
            case WhiteBalance:
                return liveDataWBLock;
            case ManualFocus:
                return liveDataMF;
            case Exposure:
                return liveDataExposureLock;
        }
        return super.getBooleanLiveData(property);
    }

    @Override
    public MutableLiveData getIntegerLiveData(DocCam.CameraProperty property) {
        switch (property) {
            case WhiteBalance:
                return liveDataWB;
            case Exposure:
                return liveDataExposure;
            case Focus:
                return liveDataFocus;
        }
        return super.getIntegerLiveData(property);
    }

    /***********************************************************************************************
     * 以下為相依的硬體功能
     **********************************************************************************************/

    public Camera getHardwareCamera() {
        return mHardwareCamera;
    }

    public int getHardwareCameraId() {
        return mCameraId;
    }

    /**
     * Builds a fresh CameraInfo on every call; any exception from getCameraInfo is printed and
     * null is returned, which the constructors and getOrientation check for.
     */
    public Camera.CameraInfo getHardwareCameraInfo() {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, cameraInfo);
            return cameraInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void setAutoFocusMode(ICCamera.AutoFocusMode autoFocusMode) {
        if (mHardwareCamera == null) {
            return;
        }

        Camera.Parameters parameters = mHardwareCamera.getParameters();
        if (parameters == null) {
            return;
        }

        if (!isSupportAutoFocusMode()) {
            return;
        }

        parameters.setFocusMode(autoFocusMode == ICCamera.AutoFocusMode.continuous ?
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_AUTO);
        mHardwareCamera.setParameters(parameters);

        // Unlike the other setters, this posts even when the value has not changed; postValue
        // delivers it later on the main thread.
        if (liveDataAFC.getValue() != null) {
            liveDataAFC.postValue(autoFocusMode == ICCamera.AutoFocusMode.continuous);
        }
    }

    @Override
    public ICCamera.AutoFocusMode getAutoFocusMode() {
        if (mHardwareCamera == null) {
            return null;
        }

        Camera.Parameters parameters = mHardwareCamera.getParameters();
        if (parameters == null) {
            return null;
        }

        if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(parameters.getFocusMode())) {
            return ICCamera.AutoFocusMode.continuous;
        }

        return ICCamera.AutoFocusMode.once;
    }

    @Override
    public boolean isSupportAutoFocusMode() {
        if (mHardwareCamera == null) {
            return false;
        }

        Camera.Parameters parameters = mHardwareCamera.getParameters();
        if (parameters == null) {
            return false;
        }

        try {
            final List<String> focusingModes = parameters.getSupportedFocusModes();
            return focusingModes != null && focusingModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) && focusingModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean isSupportAutoFocusModeControl() {
        return true;
    }

    @Override
    public int getOrientation() {
        Camera.CameraInfo mCameraInfo = getHardwareCameraInfo();
        if (mCameraInfo == null) {
            return super.getOrientation();
        }
        return mCameraInfo.orientation;
    }

    @Override
    public boolean isSupportDoFocusing() {
        return isSupportAutoFocusMode();
    }

    @Override
    public void startFocusing() {
        if (mHardwareCamera == null) {
            return;
        }

        // The delegate is told focusing started only when a focus pass will run, so every true is
        // followed by a matching false from the callback.
        if (isSupportDoFocusing()) {
            if (mDelegate != null) {
                mDelegate.onFocusing(true);
            }
            // Switches to auto mode before autoFocus, so the pass runs in that mode. The camera
            // stays in auto afterwards and liveDataAFC is posted false, so continuous focus does
            // not resume by itself.
            setAutoFocusMode(ICCamera.AutoFocusMode.once);
            // The callback reports the end of the pass whether or not focus succeeded.
            mHardwareCamera.autoFocus((success, camera) -> {
                logcat(" onAutoFocus : " + success);
                if (mDelegate != null) {
                    mDelegate.onFocusing(false);
                }
            });
        }
    }

    /**
     * Manual focus is reported as unsupported: the setter does nothing and the getters return
     * unknown or 0.
     */
    @Override
    public void setManualFocusMode(ICCamera.ManualFocusMode manualFocusMode) {
    }

    @Override
    public ICCamera.ManualFocusMode getManualFocusMode() {
        return ICCamera.ManualFocusMode.unknown;
    }

    @Override
    public boolean isSupportManualFocusMode() {
        return false;
    }

    @Override
    public void setManualFocusValue(int value) {
    }

    @Override
    public int getManualFocusValue(ICCamera.ValueType valueType) {
        return 0;
    }

    /**
     * Hardware zoom and wide angle are not provided here: the setter is empty and the getters
     * return 0.
     */
    @Override
    public void setHardwareZoom(int value) {
    }

    @Override
    public float getHardwareZoom(ICCamera.ValueType valueType) {
        return 0;
    }

    @Override
    public float getWideAngle() {
        return 0;
    }

    @Override
    public boolean isSupportHardwareZoom() {
        return false;
    }

    /**
     * Power-line frequency is reported as unsupported with no control.
     */
    @Override
    public boolean isSupportUtilityFrequency() {
        return false;
    }

    @Override
    public boolean isSupportUtilityFrequencyControl() {
        return false;
    }

    /**
     * Passes a raw Camera.Parameters white-balance string straight through, without checking it
     * against the supported list.
     */
    public void setWhiteBalance(String whiteBalance) {
        if (mHardwareCamera == null) {
            return;
        }

        Camera.Parameters parameters = mHardwareCamera.getParameters();
        if (parameters == null) {
            return;
        }

        parameters.setWhiteBalance(whiteBalance);
        mHardwareCamera.setParameters(parameters);
    }

    public String getWhiteBalance() {
        if (mHardwareCamera == null) {
            return null;
        }

        Camera.Parameters parameters = mHardwareCamera.getParameters();
        if (parameters == null) {
            return null;
        }
        return parameters.getWhiteBalance();
    }

    /**
     * Returns null when no camera is open or the parameters are unavailable.
     */
    public List<String> getSupportWhiteBalanceMode() {
        if (mHardwareCamera == null) {
            return null;
        }

        Camera.Parameters parameters = mHardwareCamera.getParameters();
        if (parameters == null) {
            return null;
        }
        return parameters.getSupportedWhiteBalance();
    }

    /**
     * The mode API is reported as unsupported and getWhiteBalanceMode always answers manual; white
     * balance is driven instead by the preset index API below.
     */
    @Override
    public void setWhiteBalanceMode(ICCamera.WhiteBalanceMode whiteBalanceMode) {
    }

    @Override
    public ICCamera.WhiteBalanceMode getWhiteBalanceMode() {
        return ICCamera.WhiteBalanceMode.manual;
    }

    @Override
    public boolean isSupportWhiteBalanceMode() {
        return false;
    }

    @Override
    public boolean isSupportWhiteBalanceModeControl() {
        return false;
    }

    /**
     * Cached list of supported presets, filled by isSupportWhiteBalanceValue; positions 0 to
     * size-1 are the values used by setWhiteBalanceValue and getWhiteBalanceValue.
     */
    private List<String> listWB;

    @Override
    public void setWhiteBalanceValue(int value) {
        // The list is loaded once, lazily: while it is null, isSupportWhiteBalanceValue fills it,
        // and later calls skip that check. value is an index, so with [auto, daylight, cloudy] a
        // value of 1 selects daylight.
        if (listWB == null ? isSupportWhiteBalanceValue() : true) {
            Camera.Parameters parameters = mHardwareCamera.getParameters();
            parameters.setWhiteBalance(listWB.get(value));
            mHardwareCamera.setParameters(parameters);
        }
    }

    @Override
    public int getWhiteBalanceValue(ICCamera.ValueType valueType) {
        // With three presets, maximum gives 2, minimum and defaults give 0, and current gives the
        // index of the active string; it falls back to 0 if that string is not in the list.
        if (listWB == null ? isSupportWhiteBalanceValue() : true) {
            int i = 0;
            switch (valueType) {
                case maximum:
                    return listWB.size() - 1;
                case minimum:
                    return 0;
                case defaults:
                    return getWhiteBalanceValue(ICCamera.ValueType.minimum);
                case current:
                    String wb = mHardwareCamera.getParameters().getWhiteBalance();
                    while (i < listWB.size()) {
                        if (wb.equals(listWB.get(i)))
                            return i;
                        i++;
                    }
            }
        }
        return 0;
    }

    @Override
    public boolean isSupportWhiteBalanceValue() {
        // Reloads listWB on every call, so it also refreshes the cache used by the value methods.
        if (mHardwareCamera == null) {
            return false;
        }
        Camera.Parameters parameters = mHardwareCamera.getParameters();
        if (parameters == null) {
            return false;
        }
        listWB = parameters.getSupportedWhiteBalance();
        return listWB != null && listWB.size() > 0;
    }

    @Override
    public void setExposureMode(ICCamera.ExposureMode exposureMode) {
        if (mHardwareCamera == null) {
            return;
        }

        Camera.Parameters parameters = mHardwareCamera.getParameters();
        if (parameters == null) {
            return;
        }

        boolean isAELocked = exposureMode == ICCamera.ExposureMode.manual;
        parameters.setAutoExposureLock(isAELocked);
        mHardwareCamera.setParameters(parameters);

        if (liveDataExposureLock.getValue() != null && ((Boolean) liveDataExposureLock.getValue()) != isAELocked) {
            liveDataExposureLock.postValue(isAELocked);
        }
    }

    @Override
    public ICCamera.ExposureMode getExposureMode() {
        if (mHardwareCamera == null) {
            return null;
        }

        Camera.Parameters parameters = mHardwareCamera.getParameters();
        if (parameters == null) {
            return null;
        }

        if (parameters.getAutoExposureLock()) {
            return ICCamera.ExposureMode.manual;
        }

        return ICCamera.ExposureMode.auto;
    }

    @Override
    public boolean isSupportExposureMode() {
        if (mHardwareCamera == null) {
            return false;
        }

        Camera.Parameters parameters;
        try {
            parameters = mHardwareCamera.getParameters();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }

        return parameters.isAutoExposureLockSupported();
    }

    @Override
    public boolean isSupportExposureModeControl() {
        return true;
    }

    @Override
    public void setExposureValue(int value) {
        if (mHardwareCamera == null) {
            return;
        }

        Camera.Parameters parameters = mHardwareCamera.getParameters();
        if (parameters == null) {
            return;
        }
        parameters.setExposureCompensation(value);
        mHardwareCamera.setParameters(parameters);

        // Posting only on change avoids notifying observers again for the same value.
        if (liveDataExposure.getValue() != null && ((Integer) liveDataExposure.getValue()) != value) {
            liveDataExposure.postValue(value);
        }
    }

    @Override
    public int getExposureValue(ICCamera.ValueType valueType) {
        if (mHardwareCamera == null) {
            return 0;
        }

        Camera.Parameters parameters = mHardwareCamera.getParameters();
        if (parameters == null) {
            return 0;
        }

        switch (valueType) {
            case current:
                return parameters.getExposureCompensation();
            case maximum:
                return parameters.getMaxExposureCompensation();
            case minimum:
                return parameters.getMinExposureCompensation();
            case defaults:
                return 0;
        }

        return -1;
    }

    @Override
    public void setPrimaryLightState(ICCamera.PrimaryLightState primaryLightState) {
        if (mHardwareCamera == null) {
            return;
        }

        Camera.Parameters parameters = mHardwareCamera.getParameters();
        if (parameters == null) {
            return;
        }

        boolean isPrimaryLightOn = ICCamera.PrimaryLightState.on.equals(primaryLightState);
        parameters.setFlashMode(isPrimaryLightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mHardwareCamera.setParameters(parameters);

        if (liveDataLight.getValue() != null && isPrimaryLightOn != ((Boolean) liveDataLight.getValue())) {
            liveDataLight.postValue(isPrimaryLightOn);
        }
    }

    @Override
    public boolean isSupportPrimaryLight() {
        if (mHardwareCamera == null) {
            return false;
        }

        Camera.Parameters parameters = mHardwareCamera.getParameters();
        if (parameters == null) {
            return false;
        }

        final List<String> supportFlashModes = parameters.getSupportedFlashModes();
        return supportFlashModes != null && supportFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF) && supportFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    @Override
    public boolean isSupportPrimaryLightControl() {
        return true;
    }

    @Override
    public ICCamera.PrimaryLightState getPrimaryLightState() {
        if (mHardwareCamera == null) {
            return ICCamera.PrimaryLightState.unknown;
        }

        Camera.Parameters parameters = mHardwareCamera.getParameters();
        if (parameters == null) {
            return ICCamera.PrimaryLightState.unknown;
        }

        if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
            return ICCamera.PrimaryLightState.on;
        }

        return ICCamera.PrimaryLightState.off;
    }

    @Override
    public String getCurrentResolution() {
        if (mHardwareCamera == null) {
            return mDefaultResolution;
        }

        Camera.Parameters parameters;
        try {
            parameters = mHardwareCamera.getParameters();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return mDefaultResolution;
        }
        Camera.Size previewSize = parameters.getPreviewSize();
        return previewSize.width + "x" + previewSize.height;
    }

    /**
     * Replaces the delegate; passing null stops the callbacks.
     */
    public void setDelegate(Delegate delegate) {
        if (mDelegate != null) {
            mDelegate = null;
        }
        mDelegate = delegate;
    }

    @Override
    public boolean prepareToWork() {
        release();
        if (mSurfaceTexture == null) {
            return false;
        }

        try {
            if (mHardwareCamera == null) {
                mHardwareCamera = Camera.open(mCameraId);
                // Same focus-move callback as the three-argument constructor, registered on the
                // newly opened camera.
                mHardwareCamera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
                    @Override
                    public void onAutoFocusMoving(boolean start, Camera camera) {
                        Log.d("onAutoFocusMoving : ", "start " + start);
                        isFocusing = start;
                        if (mDelegate != null) {
                            mDelegate.onFocusing(start);
                        }
                    }
                });
                // The preview target must be attached before startPreview.
                mHardwareCamera.setPreviewTexture(mSurfaceTexture);
                mHardwareCamera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public List<String> getSupportedResolutions() {
        if (mHardwareCamera == null) {
            return new ArrayList<>();
        }

        Camera.Parameters parameters = mHardwareCamera.getParameters();
        if (parameters == null) {
            return new ArrayList<>();
        }

        List<String> resolutions = new ArrayList<>();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : sizes) {
            String resolution = size.width + "x" + size.height;
            if (size.width >= 640) {
                resolutions.add(resolution);
            }
        }
        resolutions.sort((o1, o2) -> {
            String[] arg1 = o1.split("x");
            String[] arg2 = o2.split("x");
            int i = Integer.parseInt(arg1[0]) * Integer.parseInt(arg1[1]);
            int j = Integer.parseInt(arg2[0]) * Integer.parseInt(arg2[1]);
            return j - i;
        });
        return resolutions;
    }

    @Override
    public void setCurrentResolution(String resolution) {
        if (mHardwareCamera == null) {
            return;
        }

        Camera.Parameters parameters = mHardwareCamera.getParameters();
        if (parameters == null) {
            return;
        }

        String[] size = resolution.split("x");
        mHardwareCamera.stopPreview();
        parameters.setPreviewSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        mHardwareCamera.setParameters(parameters);
        mHardwareCamera.startPreview();
        mDefaultResolution = resolution;
    }

    @Override
    public boolean isSupportResolutionControl() {
        return true;
    }

    @Override
    public String getDefaultResolution() {
        if (TextUtils.isEmpty(mDefaultResolution)) {
            return getCurrentResolution();
        }
        return mDefaultResolution;
    }

    @Override
    public void release() {
        if (mHardwareCamera != null) {
            mHardwareCamera.stopPreview();
            mHardwareCamera.release();
            mHardwareCamera = null;
        }
    }
}
