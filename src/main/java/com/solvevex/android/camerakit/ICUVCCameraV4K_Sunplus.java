/*
 * Reads and sets a UVC camera's focus, exposure and white balance, and reads its hardware keys,
 * through vendor requests on mUVCCamera, decoding bit fields from byte 2 onward of each reply.
 * Polling enters through sendCommand's GET_CAMERA_STATUS case, which calls getKeyStatus,
 * getFocusingStatus and getHardwareKeyStatus. Those post decoded readings into the LiveData fields
 * that getBooleanLiveData and getIntegerLiveData hand out. Setters send their request only on the
 * thread named "UVC Polling Thread"; on any other thread they queue a command, which sendCommand
 * maps back to the same setter. Key presses go to every registered UVCKeyCallback.
 */
package com.solvevex.android.camerakit;

import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.solvevex.android.serenegiant.usb.UVCCamera;

import java.util.ArrayList;
import java.util.Arrays;

public class ICUVCCameraV4K_Sunplus extends ICUVCCamera {

    private final String TAG = getClass().getSimpleName();

    /**
     * Boolean state flags for observers; they start at false, not null, which the getValue() !=
     * null guards below need before any update is posted. Updates use postValue, so the polling
     * thread can write them.
     */
    private final MutableLiveData liveDataExposureLock = new MediatorLiveData<Boolean>(false);
    private final MutableLiveData liveDataWBLock = new MediatorLiveData<Boolean>(false);
    private final MutableLiveData liveDataMF = new MediatorLiveData<Boolean>(false);
    private final MutableLiveData liveDataAFC = new MediatorLiveData<Boolean>(false);
    private final MutableLiveData liveDataFocusing = new MediatorLiveData<Boolean>(false);

    /**
     * Numeric readings, starting at 0. Exposure and focus are posted on every current read; white
     * balance is posted only when it differs.
     */
    private final MutableLiveData liveDataExposure = new MediatorLiveData<Integer>(0);
    private final MutableLiveData liveDataWB = new MediatorLiveData<Integer>(0);
    private final MutableLiveData liveDataFocus = new MediatorLiveData<Integer>(0);

    public ICUVCCameraV4K_Sunplus(UsbDevice device) {
        super(device);
    }

    /**
     * WhiteBalance here yields the lock flag (true = manual), not the value. Any property without
     * a case returns null, so callers must check.
     */
    public MutableLiveData getBooleanLiveData(DocCam.CameraProperty pty) {
        MutableLiveData mld = null;
        switch (pty) {
            case AutoFocus:
                mld = liveDataAFC;
                break;
            case ManualFocus:
                mld = liveDataMF;
                break;
            case Focusing:
                mld = liveDataFocusing;
                break;
            case WhiteBalance:
                mld = liveDataWBLock;
                break;
            default:
                break;
        }
        return mld;

    }

    /**
     * Same lookup for numeric readings; WhiteBalance here yields the value posted by
     * getWhiteBalanceValue. Unmapped properties return null.
     */
    public MutableLiveData getIntegerLiveData(DocCam.CameraProperty pty) {
        MutableLiveData mld = null;
        switch (pty) {
            case Focus: // manual focus
                mld = liveDataFocus;
                break;
            case Exposure: // exposure
                mld = liveDataExposure;
                break;
            case WhiteBalance: // manual wb
                mld = liveDataWB;
                break;
            default:
                break;
        }
        return mld;

    }

    @Override
    public AutoFocusMode getAutoFocusMode() {
        if (mUVCCamera == null) return AutoFocusMode.unknown;
        // Byte 2 of this reply carries the focus flags, with bit 6 marking continuous autofocus;
        // e.g. 0x40 gives continuous and 0x00 gives once.
        final byte[] result = mUVCCamera.getAutoFocusMode(4, 3, new byte[]{});
        final int byte_number = 2;
        int codingUnitsInfo = result[byte_number];

        int af = (codingUnitsInfo & //0b01000000
                0x40) >> 6; // continuous auto focus flag
        boolean isAutoFocus = af == 1;
        // Posts only on change, so observers are not woken on every poll. postValue is
        // asynchronous, so getValue can briefly still show the old value and the same value may be
        // posted twice.
        if (liveDataAFC.getValue() != null && (boolean) liveDataAFC.getValue() != isAutoFocus)
            liveDataAFC.postValue(isAutoFocus);
        if (logEnabled)
            Log.d(TAG, "isAutoFocus :" + isAutoFocus);

        return isAutoFocus ? AutoFocusMode.continuous : AutoFocusMode.once;
    }

