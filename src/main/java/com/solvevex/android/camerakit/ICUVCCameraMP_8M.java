/*
 * Adapts a USB document camera to the common camera API through vendor-style get and set transfers
 * on mUVCCamera. Each getter reads a response and decodes bits from its third and fourth bytes.
 * When the decoded value differs from the one held in the matching LiveData field, the getter
 * posts it, so observers only hear about changes. Each setter first checks the thread name "UVC
 * Polling Thread": on any other thread it queues a COMMAND and returns. sendCommand later
 * dispatches that command back to the same setter, and on the polling thread the transfer is
 * written. A GET_CAMERA_STATUS command drives the periodic status refresh and key handling.
 */
package com.solvevex.android.camerakit;

import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Arrays;

/**
 * The capability flags below are fixed answers for this model and never query the device, so
 * callers can test them before a camera is opened.
 */
public class ICUVCCameraMP_8M extends ICUVCCameraV4K_PRO {
    /**
     * getClass() is resolved at runtime, so a subclass logs under its own simple name rather than
     * this one.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Each LiveData is created with a non-null initial value, so the getValue() null guards in the
     * getters pass from the start. The fields are declared raw, which is why every comparison
     * casts to Boolean or Integer.
     */
    private final MutableLiveData liveDataLight = new MediatorLiveData<>(false);
    private final MutableLiveData liveDataExposureLock = new MediatorLiveData<>(false);
    private final MutableLiveData liveDataWBLock = new MediatorLiveData<>(false);
    private final MutableLiveData liveDataMF = new MediatorLiveData<>(false);
    private final MutableLiveData liveDataAFC = new MediatorLiveData<>(false);
    private final MutableLiveData liveDataFocusing = new MediatorLiveData<>(false);
    private final MutableLiveData liveDataExposure = new MediatorLiveData<>(0);
    private final MutableLiveData liveDataWB = new MediatorLiveData<>(0);
    private final MutableLiveData liveDataFocus = new MediatorLiveData<>(0);


    public ICUVCCameraMP_8M(UsbDevice device) {
        super(device);
    }

    @Override
    public boolean isSupportAutoFocusMode() {
        return true;
    }

    @Override
    public boolean isSupportAutoFocusModeControl() {
        return true;
    }

    @Override
    public boolean isSupportExposureMode() {
        return true;
    }

    @Override
    public boolean isSupportExposureModeControl() {
        return true;
    }

    /**
     * Matches getHardwareZoom, which always reports 1.0, and setHardwareZoom, which does nothing.
     */
    @Override
    public boolean isSupportHardwareZoom() {
        return false;
    }

    @Override
    public boolean isSupportHighResolutionStillImage() {
        return false;
    }

    @Override
    public boolean isSupportManualFocusMode() {
        return true;
    }

    @Override
    public boolean isSupportPrimaryLight() {
        return true;
    }

    @Override
    public boolean isSupportPrimaryLightControl() {
        return true;
    }

    @Override
    public boolean isSupportSwitchCamera() {
        return false;
    }

    /**
     * Frequency is reported unsupported here, while getUtilityFrequency and setUtilityFrequency
     * still forward to the parent class unchanged.
     */
    @Override
    public boolean isSupportUtilityFrequency() {
        return false;
    }

    @Override
    public boolean isSupportUtilityFrequencyControl() {
        return false;
    }

    @Override
    public boolean isSupportWhiteBalanceMode() {
        return true;
    }

    @Override
    public boolean isSupportWhiteBalanceModeControl() {
        return true;
    }

    @Override
    public boolean isSupportWhiteBalanceValue() {
        return true;
    }


    @Override
    public AutoFocusMode getAutoFocusMode() {
        AutoFocusMode result;
        // Without an open camera no transfer is attempted and unknown is returned, so the
        // liveDataAFC value is left as it was.
        if (mUVCCamera == null) {
            result = AutoFocusMode.unknown;
        } else {
            // AFC bit6=1 AF bit6=0
            byte[] resultData = mUVCCamera.getAutoFocusMode(4, 0x03, new byte[]{});
            // toUnsignedInt widens the byte before masking, and bit 6 alone decides the mode. For
            // example, byte 0x45 gives (0x45 & 0x40) >> 6 = 1, which is continuous, and 0x05 gives
            // 0, which is once.
            int AFCBitValue = (toUnsignedInt(resultData[2]) & 0x40) >> 6;
            boolean isAFC = AFCBitValue == 1;
            // Posting only on change keeps observers from firing on every poll, and
            // getFocusingStatus applies the same test to this field. postValue delivers on the
            // main thread later, so getValue can still hold the old value until then.
            if (liveDataAFC.getValue() != null && ((Boolean) liveDataAFC.getValue()).booleanValue() != isAFC) {
                liveDataAFC.postValue(isAFC);
            }
            if (isAFC) {
                result = AutoFocusMode.continuous;
            } else {
                result = AutoFocusMode.once;
            }
        }
        return result;
    }

