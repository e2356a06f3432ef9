/*
 * Adapts a family of USB document cameras to the ICUVCCamera base by building fixed 12-byte
 * control messages and decoding status bits from bytes 2 and 3 of the replies. Setters called from
 * any thread other than the one named "UVC Polling Thread" only enqueue a COMMAND carrying their
 * argument, and sendCommand dispatches queued commands back to the matching setters, which then
 * talk to mUVCCamera. Getters read the device and post changed readings to LiveData fields, which
 * callers obtain through getBooleanLiveData and getIntegerLiveData. The product id read in the
 * constructor fixes the model name and whether the capture key is reported.
 */
package com.solvevex.android.camerakit;

import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

//VZR and VZX
public class ICUVCCameraVZR extends ICUVCCamera {
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Kept when the product id matches none of the constructor's cases.
     */
    private String mProductName = "SOLVEVEX DocCam";

    /**
     * Each LiveData starts non-null, so the getValue() != null guards in the getters pass. A
     * reading is posted only when it differs from the stored value, so observers see changes only.
     */
    private final MutableLiveData liveDataLight = new MediatorLiveData<>(Boolean.FALSE);
    private final MutableLiveData liveDataExposureLock = new MediatorLiveData<>(Boolean.FALSE);
    private final MutableLiveData liveDataWBLock = new MediatorLiveData<>(Boolean.FALSE);
    private final MutableLiveData liveDataMF = new MediatorLiveData<>(Boolean.FALSE);
    private final MutableLiveData liveDataAFC = new MediatorLiveData<>(Boolean.FALSE);
    private final MutableLiveData liveDataFocusing = new MediatorLiveData<>(Boolean.FALSE);

    /**
     * Integer holders start at 0, so a first reading of 0 posts nothing.
     */
    private final MutableLiveData liveDataExposure = new MediatorLiveData<>(0);
    private final MutableLiveData liveDataWB = new MediatorLiveData<>(0);
    private final MutableLiveData liveDataFocus = new MediatorLiveData<>(0);

    /**
     * Gates the capture-key callback in getHardwareKeyStatus. It stays false for product ids
     * 0xD020 and 0xD021 and for any id the switch does not list.
     */
    private boolean isSupportCapture = false;

    @Override
    public boolean isSupportSwitchCamera() {
        return false;
    }

    public ICUVCCameraVZR(UsbDevice usbDevice) {
        super(usbDevice);
        // Ids not listed fall through the switch, leaving the default name and no capture support.
        switch (mUsbDevice.getProductId()) {
            case 0xD020:
            case 0xD021: {
                mProductName = "SOLVEVEX VZR";
                break;
            }
            case 0xD023: {
                mProductName = "SOLVEVEX VZR ULTRA";
                isSupportCapture = true;
                break;
            }
            case 0xD120:
            case 0xD121: {
                mProductName = "SOLVEVEX VZX";
                isSupportCapture = true;
                break;
            }
            case 0xD123: {
                mProductName = "SOLVEVEX VZX ULTRA";
                isSupportCapture = true;
                break;
            }
        }
    }

    @Override
    protected void getKeyStatus() {
        if (mUVCCamera != null) {
            if (liveDataLight.hasActiveObservers()) {
                getPrimaryLightState();
            }
            if (liveDataWB.hasActiveObservers()) {
                getWhiteBalanceValue(ICCamera.ValueType.current);
            }
            if (liveDataWBLock.hasActiveObservers()) {
                getWhiteBalanceMode();
            }
            if (liveDataFocus.hasActiveObservers()) {
                getManualFocusValue(ICCamera.ValueType.current);
            }
            if (liveDataExposure.hasActiveObservers()) {
                getExposureValue(ICCamera.ValueType.current);
            }
            if (liveDataAFC.hasActiveObservers()) {
                getAutoFocusMode();
            }
        }
    }