    @Override
    public ExposureMode getExposureMode() {
        if (mUVCCamera == null) return ExposureMode.unknown;

        // Byte 2 packs the mode in bit 7 (1 = manual) and the level in the low nibble; e.g. 0x88
        // decodes as manual at level 8.
        final byte[] result = mUVCCamera.getExposureMode(0x06, 3, new byte[]{});
        final byte expMode = result[2];
        final int manualExposure = 1;

        return (expMode & 0x80) >> 7 == manualExposure ? ExposureMode.manual : ExposureMode.auto;
    }

    @Override
    public int getExposureValue(ValueType valueType) {
        if (mUVCCamera == null) return 0;
        byte[] result;
        int exposureValue = 0;

        switch (valueType) {
            case current:
                // Only current queries the device and posts the reading; the fixed 1, 8 and 15
                // bound the 4-bit level read here.
                result = mUVCCamera.getExposureValue(0x06, 3, new byte[]{});
                if (logEnabled) Log.d(TAG, "get exposure result : " + Arrays.toString(result));
                // Keeps the low nibble only, dropping the mode bit and bits 4–6: 0x8A gives 10.
                exposureValue = result[byte_number] & 0x0F;
                liveDataExposure.postValue(exposureValue);
                break;
            case minimum:
                exposureValue = 1;
                break;
            case defaults:
                exposureValue = 8;
                break;
            case maximum:
                exposureValue = 15;
                break;
            default:
                break;
        }
        if (logEnabled) Log.d(TAG, "get exposure :" + exposureValue);

        return exposureValue;
    }

    /**
     * Offset of the first data byte in the vendor replies, used by the value decoders and
     * getFocusingStatus.
     */
    final int byte_number = 2;

    /**
     * Decodes three flags from byte 2 of one reply: bit 5 means focusing in progress, bit 6
     * continuous autofocus, and a clear bit 7 manual focus. Each flag is posted to its LiveData
     * only when it changes. Example: 0x60 gives focusing, continuous AF and manual focus on.
     * getKeyStatus runs this on every poll, so these flags stay current even without observers.
     */
    @Override
    public FocusingStatus getFocusingStatus() {
        if (mUVCCamera == null) return FocusingStatus.unknown;

        final byte[] result = mUVCCamera.getAutoFocusMode(4, 3, new byte[]{});
        int af = (toUnsignedInt(result[byte_number]) & 0x20) >> 5; // focusing in progress
        if (logEnabled) Log.d(TAG, "get focusing status :" + af);
        int af_mode = (toUnsignedInt(result[byte_number]) & 0x40) >> 6; // continuous auto focus
        boolean isAutoFocus = af_mode == 1;
        // A change of the continuous-AF flag also starts a focus run; on the polling thread
        // startFocusing sends it at once.
        if (liveDataAFC.getValue() != null && (boolean) liveDataAFC.getValue() != isAutoFocus) {
            liveDataAFC.postValue(isAutoFocus);
            startFocusing();
        }
        if (logEnabled) Log.d(TAG, "" + isAutoFocus);

        boolean isManualFocus = (toUnsignedInt(result[byte_number]) & 0x80) >> 7 == 0; // focus mode
        if (liveDataMF.getValue() != null && (boolean) liveDataMF.getValue() != isManualFocus)
            liveDataMF.postValue(isManualFocus);
        if (logEnabled) Log.d(TAG, "" + isManualFocus);

        boolean isFocusing = af == 1;
        if (liveDataFocusing.getValue() != null && (boolean) liveDataFocusing.getValue() != isFocusing)
            liveDataFocusing.postValue(isFocusing);
        if (logEnabled) Log.d(TAG, "isFocusing :" + isFocusing);
        return isFocusing ? FocusingStatus.focusing : FocusingStatus.idle;
    }

