/*
 * Drives a USB document camera through a wrapped UVC handle, turning vendor control reads into
 * typed modes and values and turning requests back into vendor control writes. Each getter reads a
 * short status array and decodes bits of its bytes 2 and 3, and several of them post the decoded
 * value to a matching LiveData only when it differs from the held value, so observers see changes
 * and not every poll. Each setter touches the device only when the current thread is named "UVC
 * Polling Thread"; on any other thread it queues a COMMAND. sendCommand maps each COMMAND back to
 * the setter or getters it names. getKeyStatus refreshes status each time it runs, reading
 * optional values only while someone observes them.
 */
package com.solvevex.android.camerakit;

import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Arrays;

/**
 * Capability flags for this device are fixed by the isSupport methods at the end, and zoom and
 * primary light calls are no-ops or constants.
 */
public class ICUVCCameraDoCam extends ICUVCCamera {
    private final String TAG = getClass().getSimpleName();
    /**
     * Boolean state for observers, each created holding false. Because the initial value is
     * non-null, the "getValue() != null" checks below always pass, and a post happens only on a
     * real change.
     */
    private final MutableLiveData liveDataExposureLock = new MediatorLiveData<>(false);
    private final MutableLiveData liveDataWBLock = new MediatorLiveData<>(false);
    private final MutableLiveData liveDataMF = new MediatorLiveData<>(false);
    private final MutableLiveData liveDataAFC = new MediatorLiveData<>(false);
    private final MutableLiveData liveDataFocusing = new MediatorLiveData<>(false);
    /**
     * Integer state for observers, each starting at 0; getIntegerLiveData is the only way out to
     * callers.
     */
    private final MutableLiveData liveDataExposure = new MediatorLiveData<>(0);
    private final MutableLiveData liveDataWB = new MediatorLiveData<>(0);
    private final MutableLiveData liveDataFocus = new MediatorLiveData<>(0);

    public ICUVCCameraDoCam(UsbDevice device) {
        super(device);
        // Overrides the inherited lockIntervalsTime with 4000 for this device; the unit is
        // whatever the parent class uses for it.
        lockIntervalsTime = 4000;
    }

    @Override
    public AutoFocusMode getAutoFocusMode() {
        // Without an open camera handle every getter returns a neutral value such as unknown or 0,
        // and never touches the device.
        if (mUVCCamera == null) {
            return AutoFocusMode.unknown;
        }
        // Bit 6 (mask 0x40) of byte 2 of the focus control read is the continuous-focus flag. For
        // example, byte 0x45 masks to 0x40, shifts to 1 and yields continuous, while 0x05 yields
        // once.
        boolean isAutoFocus = (toUnsignedInt(mUVCCamera.getAutoFocusMode(4, 3, new byte[]{})[2]) & 0x40) >> 6 == 1;
        // Posts only when the decoded flag differs, so an unchanged poll does not wake observers;
        // postValue delivers on the main thread later, so getValue may still show the old value
        // until then.
        if (liveDataAFC.getValue() != null && (Boolean) liveDataAFC.getValue() != isAutoFocus) {
            liveDataAFC.postValue(isAutoFocus);
        }
        return isAutoFocus ? AutoFocusMode.continuous : AutoFocusMode.once;
    }

    @Override
    public MutableLiveData getBooleanLiveData(DocCam.CameraProperty prop) {
        // Maps a property to its Boolean LiveData. WhiteBalance and Exposure return the
        // lock/manual flags rather than numbers, and any property not listed falls through to
        // null, so callers must check.
        switch (prop) {
            case AutoFocus:
                return liveDataAFC;
            case ManualFocus:
                return liveDataMF;
            case WhiteBalance:
                return liveDataWBLock;
            case Exposure:
                return liveDataExposureLock;
            case Focusing:
                return liveDataFocusing;
        }
        return null;
    }