    @Override
    public ExposureMode getExposureMode() {
        ExposureMode result;
        if(mUVCCamera != null){
            byte[] resultData = mUVCCamera.getExposureMode(6, 0x03, new byte[]{});
            // Bit 7 of the third byte is the manual flag, the same bit that setExposureMode and
            // setExposureValue set or clear when writing. Masking with 0x80 before shifting gives
            // 0 or 1 even though the byte is signed.
            int exposureMode = (resultData[2] & 0x80) >> 7;
            if(exposureMode == 1){
                result = ExposureMode.manual;
            }else{
                result = ExposureMode.auto;
            }
        } else {
            result = ExposureMode.unknown;
        }
        return result;
    }

    @Override
    public int getExposureValue(ValueType valueType) {
        int result = 0;
        if(mUVCCamera != null){
            switch (valueType) {
                case current:
                    byte[] getExposureResult = mUVCCamera.getExposureValue(6, 0x03, new byte[]{});
                    if(logEnabled)Log.d(TAG, "get exposure result : " + Arrays.toString(getExposureResult));
                    // Only the low nibble is the exposure level, so the result lies in 0..15 and
                    // the manual flag in bit 7 is dropped. For example, 0x89 reads as 9.
                    result = (int)(getExposureResult[2]&0x0F);
                    if (liveDataExposure.getValue() != null && result != ((Integer) liveDataExposure.getValue()).intValue()) {
                        liveDataExposure.postValue(result);
                    }
                    break;
                // The maximum, minimum and default values are constants and need no transfer, but
                // they still return 0 when no camera is open because the whole switch sits inside
                // the null check.
                case maximum:
                    result = 15;
                    break;
                case minimum:
                    result = 1;
                    break;
                case defaults:
                    result = 8;
                    break;
            }
            if (logEnabled)Log.d(TAG, "get exposure :" + result);
        }
        return result;
    }

    @Override
    public FocusingStatus getFocusingStatus() {
        FocusingStatus result;
        boolean isFocusing;

        if (mUVCCamera == null) {
            result = FocusingStatus.unknown;
        } else {
            // A single transfer supplies three flags from the same byte, so each status poll
            // refreshes liveDataFocusing, liveDataAFC and liveDataMF whether or not anyone
            // observes them.
            byte[] resultData = mUVCCamera.getAutoFocusMode(4, 0x03, new byte[]{});
            // Focusing Status bit5
            int focusingBitValue = (toUnsignedInt(resultData[2]) & 0x20) >> 5;
            if (logEnabled) Log.d(TAG, "get focusing status :" + focusingBitValue);
            // AFC bit6=1 AF bit6=0
            int AFCBitValue = (toUnsignedInt(resultData[2]) & 0x40) >> 6;
            boolean isAFC = AFCBitValue == 1;
            if (liveDataAFC.getValue() != null && ((Boolean) liveDataAFC.getValue()).booleanValue() != isAFC) {
                liveDataAFC.postValue(isAFC);
            }
            if (logEnabled) Log.d(TAG, "" + isAFC);
            // Manual Focus bit7=0
            int continuousOnceBitValue = (toUnsignedInt(resultData[2]) & 0x80) >> 7;
            boolean isManualFocus = continuousOnceBitValue == 0;
            if (liveDataMF.getValue() != null && ((Boolean) liveDataMF.getValue()).booleanValue() != isManualFocus) {
                liveDataMF.postValue(isManualFocus);
            }
            if (logEnabled) Log.d(TAG, "" + isManualFocus);

            isFocusing = focusingBitValue == 1;
            if (isFocusing) {
                result = FocusingStatus.focusing;
            } else {
                result = FocusingStatus.idle;
            }
            if (liveDataFocusing.getValue() != null && ((Boolean) liveDataFocusing.getValue()).booleanValue() != isFocusing) {
                liveDataFocusing.postValue(isFocusing);
            }
            if (logEnabled) Log.d(TAG, "isFocusing :" + isFocusing);
        }

        return result;
    }

