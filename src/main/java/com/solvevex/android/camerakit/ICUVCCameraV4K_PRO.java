/*
 * Drives one UVC document-camera model by sending raw byte-array control transfers for focus,
 * exposure, white balance, the light and hardware keys, and by decoding the bytes it reads back.
 * Each setter checks the current thread name. Off the "UVC Polling Thread" it hands a COMMAND and
 * its argument to queueCommand, and sendCommand later dispatches that command back into the same
 * setter. Getters decode status bits and push changes into LiveData fields that callers get
 * through getBooleanLiveData and getIntegerLiveData. A GET_CAMERA_STATUS command polls, in order,
 * the observed values, the focusing status and the hardware keys.
 */
package com.solvevex.android.camerakit;

import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.solvevex.android.serenegiant.usb.UVCCamera;

import java.util.Arrays;

public class ICUVCCameraV4K_PRO extends ICUVCCamera {

    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Observable mirrors of device state, written only through postValue when a freshly read or
     * written value differs from the held one. The six Boolean fields hold flags and the three
     * Integer fields hold numeric readings.
     */
    private final MutableLiveData<Boolean> liveDataLight;
    private final MutableLiveData<Boolean> liveDataExposureLock;
    private final MutableLiveData<Boolean> liveDataWBLock;
    private final MutableLiveData<Boolean> liveDataMF;
    private final MutableLiveData<Boolean> liveDataAFC;
    private final MutableLiveData<Boolean> liveDataFocusing;
    private final MutableLiveData<Integer> liveDataExposure;
    private final MutableLiveData<Integer> liveDataWB;
    private final MutableLiveData<Integer> liveDataFocus;


    /**
     * Every LiveData starts non-null (false or 0), so the "getValue() != null" guards in the
     * getters pass and the first differing reading is posted.
     */
    public ICUVCCameraV4K_PRO(UsbDevice device) {
        super(device);
        liveDataLight = new MediatorLiveData<>(false);
        liveDataExposureLock = new MediatorLiveData<>(false);
        liveDataWBLock = new MediatorLiveData<>(false);
        liveDataMF = new MediatorLiveData<>(false);
        liveDataAFC = new MediatorLiveData<>(false);
        liveDataFocusing = new MediatorLiveData<>(false);
        liveDataExposure = new MediatorLiveData<>(0);
        liveDataWB = new MediatorLiveData<>(0);
        liveDataFocus = new MediatorLiveData<>(0);
    }