    @Override
    public ExposureMode getExposureMode() {
        if (mUVCCamera == null) {
            return ExposureMode.unknown;
        }
        //-------------------------mode-------------------------------
        int mode = mUVCCamera.getExposureMode(6, 3, new byte[]{})[2];

        // The mode byte is read as a signed byte, but masking with 0x80 before shifting keeps only
        // bit 7. For example, 0x88 (-120) gives 0x80, then 1, meaning manual; 0x08 gives 0,
        // meaning auto.
        if (0x01 == ((0x80) & mode) >> 7) {
            return ExposureMode.manual;
        } else {
            return ExposureMode.auto;
        }
    }

    @Override
    public int getExposureValue(ValueType valueType) {
        // Exposure is a 4-bit step: current comes from the device, while the range 1 to 15 and
        // default 8 are fixed here and never read from the camera.
        int exposure_value = 0;
        if (mUVCCamera == null) {
            return exposure_value;
        }

        byte[] result;
        switch (valueType) {
            case current:
                result = mUVCCamera.getExposureValue(6, 3, new byte[]{});
                if (logEnabled) {
                    Log.d(TAG, "get exposure result : " + Arrays.toString(result));
                }
                // Only the low nibble is the value; bit 7 holds the mode and is dropped. For
                // example, 0x88 reads as 8.
                exposure_value = result[2] & 0x0F;
                break;
            case minimum:
                exposure_value = 1;
                break;
            case defaults:
                exposure_value = 8;
                break;
            case maximum:
                exposure_value = 15;
                break;
        }
        if (logEnabled) {
            Log.d(TAG, "get exposure :" + exposure_value);
        }
        return exposure_value;
    }

    @Override
    public FocusingStatus getFocusingStatus() {
        FocusingStatus status = FocusingStatus.unknown;
        if (mUVCCamera == null) {
            return status;
        }

        // One read of the focus control supplies three flags in byte 2: bit 5 is focusing in
        // progress, bit 6 is continuous auto focus and bit 7 is the inverse of manual focus.
        byte[] result = mUVCCamera.getAutoFocusMode(4, 3, new byte[]{});
        //-------------------------focusing-------------------------------
        int data = (toUnsignedInt(result[2]) & 0x20) >> 5;
        if (logEnabled) {
            Log.d(TAG, "is focusing status :" + data);
        }

        //-----------------auto/continuous focus-----------------
        boolean isAutoFocus;
        // Same bit 6 decode as getAutoFocusMode, kept in step with liveDataAFC here as well.
        int mode = (toUnsignedInt(result[2]) & 0x40) >> 6;
        if (mode == 1) isAutoFocus = true;
        else isAutoFocus = false;
        if (liveDataAFC.getValue() != null && (Boolean) liveDataAFC.getValue() != isAutoFocus) {
            liveDataAFC.postValue(isAutoFocus);
        }
        if (logEnabled) {
            Log.d(TAG, isAutoFocus + "");
        }

        //------------------manual focus-------------------
        boolean isManualFocus;
        // Manual focus is reported when bit 7 is clear. For example, byte 0x60 gives focusing
        // true, continuous true and manual true.
        mode = (toUnsignedInt(result[2]) & 0x80) >> 7;
        if (mode == 0) isManualFocus = true;
        else isManualFocus = false;
        if (liveDataMF.getValue() != null && (Boolean) liveDataMF.getValue() != isManualFocus) {
            liveDataMF.postValue(isManualFocus);
        }
        if (logEnabled) {
            Log.d(TAG, isManualFocus + "");
        }
        // Status starts at idle once the device was read, and becomes focusing only when bit 5 is
        // set.
        status = FocusingStatus.idle;
        boolean isFocusing = data == 1;
        if (isFocusing) {
            status = FocusingStatus.focusing;
        }
        // The focusing flag is posted on change like the others, so a UI spinner can follow the
        // bit 5 edge between polls.
        if (liveDataFocusing.getValue() != null && (Boolean) liveDataFocusing.getValue() != isFocusing) {
            liveDataFocusing.postValue(isFocusing);
        }
        if (logEnabled) {
            Log.d(TAG, "isFocusing :" + isFocusing);
        }
        return status;
    }

