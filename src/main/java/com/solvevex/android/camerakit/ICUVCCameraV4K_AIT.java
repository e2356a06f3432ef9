/*
 * Drives a UVC camera variant whose focus, exposure and white balance are set through vendor
 * request buffers, and mirrors its live state into LiveData fields for observers. Public setters
 * check the thread name. Off the "UVC Polling Thread" they only queue a COMMAND, and sendCommand
 * maps each COMMAND back onto the matching setter, which talks to mUVCCamera when it runs on that
 * thread. A GET_CAMERA_STATUS command runs getKeyStatus, which reads one status reply and posts
 * changed exposure, focusing, autofocus, focus and white balance values. Getters mostly answer
 * from that cached LiveData, while white balance mode, manual focus mode and the value ranges come
 * from mUVCCamera or fixed constants.
 */
package com.solvevex.android.camerakit;

import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Arrays;

public class ICUVCCameraV4K_AIT extends ICUVCCamera {

    private final String TAG = getClass().getSimpleName();

    /**
     * Each field starts non-null (false or 0) because every update below posts only when
     * getValue() is non-null. The boolean fields hold lock and mode flags; the integer fields hold
     * the latest exposure, white balance and focus readings.
     */
    private final MutableLiveData liveDataExposureLock = new MediatorLiveData<>(false);
    private final MutableLiveData liveDataWBLock = new MediatorLiveData<>(false);
    private final MutableLiveData liveDataMF = new MediatorLiveData<>(false);
    private final MutableLiveData liveDataAFC = new MediatorLiveData<>(false);
    private final MutableLiveData liveDataFocusing = new MediatorLiveData<>(false);
    private final MutableLiveData liveDataExposure = new MediatorLiveData<>(0);
    private final MutableLiveData liveDataWB = new MediatorLiveData<>(0);
    private final MutableLiveData liveDataFocus = new MediatorLiveData<>(0);


    public ICUVCCameraV4K_AIT(UsbDevice device) {
        super(device);
    }

    @Override
    public boolean isSupportHardwareZoom() {
        return false;
    }

    @Override
    public float getHardwareZoom(ValueType valueType) {
        return 1.0f;
    }