    /**
     * Byte 2 bit 0 is the focus key, and byte 3 bits 3 and 4 are exposure plus and minus. Each set
     * bit notifies every callback, in the order focus, plus, minus, so one poll can report several
     * keys; byte 3 = 0x18 fires both exposure keys. Returns early unless both mUVCCamera and
     * mUVCCameraDelegate are set.
     */
    @Override
    public void getHardwareKeyStatus() {
        if (mUVCCamera == null || mUVCCameraDelegate == null) return;

        final byte[] result = mUVCCamera.getHardwareKeyStatus(0x08, 0x03, new byte[]{});
        if (logEnabled)
            Log.d(TAG, "get HardwareKey result : " + Arrays.toString(result));

        byte[] pressStatus = new byte[]{result[2], result[3]};
        boolean isPressFocus = (pressStatus[0] & 0b1) > 0;
        boolean isPressExPlus = (pressStatus[1] >> 3 & 0b1) > 0;
        boolean isPressExMinus = (pressStatus[1] >> 4 & 0b1) > 0;

        if (isPressFocus) {
            for (UVCKeyCallback c : mUVCKeyCallbacks)
                c.onPressHardwareKey(DocCam.HardwareKey.Focus);
            Log.d(TAG, "isPressFocus : " + isPressFocus);

        }

        if (isPressExPlus) {
            for (UVCKeyCallback c : mUVCKeyCallbacks)
                c.onPressHardwareKey(DocCam.HardwareKey.ExposurePlus);
            Log.d(TAG, "isPressExPlus : " + isPressExPlus);

        }

        if (isPressExMinus) {
            for (UVCKeyCallback c : mUVCKeyCallbacks)
                c.onPressHardwareKey(DocCam.HardwareKey.ExposureMinus);
            Log.d(TAG, "isPressExMinus : " + isPressExMinus);

        }

    }

    /**
     * A native result of 0 means manual focus is enabled; any other value means disabled.
     */
    @Override
    public ManualFocusMode getManualFocusMode() {
        if (mUVCCamera == null) return ManualFocusMode.unknown;

        ManualFocusMode currentManualFocusMode = mUVCCamera.getManualFocusMode() == 0
                ? ManualFocusMode.enable : ManualFocusMode.disable;

        if (logEnabled) Log.d(TAG, "get Manual Focus Mode : " + currentManualFocusMode);

        return currentManualFocusMode;
    }

    @Override
    public int getManualFocusValue(ValueType valueType) {
        if (mUVCCamera == null) return 0;
        int focusValue;

        switch (valueType) {
            case current:
                // e.g. a byte 2 of 0x13 and a byte 3 of 0x45 decode to 0x345 = 837; the high
                // nibble of byte 2 is ignored.
                byte[] result = mUVCCamera.getManualFocusValue(0x04, 0x03, new byte[]{});

                // 12-bit focus value: low nibble of byte 2 and all of byte 3
                focusValue = (toUnsignedInt(result[byte_number]) & 0x0f) << 8 | toUnsignedInt(result[byte_number + 1]);
                if (logEnabled) Log.d(TAG, "get focusValue :" + focusValue);

                liveDataFocus.postValue(focusValue);
                break;
            // Range values come from fields cached on mUVCCamera, so no request is sent.
            case minimum:
                focusValue = mUVCCamera.mFocusMin;
                break;
            case defaults:
                focusValue = mUVCCamera.mFocusDef;
                break;
            case maximum:
                focusValue = mUVCCamera.mFocusMax;
                break;
            default:
                focusValue = 0;
                break;
        }
        return focusValue;
    }

    /**
     * Primary light is reported unsupported, so the state is always unknown.
     */
    @Override
    public PrimaryLightState getPrimaryLightState() {
        return PrimaryLightState.unknown;
    }

    @Override
    public UtilityFrequency getUtilityFrequency() {
        return super.getUtilityFrequency();
    }

    /**
     * A native result of 0 means white balance is locked, reported as manual; the lock flag is
     * posted only when it differs.
     */
    @Override
    public WhiteBalanceMode getWhiteBalanceMode() {
        if (mUVCCamera == null) return WhiteBalanceMode.unknown;
        WhiteBalanceMode currentWBMode;
        boolean lock;
        lock = mUVCCamera.getWhiteBalanceMode() == 0;
        currentWBMode = lock ? WhiteBalanceMode.manual : WhiteBalanceMode.auto;

        if (liveDataWBLock.getValue() != null) {
            if (lock != (boolean) liveDataWBLock.getValue())
                liveDataWBLock.postValue(lock);
        }

        return currentWBMode;
    }

