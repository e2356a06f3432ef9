/*
 * Drives a UVC camera listed under two type strings whose one working feature beyond the base
 * class is a capture button read by polling. LiveData holders are handed out per property through
 * the two lookup methods. sendCommand routes queued commands: resolution and picture adjustments
 * go to the base class, and GET_CAMERA_STATUS triggers getHardwareKeyStatus. The focus, exposure,
 * white-balance, light and voice commands reach setters that ignore their input.
 * getHardwareKeyStatus reads a status block from the device and notifies every registered key
 * callback when the capture bit is set, and the firmware version is reported as a zero-padded
 * digit string.
 */
package com.solvevex.android.camerakit;

import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ICUVCCameraP2V_Ultra extends ICUVCCamera {

    private final String TAG = this.getClass().getSimpleName();


    /**
     * Field initializers run after super(device) returns and before these lines, so cameraTypes
     * already exists here. The list ends up as ultraWide then normal, in that order.
     */
    public ICUVCCameraP2V_Ultra(UsbDevice device) {
        super(device);
        cameraTypes.add(ICCamerasManager.iDocCamType.ultraWide.string());
        cameraTypes.add(ICCamerasManager.iDocCamType.normal.string());
    }

    /**
     * Boolean holders start false and integer holders start 0. This class never posts new values
     * to them, so they change only through callers that receive them from the lookups.
     */
    private final MutableLiveData liveDataLight = new MutableLiveData(false);
    private final MutableLiveData liveDataExposureLock = new MutableLiveData(false);
    private final MutableLiveData liveDataWBLock = new MutableLiveData(false);
    private final MutableLiveData liveDataMF = new MutableLiveData(false);
    private final MutableLiveData liveDataAFC = new MutableLiveData(false);
    private final MutableLiveData liveDataAIVoice = new MutableLiveData(false);
    private final MutableLiveData liveDataComPosition = new MutableLiveData(0);
    private final MutableLiveData liveDataExposure = new MutableLiveData(0);
    private final MutableLiveData liveDataWB = new MutableLiveData(0);
    private final MutableLiveData liveDataFocus = new MutableLiveData(0);

    private final ArrayList<String> cameraTypes = new ArrayList<>();

    /**
     * Returns the integer holder for CamPosition, Exposure, WhiteBalance or Focus, and null for
     * any other property. A null property throws NullPointerException from the enum switch.
     */
    @Override
    public MutableLiveData getIntegerLiveData(DocCam.CameraProperty property){
        switch (property){
            case CamPosition:
                return liveDataComPosition;
            case Exposure:
                return liveDataExposure;
            case WhiteBalance:
                return liveDataWB;
            case Focus:
                return liveDataFocus;
        }
        return null;
    }

    /**
     * WhiteBalance maps to a different holder here than in getIntegerLiveData: liveDataWBLock for
     * the boolean view and liveDataWB for the integer view. Properties outside the five cases
     * yield null.
     */
    @Override
    public MutableLiveData getBooleanLiveData(DocCam.CameraProperty property){
        switch (property){
            case Light:
                return liveDataLight;
            case WhiteBalance:
                return liveDataWBLock;
            case ManualFocus:
                return liveDataMF;
            case AutoFocus:
                return liveDataAFC;
            case AIVoice:
                return liveDataAIVoice;
        }
        return null;
    }

    /**
     * Returns the internal list itself rather than a copy, so changes a caller makes to it alter
     * what later calls see.
     */
    public List<String> getTypes() {
        return cameraTypes;
    }

    /**
     * Left-pads input with '0' until it reaches maxLength; input already at or over maxLength
     * comes back unchanged. For example, "123" with 4 gives "0123", while "12345" stays "12345".
     */
    private String insertZeroToFront(String input, int maxLength) {
        StringBuilder output = new StringBuilder(input);
        while (output.length() < maxLength) {
            output.insert(0, "0");
        }

        return output.toString();
    }

    /**
     * Strips every dot from the base version, then pads the result to four characters: "1.2.3"
     * becomes "123" and then "0123".
     */
    @Override
    public String fwVersion() {
        return insertZeroToFront(super.fwVersion().replace(".", ""), 4);
    }

    @Override
    public UtilityFrequency getUtilityFrequency() {
        return super.getUtilityFrequency();
    }

    /**
     * Ignores the value, so a set has no effect while the getter above still returns the base
     * class's value.
     */
    @Override
    public void setUtilityFrequency(UtilityFrequency value) {
    }

    @Override
    public boolean isSupportUtilityFrequency() {
        return false;
    }

    @Override
    public boolean isSupportUtilityFrequencyControl() {
        return false;
    }

    /**
     * This is the only capability flag in this class that reports true, and the SET_RESOLUTION
     * case in sendCommand is its matching path.
     */
    @Override
    public boolean isSupportResolutionControl() {
        return true;
    }

    @Override
    public boolean isSupportSwitchCamera() {
        return false;
    }

    /**
     * Position is fixed at 0 and setCamPosition ignores its input, consistent with the initial 0
     * held in liveDataComPosition.
     */
    @Override
    public int getCamPosition() {
        return 0;
    }

    @Override
    public void setCamPosition(int position, String path) {

    }

    public boolean isSupportPrimaryLight() {
        return false;
    }

    public boolean isSupportPrimaryLightControl() {
        return false;
    }

    public PrimaryLightState getPrimaryLightState() {
        return PrimaryLightState.unknown;

    }

    public void setPrimaryLightState(PrimaryLightState value) {

    }

    public boolean isSupportAutoFocusModeControl() {
        return false;
    }

    @Override
    public boolean isSupportAutoFocusMode() {
        return false;
    }

    public AutoFocusMode getAutoFocusMode() {
        return AutoFocusMode.unknown;
    }

    public void setAutoFocusMode(AutoFocusMode value) {

    }

    public boolean isSupportDoFocusing() {
        return false;
    }

    public boolean isSupportManualFocusMode() {
        return false;
    }

    public ManualFocusMode getManualFocusMode() {
        return ManualFocusMode.unknown;
    }

    public void setManualFocusMode(ManualFocusMode value) {

    }

    public int getManualFocusValue(ValueType type) {
        return 0;
    }

    public void setManualFocusValue(int value) {

    }

    public boolean isSupportExposureModeControl() {
        return false;
    }

    public boolean isSupportExposureMode() {
        return false;
    }

    public ExposureMode getExposureMode() {
        return ExposureMode.unknown;
    }

    public void setExposureMode(ExposureMode value) {

    }

    public int getExposureValue(ValueType type) {
        return 0;
    }

    public void setExposureValue(int value) {

    }

    public boolean isSupportWhiteBalanceModeControl() {
        return false;
    }

    public boolean isSupportWhiteBalanceMode() {
        return false;
    }

    public WhiteBalanceMode getWhiteBalanceMode() {
        return WhiteBalanceMode.unknown;
    }

    public void setWhiteBalanceMode(WhiteBalanceMode value) {

    }

    public boolean isSupportWhiteBalanceValue() {
        return false;
    }

    public int getWhiteBalanceValue(ValueType type) {
        return 0;
    }

    public void setWhiteBalanceValue(int value) {

    }

    public FocusingStatus getFocusingStatus() {
        return FocusingStatus.unknown;
    }

    public void startFocusing() {

    }

    public AIVoiceMode getAIVoiceMode() {
        return AIVoiceMode.unknown;
    }

    public void setAIVoiceMode(AIVoiceMode value) {

    }

    @Override
    public String model() {
        return "P2V ULTRA";
    }

    /**
     * Enum-valued commands cast command.second directly, so a value of the wrong type throws
     * ClassCastException; numeric ones go through toString() and Integer.parseInt. There is no
     * default branch, so commands not listed here are dropped without a trace.
     */
    @Override
    protected void sendCommand(Pair<COMMAND, Object> command) {
        switch (command.first) {
            case SET_AI_VOICE:
                setAIVoiceMode((AIVoiceMode) command.second);
                break;
            case SET_PRIMARY_LIGHT_STATE:
                setPrimaryLightState((PrimaryLightState) command.second);
                break;
            case SET_AUTO_FOCUS_MODE:
                setAutoFocusMode((AutoFocusMode) command.second);
                break;
            // This case and the other focus, exposure, white-balance, light and voice cases call
            // this class's empty methods, so those commands are accepted but change nothing.
            case SET_DO_FOCUSING:
                startFocusing();
                break;
            case SET_MANUAL_FOCUS_MODE:
                setManualFocusMode((ManualFocusMode) command.second);
                break;
            case SET_MANUAL_FOCUS_VALUE:
                setManualFocusValue(Integer.parseInt(command.second.toString()));
                break;
            case SET_EXPOSURE_MODE:
                setExposureMode((ExposureMode) command.second);
                break;
            case SET_EXPOSURE_VALUE:
                setExposureValue(Integer.parseInt(command.second.toString()));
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
            // The capture key is read only when this command arrives; key events depend on
            // something sending GET_CAMERA_STATUS repeatedly.
            case GET_CAMERA_STATUS:
                getHardwareKeyStatus();
                break;

            case SET_KEY_LOCK:
                lockHardwareKey();
                break;
        }
    }

    @Override
    protected void getKeyStatus(){
        
    }

    /**
     * Needs both the device handle and its delegate; if either is null the poll is skipped and no
     * callback fires.
     */
    @Override
    public void getHardwareKeyStatus(){
        if(mUVCCamera == null || mUVCCameraDelegate == null){
            return;
        }

        // The two integer arguments and the three-byte payload are passed to the device exactly as
        // written, and the reply's byte at index 2 carries the capture bit.
        byte[] keyStatus = mUVCCamera.getHardwareKeyStatus(8, 3, new byte[]{0x65, 0x60, 0x00});

        if(logEnabled) {
            Log.d(TAG, "get HardwareKey result : " + Arrays.toString(keyStatus));
        }

        // Tests bit 2 of byte index 2. For 0x04 the shift gives 1 and the mask keeps 1, so the key
        // counts as pressed; for 0x03 the shift gives 0, so it does not. Sign extension of a
        // negative byte leaves the low bit intact after the mask, so 0x84 still reads as pressed.
        boolean isPressCapture = ((keyStatus[2] >> 2) & (byte) 0x01) > 0;
        if(isPressCapture){
            // Every registered callback is told about Capture on each poll that sees the bit set,
            // so a key held across two polls is reported twice.
            for (UVCKeyCallback callback: mUVCKeyCallbacks) {
                callback.onPressHardwareKey(DocCam.HardwareKey.Capture);
            }
        }
        Log.d(TAG, "isPressCapture : " + isPressCapture);

    }

    @Override
    public void lockHardwareKey(){

    }
}