    @Override
    public void getHardwareKeyStatus() {
        // Without a delegate the transfer is skipped entirely, so key presses in that state are
        // neither read nor reported.
        if (mUVCCamera == null || mUVCCameraDelegate == null) {
            return;
        }
        byte[] result = mUVCCamera.getHardwareKeyStatus(8, 0x03, new byte[]{});
        if(logEnabled)Log.d(TAG, "get HardwareKey result : " + Arrays.toString(result));
        // Only bytes 2 and 3 of the response carry key bits. Byte 0 holds the AI and Focus keys
        // and byte 1 holds the exposure and light keys.
        byte[] hardrareKey = new byte[]{result[2], result[3]};

        //AI
        int remoteAIVoiceButton = ((hardrareKey[0] >> 1) & 0x01) > 0 ? 1 : 0;
        // hardrareKey[0] bit0: focus key
        int pressFocus = (hardrareKey[0] & 0x01) > 0 ? 1 : 0;
        // hardrareKey[1]: exposure and light keys, 0 means not pressed
        int isPressExMinus = ((hardrareKey[1] >> 4) & 0x01) > 0 ? 1 : 0;
        int isPressExPlus = ((hardrareKey[1] >> 3) & 0x01) > 0 ? 1 : 0;
        int isPressLight = ((hardrareKey[1] >> 2) & 0x01) > 0 ? 1 : 0;

        // Keys are checked independently, so several can be reported from one read. They are
        // reported in the order AI, Focus, ExposurePlus, ExposureMinus, Light, and each goes to
        // every registered callback.
        if (remoteAIVoiceButton != 0) {
            for (UVCKeyCallback callback : mUVCKeyCallbacks) {
                callback.onPressHardwareKey(DocCam.HardwareKey.AI);
            }
            // Unlike the other logs in this class, these press messages are written even when
            // logEnabled is off.
            Log.d(TAG,"is AI Voice ON : true");
        }

        //Focus
        if (pressFocus != 0) {
            for (UVCKeyCallback callback : mUVCKeyCallbacks) {
                callback.onPressHardwareKey(DocCam.HardwareKey.Focus);
            }
            Log.d(TAG,"isPressFocus : true");
        }

        //Exposure +
        if (isPressExPlus != 0) {
            for (UVCKeyCallback callback : mUVCKeyCallbacks) {
                callback.onPressHardwareKey(DocCam.HardwareKey.ExposurePlus);
            }
            Log.d(TAG,"isPressExPlus : true");
        }

        //Exposure -
        if (isPressExMinus != 0) {
            for (UVCKeyCallback callback : mUVCKeyCallbacks) {
                callback.onPressHardwareKey(DocCam.HardwareKey.ExposureMinus);
            }
            Log.d(TAG,"isPressExMinus : true");
        }

        //Light
        if (isPressLight != 0) {
            for (UVCKeyCallback callback : mUVCKeyCallbacks) {
                callback.onPressHardwareKey(DocCam.HardwareKey.Light);
            }
            Log.d(TAG,"isPressLight  : true");
        }

    }

    @Override
    public MutableLiveData getBooleanLiveData(DocCam.CameraProperty type) {
        // Only the five listed properties have a boolean stream, and WhiteBalance maps to the lock
        // flag rather than the value. Any other property returns null, so callers must check
        // before observing.
        switch (type) {
            case Light:
                return liveDataLight;
            case AutoFocus:
                return liveDataAFC;
            case ManualFocus:
                return liveDataMF;
            case WhiteBalance:
                return liveDataWBLock;
            case Focusing:
                return liveDataFocusing;
        }
        return null;
    }

    @Override
    public MutableLiveData getIntegerLiveData(DocCam.CameraProperty type) {
        // WhiteBalance here gives the numeric value, while the same key in getBooleanLiveData
        // gives its lock state. Unlisted properties return null.
        switch (type) {
            case WhiteBalance:
                return liveDataWB;
            case Exposure:
                return liveDataExposure;
            case Focus:
                return liveDataFocus;
        }
        return null;
    }

    @Override
    protected void getKeyStatus() {
        // Each read runs only while its LiveData has an active observer, to avoid USB transfers
        // for values nobody displays. The focus flags are left to getFocusingStatus, which
        // sendCommand calls right after this.
        if (mUVCCamera != null) {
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
            if (liveDataWBLock.hasActiveObservers()) {
                getWhiteBalanceMode();
            }
        }
    }

