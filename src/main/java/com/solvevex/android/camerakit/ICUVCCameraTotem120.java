/*
 * Drives a UVC document camera over USB through vendor extension-unit requests, most of them
 * addressed to entity 0x0A, reading each status from byte index 2 (and 3) of the reply and packing
 * each setting into a request buffer. Getters query the device directly and post any changed value
 * into a per-property LiveData, which getBooleanLiveData and getIntegerLiveData hand to observers.
 * getKeyStatus, run for GET_CAMERA_STATUS, re-queries only properties that have active observers.
 * Setters called off the thread named "UVC Polling Thread" enqueue a command, and sendCommand maps
 * each command back to the same setter, which then writes to the device.
 */
package com.solvevex.android.camerakit;

import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ICUVCCameraTotem120 extends ICUVCCamera {
    private final String TAG = getClass().getSimpleName();
    /**
     * Cached device state for observers. Each field starts with a non-null default, so the null
     * checks in the getters pass and a value is posted only when a fresh device read differs from
     * the cached one.
     */
    private final MutableLiveData<Boolean> liveDataLight = new MediatorLiveData<>(false);
    private final MutableLiveData<Boolean> liveDataExposureLock = new MediatorLiveData<>(false);
    private final MutableLiveData<Boolean> liveDataWBLock = new MediatorLiveData<>(false);
    private final MutableLiveData<Boolean> liveDataMF = new MediatorLiveData<>(false);
    private final MutableLiveData<Boolean> liveDataAFC = new MediatorLiveData<>(false);
    private final MutableLiveData<Boolean> liveDataFocusing = new MediatorLiveData<>(false);
    private final MutableLiveData<Boolean> liveDataAIVoice = new MediatorLiveData<>(false);
    /**
     * Starts at 1, the value that setCamPosition maps to tableMode.
     */
    private final MutableLiveData<Integer> liveDataComPosition = new MediatorLiveData<>(1);
    private final MutableLiveData<Integer> liveDataExposure = new MediatorLiveData<>(0);
    private final MutableLiveData<Integer> liveDataWB = new MediatorLiveData<>(0);
    private final MutableLiveData<Integer> liveDataFocus = new MediatorLiveData<>(0);
    /**
     * Filled once in the constructor, in the order ultraWide then normal, and returned as-is by
     * getTypes.
     */
    private final ArrayList<String> cameraTypes = new ArrayList<>();
    public ICUVCCameraTotem120(UsbDevice device) {
        super(device);
        cameraTypes.add(ICCamerasManager.iDocCamType.ultraWide.string());
        cameraTypes.add(ICCamerasManager.iDocCamType.normal.string());
    }

    /**
     * Left-pads with '0' until the length reaches targetLen; a string already at or beyond
     * targetLen comes back unchanged, for example "12" with target 4 gives "0012".
     */
    private String insertZeroToFront(String s, int targetLen){
        StringBuilder finalString = new StringBuilder();
        finalString.append(s);
        while(finalString.length() < targetLen) {
            finalString.insert(0, "0");
        }
        return finalString.toString();
    }

    @Override
    public String fwVersion(){
        // Strips every dot, then pads to four characters, so a base version of "1.2.3" becomes
        // "123" and then "0123"; a longer result such as "1.2.3.4.5" stays "12345".
        String rawValue = super.fwVersion();
        String removeDot = rawValue.replace(".", "");
        return insertZeroToFront(removeDot, 4);
    }

    @Override
    public ICCamera.AIVoiceMode getAIVoiceMode() {
        if (mUVCCamera == null) return ICCamera.AIVoiceMode.unknown;

        // Reads with command id 11, the same id setAIVoiceMode writes.
        byte[] data = mUVCCamera.getCamPosition((byte) 11, (byte) 0x0A, new byte[]{(byte) 0x65, (byte) 0x60, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0});
        // Only the exact byte 0x01 counts as on; any other value, including other non-zero values,
        // is reported as off.
        boolean isAIVoiceOn = (data[2] == 0x01);
        if (logEnabled) Log.d(TAG, "get AIVoice mode : " +isAIVoiceOn);
        // postValue delivers on the main thread later, so getValue can still show the old value
        // for a short time after a post.
        if(liveDataAIVoice.getValue() != null && liveDataAIVoice.getValue() != isAIVoiceOn) liveDataAIVoice.postValue(isAIVoiceOn);
        return isAIVoiceOn ? ICCamera.AIVoiceMode.on : ICCamera.AIVoiceMode.off;
    }

    @Override
    public ICCamera.AutoFocusMode getAutoFocusMode() {
        if (mUVCCamera == null) return ICCamera.AutoFocusMode.unknown;

        byte[] autofocusStatus = mUVCCamera.getAutoFocusMode(4, 0x0A, new byte[]{0x65, 0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // Bit 6 (0x40) of byte 2 flags continuous autofocus; for example 0x45 gives (0x45 & 0x40)
        // >> 6 = 1, so continuous.
        boolean isAutoFocusOn=((toUnsignedInt(autofocusStatus[2]) & 0x40) >> 6) == 1;
        if(liveDataAFC.getValue() != null && liveDataAFC.getValue() != isAutoFocusOn) liveDataAFC.postValue(isAutoFocusOn);
        if (logEnabled) Log.d(TAG, ""+isAutoFocusOn);
        // With bit 6 clear the mode is reported as once, never unknown, as long as a device is
        // attached.
        return isAutoFocusOn ? ICCamera.AutoFocusMode.continuous : ICCamera.AutoFocusMode.once;
    }

    @Override
    public MutableLiveData<Boolean> getBooleanLiveData(DocCam.CameraProperty testProperty) {
        switch (testProperty) {
            case Light:
                return liveDataLight;
            case AutoFocus:
                return liveDataAFC;
            case ManualFocus:
                return liveDataMF;
            case AIVoice:
                return liveDataAIVoice;
            case Focusing:
                return liveDataFocusing;
            // Properties without a boolean LiveData here get null, so callers must check before
            // observing.
            default:return null;
        }
    }

    @Override
    public int getCamPosition() {
        if (mUVCCamera == null) return 0;
        // Command id 10 is the same id 0x0A that setCamPosition writes; byte 2 holds the position,
        // with 1 and 2 as the values setCamPosition sends.
        byte[]position= mUVCCamera.getCamPosition((byte) 10, (byte) 0x0A, new byte[]{(byte) 0x65, (byte) 0x60, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0});
        if (logEnabled) Log.d(TAG, "getCamPosition : " + position[2]);

        // The byte is widened with its sign, so a reply byte above 0x7F would be cached and
        // returned as a negative number.
        if(liveDataComPosition.getValue() != null && liveDataComPosition.getValue() != (int) position[2]) liveDataComPosition.postValue((int) position[2]);

        return position[2];
    }

    @Override
    public ICCamera.ExposureMode getExposureMode() {
        if (mUVCCamera == null) return ICCamera.ExposureMode.unknown;
        byte[] exposureModeStatus = mUVCCamera.getExposureMode(6, 0x0A, new byte[]{0x65, 0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // Bit 7 (0x80) of the exposure byte is the manual flag, the same bit that setExposureMode
        // and setExposureValue set or clear.
        boolean isManual =  ((toUnsignedInt(exposureModeStatus[2]) & 0x80 ) >> 7)==1;
        return isManual ? ICCamera.ExposureMode.manual : ICCamera.ExposureMode.auto;
    }

    @Override
    public int getExposureValue(ICCamera.ValueType testValue) {
        int ret = 0;
        if (mUVCCamera == null) return ret;

        switch (testValue) {
            case current: {
                byte[] exposureResult = mUVCCamera.getExposureValue(6, 0x0A, new byte[]{0x65, 0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
                if (logEnabled) Log.d(TAG, "get exposure result : " + Arrays.toString(exposureResult));
                // Only the low four bits hold the level, so the result is 0 to 15 whatever the
                // mode bit is; 0x85 reads as 5.
                ret = exposureResult[2] & 0x0f;//get real exposure value
                if(liveDataExposure.getValue() != null && ret != liveDataExposure.getValue()) liveDataExposure.postValue(ret);
            } break;
            // The range 1 to 15 with default 8 is fixed in this class rather than read from the
            // device.
            case minimum:
                ret = 1;
                break;
            case maximum:
                ret = 15;
                break;
            case defaults:
                ret = 8;
                break;
        }
        if (logEnabled) Log.d(TAG, "get exposure :" + ret);
        return ret;
    }

    @Override
    public ICCamera.FocusingStatus getFocusingStatus() {
        if (mUVCCamera == null) return ICCamera.FocusingStatus.unknown;
        // Uses the same autofocus read as getAutoFocusMode, so one reply yields the focusing,
        // continuous-autofocus and manual-focus flags together.
        byte[] FocusingStatus = mUVCCamera.getAutoFocusMode(4, 0x0A, new byte[]{0x65, 0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // Bit 5 (0x20) marks a focus operation in progress.
        boolean isFocusing = ((toUnsignedInt(FocusingStatus[2]) & 0x20) >> 5)==1;
        if (logEnabled) Log.d(TAG, "get focusing status :" + (isFocusing ? 1 : 0));

        //sync focusMode setting from firmware
        boolean isAFCOn = ((toUnsignedInt(FocusingStatus[2]) & 0x40) >> 6)==1;
        if(liveDataAFC.getValue() != null && liveDataAFC.getValue() != isAFCOn) liveDataAFC.postValue(isAFCOn);

        //sync manualFocusMode setting from firmware
        boolean isMFOn = (((toUnsignedInt(FocusingStatus[2]) & 0x80) >> 7)==0);
        if(liveDataMF.getValue() != null && liveDataMF.getValue() != isMFOn) liveDataMF.postValue(isMFOn);

        ICCamera.FocusingStatus status = isFocusing ? ICCamera.FocusingStatus.focusing : ICCamera.FocusingStatus.idle;
        // liveDataFocusing and liveDataMF are updated only here, since getKeyStatus does not poll
        // them.
        if(liveDataFocusing.getValue() != null && liveDataFocusing.getValue() != isFocusing) liveDataFocusing.postValue(isFocusing);
        if (logEnabled) Log.d(TAG, "isFocusing :"+ isFocusing);
        return status;
    }

    @Override
    public void getHardwareKeyStatus() {
        // Returns without reading the keys when no delegate is set, even if a device is attached.
        if (mUVCCamera == null || mUVCCameraDelegate == null) return;
        boolean isPressed_Rotate=false, isPressed_AI=false;

        //get hardware keys status
        byte[] statusResult = mUVCCamera.getHardwareKeyStatus(8, 0x0A, new byte[]{0x65, 0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        if (logEnabled) Log.d(TAG, "get HardwareKey result : " + Arrays.toString(statusResult));

        // Byte 2 carries the AI key and byte 3 the Rotate key.
        byte[] keyStatus = new byte[]{statusResult[2], statusResult[3]};
        // Bit 2 of byte 2 means the AI key is pressed, for example 0x04.
        if(((keyStatus[0]) >> 2 & 1) > 0) isPressed_AI=true;
        // The byte is sign-extended before the shift, but masking with 1 still isolates bit 7, so
        // 0x80 gives -1 & 1 = 1 and counts as pressed.
        if(((keyStatus[1]) >> 7 & 1) > 0) isPressed_Rotate =true;

        // Both keys can be reported in one poll; Rotate callbacks then run before AI callbacks.
        if(isPressed_Rotate) {
            Log.d(TAG, "Rotate is pressed");
            for (ICUVCCamera.UVCKeyCallback cb : mUVCKeyCallbacks) cb.onPressHardwareKey(DocCam.HardwareKey.Rotate);
        }
        if(isPressed_AI) {
            for (ICUVCCamera.UVCKeyCallback cb : mUVCKeyCallbacks) cb.onPressHardwareKey(DocCam.HardwareKey.AI);
            Log.d(TAG, "AIFraming is pressed");
        }
    }

    @Override
    public MutableLiveData<Integer> getIntegerLiveData(DocCam.CameraProperty testProperty) {
        switch (testProperty) {
            case WhiteBalance:
                return liveDataWB;
            case Exposure:
                return liveDataExposure;
            case Focus:
                return liveDataFocus;
            case CamPosition:
                return liveDataComPosition;
            // Properties without an integer LiveData here get null.
            default:return null;
        }
    }

    @Override
    protected void getKeyStatus() {
        //only send command when mUVCCamera are connected
        if (mUVCCamera == null) return;

        // Only observed properties are queried, so a poll with no active observers sends no USB
        // requests.
        if (liveDataLight.hasActiveObservers()) getPrimaryLightState();
        if (liveDataWB.hasActiveObservers()) getWhiteBalanceValue(ICCamera.ValueType.current);
        if (liveDataFocus.hasActiveObservers()) getManualFocusValue(ICCamera.ValueType.current);
        if (liveDataExposure.hasActiveObservers()) getExposureValue(ICCamera.ValueType.current);
        if (liveDataAFC.hasActiveObservers()) getAutoFocusMode();
        if (liveDataComPosition.hasActiveObservers()) getCamPosition();
        if (liveDataAIVoice.hasActiveObservers()) getAIVoiceMode();
    }

    @Override
    public ICCamera.ManualFocusMode getManualFocusMode() {
        if (mUVCCamera == null) return ICCamera.ManualFocusMode.unknown;
        // A device value of 0 means enabled and anything else disabled.
        ICCamera.ManualFocusMode mode = mUVCCamera.getManualFocusMode() == 0 ? ICCamera.ManualFocusMode.enable : ICCamera.ManualFocusMode.disable;
        if (logEnabled) Log.d(TAG, "get Manual Focus Mode : " +  mode);
        return mode;
    }

    @Override
    public int getManualFocusValue(ICCamera.ValueType testValue) {
        if (mUVCCamera == null) return 0;
        int ret = 0;
        switch (testValue) {
            case current: {

                byte[] focusValue = mUVCCamera.getManualFocusValue(4, 0x0A, new byte[]{0x65, 0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});

                // The low four bits of byte 2 form the high part and byte 3 the low part of a
                // 12-bit value; 0x13 and 0x45 give (0x3 << 8) | 0x45 = 837.
                ret = ((toUnsignedInt(focusValue[2]) & 0x0f) << 8) | ((toUnsignedInt(focusValue[3])) & 0xff);
                if (logEnabled) Log.d(TAG, "get focusValue :" + ret);
                if (liveDataFocus.getValue() != null && liveDataFocus.getValue() != ret) liveDataFocus.postValue(ret);
            } break;
            case minimum:
                // The range and default come from fields held by the native camera object, not
                // from the request above.
                ret = mUVCCamera.mFocusMin;
                break;
            case maximum:
                ret = mUVCCamera.mFocusMax;
                break;
            case defaults:
                ret = mUVCCamera.mFocusDef;
                break;
        }
        return ret;
    }

    @Override
    public ICCamera.PrimaryLightState getPrimaryLightState() {
        if (mUVCCamera == null) return ICCamera.PrimaryLightState.unknown;
        byte[] result = mUVCCamera.getLed(1, 0x0A, new byte[]{0x65, 0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        if (logEnabled) Log.d(TAG, "get Led result :" +  Arrays.toString(result));
        // Only 0x01 counts as on.
        boolean isOn = (result[2] == 0x01);
        if (liveDataLight.getValue() != null && liveDataLight.getValue() != isOn) liveDataLight.postValue(isOn);
        return isOn ? ICCamera.PrimaryLightState.on : ICCamera.PrimaryLightState.off;
    }

    /**
     * Returns the field itself, so callers share the list rather than get a copy.
     */
    public List<String> getTypes() {return cameraTypes;}

    @Override
    public ICCamera.UtilityFrequency getUtilityFrequency() {
        return super.getUtilityFrequency();
    }

    @Override
    public ICCamera.WhiteBalanceMode getWhiteBalanceMode() {
        if (mUVCCamera == null) return ICCamera.WhiteBalanceMode.unknown;
        // A device value of 0 means manual, the reverse of getManualFocusMode where 0 means
        // enabled.
        ICCamera.WhiteBalanceMode mode = mUVCCamera.getWhiteBalanceMode() == 0 ? ICCamera.WhiteBalanceMode.manual : ICCamera.WhiteBalanceMode.auto;
        return mode;
    }

    @Override
    public int getWhiteBalanceValue(ICCamera.ValueType testValue) {
        if (mUVCCamera == null) return 0;
        int ret = 0;
        switch (testValue) {
            case current: {
                byte[] whiteBalanceValue = mUVCCamera.getWhiteBalanceValue(5, 0x0A, new byte[]{});
                // Seven bits of byte 2 form the high part and byte 3 the low part of a 15-bit
                // value; 0x81 and 0x10 give (0x01 << 8) | 0x10 = 272.
                ret = ((toUnsignedInt(whiteBalanceValue[2]) & 0x7f) << 8) | ((toUnsignedInt(whiteBalanceValue[3]))& 0xff);
                if(liveDataWB.getValue() != null && liveDataWB.getValue() != ret) liveDataWB.postValue(ret);
            } break;
            case minimum:
                ret = mUVCCamera.mWhiteBlanceMin;
                break;
            case maximum:
                ret = mUVCCamera.mWhiteBlanceMax;
                break;
            case defaults:
                ret = mUVCCamera.mWhiteBlanceDef;
                break;
        }
        if (logEnabled) Log.d(TAG, "get whitebalance :" +  ret);
        return ret;
    }

    @Override
    public boolean isSupportAutoFocusMode() {
        // Each call queries the device, so autofocus support follows the current position and is
        // true only in position 2.
        return getCamPosition()==2;
    }

    @Override
    public boolean isSupportAutoFocusModeControl() { return (getCamPosition()==2); }

    @Override
    public void lockHardwareKey() {
        if (mUVCCamera == null) return;
        // Uses command id 8, the same id getHardwareKeyStatus reads.
        mUVCCamera.lockHardwareKey((byte) 8, (byte) 0x0A, new byte[]{});
    }
    @Override
    protected void sendCommand(Pair<ICUVCCamera.COMMAND, Object> command) {
        if (logEnabled) Log.d(TAG, "sendCommand " + command.first );

        ICUVCCamera.COMMAND type = command.first;
        // Commands without a case here are ignored.
        switch (type) {
            case GET_CAMERA_STATUS:
                // The property poll runs before the hardware-key poll.
                getKeyStatus();
                getHardwareKeyStatus();
                break;
            case SET_AUTO_FOCUS_MODE:
                setAutoFocusMode((ICCamera.AutoFocusMode) command.second);
                break;
            case SET_CAM_POSITION:
                setCamPosition((Integer) command.second,"");
                break;
            case SET_DO_FOCUSING:
                startFocusing();
                break;
            case SET_EXPOSURE_MODE:
                setExposureMode((ICCamera.ExposureMode) command.second);
                break;
            case SET_EXPOSURE_VALUE:
                // The payload is converted through toString, so either an Integer or a numeric
                // string works; a non-numeric string throws NumberFormatException and a null
                // payload throws NullPointerException.
                setExposureValue(Integer.parseInt(command.second.toString()));
                break;
            case SET_MANUAL_FOCUS_MODE:
                setManualFocusMode((ICCamera.ManualFocusMode) command.second);
                break;
            case SET_MANUAL_FOCUS_VALUE:
                setManualFocusValue(Integer.parseInt(command.second.toString()));
                break;
            case SET_PRIMARY_LIGHT_STATE:
                setPrimaryLightState((ICCamera.PrimaryLightState) command.second);
                break;
            case SET_WHITE_BALANCE_MODE:
                setWhiteBalanceMode((ICCamera.WhiteBalanceMode) command.second);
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
            case SET_AI_VOICE:
                setAIVoiceMode((ICCamera.AIVoiceMode) command.second);
                break;
        }
    }

    @Override
    public void setAIVoiceMode(ICCamera.AIVoiceMode mode) {
        // The thread is matched by name only; any other thread just queues the mode and returns.
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(ICUVCCamera.COMMAND.SET_AI_VOICE, mode);
        } else {
            if(mUVCCamera != null) {
                final byte command_id_AIVoice = (byte) 11;
                final byte entity_id_XU2 =(byte) 0x0A;
                byte offValue = (byte) 0x00;
                byte onValue = (byte) 0x01;
                // The buffer is three bytes long, shorter than the twelve bytes the getters send.
                byte[] tmpValue = new byte[]{(byte) 0x65, (byte) 0x60, offValue};

                // Every mode other than on, including unknown, writes the off value.
                if (mode.equals(ICCamera.AIVoiceMode.on)) tmpValue[2] = onValue;
                mUVCCamera.setUVCExtension(command_id_AIVoice, entity_id_XU2, tmpValue);
                if (logEnabled) Log.d(TAG, "setAIVoice : " + mode);
            }
        }
    }

    @Override
    public void setAutoFocusMode(ICCamera.AutoFocusMode mode) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_AUTO_FOCUS_MODE, mode);
        } else {
            if (mUVCCamera == null) return;
            if (logEnabled) Log.d(TAG, "setAutoFocusMode : " + mode);
            final byte command_id_AF = (byte) 4;
            final byte entity_id_XU2 =(byte) 0x0A;
            byte offValue = (byte) 0x00;
            byte onValue = (byte) 0x01;
            byte[] tmpValue = new byte[]{(byte) 0x65, (byte) 0x60, offValue, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0};

            // Every mode other than continuous, including once and unknown, writes the off value.
            if (mode == ICCamera.AutoFocusMode.continuous) tmpValue[2] = onValue;
            mUVCCamera.setAutoFocusMode(command_id_AF, entity_id_XU2, tmpValue);

            // Manual focus is turned off whenever the auto focus mode is set.
            mUVCCamera.setManualFocusMode(false);
        }
    }

    @Override
    public void setCamPosition(int type, String file_path) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_CAM_POSITION, type);
        } else {
            if (mUVCCamera != null) {
                // Any type other than 1 selects documentMode; the file_path argument is never
                // read, and the queued path passes only the type.
                byte documentMode = (byte) (0x02);
                byte tableMode = (byte) (0x01);
                byte command_id_POSITION = (byte) (0x0A);
                byte entity_id_XU2 = (byte) 0x0A;
                byte[] tmpValue = new byte[]{(byte) 0x65, (byte) 0x60, documentMode};
                if (type == 1) tmpValue[2] = tableMode;
                mUVCCamera.setCamPosition(command_id_POSITION, entity_id_XU2, tmpValue);
                if (logEnabled) Log.d(TAG, "setCamPosition : " + tmpValue[2]);
            }
        }
    }

    @Override
    public void setExposureMode(ICCamera.ExposureMode mode) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_EXPOSURE_MODE, mode);
        } else {
            if (mUVCCamera == null) return;
            boolean isManual = mode.equals(ICCamera.ExposureMode.manual);
            // The current level is read on this same thread; it only fills the low four bits,
            // which leaves bit 7 free for the mode flag.
            byte exposureMode = (byte) getExposureValue(ICCamera.ValueType.current);

            byte command_id_EXPOSURE = (byte) (0x06);
            byte entity_id_XU2 = (byte) 0x0A;

            // With a current level of 5, manual sends 0x85 and auto sends 0x05.
            byte[] tmpValue = new byte[]{(byte) 0x65, (byte) 0x60, (byte) (isManual ? exposureMode | 0x80 : exposureMode & 0x7f), (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0};
            mUVCCamera.setExposureMode(command_id_EXPOSURE, entity_id_XU2, tmpValue);
        }

    }

    @Override
    public void setExposureValue(int value) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_EXPOSURE_VALUE, value);
        } else {
            if (mUVCCamera == null) return;
            // Only the low byte of the value is kept; the mode is then read back from the device
            // to decide bit 7, so values above 0x7F lose their top bit.
            byte exposureValue = (byte)(value & 0xff);
            //manual exposure sets the 7th bit, auto exposure clears it
            exposureValue = (byte) (getExposureMode().equals(ICCamera.ExposureMode.manual) ? exposureValue | 0x80 : exposureValue & 0x7f);
            byte command_id_EXPOSURE = (byte) (0x06);
            byte entity_id_XU2 = (byte) 0x0A;

            byte lastMableBitNoMeaning = (byte) 0x00 ;

            // Setting 9 while in manual mode sends 0x89, and 0x09 while in auto.
            byte[] tmpValue = new byte[]{(byte) 0x65, (byte) 0x60, exposureValue, lastMableBitNoMeaning, lastMableBitNoMeaning, lastMableBitNoMeaning, lastMableBitNoMeaning, lastMableBitNoMeaning, lastMableBitNoMeaning, lastMableBitNoMeaning, lastMableBitNoMeaning,lastMableBitNoMeaning};
            mUVCCamera.setExposureValue(command_id_EXPOSURE, entity_id_XU2, tmpValue);
        }
    }

    @Override
    public void setManualFocusMode(ICCamera.ManualFocusMode mode) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_MANUAL_FOCUS_MODE, mode);
        } else {
            if (mUVCCamera == null) return;
            boolean modeset = mode.equals(ICCamera.ManualFocusMode.enable);
            mUVCCamera.setManualFocusMode(modeset);
            // Enabling manual focus re-applies the last cached focus value; the call is direct
            // because this code already runs on the polling thread.
            if (liveDataFocus.getValue() != null && modeset) setManualFocusValue(liveDataFocus.getValue());
        }
    }

    @Override
    public void setManualFocusValue(int value) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_MANUAL_FOCUS_VALUE, value);
        } else {
            if (mUVCCamera == null) return;
            // The value is passed through without checking it against mFocusMin or mFocusMax.
            mUVCCamera.setManualFocusValue(value);
        }
    }

    @Override
    public void setPrimaryLightState(ICCamera.PrimaryLightState state) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_PRIMARY_LIGHT_STATE, state);
        } else {
            if (mUVCCamera == null) return;
            byte command_id_LED = (byte) (0x01);
            byte entity_id_XU2 =(byte) 0x0A;
            byte[] tmpValue = new byte[]{};
            mUVCCamera.setLed(command_id_LED, entity_id_XU2, tmpValue);
        }
    }

    @Override
    public void setUtilityFrequency(ICCamera.UtilityFrequency frequency) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_UTILITY_FREQUENCY, frequency);
        } else {
            // On the polling thread the base class performs the write.
            super.setUtilityFrequency(frequency);
        }
    }

    @Override
    public void setWhiteBalanceMode(ICCamera.WhiteBalanceMode mode) {
        //set Auto/Manual White Balance
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_WHITE_BALANCE_MODE, mode);
        } else {
            if (mUVCCamera == null) return;
            // True selects manual white balance and false auto.
            boolean modeset = mode.equals(ICCamera.WhiteBalanceMode.manual);
            mUVCCamera.setWhiteBalanceMode(modeset);
        }
    }

    @Override
    public void setWhiteBalanceValue(int value) {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_WHITE_BALANCE_VALUE, value);
        } else {
            if (mUVCCamera == null) return;
            // The value goes to the device as given, with no range check against the
            // mWhiteBlanceMin or mWhiteBlanceMax limits.
            mUVCCamera.setWhiteBalanceValue(value);
        }
    }

    @Override
    public void startFocusing() {
        if(!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            // Queues a command with no payload, and sendCommand routes it back here.
            queueCommand(COMMAND.SET_DO_FOCUSING);
        } else {
            if (mUVCCamera == null) return;
            mUVCCamera.startFocusing(2, 10, new byte[]{});
        }
    }

    @Override
    public void setHardwareZoom(int i) {

    }

    @Override
    public float getHardwareZoom(ICCamera.ValueType valueType) {
        // Reports a constant 1 for every value type.
        return 1;
    }



    /**
     * The capability flags from here to the end are constants, unlike the autofocus checks, which
     * query the device position.
     */
    @Override
    public boolean isSupportExposureMode() { return true; }

    @Override
    public boolean isSupportExposureModeControl() { return true; }

    @Override
    public boolean isSupportHardwareZoom() { return true; }

    @Override
    public boolean isSupportHighResolutionStillImage() {
        return false;
    }

    @Override
    public boolean isSupportManualFocusMode() { return true; }

    @Override
    public boolean isSupportPrimaryLight() { return  false; }

    @Override
    public boolean isSupportPrimaryLightControl() { return false; }

    @Override
    public boolean isSupportSwitchCamera() { return true; }

    @Override
    public boolean isSupportUtilityFrequency() {
        return true;
    }

    @Override
    public boolean isSupportUtilityFrequencyControl() { return true; }

    @Override
    public boolean isSupportWhiteBalanceMode() { return true; }

    @Override
    public boolean isSupportWhiteBalanceModeControl() { return true; }

    @Override
    public boolean isSupportWhiteBalanceValue() { return true; }
}