    @Override
    public int getWhiteBalanceValue(ValueType valueType) {
        if (mUVCCamera == null) return 0;
        int wbValue = 0;
        switch (valueType) {
            case current:
                byte[] result = mUVCCamera.getWhiteBalanceValue(0x05, 3, new byte[]{});
                // 15-bit value from the low 7 bits of byte 2 and all of byte 3: 0x92, 0x34 gives
                // 0x1234 = 4660, because bit 7 of byte 2 is dropped.
                wbValue = (toUnsignedInt(result[byte_number]) & 0x7f) << 8 | toUnsignedInt(result[byte_number + 1]);

                if (liveDataWB.getValue() != null) {
                    if (wbValue != (int) liveDataWB.getValue())
                        liveDataWB.postValue(wbValue);
                }
                break;
            // Range values are read from fields on mUVCCamera without a device request.
            case minimum:
                wbValue = mUVCCamera.mWhiteBlanceMin;
                break;
            case defaults:
                wbValue = mUVCCamera.mWhiteBlanceDef;
                break;
            case maximum:
                wbValue = mUVCCamera.mWhiteBlanceMax;
                break;
            default:
                wbValue = 0;
                break;
        }
        if (logEnabled) Log.d(TAG, "get whitebalance :" + wbValue);
        return wbValue;
    }

    /**
     * Capability flags: autofocus mode can be read but not set; exposure and white balance can be
     * read and set. Zoom, high-resolution stills, primary light, camera switching and utility
     * frequency are reported absent.
     */
    @Override
    public boolean isSupportAutoFocusMode() {
        return true;
    }