    @Override
    public ManualFocusMode getManualFocusMode() {
        ManualFocusMode result;
        if (mUVCCamera == null) {
            result = ManualFocusMode.unknown;
        } else {
            int modeValue = mUVCCamera.getManualFocusMode();
            // The manual focus state comes from a plain integer read, not a byte response, and 0
            // means enabled.
            if (modeValue == 0) {
                result = ManualFocusMode.enable;
            } else {
                result = ManualFocusMode.disable;
            }
            if (logEnabled) Log.d(TAG, "get Manual Focus Mode : " + result);
        }
        return result;
    }

    @Override
    public int getManualFocusValue(ValueType valueType) {
        int result = 0;
        if (mUVCCamera != null) {
            switch (valueType) {
                case current:
                    byte[] getMFvalueResult = mUVCCamera.getManualFocusValue(4, 0x03, new byte[]{});
                    // The value is 12 bits: the low nibble of byte 2 is the high part and byte 3
                    // is the low part. For example, 0x13 and 0x20 give (0x03 << 8) | 0x20 = 800.
                    // Since << binds tighter than |, the shift is applied before the OR.
                    result = (toUnsignedInt(getMFvalueResult[2]) & 0x0F) << 8 | toUnsignedInt(getMFvalueResult[3]);
                    if (liveDataFocus.getValue() != null && result != ((Integer) liveDataFocus.getValue()).intValue()) {
                        liveDataFocus.postValue(result);
                    }
                    if (logEnabled) Log.d(TAG, "get focusValue :" + result);
                    break;
                case maximum:
                    // The range and default come from fields on mUVCCamera rather than from a
                    // transfer in this method.
                    result = mUVCCamera.mFocusMax;
                    break;
                case minimum:
                    result = mUVCCamera.mFocusMin;
                    break;
                case defaults:
                    result = mUVCCamera.mFocusDef;
                    break;
            }
        }
        return result;
    }

    @Override
    public PrimaryLightState getPrimaryLightState() {
        PrimaryLightState result;
        if (mUVCCamera == null) {
            result = PrimaryLightState.unknown;
        } else {
            byte[] resultData = mUVCCamera.getLed(1, 0x03, new byte[]{});
            if (logEnabled) Log.d(TAG, "get Led result :" + Arrays.toString(resultData));

            // The light counts as on only when the byte is exactly 1. Any other value, including
            // 2, reads as off.
            boolean isPrimaryLightState = resultData[2] == 0x01;
            if (liveDataLight.getValue() != null && ((Boolean) liveDataLight.getValue()).booleanValue() != isPrimaryLightState) {
                liveDataLight.postValue(isPrimaryLightState);
            }
            if (isPrimaryLightState) {
                result = PrimaryLightState.on;
            } else {
                result = PrimaryLightState.off;
            }
        }

        return result;
    }

    @Override
    public int getWhiteBalanceValue(ValueType valueType) {
        int result = 0;
        if (mUVCCamera != null) {
            switch (valueType) {
                case current:
                    byte[] getWBValue = mUVCCamera.getWhiteBalanceValue(5, 0x03, new byte[]{});
                    // The value is 15 bits: bit 7 of byte 2 is masked off and the rest forms the
                    // high part. For example, 0x8A and 0x0C give (0x0A << 8) | 0x0C = 2572.
                    result = (toUnsignedInt(getWBValue[2]) & 0x7F) << 8 | toUnsignedInt(getWBValue[3]);
                    if (liveDataWB.getValue() != null && result != ((Integer) liveDataWB.getValue()).intValue()) {
                        liveDataWB.postValue(result);
                    }
                    break;
                case maximum:
                    result = mUVCCamera.mWhiteBlanceMax;
                    break;
                case minimum:
                    result = mUVCCamera.mWhiteBlanceMin;
                    break;
                case defaults:
                    result = mUVCCamera.mWhiteBlanceDef;
                    break;
            }
            if (logEnabled) Log.d(TAG, "get whitebalance :" + result);
        }
        return result;
    }

    @Override
    public UtilityFrequency getUtilityFrequency() {
        return super.getUtilityFrequency();
    }