    @Override
    public void getHardwareKeyStatus() {
        if (mUVCCamera == null) {
            return;
        }
        boolean isPressRotate;
        // The key status read puts the button bits in bytes 2 and 3; the rotation button is bit 7
        // of byte 3.
        byte[] result = mUVCCamera.getHardwareKeyStatus(8, 3, new byte[]{});
        //   ( D7: Rotation Button)

        if (logEnabled) {
            Log.d(TAG, "get HardwareKey result : " + Arrays.toString(result));
        }

        byte[] data = new byte[2];
        data[0] = result[2];
        data[1] = result[3];

        // Shifting the signed byte right by 7 gives -1 or 0, and the "& 1" turns that into 1 or 0.
        // For example, 0x80 is -128, shifts to -1, masks to 1 and counts as pressed.
        isPressRotate = ((data[1] >> 7) & 1) > 0;
        if (isPressRotate) {
            // Every registered key callback is told on each poll that sees the bit set; nothing
            // here tracks whether the press was already reported.
            for (UVCKeyCallback callback : mUVCKeyCallbacks) {
                callback.onPressHardwareKey(DocCam.HardwareKey.Rotate);
            }
        }

        Log.d(TAG, "isPressRotate : " + isPressRotate);
    }

    @Override
    public int getHardwareRotate(ValueType valueType) {
        int rotate_value = 0;
        if (mUVCCamera == null) {
            return rotate_value;
        }

        byte[] result;
        switch (valueType) {
            case current:
                // Rotation shares the extension control with setHardwareRotate, which writes 0x20
                // for rotated, so reading back byte 0x20 shifts to 1.
                result = mUVCCamera.getUVCExtension(3, 3, new byte[]{});
                if (logEnabled) {
                    Log.d(TAG, "get exposure result : " + Arrays.toString(result));
                }
                rotate_value = result[2] >> 5;
                break;
            case minimum:
                break;
            case defaults:
                break;
            // Rotation is treated as two states: minimum and default stay 0 and maximum is 1. As
            // the last case it needs no break.
            case maximum:
                rotate_value = 1;
        }
        if (logEnabled) {
            Log.d(TAG, "get rotate :" + rotate_value);
        }
        return rotate_value;
    }

