/*
 * Adapts a UVC camera that is set to 1920x1080 on creation and offers none of the focus, exposure,
 * white-balance, light or key features. The constructor records two type strings, sets the
 * resolution and renames the model. After that, capability flags report false, feature getters
 * return unknown or zero, and most setters ignore their input. sendCommand forwards the picture
 * adjustments to the base class and sends the other commands it handles to empty methods, except
 * AI voice, which it leaves to the base class.
 */
package com.solvevex.android.camerakit;

import android.hardware.usb.UsbDevice;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class ICUVCCameraTotem180 extends ICUVCCamera {

    private final String TAG = this.getClass().getSimpleName();


    /**
     * Field initializers have already run when these lines execute, so cameraTypes is ready to
     * fill. setCurrentResolution is called once here, with no later command path to change it.
     */
    public ICUVCCameraTotem180(UsbDevice device) {
        super(device);
        cameraTypes.add(ICCamerasManager.iDocCamType.ultraWide.string());
        cameraTypes.add(ICCamerasManager.iDocCamType.normal.string());

        setCurrentResolution("1920x1080");

        modifyModelName("Totem 180");
    }

    private final MutableLiveData liveDataLight = new MutableLiveData(false);
    private final MutableLiveData liveDataExposureLock = new MutableLiveData(false);
    private final MutableLiveData liveDataWBLock = new MutableLiveData(false);
    private final MutableLiveData liveDataMF = new MutableLiveData(false);
    private final MutableLiveData liveDataAFC = new MutableLiveData(false);
    private final MutableLiveData liveDataAIVoice = new MutableLiveData(false);
    private final MutableLiveData liveDataComPosition = new MutableLiveData(1);
    private final MutableLiveData liveDataExposure = new MutableLiveData(0);
    private final MutableLiveData liveDataWB = new MutableLiveData(0);
    private final MutableLiveData liveDataFocus = new MutableLiveData(0);

    private final ArrayList<String> cameraTypes = new ArrayList<>();

    /**
     * Every property yields null from both lookups, so callers must null-check before observing.
     */
    @Override
    public MutableLiveData getIntegerLiveData(DocCam.CameraProperty property){
        return null;
    }

    @Override
    public MutableLiveData getBooleanLiveData(DocCam.CameraProperty property){
        return null;
    }

    /**
     * Returns the internal list, ultraWide then normal, not a copy, so a caller's edits show up in
     * later calls.
     */
    public List<String> getTypes() {
        return cameraTypes;
    }

    /**
     * Left-pads with '0' up to maxLength: "7" with 4 gives "0007", and input already that long or
     * longer is returned as is.
     */
    private String insertZeroToFront(String input, int maxLength) {
        StringBuilder output = new StringBuilder(input);
        while (output.length() < maxLength) {
            output.insert(0, "0");
        }

        return output.toString();
    }

    /**
     * Removes every dot and then pads: "2.1" gives "21" and then "0021".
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
     * Writes are dropped while reads still come from the base class, so the reported frequency
     * never changes through this class.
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
     * Reports false, and sendCommand has no resolution case, so the constructor's 1920x1080 cannot
     * be changed through commands.
     */
    @Override
    public boolean isSupportResolutionControl() {
        return false;
    }

    @Override
    public boolean isSupportSwitchCamera() {
        return false;
    }

    /**
     * Position always reads 0, and setCamPosition below discards both of its arguments.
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

    @Override
    public String model() {
        return "TOTEM 180";
    }

    /**
     * Enum-valued commands are cast from command.second, so a wrong type throws
     * ClassCastException. Numeric values are parsed from toString(), so a non-numeric one throws
     * NumberFormatException. Commands without a case, including SET_RESOLUTION and
     * GET_CAMERA_STATUS, are dropped.
     */
    @Override
    protected void sendCommand(Pair<COMMAND, Object> command) {
        switch (command.first) {
            // setAIVoiceMode is not overridden in this class, so this call reaches the base class
            // implementation, unlike the other feature commands.
            case SET_AI_VOICE:
                setAIVoiceMode((AIVoiceMode) command.second);
                break;
            case SET_PRIMARY_LIGHT_STATE:
                setPrimaryLightState((PrimaryLightState) command.second);
                break;
            // The focus, exposure, white-balance and light cases reach this class's empty methods,
            // so they are accepted without effect.
            case SET_AUTO_FOCUS_MODE:
                setAutoFocusMode((AutoFocusMode) command.second);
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
            // The picture adjustments go to base-class setters; they are the commands this class
            // does not itself discard.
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

            // lockHardwareKey below is empty, so a lock request does nothing.
            case SET_KEY_LOCK:
                lockHardwareKey();
                break;
        }
    }

    /**
     * Key status and key polling are both empty, so this class never raises a hardware key event
     * or notifies key callbacks.
     */
    @Override
    protected void getKeyStatus(){

    }

    @Override
    public void getHardwareKeyStatus(){

    }

    @Override
    public void lockHardwareKey(){

    }
}