    @Override
    public WhiteBalanceMode getWhiteBalanceMode() {
        WhiteBalanceMode result;
        if (mUVCCamera == null) {
            result = WhiteBalanceMode.unknown;
        } else {
            // A raw mode of 0 means manual white balance, and liveDataWBLock holds true in that
            // case even though the local name speaks of exposure.
            boolean isExposureLock = (mUVCCamera.getWhiteBalanceMode() == 0);
            result = isExposureLock ? WhiteBalanceMode.manual : WhiteBalanceMode.auto;
            if (liveDataWBLock.getValue() != null && isExposureLock != ((Boolean) liveDataWBLock.getValue()).booleanValue()) {
                liveDataWBLock.postValue(isExposureLock);
            }
        }
        return result;
    }

    @Override
    public float getHardwareZoom(ValueType valueType) {
        return 1.0F;
    }

    @Override
    public void setHardwareZoom(int value) {
    }

    @Override
    public void lockHardwareKey() {
        // When called off the polling thread this only queues SET_KEY_LOCK. When that command
        // returns here on the polling thread, the method returns without a transfer.
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_KEY_LOCK);
            return;
        }
    }

    @Override
    protected void sendCommand(Pair<COMMAND, Object> command) {
        if (logEnabled) Log.d(TAG, "sendCommand " + command.first);
        // Commands whose payload is an int are converted through toString and parseInt, so the
        // payload may be any object whose text is a decimal number. Other text makes parseInt
        // throw NumberFormatException. Enum payloads are cast directly, and a wrong type fails
        // with ClassCastException.
        switch (command.first) {
            case GET_CAMERA_STATUS:
                // The order matters for refresh: observed properties are read first, then the
                // focus flags, then the key bits that trigger callbacks.
                getKeyStatus();
                getFocusingStatus();
                getHardwareKeyStatus();
                break;
            case SET_AUTO_FOCUS_MODE:
                setAutoFocusMode((AutoFocusMode) command.second);
                break;
            case SET_EXPOSURE_MODE:
                setExposureMode((ExposureMode) command.second);
                break;

            case SET_EXPOSURE_VALUE:
                setExposureValue(Integer.parseInt(command.second.toString()));
                break;
            case SET_DO_FOCUSING:
                startFocusing();
                break;
            case SET_MANUAL_FOCUS_MODE:
                setManualFocusMode((ManualFocusMode) command.second);
                break;
            case SET_MANUAL_FOCUS_VALUE:
                setManualFocusValue(Integer.parseInt(command.second.toString()));
                break;
            case SET_PRIMARY_LIGHT_STATE:
                setPrimaryLightState((PrimaryLightState) command.second);
                break;
            case SET_WHITE_BALANCE_MODE:
                setWhiteBalanceMode((WhiteBalanceMode) command.second);
                break;
            case SET_WHITE_BALANCE_VALUE:
                setWhiteBalanceValue(Integer.parseInt(command.second.toString()));
                break;
            case SET_RESOLUTION:
                setCurrentResolution(command.second.toString());
                break;
            case SET_KEY_LOCK:
                lockHardwareKey();
                break;
            case SET_BRIGHTNESS:
                setBrightness(Integer.parseInt(command.second.toString()));
                break;
            case SET_CONTRAST:
                setContrast(Integer.parseInt(command.second.toString()));
                break;
            case SET_GAMMA:
                setGamma(Integer.parseInt(command.second.toString()));
                break;
            case SET_HUE:
                setHue(Integer.parseInt(command.second.toString()));
                break;
            case SET_SATURATION:
                setSaturation(Integer.parseInt(command.second.toString()));
                break;
            case SET_SHARPNESS:
                setSharpness(Integer.parseInt(command.second.toString()));
                break;
        }
    }

    @Override
    public void setAutoFocusMode(AutoFocusMode mode) {
        // This is the thread gate used by every setter: callers on other threads only enqueue, and
        // the real write happens when sendCommand calls back in on the polling thread.
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_AUTO_FOCUS_MODE, mode);
            return;
        }
        if (mUVCCamera == null)
            return;
        // Only continuous writes 1. Once and any other mode write 0.
        byte AFCmode = (byte) ((mode == AutoFocusMode.continuous) ? 1 : 0);

        mUVCCamera.setAutoFocusMode(4, 0x03, new byte[] { 0x65, 0x60, AFCmode, 0x00 });
        // startFocusing is called on the polling thread, so its own thread check passes and the
        // focus transfer follows the mode write immediately instead of being queued.
        startFocusing();
    }

    @Override
    public void setExposureMode(ExposureMode mode) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_EXPOSURE_MODE, mode);
            return;
        }
        if (mUVCCamera == null)
            return;
        // mode.equals throws NullPointerException on a null mode, but only after the thread check,
        // so a null mode passed from another thread fails later when the queued command runs.
        boolean isManual = (mode.equals(ExposureMode.manual));
        // The current level is read back first so the write keeps it. For example, level 9 in
        // manual sends 0x89, and in auto it sends 0x09. This read may also post to
        // liveDataExposure.
        byte exposureValue = (byte) getExposureValue(ValueType.current);

        byte[] setExposureCommands = new byte[]{ 0x65, 0x60, isManual ? ((byte) (exposureValue | 0x80)) : ((byte) (exposureValue & 0x7F)), 0x00 };
        mUVCCamera.setExposureMode(6, 0x03, setExposureCommands);
    }

    @Override
    public void setExposureValue(int value) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_EXPOSURE_VALUE, value);
            return;
        }
        if (mUVCCamera == null)
            return;
        // The low byte of the value is kept and bit 7 is then forced from the mode read back from
        // the device, so exposure changes never toggle manual or auto. For example, 12 while
        // manual sends 0x8C.
        byte newValue = (byte) (value & 0xff);
        byte exposureLock = getExposureMode().equals(ExposureMode.manual) ? ((byte) (newValue | 0x80)) : ((byte) (newValue & 0x7F));
        // The fourth byte is sent as 0, matching the trailing zero in the other exposure and focus
        // writes.
        byte resetDefault = 0x00;
        byte[] setExposurevalueCommand = new byte[]{ 0x65, 0x60, exposureLock, resetDefault };

        mUVCCamera.setExposureValue(6, 0x03, setExposurevalueCommand);
    }

    @Override
    public void setManualFocusMode(ManualFocusMode mode) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_MANUAL_FOCUS_MODE, mode);
            return;
        }
        if (mUVCCamera == null)
            return;
        // Any mode other than enable, including unknown, turns manual focus off.
        boolean isManual = (mode.equals(ManualFocusMode.enable));
        mUVCCamera.setManualFocusMode(isManual);
    }

    @Override
    public void setManualFocusValue(int value) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_MANUAL_FOCUS_VALUE, value);
            return;
        }
        if (mUVCCamera == null)
            return;
        // The value is passed through unclamped, so callers should keep it within the range given
        // by getManualFocusValue minimum and maximum.
        mUVCCamera.setManualFocusValue(value);
    }

    @Override
    public void setPrimaryLightState(PrimaryLightState primaryLightState) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_PRIMARY_LIGHT_STATE, primaryLightState);
            return;
        }
        if (mUVCCamera == null)
            return;
        // Only on writes 1, so off and unknown both switch the light off. Unlike the other writes,
        // this command has three bytes.
        byte  led = (primaryLightState.equals(PrimaryLightState.on)) ? (byte) 1 : (byte) 0;
        
        byte[] ledCMD = new byte[]{ 0x65, 0x60, led };
        mUVCCamera.setLed(1, 0x03, ledCMD);
    }

    @Override
    public void setUtilityFrequency(UtilityFrequency utilityFrequency) {
        super.setUtilityFrequency(utilityFrequency);
    }

    @Override
    public void setWhiteBalanceMode(WhiteBalanceMode mode) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_WHITE_BALANCE_MODE, mode);
            return;
        }
        if (mUVCCamera == null)
            return;
        // Unlike the other setters, this one posts the new lock state right after writing without
        // reading it back, so observers see the requested state even if the device rejected it.
        boolean isExposureLock = (mode.equals(WhiteBalanceMode.manual));
        mUVCCamera.setWhiteBalanceMode(isExposureLock);
        if (liveDataWBLock.getValue() != null && isExposureLock != ((Boolean) liveDataWBLock.getValue()).booleanValue()) {
            liveDataWBLock.postValue(isExposureLock);
        }
    }

    @Override
    public void setWhiteBalanceValue(int value) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_WHITE_BALANCE_VALUE, value);
            return;
        }
        if (mUVCCamera == null)
            return;
        // The value goes to mUVCCamera unchanged, and liveDataWB is updated only when the next
        // poll reads it back.
        mUVCCamera.setWhiteBalanceValue(value);
    }

    @Override
    public void startFocusing() {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_DO_FOCUSING);
            return;
        }
        if (mUVCCamera == null)
            return;
        // The focus trigger sends an empty payload, so the length and index arguments alone select
        // the action.
        byte[] command = new byte[] { };

        mUVCCamera.startFocusing(2, 0x03, command);
    }
}