    @Override
    public MutableLiveData getIntegerLiveData(DocCam.CameraProperty prop) {
        switch (prop) {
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
        if (mUVCCamera == null) {
            return;
        }
        // Focus flags are refreshed on every call. The reads below run only while their LiveData
        // has active observers, which saves a device round trip per poll when no screen shows
        // them.
        getFocusingStatus();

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

    @Override
    public ManualFocusMode getManualFocusMode() {
        ManualFocusMode mode = ManualFocusMode.unknown;
        if (mUVCCamera == null) {
            return mode;
        }
        int result = mUVCCamera.getManualFocusMode();
        // A device result of 0 is taken to mean manual focus is on; any other value means off.
        mode = (result == 0) ? ManualFocusMode.enable : ManualFocusMode.disable;
        if (logEnabled) {
            Log.d(TAG, "get Manual Focus Mode : " + mode);
        }
        return mode;
    }

    @Override
    public int getManualFocusValue(ValueType valueType) {
        int focus_value = 0;
        if (mUVCCamera == null) {
            return 0;
        }
        byte[] result;
        switch (valueType) {
            case current:
                result = mUVCCamera.getManualFocusValue(4, 3, new byte[]{});
                // The focus position is 12 bits: the low nibble of byte 2 is the high part and
                // byte 3 the low part. For example, 0x03 and 0x20 give 0x320, which is 800.
                focus_value = (toUnsignedInt(result[2]) & 0x0F) << 8 | (toUnsignedInt(result[3]));
                if (logEnabled) {
                    Log.d(TAG, "get focusValue :" + focus_value);
                }
                // Only a current read updates liveDataFocus; asking for a limit never posts.
                if (liveDataFocus.getValue() != null && (Integer) liveDataFocus.getValue() != focus_value) {
                    liveDataFocus.postValue(focus_value);
                }
                break;
            case minimum:
                // Limits come from fields on the camera handle, not from this class.
                focus_value = mUVCCamera.mFocusMin;
                break;
            case defaults:
                focus_value = mUVCCamera.mFocusDef;
                break;
            case maximum:
                focus_value = mUVCCamera.mFocusMax;
                break;
        }
        return focus_value;
    }

    /**
     * Always unknown on this device; setPrimaryLightState does nothing to match.
     */
    @Override
    public PrimaryLightState getPrimaryLightState() {
        //not support
        return PrimaryLightState.unknown;
    }

    @Override
    public UtilityFrequency getUtilityFrequency() {
        // Delegates to the parent, although isSupportUtilityFrequency reports false for this
        // device.
        return super.getUtilityFrequency();
    }

    @Override
    public WhiteBalanceMode getWhiteBalanceMode() {
        WhiteBalanceMode mode = WhiteBalanceMode.unknown;
        if (mUVCCamera == null) {
            return mode;
        }
        // A result of 0 means manual white balance, and liveDataWBLock carries that manual flag,
        // so observers of the WhiteBalance Boolean see true for manual.
        int resultM = mUVCCamera.getWhiteBalanceMode();
        boolean isManual = resultM == 0;
        mode = (isManual) ? WhiteBalanceMode.manual : WhiteBalanceMode.auto;
        if (liveDataWBLock.getValue() != null && (Boolean) liveDataWBLock.getValue() != isManual) {
            liveDataWBLock.postValue(isManual);
        }
        return mode;
    }

    @Override
    public int getWhiteBalanceValue(ValueType valueType) {
        int wb_value = 0;
        if (mUVCCamera == null) {
            return wb_value;
        }
        switch (valueType) {
            case current:
                byte[] result = mUVCCamera.getWhiteBalanceValue(5, 3, new byte[]{});
                // The white balance value is 15 bits: byte 2 without bit 7 is the high part and
                // byte 3 the low part. For example, 0x13 and 0x88 give 0x1388, which is 5000.
                wb_value = (toUnsignedInt(result[2]) & 0x7F) << 8 | (toUnsignedInt(result[3]));
                if (liveDataWB.getValue() != null && (Integer) liveDataWB.getValue() != wb_value) {
                    liveDataWB.postValue(wb_value);
                }
                break;
            case minimum:
                // Limits are read from the handle's mWhiteBlance fields as named there.
                wb_value = mUVCCamera.mWhiteBlanceMin;
                break;
            case defaults:
                wb_value = mUVCCamera.mWhiteBlanceDef;
                break;
            case maximum:
                wb_value = mUVCCamera.mWhiteBlanceMax;
                break;
        }
        if (logEnabled) {
            Log.d(TAG, "get whitebalance :" + wb_value);
        }
        return wb_value;
    }

    @Override
    public void lockHardwareKey() {
        // Device writes happen only on the thread whose name matches exactly; a call from anywhere
        // else is queued as a COMMAND, and sendCommand later calls this same method. The same
        // split guards every setter below.
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) {
                return;
            }
            if (logEnabled) {
                Log.d(TAG, "lockHardwareKey");
            }
            // The four-byte payload is sent as is to control 8, the one getHardwareKeyStatus
            // reads.
            byte[] data = {0x65, 0x60, 0x0F, 0b0100};
            mUVCCamera.lockHardwareKey(8, 3, data);
        } else {
            queueCommand(COMMAND.SET_KEY_LOCK);
        }
    }