    /**
     * 设置自动对焦模式
     *
     * @param mode AutoFocusMode
     */
    @Override
    public void setAutoFocusMode(ICCamera.AutoFocusMode mode) {
        // The thread-name test decides between deferring and executing. Off the polling thread the
        // mode is queued and the method returns; sendCommand's SET_AUTO_FOCUS_MODE case re-enters
        // here with the same mode.
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_AUTO_FOCUS_MODE, mode);
            return;
        }
        if (mUVCCamera == null)
            return;

        // Only continuous maps to 1; once, unknown or any other mode writes 0.
        byte continousAFCmode = (byte) (mode == AutoFocusMode.continuous ? 1 : 0);

        // The payload is the two fixed leading bytes, then the mode byte, then a trailing zero. A
        // focus run is started right after, and it executes directly because this point is only
        // reached on the polling thread.
        mUVCCamera.setAutoFocusMode(4, 3, new byte[]{(byte) 0x65, (byte) 0x60, continousAFCmode, (byte) 0x00});
        startFocusing();
    }

    @Override
    public ICCamera.AutoFocusMode getAutoFocusMode() {
        if (mUVCCamera == null)
            return ICCamera.AutoFocusMode.unknown;
        // Bit 6 of the third returned byte flags continuous autofocus. For example, 0x40 gives
        // continuous, and 0x20 gives once.
        byte[] data = mUVCCamera.getAutoFocusMode(4, 3, new byte[]{});
        boolean isAutoFocusMode = ((toUnsignedInt(data[2]) & 0x40) >> 6) == 1;
        // The AFC observable is refreshed as a side effect, so reading the mode also updates
        // observers.
        if (liveDataAFC.getValue() != null && liveDataAFC.getValue() != isAutoFocusMode) {
            liveDataAFC.postValue(isAutoFocusMode);
        }
        return isAutoFocusMode ? ICCamera.AutoFocusMode.continuous : ICCamera.AutoFocusMode.once;
    }

    /**
     * 对焦
     */
    @Override
    public void startFocusing() {
        // Same defer-or-execute pattern as the setters. A queued SET_DO_FOCUSING re-enters this
        // method through sendCommand.
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_DO_FOCUSING);
            return;
        }
        if (mUVCCamera == null) {
            return;
        }
        mUVCCamera.startFocusing(2, 3, new byte[]{});
    }

    /**
     *
     * @return FocusingStatus
     */
    @Override
    public ICCamera.FocusingStatus getFocusingStatus() {
        if (mUVCCamera == null)
            return FocusingStatus.unknown;
        // One status read carries three flags in byte 2: bit 5 means a focus run is in progress,
        // bit 6 means continuous autofocus, and a clear bit 7 means manual focus. For example,
        // 0x60 decodes as focusing, continuous, and manual true.
        byte[] data = mUVCCamera.getAutoFocusMode(4, 3, new byte[]{});
        int isFocusing = (toUnsignedInt(data[2]) & 0x20) >> 5;
        if (logEnabled)
            Log.d(TAG, "get focusing status :" + isFocusing);
        boolean isAutoFocusMode = ((toUnsignedInt(data[2]) & 0x40) >> 6) == 1;
        if (liveDataAFC.getValue() != null && liveDataAFC.getValue() != isAutoFocusMode) {
            liveDataAFC.postValue(isAutoFocusMode);
        }
        if (logEnabled)
            Log.d(TAG, "" + isAutoFocusMode);
        // The manual-focus flag is inverted relative to the other bits: bit 7 equal to 0 reports
        // manual focus.
        boolean isManualFocusMode = ((toUnsignedInt(data[2]) & 0x80) >> 7) == 0;
        if (liveDataMF.getValue() != null && liveDataMF.getValue() != isManualFocusMode) {
            liveDataMF.postValue(isManualFocusMode);
        }
        if (logEnabled)
            Log.d(TAG, "" + isManualFocusMode);
        boolean isFocusingState = isFocusing == 1 ? true : false;
        FocusingStatus result = isFocusingState ? FocusingStatus.focusing : FocusingStatus.idle;

        // The focusing observable changes only on a transition, so observers see one event when a
        // run starts and one when it ends, not one per poll.
        if (liveDataFocusing.getValue() != null && liveDataFocusing.getValue() != isFocusingState) {
            liveDataFocusing.postValue(isFocusingState);
        }
        if (logEnabled)
            Log.d(TAG, "isFocusing :" + isFocusingState);
        return result;
    }

    /**
     * Queues the key-lock command when called outside the polling thread.
     */
    @Override
    public void lockHardwareKey() {
        // On the polling thread this method does nothing; off it, only SET_KEY_LOCK is queued.
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_KEY_LOCK);
        }
    }

    @Override
    public void getHardwareKeyStatus() {
        // Returns without reading when either the camera or the delegate is null, so no key
        // callbacks fire in that case.
        if (mUVCCamera == null || mUVCCameraDelegate == null)
            return;
        byte[] data = mUVCCamera.getHardwareKeyStatus(8, 3, new byte[]{});
        if (logEnabled)
            Log.d(TAG, "get HardwareKey result : " + Arrays.toString(data));
        // Only bytes 2 and 3 of the reply are examined; byte 2 carries the first-revision key bits
        // and byte 3 the second-revision ones.
        byte[] key = new byte[]{data[2], data[3]};

        //rev.A bit 0: focus key pressed, bit 1: ai key pressed
        boolean isPressAi = ((key[0] >> 1) & 0x01) > 0;

        // Focus key is bit 0 of byte 2.
        boolean isPressFocus = (key[0] & (0x01)) > 0;
        //rev.B 3-4bit 01: ExPlus 10:ExMinus
        boolean isPressExPlus = ((key[1] >> 3) & (0x01)) > 0;
        // For example, byte 3 equal to 0x0C sets bits 2 and 3, which reports ExposurePlus and
        // Light together.
        boolean isPressExMinus = ((key[1] >> 4) & (0x01)) > 0;
        //rev.B bit 2: Light Pressed
        boolean isPressLight = ((key[1] >> 2) & (0x01)) > 0;

        // Several keys can be reported in one read. They are delivered in a fixed order (AI,
        // Focus, ExposurePlus, ExposureMinus, Light), and each pressed key is sent to every
        // registered callback.
        if (isPressAi) {
            for (UVCKeyCallback callback : mUVCKeyCallbacks) {
                callback.onPressHardwareKey(DocCam.HardwareKey.AI);
            }
            Log.d(TAG, "" + isPressAi);
        }
        if (isPressFocus) {
            for (UVCKeyCallback callback : mUVCKeyCallbacks) {
                callback.onPressHardwareKey(DocCam.HardwareKey.Focus);
            }
            Log.d(TAG, "isPressFocus : " + isPressFocus);
        }
        if (isPressExPlus) {
            for (UVCKeyCallback callback : mUVCKeyCallbacks) {
                callback.onPressHardwareKey(DocCam.HardwareKey.ExposurePlus);
            }
            Log.d(TAG, "isPressExPlus : " + isPressExPlus);
        }
        if (isPressExMinus) {
            for (UVCKeyCallback callback : mUVCKeyCallbacks) {
                callback.onPressHardwareKey(DocCam.HardwareKey.ExposureMinus);
            }
            Log.d(TAG, "isPressExMinus : " + isPressExMinus);
        }
        if (isPressLight) {
            for (UVCKeyCallback callback : mUVCKeyCallbacks) {
                callback.onPressHardwareKey(DocCam.HardwareKey.Light);
            }
            Log.d(TAG, "isPressLight  : " + isPressLight);
        }
    }

    @Override
    protected void getKeyStatus() {
        // Each property is read from the device only while its LiveData has an active observer, so
        // unobserved values cost no USB transfer during status polling.
        if (mUVCCamera == null)
            return;
        if (liveDataExposure.hasActiveObservers()) {
            getExposureValue(ValueType.current);
        }
        if (liveDataLight.hasActiveObservers()) {
            getPrimaryLightState();
        }
        if (liveDataFocus.hasActiveObservers()) {
            getManualFocusValue(ValueType.current);
        }
        if (liveDataWB.hasActiveObservers()) {
            getWhiteBalanceValue(ValueType.current);
        }
    }

    /**
     * 设置抗闪烁
     *
     * @param frequency
     */
    @Override
    public void setUtilityFrequency(ICCamera.UtilityFrequency frequency) {
        // Anti-flicker set and get are passed to the superclass unchanged, while
        // isSupportUtilityFrequency below reports false for this model.
        super.setUtilityFrequency(frequency);
    }

    /**
     * 获取抗闪烁
     */
    @Override
    public ICCamera.UtilityFrequency getUtilityFrequency() {
        return super.getUtilityFrequency();
    }

    /**
     * 设置白平衡模式
     *
     * @param mode
     */
    @Override
    public void setWhiteBalanceMode(ICCamera.WhiteBalanceMode mode) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_WHITE_BALANCE_MODE, mode);
            return;
        }
        if (mUVCCamera != null) {
            // Only manual counts as true; auto or any other mode sends false. The WB lock
            // observable therefore tracks "manual white balance".
            boolean isSupportWhiteBalanceMode = mode.equals(ICCamera.WhiteBalanceMode.manual);
            mUVCCamera.setWhiteBalanceMode(isSupportWhiteBalanceMode);
            if (liveDataWBLock.getValue() != null && isSupportWhiteBalanceMode != liveDataWBLock.getValue()) {
                liveDataWBLock.postValue(isSupportWhiteBalanceMode);
            }
        }
    }

    @Override
    public ICCamera.WhiteBalanceMode getWhiteBalanceMode() {
        if (mUVCCamera == null)
            return ICCamera.WhiteBalanceMode.unknown;
        // The device reports 0 for manual here; any other value is read as auto.
        boolean isSupportWhiteBalanceMode = mUVCCamera.getWhiteBalanceMode() == 0;
        ICCamera.WhiteBalanceMode result = isSupportWhiteBalanceMode ? ICCamera.WhiteBalanceMode.manual : ICCamera.WhiteBalanceMode.auto;

        if (liveDataWBLock.getValue() != null && isSupportWhiteBalanceMode != liveDataWBLock.getValue()) {
            liveDataWBLock.postValue(isSupportWhiteBalanceMode);
        }
        return result;
    }

    /**
     * 设置白平衡值
     *
     * @param whitebalanceValue
     */
    @Override
    public void setWhiteBalanceValue(int whitebalanceValue) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_WHITE_BALANCE_VALUE, whitebalanceValue);
            return;
        }
        if (mUVCCamera != null) {
            mUVCCamera.setWhiteBalanceValue(whitebalanceValue);
            // Writing a value sets the WB lock observable to true directly, without reading the
            // mode back from the device.
            if (liveDataWBLock.getValue() != null && true != liveDataWBLock.getValue()) {
                liveDataWBLock.postValue(true);
            }
        }
    }

    @Override
    public int getWhiteBalanceValue(ICCamera.ValueType valueType) {
        if (mUVCCamera == null)
            return 0;
        int whitebalanceValue = 0;
        switch (valueType) {
            case current:
                // Current white balance is 15 bits: the low 7 bits of byte 2 form the high part
                // and byte 3 is the low byte. For example, 0x12 and 0x34 give 0x1234, which is
                // 4660.
                byte[] datas = mUVCCamera.getWhiteBalanceValue(5, 3, new byte[]{});
                whitebalanceValue = (toUnsignedInt(datas[2]) & 0x7F) << 8;
                whitebalanceValue |= toUnsignedInt(datas[3]);

                if (liveDataWB.getValue() != null && whitebalanceValue != liveDataWB.getValue()) {
                    liveDataWB.postValue(whitebalanceValue);
                }

                break;
            case maximum:
                // Maximum, minimum and default come from fields held on the UVCCamera object, not
                // from a fresh read.
                whitebalanceValue = mUVCCamera.mWhiteBlanceMax;
                break;
            case minimum:
                whitebalanceValue = mUVCCamera.mWhiteBlanceMin;
                break;
            case defaults:
                whitebalanceValue = mUVCCamera.mWhiteBlanceDef;
                break;
        }
        if (logEnabled)
            Log.d(TAG, "get whitebalance :" + whitebalanceValue);
        return whitebalanceValue;
    }


    /**
     * Replays queued commands by calling the public setters, which take their direct path when
     * this runs on the polling thread. Numeric commands parse task.second's string form, so a
     * boxed Integer round-trips and a non-numeric argument throws NumberFormatException. Any
     * command without a case here is ignored.
     */
    @Override
    protected void sendCommand(Pair<ICUVCCamera.COMMAND, Object> task) {
        if (logEnabled)
            Log.d(TAG, "sendCommand " + task.first);
        ICUVCCamera.COMMAND code = task.first;
        switch (code) {
            // Order matters for observers: the observed values are refreshed first, then the
            // focusing flags, then the hardware keys, whose callbacks fire synchronously.
            case GET_CAMERA_STATUS:
                getKeyStatus();
                getFocusingStatus();
                getHardwareKeyStatus();
                break;
            case SET_DO_FOCUSING:
                startFocusing();
                break;
            case SET_EXPOSURE_MODE:
                setExposureMode((ICCamera.ExposureMode) task.second);
                break;
            case SET_EXPOSURE_VALUE:
                setExposureValue(Integer.parseInt(task.second.toString()));
                break;
            case SET_AUTO_FOCUS_MODE:
                setAutoFocusMode((ICCamera.AutoFocusMode) task.second);
                break;
            case SET_MANUAL_FOCUS_MODE:
                setManualFocusMode((ICCamera.ManualFocusMode) task.second);
                break;
            case SET_MANUAL_FOCUS_VALUE:
                setManualFocusValue(Integer.parseInt(task.second.toString()));
                break;
            case SET_PRIMARY_LIGHT_STATE:
                setPrimaryLightState((ICCamera.PrimaryLightState) task.second);
                break;
            case SET_WHITE_BALANCE_MODE:
                setWhiteBalanceMode((ICCamera.WhiteBalanceMode) task.second);
                break;
            case SET_WHITE_BALANCE_VALUE:
                setWhiteBalanceValue(Integer.parseInt(task.second.toString()));
                break;
            case SET_RESOLUTION:
                setCurrentResolution(task.second.toString());
                break;
            case SET_KEY_LOCK:
                lockHardwareKey();
                break;
            case SET_BRIGHTNESS:
                setBrightness(Integer.parseInt(task.second.toString()));
                break;
            case SET_CONTRAST:
                setContrast(Integer.parseInt(task.second.toString()));
                break;
            case SET_GAMMA:
                setGamma(Integer.parseInt(task.second.toString()));
                break;
            case SET_HUE:
                setHue(Integer.parseInt(task.second.toString()));
                break;
            case SET_SATURATION:
                setSaturation(Integer.parseInt(task.second.toString()));
                break;
            case SET_SHARPNESS:
                setSharpness(Integer.parseInt(task.second.toString()));
                break;
            default:
                break;
        }
    }

    @Override
    public void setPrimaryLightState(ICCamera.PrimaryLightState primaryLightState) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(ICUVCCamera.COMMAND.SET_PRIMARY_LIGHT_STATE, primaryLightState);
            return;
        }
        if (mUVCCamera == null)
            return;

        // Only on maps to 1; off and unknown both write 0 in the payload's third byte.
        byte temp0 = (byte) (primaryLightState.equals(ICCamera.PrimaryLightState.on) ? 1 : 0);

        mUVCCamera.setLed(1, 3, new byte[]{(byte) 0x65, (byte) 0x60, temp0});
    }

    @Override
    public ICCamera.PrimaryLightState getPrimaryLightState() {
        if (mUVCCamera == null)
            return ICCamera.PrimaryLightState.unknown;
        byte[] data = mUVCCamera.getLed(1, 3, new byte[]{});
        if (logEnabled)
            Log.d(TAG, "get Led result :" + Arrays.toString(data));
        // Exactly 1 in byte 2 means on; any other value reads as off.
        boolean isLightOn = data[2] == 1;
        if (liveDataLight.getValue() != null && liveDataLight.getValue() != isLightOn) {
            liveDataLight.postValue(isLightOn);
        }
        return isLightOn ? ICCamera.PrimaryLightState.on : ICCamera.PrimaryLightState.off;
    }

    /**
     * 设置数码变焦
     *
     * @param zoom
     */
    @Override
    public void setHardwareZoom(int zoom) {
        //not support
    }

    @Override
    public float getHardwareZoom(ICCamera.ValueType zoomValueType) {
        // Zoom is fixed at 1 for every value type, matching the empty setter and
        // isSupportHardwareZoom returning false.
        return 1;
    }

    /**
     * 设置曝光模式
     *
     * @param exposureMode
     */
    @Override
    public void setExposureMode(ExposureMode exposureMode) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_EXPOSURE_MODE, exposureMode);
            return;
        }

        if (mUVCCamera == null)
            return;
        // The mode shares one byte with the exposure value, so the current value is read first to
        // keep it. For example, a current value of 5 becomes 0x85 for manual and 0x05 for auto.
        boolean isManual = exposureMode.equals(ExposureMode.manual);
        byte temp0 = (byte) getExposureValue(ValueType.current);

        mUVCCamera.setExposureMode(6, 3, new byte[]{(byte) 0x65, (byte) 0x60, (byte) (isManual ? temp0 | 0x80 : temp0 & 0x7F), (byte) 0x00});
    }


    @Override
    public ExposureMode getExposureMode() {
        if (mUVCCamera == null)
            return ExposureMode.unknown;
        byte[] datas = mUVCCamera.getExposureMode(6, 3, new byte[]{});
        // Bit 7 of byte 2 selects manual; 0x80 gives manual and 0x05 gives auto.
        int tempExposure = (datas[2] & 0x80) >> 7;
        byte temp0 = (byte) tempExposure;
        boolean isManual = temp0 == 1;
        return isManual ? ExposureMode.manual : ExposureMode.auto;
    }

    /**
     * 设置曝光值
     *
     * @param exposureValue
     */
    @Override
    public void setExposureValue(int exposureValue) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_EXPOSURE_VALUE, exposureValue);
            return;
        }
        if (mUVCCamera == null)
            return;
        // The value is cut to its low byte, and then bit 7 is forced to match the mode the device
        // currently reports. For example, 9 becomes 0x89 under manual and 0x09 under auto, and any
        // value's own bit 7 is overwritten.
        byte temp0 = (byte) (exposureValue & 0xFF);
        byte temp1 = (byte) 0x00;

        ICCamera.ExposureMode exposureMode = getExposureMode();
        boolean isManual = (exposureMode == ICCamera.ExposureMode.manual);
        if (isManual)
            temp0 |= 0x80;
        else
            temp0 &= 0x7F;

        mUVCCamera.setExposureValue(6, 3, new byte[]{(byte) 0x65, (byte) 0x60, temp0, temp1});
    }


    /**
     * The current value is the low 4 bits of the reported byte; bit 7 is the exposure lock.
     * @param valueType
     * @return
     */
    @Override
    public int getExposureValue(ValueType valueType) {
        if (mUVCCamera == null)
            return 0;
        int exposureValue = 0;
        switch (valueType) {

            case current:
                byte[] datas = mUVCCamera.getExposureValue(6, 3, new byte[]{});
                if (logEnabled)
                    Log.d(TAG, "get exposure result : " + Arrays.toString(datas));
                int exposurTmp = datas[2] & 0x0F;

                // The exposure value and the lock flag from the same byte feed two different
                // observables: the Integer one and the Boolean "Exposure" one.
                if (liveDataExposure.getValue() != null && exposurTmp != liveDataExposure.getValue()) {
                    liveDataExposure.postValue(exposurTmp);
                }
                int exposureLock = (datas[2] & 0x80) >> 7;
                boolean isExposureLock = exposureLock == 1 ? true : false;
                boolean isExposure = isExposureLock ? true : false;
                if (liveDataExposureLock.getValue() != null && isExposure != liveDataExposureLock.getValue()) {
                    liveDataExposureLock.postValue(isExposure);
                }
                exposureValue = exposurTmp;
                break;
            case maximum:
                // Maximum 15, minimum 1 and default 8 are fixed in code and never queried from the
                // device.
                exposureValue = 15;
                break;
            case minimum:
                exposureValue = 1;
                break;
            case defaults:
                exposureValue = 8;
                break;
        }
        if (logEnabled)
            Log.d(TAG, "get exposure :" + exposureValue);
        return exposureValue;
    }

    /**
     * 设置手动对焦模式
     *
     * @param manualFocusMode
     */
    @Override
    public void setManualFocusMode(ManualFocusMode manualFocusMode) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_MANUAL_FOCUS_MODE, manualFocusMode);
            return;
        }
        if (mUVCCamera == null)
            return;

        boolean enable = manualFocusMode.equals(ManualFocusMode.enable);
        // Enable maps to true; disable and unknown map to false.
        mUVCCamera.setManualFocusMode(enable);
    }

    @Override
    public ManualFocusMode getManualFocusMode() {
        if (mUVCCamera == null)
            return ManualFocusMode.unknown;
        // The device reports 0 for enabled, the same inverted sense as bit 7 in getFocusingStatus.
        // Any other value means disabled.
        ManualFocusMode isManualFocusMode = mUVCCamera.getManualFocusMode() == 0 ? ManualFocusMode.enable : ManualFocusMode.disable;

        if (logEnabled)
            Log.d(TAG, "get Manual Focus Mode : " + isManualFocusMode);
        return isManualFocusMode;
    }

    /**
     * 设置手动对焦值
     *
     * @param manualFocusValue
     */
    @Override
    public void setManualFocusValue(int manualFocusValue) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_MANUAL_FOCUS_VALUE, manualFocusValue);
            return;
        }
        if (mUVCCamera == null)
            return;

        // The value is passed through without clamping; the range is reported by
        // getManualFocusValue's maximum and minimum cases.
        mUVCCamera.setManualFocusValue(manualFocusValue);
    }


    /**
     * @param valueType
     * @return 对焦值
     */
    @Override
    public int getManualFocusValue(ValueType valueType) {
        if (mUVCCamera == null)
            return 0;

        switch (valueType) {
            case current:
                byte[] data = mUVCCamera.getManualFocusValue(4, 3, new byte[]{});

                // 12-bit value: low nibble of data[2] is the high part, data[3] the low byte
                int tempManualFocusValue = (toUnsignedInt(data[2]) & 0x0F) << 8;

                // For example, byte 2 equal to 0x05 and byte 3 equal to 0x20 give 0x520, which is
                // 1312.
                tempManualFocusValue |= toUnsignedInt(data[3]);

                if (liveDataFocus.getValue() != null && tempManualFocusValue != liveDataFocus.getValue()) {
                    liveDataFocus.postValue(tempManualFocusValue);
                }

                if (logEnabled)
                    Log.d(TAG, "get focusValue :" + tempManualFocusValue);
                return tempManualFocusValue;
            case maximum:
                // The range and default values come from fields on the UVCCamera object, not from
                // a device read.
                return mUVCCamera.mFocusMax;
            case minimum:
                return mUVCCamera.mFocusMin;
            case defaults:
                return mUVCCamera.mFocusDef;
        }
        // This point is reached only for a ValueType outside the four handled cases.
        return 0;
    }

    /**
     * 判断是否支持自动对焦模式
     *
     * @return
     */
    @Override
    public boolean isSupportAutoFocusMode() {
        // The capability flags below are fixed per model and ignore device state. True here means
        // the autofocus setters and getters above are meant to be used.
        return true;
    }

    /**
     * 是否支持上下电
     *
     * @return
     */
    @Override
    public boolean isSupportSwitchCamera() {
        // False for power switching, high-resolution stills, zoom and anti-flicker control.
        // Callers should hide those features even though some still have working methods.
        return false;
    }

    /**
     * 判断是否支持高分辨率静态图像/照片抓拍
     *
     * @return
     */
    @Override
    public boolean isSupportHighResolutionStillImage() {
        return false;
    }

    /**
     * 判断是否支持自动对焦控制
     *
     * @return
     */
    @Override
    public boolean isSupportAutoFocusModeControl() {
        return true;
    }

    /**
     * 判断是否支持数字变焦
     *
     * @return
     */
    @Override
    public boolean isSupportHardwareZoom() {
        return false;
    }

    /**
     * 判断是否支持手动对焦模式
     *
     * @return
     */
    @Override
    public boolean isSupportManualFocusMode() {
        return true;
    }

    /**
     * 判断是否支持抗闪烁功能
     *
     * @return
     */
    @Override
    public boolean isSupportUtilityFrequency() {
        return false;
    }

    /**
     * 判断是否支持白平衡模式
     *
     * @return
     */
    @Override
    public boolean isSupportWhiteBalanceMode() {
        return true;
    }

    /**
     * 判断是否支持白平衡模式控制
     *
     * @return
     */
    @Override
    public boolean isSupportWhiteBalanceModeControl() {
        return true;
    }

    /**
     * 判断是否支持白平衡值调整
     *
     * @return
     */
    @Override
    public boolean isSupportWhiteBalanceValue() {
        return true;
    }

    /**
     * 判断是否支持曝光模式
     *
     * @return
     */
    @Override
    public boolean isSupportExposureMode() {
        return true;
    }

    /**
     * 判断是否支持曝光模式控制
     *
     * @return
     */
    @Override
    public boolean isSupportExposureModeControl() {
        return true;
    }

    /**
     * 判断是否支持主光状态
     *
     * @return
     */
    @Override
    public boolean isSupportPrimaryLight() {
        return true;
    }

    /**
     * 判断是否支持主光状态控制
     *
     * @return
     */
    @Override
    public boolean isSupportPrimaryLightControl() {
        return true;
    }

    /**
     * 判断是否支持抗闪烁功能控制
     *
     * @return
     */
    @Override
    public boolean isSupportUtilityFrequencyControl() {
        return false;
    }

    /**
     * Exposure maps to the lock observable and WhiteBalance to the manual flag, not to numeric
     * values. Any property not listed returns null, so callers must check for null.
     */
    @Override
    public MutableLiveData<Boolean> getBooleanLiveData(DocCam.CameraProperty camProp) {
        switch (camProp) {
            case Light:
                return liveDataLight;
            case Exposure:
                return liveDataExposureLock;
            case AutoFocus:
                return liveDataAFC;
            case ManualFocus:
                return liveDataMF;
            case WhiteBalance:
                return liveDataWBLock;
            case Focusing:
                return liveDataFocusing;
            default:
                return null;
        }
    }

    @Override
    public MutableLiveData<Integer> getIntegerLiveData(DocCam.CameraProperty camProp) {
        // The numeric observables here change only through the matching getters, so they stay
        // fresh only while polled by getKeyStatus or read explicitly. Any other property returns
        // null.
        switch (camProp) {
            case Exposure:
                return liveDataExposure;
            case Focus:
                return liveDataFocus;
            case WhiteBalance:
                return liveDataWB;
            default:
                return null;
        }
    }
}