    @Override
    public PrimaryLightState getPrimaryLightState() {
        return PrimaryLightState.unknown;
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
    public boolean isSupportPrimaryLight() {
        return false;
    }

    @Override
    public boolean isSupportPrimaryLightControl() {
        return false;
    }

    @Override
    public boolean isSupportAutoFocusModeControl() {
        return false;
    }

    /**
     * Logs when logEnabled, then dispatches by COMMAND. Enum payloads are cast directly, so a
     * payload of the wrong type throws ClassCastException, and numeric payloads are parsed from
     * their string form.
     */
    @Override
    protected void sendCommand(Pair<COMMAND, Object> msg) {
        if (logEnabled) Log.d(TAG, "sendCommand " + msg.first);
        switch (msg.first) {
            // Only getKeyStatus reads the device in this sequence.
            case GET_CAMERA_STATUS:
                getKeyStatus();
                getFocusingStatus();
                getHardwareKeyStatus();
                break;
            case SET_AUTO_FOCUS_MODE:
                setAutoFocusMode((AutoFocusMode) msg.second);
                break;
            case SET_DO_FOCUSING:
                startFocusing();
                break;
            case SET_MANUAL_FOCUS_MODE:
                setManualFocusMode((ManualFocusMode) msg.second);
                break;
            case SET_MANUAL_FOCUS_VALUE:
                setManualFocusValue(Integer.parseInt(msg.second.toString()));
                break;
            case SET_PRIMARY_LIGHT_STATE:
                setPrimaryLightState((PrimaryLightState) msg.second);
                break;
            case SET_KEY_LOCK:
                lockHardwareKey();
                break;
            case SET_WHITE_BALANCE_MODE:
                setWhiteBalanceMode((WhiteBalanceMode) msg.second);
                break;
            case SET_WHITE_BALANCE_VALUE:
                setWhiteBalanceValue(Integer.parseInt(msg.second.toString()));
                break;
            case SET_EXPOSURE_MODE:
                setExposureMode((ExposureMode) msg.second);
                break;
            case SET_EXPOSURE_VALUE:
                setExposureValue(Integer.parseInt(msg.second.toString()));
                break;
            case SET_BRIGHTNESS:
                setBrightness(Integer.parseInt(msg.second.toString()));
                break;
            case SET_CONTRAST:
                setContrast(Integer.parseInt(msg.second.toString()));
                break;
            case SET_SHARPNESS:
                setSharpness(Integer.parseInt(msg.second.toString()));
                break;
            case SET_SATURATION:
                setSaturation(Integer.parseInt(msg.second.toString()));
                break;
            case SET_GAMMA:
                setGamma(Integer.parseInt(msg.second.toString()));
                break;
            case SET_HUE:
                setHue(Integer.parseInt(msg.second.toString()));
                break;
            case SET_RESOLUTION:
                setCurrentResolution(msg.second.toString());
                break;
        }
    }

    @Override
    public UtilityFrequency getUtilityFrequency() {
        return super.getUtilityFrequency();
    }

    /**
     * Exposure mode is derived from the cached lock flag rather than queried: true means manual,
     * false means auto, and the result is unknown when no camera is open.
     */
    @Override
    public ExposureMode getExposureMode() {
        if (mUVCCamera == null)
            return ExposureMode.unknown;
        if (liveDataExposureLock.getValue() == null)
            return ExposureMode.unknown;
        if ((boolean) liveDataExposureLock.getValue())
            return ExposureMode.manual;
        else
            return ExposureMode.auto;
    }

    @Override
    public int getExposureValue(ValueType valueType) {
        if (mUVCCamera == null)
            return 0;
        int value = 0;
        // Exposure uses a fixed range of 1 to 15 with a default of 8. The current value comes from
        // the last value getKeyStatus posted, and it stays 0 if that LiveData is empty.
        switch (valueType) {
            case maximum:
                value = 15;
                break;
            case minimum:
                value = 1;
                break;
            case defaults:
                value = 8;
                break;
            case current:
                if (liveDataExposure.getValue() != null) {
                    value = (int) liveDataExposure.getValue();
                }
                break;
        }
        if (logEnabled)
            Log.d(TAG, "get exposure :" + value);
        return value;
    }

    /**
     * Mirrors the focusing flag posted by getKeyStatus, so it reflects the last status poll rather
     * than a fresh device read.
     */
    @Override
    public FocusingStatus getFocusingStatus() {
        if (mUVCCamera == null || liveDataFocusing.getValue() == null)
            return FocusingStatus.unknown;
        return (boolean) liveDataFocusing.getValue() ?
                FocusingStatus.focusing : FocusingStatus.idle;
    }

    @Override
    public int getWhiteBalanceValue(ValueType valueType) {
        if (mUVCCamera == null)
            return 0;
        int value = 0;
        // The range values come from fields held by mUVCCamera, while current is the combined
        // 16-bit reading from the latest status poll.
        switch (valueType) {
            case defaults:
                value = mUVCCamera.mWhiteBlanceDef;
                break;
            case minimum:
                value = mUVCCamera.mWhiteBlanceMin;
                break;
            case maximum:
                value = mUVCCamera.mWhiteBlanceMax;
                break;
            case current:
                if (liveDataWB.getValue() != null) {
                    value = (int) liveDataWB.getValue();
                }
                break;
        }
        if (logEnabled)
            Log.d(TAG, "get whitebalance :" + value);
        return value;
    }

    @Override
    public WhiteBalanceMode getWhiteBalanceMode() {
        if (mUVCCamera == null)
            return WhiteBalanceMode.unknown;
        // Unlike exposure, this queries the device on each call; a raw mode of 0 maps to manual
        // and any other value maps to auto.
        if (mUVCCamera.getWhiteBalanceMode() == 0)
            return WhiteBalanceMode.manual;
        else
            return WhiteBalanceMode.auto;
    }

    @Override
    public boolean isSupportWhiteBalanceValue() {
        return true;
    }

    @Override
    public boolean isSupportWhiteBalanceMode() {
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
    public ManualFocusMode getManualFocusMode() {
        if (mUVCCamera == null)
            return ManualFocusMode.unknown;
        // A raw mode of 0 means manual focus is enabled. When the cached liveDataMF disagrees, it
        // is corrected with postValue so observers catch up with the device. Because postValue
        // delivers later on the main thread, a second call before delivery may post the same value
        // again.
        boolean isEnable = mUVCCamera.getManualFocusMode() == 0;
        ManualFocusMode mode = isEnable ?
                ManualFocusMode.enable : ManualFocusMode.disable;
        if (liveDataMF.getValue() != null) {
            if ((boolean) liveDataMF.getValue() != isEnable)
                liveDataMF.postValue(isEnable);
        }
        return mode;
    }

    @Override
    public int getManualFocusValue(ValueType valueType) {
        if (mUVCCamera == null)
            return 0;
        // Minimum, default and maximum come straight from mUVCCamera. A request for current with
        // an empty LiveData falls through and returns 0.
        switch (valueType) {
            case current:
                if (liveDataFocus.getValue() != null) {
                    int value = (int) liveDataFocus.getValue();
                    if (logEnabled)
                        Log.d(TAG, "get focusValue :" + value);
                    return value;
                }
                break;
            case minimum:
                return mUVCCamera.mFocusMin;
            case defaults:
                return mUVCCamera.mFocusDef;
            case maximum:
                return mUVCCamera.mFocusMax;
        }
        return 0;
    }

    @Override
    public boolean isSupportHighResolutionStillImage() {
        return false;
    }

    @Override
    public AutoFocusMode getAutoFocusMode() {
        if (mUVCCamera == null)
            return AutoFocusMode.unknown;
        // True in liveDataAFC means continuous autofocus and false means once. This private flag
        // is changed only by getKeyStatus, because setAutoFocusMode here is empty.
        if (liveDataAFC.getValue() == null)
            return AutoFocusMode.unknown;
        return (boolean) liveDataAFC.getValue() ?
                AutoFocusMode.continuous : AutoFocusMode.once;
    }

    @Override
    public boolean isSupportExposureMode() {
        return true;
    }

    @Override
    public void setExposureValue(int value) {
        // Device writes happen only on the thread named "UVC Polling Thread". From any other
        // thread the value is queued as SET_EXPOSURE_VALUE, which sendCommand routes back to this
        // method. The name comparison is exact.
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_EXPOSURE_VALUE, (int) value);
            return;
        }
        if (mUVCCamera == null)
            return;
        // Only the low byte of value is sent, so 300 is transmitted as 44 (300 & 0xFF). Values
        // within getExposureValue's range of 1 to 15 pass unchanged.
        byte[] buffer = {
                0x02,
                (byte) (value & 0xFF),
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        mUVCCamera.setExposureValue(0xe, 0x6, buffer);
    }

    @Override
    public void setExposureMode(ExposureMode mode) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_EXPOSURE_MODE, mode);
            return;
        }
        if (mUVCCamera != null) {
            // Manual maps to isSoftwareAE 1, which puts 0 in the third buffer byte (1 ^ 1). Auto,
            // or any other mode, maps to 0 and sends 1.
            int isSoftwareAE = (boolean) mode.equals(ExposureMode.manual) ? 1 : 0;
            byte[] buffer = {(byte) 0xFF, 0x05, (byte) (1 ^ isSoftwareAE), 0, 0, 0, 0, 0};
            mUVCCamera.setExposureMode(0x1, 0x6, buffer);
            // The lock flag is posted only when it differs, and only after the request is sent, so
            // getExposureMode reports the new mode once the post is delivered.
            if (liveDataExposureLock.getValue() != null) {
                if (((boolean) liveDataExposureLock.getValue() ? 1 : 0) != isSoftwareAE)
                    liveDataExposureLock.postValue(isSoftwareAE == 1);
            }
        }
    }

    @Override
    public void setHardwareZoom(int zoomLevel) {
    }

    @Override
    public void setPrimaryLightState(PrimaryLightState primaryLightState) {
    }

    @Override
    public void setManualFocusMode(ManualFocusMode manualFocusMode) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_MANUAL_FOCUS_MODE, manualFocusMode);
            return;
        }
        if (mUVCCamera == null)
            return;
        // Any mode other than enable, including unknown, is sent as false.
        boolean isEnable = manualFocusMode.equals(ManualFocusMode.enable);
        mUVCCamera.setManualFocusMode(isEnable);
    }

    @Override
    public void setManualFocusValue(int manualFocusValue) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_MANUAL_FOCUS_VALUE, manualFocusValue);
            return;
        }
        if (mUVCCamera == null)
            return;
        mUVCCamera.setManualFocusValue(manualFocusValue);
    }

    @Override
    public void setUtilityFrequency(UtilityFrequency utilityFrequency) {
        super.setUtilityFrequency(utilityFrequency);
    }

    @Override
    public boolean isSupportUtilityFrequency() {
        return false;
    }

    @Override
    public boolean isSupportUtilityFrequencyControl() {
        return false;
    }

    @Override
    public void setAutoFocusMode(AutoFocusMode autoFocusMode) {
    }

    @Override
    public void setWhiteBalanceMode(WhiteBalanceMode whiteBalanceMode) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_WHITE_BALANCE_MODE, whiteBalanceMode);
            return;
        }
        if (mUVCCamera != null) {
            // Only manual counts as software white balance, so auto and unknown both send false.
            // The lock flag then follows the sent value.
            boolean isSoftwareWB = (boolean) whiteBalanceMode.equals(WhiteBalanceMode.manual);
            mUVCCamera.setWhiteBalanceMode(isSoftwareWB);
            if (liveDataWBLock.getValue() != null) {
                if (isSoftwareWB != (boolean) liveDataWBLock.getValue())
                    liveDataWBLock.postValue(isSoftwareWB);
            }
        }
    }

    @Override
    public void setWhiteBalanceValue(int whiteBalanceValue) {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_WHITE_BALANCE_VALUE, whiteBalanceValue);
            return;
        }
        if (mUVCCamera == null)
            return;
        mUVCCamera.setWhiteBalanceValue(whiteBalanceValue);
    }

    @Override
    public void startFocusing() {
        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_DO_FOCUSING);
            return;
        }
        if (mUVCCamera == null)
            return;
        // Manual focus is turned off before the focus trigger is sent. Since this code is already
        // on the polling thread, that call goes straight to the device instead of being queued.
        setManualFocusMode(ManualFocusMode.disable);
        mUVCCamera.startFocusing(0x1, 0x6, new byte[]{0x01, 0x02, 0, 0, 0, 0, 0, 0});
    }

    @Override
    public void lockHardwareKey() {
        //no key
    }

    @Override
    public void getHardwareKeyStatus() {

    }

    /**
     * Called for GET_CAMERA_STATUS without a thread check. It sends keyBuffer through the device's
     * lockHardwareKey request, then reads a status reply using the same buffer. The reply is
     * indexed up to result[7], so it must be at least eight bytes long.
     */
    @Override
    protected void getKeyStatus() {
        if (mUVCCamera == null)
            return;

        byte[] keyBuffer = {
                0x01, 0x0F, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        mUVCCamera.lockHardwareKey(0xe, 0x6, keyBuffer);
        byte[] result = mUVCCamera.getHardwareKeyStatus(0xf, 0x6, keyBuffer);
        if (logEnabled)
            Log.d(TAG, "result :" + Arrays.toString(result));
        // Exposure is taken as a signed byte, while focus and white balance pass through
        // toUnsignedInt; result[5] is not read.
        byte exposureValue = result[1];
        byte focusingStatus = result[2];
        boolean autoFocusMode = result[3] == 1;
        int focusValue = toUnsignedInt(result[4]);
        // White balance is big-endian across bytes 6 and 7, e.g. 0x01 and 0x02 give 1*256+2 = 258.
        int wbValue = toUnsignedInt(result[6]) * 256 + toUnsignedInt(result[7]);
        if (logEnabled) {
            Log.d(TAG, "exposure :" + exposureValue);
            Log.d(TAG, "focusingStatus :" + focusingStatus);
            Log.d(TAG, "autoFocusMode :" + autoFocusMode);
            Log.d(TAG, "focus :" + focusValue);
            Log.d(TAG, "wb :" + wbValue);
        }
        // Each reading is posted only when it differs from the cached value, so observers are
        // notified on changes rather than on every poll.
        if (liveDataExposure.getValue() != null) {
            if ((int) liveDataExposure.getValue() != exposureValue)
                liveDataExposure.postValue
                        ((int) exposureValue);
        }
        boolean focusing = focusingStatus == 1;
        if (liveDataFocusing.getValue() != null) {
            if ((boolean) liveDataFocusing.getValue() != focusing)
                liveDataFocusing.postValue
                        (focusing);
        }
        // A change in the device's autofocus flag also clears the manual focus flag and triggers
        // startFocusing. That call disables manual focus and sends a focus request, or it queues
        // itself when not on the polling thread.
        if (liveDataAFC.getValue() != null) {
            if ((boolean) liveDataAFC.getValue() != autoFocusMode) {
                liveDataAFC.postValue(autoFocusMode);
                liveDataMF.postValue(false);
                startFocusing();
            }
        }
        if (liveDataFocus.getValue() != null) {
            if ((int) liveDataFocus.getValue() != focusValue)
                liveDataFocus.postValue
                        (focusValue);
        }
        if (liveDataWB.getValue() != null) {
            if ((int) liveDataWB.getValue() != wbValue)
                liveDataWB.postValue
                        (wbValue);
        }
    }

    /**
     * WhiteBalance here yields the boolean lock flag, whereas getIntegerLiveData returns the
     * numeric reading for the same property. Properties not listed get null.
     */
    @Override
    public MutableLiveData getBooleanLiveData(DocCam.CameraProperty property) {
        switch (property) {
            case WhiteBalance:
                return liveDataWBLock;
            case AutoFocus:
                return liveDataAFC;
            case ManualFocus:
                return liveDataMF;
            case Focusing:
                return liveDataFocusing;
        }
        return null;
    }

    @Override
    public MutableLiveData getIntegerLiveData(DocCam.CameraProperty property) {
        switch (property) {
            case Focus:
                return liveDataFocus;
            case Exposure:
                return liveDataExposure;
            case WhiteBalance:
                return liveDataWB;
        }
        return null;
    }

    @Override
    public boolean isSupportSwitchCamera() {
        return false;
    }
}