    @Override
    protected void sendCommand(Pair<COMMAND, Object> command) {
        if (logEnabled) {
            Log.d(TAG, "sendCommand " + command.first);
        }
        switch (command.first) {
            case SET_AUTO_FOCUS_MODE:
                setAutoFocusMode((AutoFocusMode) command.second);
                break;
            case SET_BRIGHTNESS:
                // Numeric payloads go through toString and Integer.parseInt, so an Integer or a
                // digit string both work. A payload that does not parse throws
                // NumberFormatException out of this method.
                setBrightness(Integer.parseInt(command.second.toString()));
                break;
            case SET_CONTRAST:
                setContrast(Integer.parseInt(command.second.toString()));
                break;
            case SET_DO_FOCUSING:
                startFocusing();
                break;
            case SET_EXPOSURE_MODE:
                setExposureMode((ExposureMode) command.second);
                break;
            case SET_EXPOSURE_VALUE:
                setExposureValue(Integer.parseInt(command.second.toString()));
                break;
            case SET_GAMMA:
                setGamma(Integer.parseInt(command.second.toString()));
                break;
            case SET_HUE:
                setHue(Integer.parseInt(command.second.toString()));
                break;
            case SET_KEY_LOCK:
                lockHardwareKey();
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
            case SET_SCENE_ROTATE_VALUE:
                setHardwareRotate(Integer.parseInt(command.second.toString()));
                break;
            case SET_RESOLUTION:
                setCurrentResolution(command.second.toString());
                break;
            case SET_SATURATION:
                setSaturation(Integer.parseInt(command.second.toString()));
                break;
            case SET_SHARPNESS:
                setSharpness(Integer.parseInt(command.second.toString()));
                break;
            case SET_WHITE_BALANCE_MODE:
                setWhiteBalanceMode((WhiteBalanceMode) command.second);
                break;
            case SET_WHITE_BALANCE_VALUE:
                setWhiteBalanceValue(Integer.parseInt(command.second.toString()));
                break;
            // A status poll: getKeyStatus already reads focusing status once, so focus is read
            // twice per poll, followed by the hardware key check.
            case GET_CAMERA_STATUS:
                getKeyStatus();
                getFocusingStatus();
                getHardwareKeyStatus();
                break;
        }
    }