    @Override
    protected void sendCommand(Pair<COMMAND, Object> pair) {
        if (logEnabled) Log.d(TAG, "sendCommand " + pair.first);
        // Setter calls made here pass straight to the device only on the polling thread; from any
        // other thread they would enqueue the same command again.
        switch (pair.first) {
            // Refreshes the observed values first, then always reads the focusing status and the
            // hardware keys, whatever is being observed.
            case GET_CAMERA_STATUS: {
                getKeyStatus();
                getFocusingStatus();
                getHardwareKeyStatus();
                break;
            }
            case SET_WHITE_BALANCE_MODE: {
                setWhiteBalanceMode((ICCamera.WhiteBalanceMode) pair.second);
                break;
            }
            case SET_WHITE_BALANCE_VALUE: {
                // Parsing through toString accepts either an Integer or a numeric String payload.
                // A non-numeric payload throws NumberFormatException.
                setWhiteBalanceValue(Integer.parseInt(pair.second.toString()));
                break;
            }
            case SET_EXPOSURE_MODE: {
                setExposureMode((ICCamera.ExposureMode) pair.second);
                break;
            }
            case SET_EXPOSURE_VALUE: {
                setExposureValue(Integer.parseInt(pair.second.toString()));
                break;
            }
            case SET_PRIMARY_LIGHT_STATE: {
                setPrimaryLightState((ICCamera.PrimaryLightState) pair.second);
                break;
            }
            case SET_MANUAL_FOCUS_MODE: {
                setManualFocusMode((ICCamera.ManualFocusMode) pair.second);
                break;
            }
            case SET_MANUAL_FOCUS_VALUE: {
                setManualFocusValue(Integer.parseInt(pair.second.toString()));
                break;
            }
            case SET_AUTO_FOCUS_MODE: {
                setAutoFocusMode((ICCamera.AutoFocusMode) pair.second);
                break;
            }
            case SET_BRIGHTNESS: {
                setBrightness(Integer.parseInt(pair.second.toString()));
                break;
            }
            case SET_GAMMA: {
                setGamma(Integer.parseInt(pair.second.toString()));
                break;
            }
            case SET_SATURATION: {
                setSaturation(Integer.parseInt(pair.second.toString()));
                break;
            }
            case SET_CONTRAST: {
                setContrast(Integer.parseInt(pair.second.toString()));
                break;
            }
            case SET_SHARPNESS: {
                setSharpness(Integer.parseInt(pair.second.toString()));
                break;
            }
            case SET_HUE: {
                setHue(Integer.parseInt(pair.second.toString()));
                break;
            }
            case SET_DO_FOCUSING: {
                startFocusing();
                break;
            }
            case SET_RESOLUTION: {
                // The resolution travels as its string form.
                setCurrentResolution(pair.second.toString());
                break;
            }
            case SET_KEY_LOCK: {
                lockHardwareKey();
                break;
            }
        }

    }

    @Override
    public ICCamera.AutoFocusMode getAutoFocusMode() {
        if (mUVCCamera == null) {
            return ICCamera.AutoFocusMode.unknown;
        }
        // Bit 6 (0x40) of reply byte 2 marks continuous mode; when it is clear the mode is
        // reported as once. For example, 0x60 & 0x40 = 0x40, shifted right by 6 gives 1, so the
        // result is continuous.
        ICCamera.AutoFocusMode ret = ICCamera.AutoFocusMode.once;
        byte[] msg = {0x65, 0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] data = mUVCCamera.getAutoFocusMode(0x04, 0x0A, msg);
        boolean af = ((toUnsignedInt(data[2]) & 0x40) >> 6) == 1;
        // Posts the new flag to the AutoFocus LiveData before returning, so observers update even
        // when the caller ignores the result.
        if (liveDataAFC.getValue() != null && (boolean) liveDataAFC.getValue() != af) liveDataAFC.postValue(af);
        if (af) ret = ICCamera.AutoFocusMode.continuous;
        return ret;
    }