    @Override
    public boolean isSupportAutoFocusModeControl() {
        return false;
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
     * Off the polling thread this queues SET_KEY_LOCK for sendCommand to dispatch.
     */
    @Override
    public void lockHardwareKey() {

        if (!Thread.currentThread().getName().equals("UVC Polling Thread")) {
            queueCommand(COMMAND.SET_KEY_LOCK);
        }

    }

    /**
     * Focusing status is read on every poll. Exposure, white-balance value, focus value and
     * white-balance lock are fetched only while their LiveData has active observers, sparing USB
     * requests when nothing shows them.
     */
    @Override
    protected void getKeyStatus() {
        if (mUVCCamera != null) {
            getFocusingStatus();
            if (liveDataExposure.hasActiveObservers())
                getExposureValue(ValueType.current);
            if (liveDataWB.hasActiveObservers())
                getWhiteBalanceValue(ValueType.current);
            if (liveDataFocus.hasActiveObservers())
                getManualFocusValue(ValueType.current);
            if (liveDataWBLock.hasActiveObservers())
                getWhiteBalanceMode();
        }

    }

    /**
     * Dispatches queued commands back into the setters, which send the request themselves when
     * this runs on the thread named "UVC Polling Thread" and queue again otherwise. Numeric
     * payloads are parsed from toString(), so an Integer or a numeric String both work, and a
     * non-numeric one throws NumberFormatException. A command with no case here does nothing.
     */
    @Override
    protected void sendCommand(Pair<COMMAND, Object> pair) {
        if (logEnabled)
            Log.d(TAG, "sendCommand " + pair.first);

        switch (pair.first) {
            case GET_CAMERA_STATUS:

                getKeyStatus();
                getFocusingStatus();
                getHardwareKeyStatus();
                break;
            case SET_PRIMARY_LIGHT_STATE:
                setPrimaryLightState((PrimaryLightState) pair.second);
                break;
            case SET_EXPOSURE_MODE:
                setExposureMode((ExposureMode) pair.second);
                break;
            case SET_EXPOSURE_VALUE:
                setExposureValue(Integer.parseInt(pair.second.toString()));
                break;
            case SET_AUTO_FOCUS_MODE:
                setAutoFocusMode((AutoFocusMode) pair.second);
                break;
            case SET_MANUAL_FOCUS_MODE:
                setManualFocusMode((ManualFocusMode) pair.second);
                break;
            case SET_MANUAL_FOCUS_VALUE:
                setManualFocusValue(Integer.parseInt(pair.second.toString()));
                break;
            case SET_DO_FOCUSING:
                startFocusing();
                break;
            case SET_WHITE_BALANCE_MODE:
                setWhiteBalanceMode((WhiteBalanceMode) pair.second);
                break;
            case SET_WHITE_BALANCE_VALUE:
                setWhiteBalanceValue(Integer.parseInt(pair.second.toString()));
                break;

            case SET_RESOLUTION:
                setCurrentResolution(pair.second.toString());
                break;
            case SET_KEY_LOCK:
                lockHardwareKey();
                break;
            case SET_BRIGHTNESS:
                setBrightness(Integer.parseInt(pair.second.toString()));
                break;
            case SET_CONTRAST:
                setContrast(Integer.parseInt(pair.second.toString()));
                break;
            case SET_SHARPNESS:
                setSharpness(Integer.parseInt(pair.second.toString()));
                break;
            case SET_SATURATION:
                setSaturation(Integer.parseInt(pair.second.toString()));
                break;
            case SET_HUE:
                setHue(Integer.parseInt(pair.second.toString()));
                break;
            case SET_GAMMA:
                setGamma(Integer.parseInt(pair.second.toString()));
                break;
        }
    }

    @Override
    public void setAutoFocusMode(AutoFocusMode autoFocusMode) {

    }

    /**
     * Shared by the setters below: on the thread named "UVC Polling Thread" the request goes
     * straight to the device, and anywhere else the call is queued as a command that sendCommand
     * maps back to this method.
     */
    @Override
    public void setExposureMode(ExposureMode exposureMode) {
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) return;
            boolean isManual = exposureMode.equals(ExposureMode.manual);
            // The mode byte also carries the level, so the current level is read first, which also
            // posts it. It is rewritten with bit 7 set for manual or cleared for auto, so level 8
            // becomes 0x88 or 0x08.
            int expValue = getExposureValue(ValueType.current);
            byte value = (byte) expValue;
            byte[] bmMode = new byte[]{0x65, 0x60, isManual ? (byte) (value | 0x80) : (byte) (value & 0x7F), 0, 0, 0, 0, 0, 0, 0};

            mUVCCamera.setExposureMode(0x06, 3, bmMode);
        } else {
            queueCommand(COMMAND.SET_EXPOSURE_MODE, exposureMode);
        }
    }

    @Override
    public void setExposureValue(int value) {
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) return;
            // The mode bit comes from a fresh getExposureMode read, so a level change keeps the
            // current mode. Bit 7 is then overwritten, so only 0–127 pass unchanged; e.g. 5 in
            // manual mode becomes 0x85.
            byte bmValue = (byte) (value & 0xFF);
            byte byte2 = getExposureMode().equals(ExposureMode.manual) ? (byte) (bmValue | 0x80) : (byte) (bmValue & 0x7F);
            mUVCCamera.setExposureValue(0x06, 3, new byte[]{
                    0x65,
                    0x60,
                    byte2,
                    0, 0, 0, 0, 0, 0, 0
            });
        } else {
            queueCommand(COMMAND.SET_EXPOSURE_VALUE, value);
        }
    }

    @Override
    public void setManualFocusMode(ManualFocusMode manualFocusMode) {
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) return;
            boolean b = manualFocusMode.equals(ManualFocusMode.enable);
            mUVCCamera.setManualFocusMode(b);
        } else {
            queueCommand(COMMAND.SET_MANUAL_FOCUS_MODE, manualFocusMode);
        }
    }

    @Override
    public void setManualFocusValue(int value) {
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) return;
            mUVCCamera.setManualFocusValue(value);
        } else {
            queueCommand(COMMAND.SET_MANUAL_FOCUS_VALUE, value);
        }
    }

    @Override
    public void setHardwareZoom(int value) {

    }

    @Override
    public void setPrimaryLightState(PrimaryLightState primaryLightState) {

    }

    @Override
    public void setUtilityFrequency(UtilityFrequency utilityFrequency) {
        super.setUtilityFrequency(utilityFrequency);
    }

    @Override
    public void setWhiteBalanceMode(WhiteBalanceMode whiteBalanceMode) {
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) return;
            boolean lock = whiteBalanceMode.equals(WhiteBalanceMode.manual);
            mUVCCamera.setWhiteBalanceMode(lock);

            // Posts the requested lock state right after the write without reading it back from
            // the device.
            if (liveDataWBLock.getValue() != null) {
                if (lock != (boolean) liveDataWBLock.getValue())
                    liveDataWBLock.postValue(lock);
            }
        } else {
            queueCommand(COMMAND.SET_WHITE_BALANCE_MODE, whiteBalanceMode);
        }
    }

    @Override
    public void setWhiteBalanceValue(int value) {
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) return;
            mUVCCamera.setWhiteBalanceValue(value);
        } else {
            queueCommand(COMMAND.SET_WHITE_BALANCE_VALUE, value);
        }
    }

    /**
     * Starts one focus run; getFocusingStatus also calls this when the continuous-AF flag changes.
     */
    @Override
    public void startFocusing() {
        if (Thread.currentThread().getName().equals("UVC Polling Thread")) {
            if (mUVCCamera == null) return;
            mUVCCamera.startFocusing(0x02, 3, new byte[]{});

        } else {
            queueCommand(COMMAND.SET_DO_FOCUSING);
        }
    }

    /**
     * Zoom is reported unsupported, so every value type gets the fixed factor 1.0.
     */
    @Override
    public float getHardwareZoom(ValueType valueType) {
        return 1.0f;
    }
}