    @Override
    public void setAutoFocusMode(AutoFocusMode mode) {
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) {
                return;
            }
            // Only continuous writes 1; once and unknown both write 0.
            byte data = (mode == AutoFocusMode.continuous) ? (byte) 1 : (byte) 0;
            mUVCCamera.setAutoFocusMode(4, 3, new byte[]{(byte) 0x65, (byte) 0x60, data, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0});
            // Focusing starts right after the mode write. As this runs on the polling thread,
            // startFocusing sends directly instead of queueing.
            startFocusing();
        } else {
            queueCommand(COMMAND.SET_AUTO_FOCUS_MODE, mode);
        }
    }

    @Override
    public void setExposureMode(ExposureMode mode) {
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) {
                return;
            }

            // The mode lives in bit 7 of the same byte as the exposure step, so the current step
            // is read first and kept. For example, step 8 set to manual writes 0x88, and to auto
            // writes 0x08.
            boolean isManual = mode.equals(ExposureMode.manual);
            byte data = (byte) getExposureValue(ValueType.current);
            byte[] setting = {(byte) 0x65, (byte) 0x60, (byte) (isManual ? data | 0x80 : data & 0x7F), (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
            mUVCCamera.setExposureMode(6, 3, setting);
        } else {
            queueCommand(COMMAND.SET_EXPOSURE_MODE, mode);
        }
    }

    @Override
    public void setExposureValue(int value) {
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) {
                return;
            }

            byte data = (byte) (value & 0xFF);
            // bit 7 carries the manual exposure flag
            if (getExposureMode().equals(ExposureMode.manual)) {
                // The mode bit is taken from a fresh device read, so a value above 127 has its bit
                // 7 overwritten. For example, value 8 in manual mode writes 0x88.
                data |= (byte) (0x80);
            } else {
                data &= (byte) (0x7F);
            }

            // Ten-byte payload: the same two leading bytes as the other extension writes, the data
            // byte, then seven zeros.
            byte[] setting = {(byte) 0x65, (byte) 0x60, (byte) data, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
            mUVCCamera.setExposureValue(6, 3, setting);
        } else {
            queueCommand(COMMAND.SET_EXPOSURE_VALUE, value);
        }
    }

    @Override
    public void setHardwareRotate(int value) {
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) {
                return;
            }

            // Only 1 turns rotation on with 0x20, bit 5; every other value writes 0.
            byte data = (value == 1) ? (byte) 0x20 : 0;
            mUVCCamera.setUVCExtension(3, 3, new byte[]{(byte) 0x65, (byte) 0x60, data, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0});
        } else {
            queueCommand(COMMAND.SET_SCENE_ROTATE_VALUE, value);
        }
    }

    @Override
    public void setManualFocusMode(ManualFocusMode mode) {
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) {
                return;
            }
            boolean isManual = mode.equals(ManualFocusMode.enable);
            // The enum is reduced to a boolean, so unknown is sent the same as disable.
            mUVCCamera.setManualFocusMode(isManual);
        } else {
            queueCommand(COMMAND.SET_MANUAL_FOCUS_MODE, mode);
        }
    }

    @Override
    public void setManualFocusValue(int value) {
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) {
                return;
            }
            // The value is passed through unchecked; callers should keep it within the focus
            // limits from getManualFocusValue.
            mUVCCamera.setManualFocusValue(value);
        } else {
            queueCommand(COMMAND.SET_MANUAL_FOCUS_VALUE, value);
        }
    }

    @Override
    public void setPrimaryLightState(PrimaryLightState state) {
        //not support
    }

    @Override
    public void setUtilityFrequency(UtilityFrequency mode) {
        super.setUtilityFrequency(mode);
    }

    @Override
    public void setWhiteBalanceMode(WhiteBalanceMode mode) {
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) {
                return;
            }
            boolean isManual = mode.equals(WhiteBalanceMode.manual);
            mUVCCamera.setWhiteBalanceMode(isManual);
            // The LiveData is updated from the requested mode right after the write, without
            // reading the device back; the next getWhiteBalanceMode poll corrects it if the camera
            // disagrees.
            if (liveDataWBLock.getValue() != null && (Boolean) liveDataWBLock.getValue() != isManual) {
                liveDataWBLock.postValue(isManual);
            }
        } else {
            queueCommand(COMMAND.SET_WHITE_BALANCE_MODE, mode);
        }
    }

    @Override
    public void setWhiteBalanceValue(int value) {
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) {
                return;
            }
            mUVCCamera.setWhiteBalanceValue(value);
        } else {
            queueCommand(COMMAND.SET_WHITE_BALANCE_VALUE, value);
        }
    }

    @Override
    public void startFocusing() {
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) {
                return;
            }
            // Focusing is triggered by an empty payload on control 2.
            byte[] setting = {};
            mUVCCamera.startFocusing(2, 3, setting);
        } else {
            queueCommand(COMMAND.SET_DO_FOCUSING);
        }
    }

    @Override
    public float getHardwareZoom(ValueType valueType) {
        // Zoom is fixed at 1.0 for every value type, matching isSupportHardwareZoom returning
        // false.
        return 1.0f;
    }

    @Override
    public boolean isSupportAutoFocusMode() {
        // These capability answers are constants for this device; UI code can use them to show or
        // hide controls.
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

    @Override
    public boolean isSupportHardwareRotate() {
        return true;
    }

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
        return false;
    }

    @Override
    public boolean isSupportPrimaryLightControl() {
        return false;
    }

    @Override
    public boolean isSupportSwitchCamera() {
        return false;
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

    /**
     * Ignored on this device, as hardware zoom is reported unsupported.
     */
    @Override
    public void setHardwareZoom(int value) {
        //not support
    }
}