    @Override
    public ICCamera.ExposureMode getExposureMode() {
        if (mUVCCamera == null) {
            return ICCamera.ExposureMode.unknown;
        }
        ICCamera.ExposureMode ret = ICCamera.ExposureMode.auto;
        byte[] msg = {0x65, 0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] data = mUVCCamera.getExposureMode(0x06, 0x0A, msg);
        // Bit 7 of reply byte 2 is the manual-exposure flag. The signed byte is widened to int,
        // but masking with 0x80 still isolates that bit, so 0x88 gives 1 and manual.
        if (((data[2] & 0x80) >> 7) == 1) {
            ret = ICCamera.ExposureMode.manual;
        }
        return ret;
    }

    @Override
    public int getExposureValue(ICCamera.ValueType valueType) {
        if (mUVCCamera == null) {
            return 0;
        }
        int ret = 0;
        switch (valueType) {
            case current: {
                byte[] msg = {0x65, 0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                byte[] data = mUVCCamera.getExposureValue(0x06, 0x0A, msg);
                // Only the low nibble holds the exposure level; the high bit carries the mode flag
                // that setExposureValue and setExposureMode preserve. For example, 0x88 & 0x0F =
                // 8.
                ret = data[2] & 0x0F;
                if(liveDataExposure.getValue() != null && ret != (int)liveDataExposure.getValue()) liveDataExposure.postValue(ret);
                break;
            }
            // The limits and the default are fixed constants here rather than device reads.
            case minimum: {
                ret = 1;
                break;
            }
            case maximum: {
                ret = 15;
                break;
            }
            case defaults: {
                ret = 8;
                break;
            }
        }
        return ret;
    }

    @Override
    public ICCamera.FocusingStatus getFocusingStatus() {
        if (mUVCCamera == null) {
            return ICCamera.FocusingStatus.unknown;
        }
        byte[] msg = {0x65, 0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Uses the same request and reply byte as getAutoFocusMode, so one read yields the
        // focusing, continuous-focus and manual-focus flags together.
        byte[] data = mUVCCamera.getAutoFocusMode(0x04, 0x0A, msg);
        // Bit 5 (0x20) set means a focus sweep is in progress. For example, 0x60 & 0x20 = 0x20,
        // shifted right by 5 gives 1, so the status is focusing.
        boolean isFocusing = ((toUnsignedInt(data[2]) & 0x20) >> 5) == 1;
        if (logEnabled) Log.d(TAG, "get focusing status :" + (isFocusing ? 1 : 0));

        boolean isAutoFocus = ((toUnsignedInt(data[2]) & 0x40) >> 6) == 1;
        if (liveDataAFC.getValue() != null && (boolean) liveDataAFC.getValue() != isAutoFocus)
            liveDataAFC.postValue(isAutoFocus);

        // The manual-focus flag is inverted: bit 7 clear means manual focus is on. A reply of 0x60
        // therefore sets AutoFocus, Focusing and ManualFocus all true.
        boolean isManFocus = ((toUnsignedInt(data[2]) & 0x80) >> 7) == 0;
        if (liveDataMF.getValue() != null && (boolean) liveDataMF.getValue() != isManFocus)
            liveDataMF.postValue(isManFocus);

        if (logEnabled) Log.d(TAG, "get focusing status :" + (isFocusing ? 1 : 0));
        ICCamera.FocusingStatus ret = ICCamera.FocusingStatus.idle;
        if (isFocusing) ret = ICCamera.FocusingStatus.focusing;

        if (liveDataFocusing.getValue() != null && (boolean) liveDataFocusing.getValue() != isFocusing)
            liveDataFocusing.postValue(isFocusing);


        if (logEnabled) Log.d(TAG, "isFocusing :" + isFocusing);

        return ret;
    }

    @Override
    public ICCamera.ManualFocusMode getManualFocusMode() {
        if (mUVCCamera == null) {
            return ICCamera.ManualFocusMode.unknown;
        }
        // The device reports 0 for manual focus enabled; any other value maps to disable.
        return mUVCCamera.getManualFocusMode() == 0 ? ICCamera.ManualFocusMode.enable : ICCamera.ManualFocusMode.disable;
    }

    @Override
    public float getHardwareZoom(ICCamera.ValueType valueType) {
        // Fixed at 1.0 for every value type.
        return 1.0f;
    }

    @Override
    public int getManualFocusValue(ICCamera.ValueType valueType) {
        if (mUVCCamera == null) {
            return 0;
        }
        int ret = 0;
        switch (valueType) {
            case current: {
                byte[] msg = {0x65, 0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                byte[] data = mUVCCamera.getManualFocusValue(0x04, 0x0A, msg);
                // The position is 12 bits: the low nibble of byte 2 is the high part and byte 3
                // the low byte. For example, 0x13 and 0x45 give (0x3 << 8) | 0x45 = 0x345 = 837.
                ret = ((toUnsignedInt(data[2]) & 0x0F) << 8) | toUnsignedInt(data[3]);
                if(liveDataFocus.getValue() != null && (int)liveDataFocus.getValue() != ret) liveDataFocus.postValue(ret);
                break;
            }
            case minimum: {
                // The limits come from fields on mUVCCamera, not from a request sent here.
                ret = mUVCCamera.mFocusMin;
                break;
            }
            case defaults: {
                ret = mUVCCamera.mFocusDef;
                break;
            }
            case maximum: {
                ret = mUVCCamera.mFocusMax;
                break;
            }
        }
        return ret;
    }

    @Override
    public void getHardwareKeyStatus() {
        // Also needs the delegate, so no key events are reported while it is unset.
        if (mUVCCamera == null || mUVCCameraDelegate == null) {
            return;
        }
        byte[] msg = {0x65, 0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] data = mUVCCamera.getHardwareKeyStatus(0x08, 0x0A, msg);
        // Keeps only the two status bytes: data[0] holds the capture bit and data[1] the other
        // keys.
        data = new byte[]{data[2], data[3]};

        boolean isCaptureKeyPressed = (((data[0] >> 3) & 0x01) > 0);
        // Shifting the signed byte right sign-extends it, but masking with 0x01 still isolates bit
        // 7. For example, 0x80 >> 7 is -1, and -1 & 1 is 1.
        boolean isRotateKeyPressed = (((data[1] >> 7) & 0x01) > 0);
        boolean isZoomOutKeyPressed = (((data[1] >> 5) & 0x01) > 0);
        boolean isZoomInKeyPressed = (((data[1] >> 1) & 0x01) > 0);
        boolean isFilterKeyPressed = (((data[1] >> 0) & 0x01) > 0);

        // Every pressed key fires each registered callback, in the order rotate, filter, zoom in,
        // zoom out, capture. Several keys in one reading each produce their own events.
        if (isRotateKeyPressed) {
            Log.d(TAG, "on press rotate");
            for (UVCKeyCallback keyCallback : mUVCKeyCallbacks) {
                keyCallback.onPressHardwareKey(DocCam.HardwareKey.Rotate);
            }
        }
        if (isFilterKeyPressed) {
            Log.d(TAG, "on press filter");
            for (UVCKeyCallback keyCallback : mUVCKeyCallbacks) {
                keyCallback.onPressHardwareKey(DocCam.HardwareKey.Filter);
            }
        }
        if (isZoomInKeyPressed) {
            Log.d(TAG, "on press zoom in ");
            for (UVCKeyCallback keyCallback : mUVCKeyCallbacks) {
                keyCallback.onPressHardwareKey(DocCam.HardwareKey.ZoomIn);
            }
        }
        if (isZoomOutKeyPressed) {
            Log.d(TAG, "on press zoom out ");
            for (UVCKeyCallback keyCallback : mUVCKeyCallbacks) {
                keyCallback.onPressHardwareKey(DocCam.HardwareKey.ZoomOut);
            }
        }
        // The capture key is reported only for models the constructor marked as supporting it.
        if (isSupportCapture && isCaptureKeyPressed) {
            Log.d(TAG, "on press capture");
            for (UVCKeyCallback keyCallback : mUVCKeyCallbacks) {
                keyCallback.onPressHardwareKey(DocCam.HardwareKey.Capture);
            }
        }
    }

    @Override
    public ICCamera.PrimaryLightState getPrimaryLightState() {
        if (mUVCCamera == null) {
            return ICCamera.PrimaryLightState.unknown;
        }
        ICCamera.PrimaryLightState ret = ICCamera.PrimaryLightState.off;
        byte[] msg = {0x65, 0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] data = mUVCCamera.getLed(0x01, 0x0A, msg);
        // Only an exact 1 in byte 2 counts as on; any other value is off.
        boolean lightState = data[2] == 1;
        if(liveDataLight.getValue() != null && (boolean) liveDataLight.getValue() != lightState) liveDataLight.postValue(lightState);
        if (lightState) {
            ret = ICCamera.PrimaryLightState.on;
        }
        return ret;
    }

    @Override
    public ICCamera.UtilityFrequency getUtilityFrequency() {
        return super.getUtilityFrequency();
    }

    @Override
    public ICCamera.WhiteBalanceMode getWhiteBalanceMode() {
        if (mUVCCamera == null) {
            return ICCamera.WhiteBalanceMode.unknown;
        }
        // A device mode of 0 means white balance is locked, reported as manual. The lock flag is
        // what the WhiteBalance boolean LiveData carries.
        boolean isLock = mUVCCamera.getWhiteBalanceMode() == 0;
        ICCamera.WhiteBalanceMode ret = isLock ? ICCamera.WhiteBalanceMode.manual : ICCamera.WhiteBalanceMode.auto;
        if(liveDataWBLock.getValue() != null && isLock != (boolean)liveDataWBLock.getValue()) liveDataWBLock.postValue(isLock);
        return ret;
    }

    @Override
    public int getWhiteBalanceValue(ICCamera.ValueType valueType) {
        if (mUVCCamera == null) {
            return 0;
        }
        int ret = 0;
        switch (valueType) {
            case current: {
                // This request sends an empty message, unlike the other reads.
                byte[] msg = {};
                byte[] data = mUVCCamera.getWhiteBalanceValue(0x05, 0x0A, msg);
                // The value is 15 bits: bit 7 of byte 2 is masked off. For example, 0x92 and 0x34
                // give (0x12 << 8) | 0x34 = 0x1234 = 4660.
                ret = ((toUnsignedInt(data[2]) & 0x7F) << 8) | toUnsignedInt(data[3]);
                if(liveDataWB.getValue() != null && ret != (int)liveDataWB.getValue()) liveDataWB.postValue(ret);
                break;
            }
            case minimum: {
                ret = mUVCCamera.mWhiteBlanceMin;
                break;
            }
            case defaults: {
                ret = mUVCCamera.mWhiteBlanceDef;
                break;
            }
            case maximum: {
                ret = mUVCCamera.mWhiteBlanceMax;
                break;
            }
        }
        return ret;
    }

    @Override
    public void lockHardwareKey() {
        // Off the polling thread, the lock is only queued as SET_KEY_LOCK, and sendCommand later
        // calls this method again on that thread.
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")){
            queueCommand(COMMAND.SET_KEY_LOCK);
            return;
        }
        if (mUVCCamera == null) {
            return;
        }
        byte[] msg = {};
        mUVCCamera.lockHardwareKey(0x08, 0x0A, msg);
    }

    @Override
    public String model() {
        return mProductName;
    }

    @Override
    public boolean isSupportHardwareZoom() {
        return true;
    }

    @Override
    public boolean isSupportPrimaryLight() {
        return true;
    }

    @Override
    public boolean isSupportAutoFocusMode() {
        return true;
    }

    @Override
    public boolean isSupportManualFocusMode() {
        return true;
    }

    @Override
    public boolean isSupportExposureMode() {
        return true;
    }

    @Override
    public boolean isSupportUtilityFrequency() {
        return true;
    }

    @Override
    public boolean isSupportWhiteBalanceMode() {
        return true;
    }

    @Override
    public boolean isSupportWhiteBalanceValue() {
        return true;
    }

    @Override
    public boolean isSupportHighResolutionStillImage() {
        return false;
    }

    @Override
    public boolean isSupportPrimaryLightControl() {
        return true;
    }

    @Override
    public boolean isSupportAutoFocusModeControl() {
        return true;
    }

    @Override
    public boolean isSupportUtilityFrequencyControl() {
        return true;
    }

    @Override
    public boolean isSupportWhiteBalanceModeControl() {
        return true;
    }

    @Override
    public boolean isSupportExposureModeControl() {
        return true;
    }

    @Override
    public void setHardwareZoom(int value) {

    }

    @Override
    public void setPrimaryLightState(ICCamera.PrimaryLightState primaryLightState) {
        // Same pattern as every setter: queue when off the polling thread, otherwise write to the
        // device directly. The null check comes after the queueing, so commands are queued even
        // with no camera open.
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")){
            queueCommand(COMMAND.SET_PRIMARY_LIGHT_STATE, primaryLightState);
            return;
        }
        if (mUVCCamera == null) {
            return;
        }
        // Byte 2 carries the new state: 1 for on, 0 for off or unknown.
        byte light = (byte) (primaryLightState == ICCamera.PrimaryLightState.on ? 1 : 0);
        byte[] msg = {0x65, 0x60, light, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        mUVCCamera.setLed(0x01, 0x0A, msg);
    }

    @Override
    public void setAutoFocusMode(ICCamera.AutoFocusMode autoFocusMode) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")){
            queueCommand(COMMAND.SET_AUTO_FOCUS_MODE, autoFocusMode);
            return;
        }
        if (mUVCCamera == null) {
            return;
        }
        // Byte 2 is 1 only for continuous; once and unknown both write 0.
        byte afc = (byte) ((autoFocusMode == ICCamera.AutoFocusMode.continuous) ? 1 : 0);
        byte msg[] = {(byte) 0x65, (byte) 0x60, afc, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        mUVCCamera.setAutoFocusMode(0x04, 0x0A, msg);
        // A focus sweep is triggered right after the mode change. This call is already on the
        // polling thread, so it reaches the device immediately instead of being queued.
        startFocusing();
    }

    @Override
    public void setManualFocusMode(ICCamera.ManualFocusMode manualFocusMode) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")){
            queueCommand(COMMAND.SET_MANUAL_FOCUS_MODE, manualFocusMode);
            return;
        }
        if (mUVCCamera == null) {
            return;
        }
        // Calls equals on the argument, so a null mode throws here.
        boolean isMF = manualFocusMode.equals(ICCamera.ManualFocusMode.enable);
        mUVCCamera.setManualFocusMode(isMF);
    }

    @Override
    public void setManualFocusValue(int value) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")){
            queueCommand(COMMAND.SET_MANUAL_FOCUS_VALUE, value);
            return;
        }
        if (mUVCCamera == null) {
            return;
        }
        mUVCCamera.setManualFocusValue(value);
    }

    @Override
    public void setExposureMode(ICCamera.ExposureMode exposureMode) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")){
            queueCommand(COMMAND.SET_EXPOSURE_MODE, exposureMode);
            return;
        }
        if (mUVCCamera == null) {
            return;
        }
        boolean isAc = exposureMode.equals(ICCamera.ExposureMode.manual);
        // Reads the current level first so that only bit 7 changes. For example, level 8 with
        // manual selected sends 0x08 | 0x80 = 0x88, and auto sends 0x08.
        byte data = (byte) getExposureValue(ICCamera.ValueType.current);
        byte msg[] = {(byte) 0x65, (byte) 0x60, isAc ? (byte) (data | 0x80) : (byte) (data & ~0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0};
        mUVCCamera.setExposureMode(0x06, 0x0A, msg);
    }

    @Override
    public void setExposureValue(int value) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")){
            queueCommand(COMMAND.SET_EXPOSURE_VALUE, value);
            return;
        }
        if (mUVCCamera == null) {
            return;
        }
        // Keeps the mode that is already set by reading it and copying it into bit 7. For example,
        // value 5 with manual exposure sends 0x85; with auto it sends 0x05.
        byte val = (byte) (value & 0xFF);
        byte expoSure = getExposureMode().equals(ICCamera.ExposureMode.manual) ? (byte) (val | 0x80) : (byte) (val & ~0x80);
        byte msg[] = {(byte) 0x65, (byte) 0x60, expoSure, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        mUVCCamera.setExposureValue(0x06, 0x0A, msg);
    }

    @Override
    public void setUtilityFrequency(ICCamera.UtilityFrequency utilityFrequency) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")){
            queueCommand(COMMAND.SET_UTILITY_FREQUENCY, utilityFrequency);
            return;
        }
        // The base class performs the device write.
        super.setUtilityFrequency(utilityFrequency);
    }

    @Override
    public void setWhiteBalanceMode(ICCamera.WhiteBalanceMode whiteBalanceMode) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")){
            queueCommand(COMMAND.SET_WHITE_BALANCE_MODE, whiteBalanceMode);
            return;
        }
        if (mUVCCamera == null) {
            return;
        }
        // Manual maps to true, which getWhiteBalanceMode later reports back as the locked state.
        boolean isWB = whiteBalanceMode.equals(ICCamera.WhiteBalanceMode.manual);
        mUVCCamera.setWhiteBalanceMode(isWB);
    }

    @Override
    public void setWhiteBalanceValue(int value) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")){
            queueCommand(COMMAND.SET_WHITE_BALANCE_VALUE, value);
            return;
        }
        if (mUVCCamera == null) {
            return;
        }
        mUVCCamera.setWhiteBalanceValue(value);
    }

    @Override
    public void startFocusing() {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")){
            queueCommand(COMMAND.SET_DO_FOCUSING);
            return;
        }
        if (mUVCCamera == null) {
            return;
        }
        byte msg[] = {};
        // Triggers a one-off focus sweep; progress can be followed through getFocusingStatus and
        // the Focusing LiveData.
        mUVCCamera.startFocusing(0x02, 0x0A, msg);
    }

    @Override
    public MutableLiveData getBooleanLiveData(DocCam.CameraProperty cameraProperty) {
        // WhiteBalance maps here to the lock flag, while getIntegerLiveData maps the same property
        // to the value. Properties with no holder return null.
        switch (cameraProperty) {
            case Light: {
                return liveDataLight;
            }
            case WhiteBalance: {
                return liveDataWBLock;
            }
            case ManualFocus: {
                return liveDataMF;
            }
            case AutoFocus: {
                return liveDataAFC;
            }
            case Focusing: {
                return liveDataFocusing;
            }
        }
        return null;
    }

    @Override
    public MutableLiveData getIntegerLiveData(DocCam.CameraProperty cameraProperty) {
        // Any property other than Exposure, Focus or WhiteBalance returns null, so callers must
        // check for null before observing.
        switch (cameraProperty) {
            case Exposure: {
                return liveDataExposure;
            }
            case Focus: {
                return liveDataFocus;
            }
            case WhiteBalance: {
                return liveDataWB;
            }
        }
        return null;
    }
}
