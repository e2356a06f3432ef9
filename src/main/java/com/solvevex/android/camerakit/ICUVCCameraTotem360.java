/*
 * Adapts the generic UVC camera base to a device that reports its model as "TOTEM 360". Most
 * capability checks here return false, most state getters return unknown or 0, and the setters for
 * focus, exposure, white balance, primary light, utility frequency and camera position do nothing,
 * so callers see these features as absent. fwVersion reshapes the base firmware string into a
 * four-character form. sendCommand acts only on picture adjustments and resolution, and leaves
 * every other command without effect.
 */
package com.solvevex.android.camerakit;

import android.hardware.usb.UsbDevice;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

public class ICUVCCameraTotem360 extends ICUVCCamera {

    private final String TAG = getClass().getSimpleName();

    private final MutableLiveData liveDataLight = new MutableLiveData();
    private final MutableLiveData liveDataExposureLock = new MutableLiveData();
    private final MutableLiveData liveDataWBLock = new MutableLiveData();
    private final MutableLiveData liveDataMF = new MutableLiveData();
    private final MutableLiveData liveDataAFC = new MutableLiveData();
    private final MutableLiveData liveDataAIVoice = new MutableLiveData();
    private final MutableLiveData liveDataComPosition = new MutableLiveData();
    private final MutableLiveData liveDataExposure = new MutableLiveData();
    private final MutableLiveData liveDataWB = new MutableLiveData();
    private final MutableLiveData liveDataFocus = new MutableLiveData();


    public ICUVCCameraTotem360(UsbDevice device) {
        super(device);
    }

    /**
     * Left-pads str with '0' characters until it reaches length. A string that is already that
     * long or longer comes back unchanged, e.g. ("12", 4) gives "0012" while ("12345", 4) stays
     * "12345".
     */
    private String insertZeroToFront(String str, int length) {
        StringBuilder s = new StringBuilder();
        s.append(str);
        while (s.length() < length) {
            s.insert(0, "0");
        }
        return s.toString();
    }

    @Override
    public String fwVersion() {
        // The base version must be non-null, since replace is called on it directly.
        String fwVer = super.fwVersion();
        // Strips every dot and then pads to four digits, so "1.2.3" becomes "123" and then "0123".
        // A version with more than four digits after stripping is returned unpadded.
        fwVer = fwVer.replace(".", "");
        fwVer = insertZeroToFront(fwVer, 4);
        return fwVer;
    }

    @Override
    public String model() {
        return "TOTEM 360";
    }

    @Override
    public boolean isSupportWhiteBalanceModeControl() {
        return false;
    }

    @Override
    public boolean isSupportExposureModeControl() {
        return false;
    }

    @Override
    public boolean isSupportPrimaryLightControl() {
        return false;
    }

    /**
     * Utility frequency is still read from the base class, although isSupportUtilityFrequency
     * reports false.
     */
    @Override
    public ICCamera.UtilityFrequency getUtilityFrequency() {
        return super.getUtilityFrequency();
    }

    @Override
    public boolean isSupportAutoFocusModeControl() {
        return false;
    }

    @Override
    public boolean isSupportDoFocusing() {
        return false;
    }

    @Override
    public PrimaryLightState getPrimaryLightState() {
        return PrimaryLightState.unknown;
    }

    /**
     * Left empty, so a status poll reads nothing from this device.
     */
    @Override
    protected void getKeyStatus() {
    }

    @Override
    public FocusingStatus getFocusingStatus() {
        return FocusingStatus.unknown;
    }

    @Override
    public ExposureMode getExposureMode() {
        return ExposureMode.unknown;
    }

    @Override
    public boolean isSupportWhiteBalanceValue() {
        return false;
    }

    @Override
    public boolean isSupportWhiteBalanceMode() {
        return false;
    }

    @Override
    public int getExposureValue(ValueType valueType) {
        return 0;
    }

    @Override
    public int getManualFocusValue(ValueType valueType) {
        return 0;
    }

    @Override
    public int getWhiteBalanceValue(ValueType valueType) {
        return 0;
    }

    @Override
    public WhiteBalanceMode getWhiteBalanceMode() {
        return WhiteBalanceMode.unknown;
    }

    @Override
    public boolean isSupportAutoFocusMode() {
        return false;
    }

    @Override
    public boolean isSupportManualFocusMode() {
        return false;
    }

    @Override
    public ManualFocusMode getManualFocusMode() {
        return ManualFocusMode.unknown;
    }

    @Override
    public void setAutoFocusMode(AutoFocusMode autoFocusMode) {

    }

    @Override
    public AutoFocusMode getAutoFocusMode() {
        return AutoFocusMode.unknown;
    }

    @Override
    public boolean isSupportExposureMode() {
        return false;
    }

    @Override
    public void setExposureMode(ExposureMode exposureMode) {

    }

    @Override
    public void setExposureValue(int exposureValue) {

    }

    @Override
    public void setManualFocusMode(ManualFocusMode manualFocusMode) {

    }

    @Override
    public boolean isSupportPrimaryLight() {
        return false;
    }

    @Override
    public void setManualFocusValue(int manualFocusValue) {

    }

    @Override
    public void setPrimaryLightState(PrimaryLightState primaryLightState) {

    }

    @Override
    public void setUtilityFrequency(UtilityFrequency utilityFrequency) {

    }

    @Override
    public void setWhiteBalanceMode(WhiteBalanceMode whiteBalanceMode) {

    }

    @Override
    public void setWhiteBalanceValue(int whiteBalanceValue) {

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
    public void startFocusing() {

    }

    @Override
    public void lockHardwareKey() {

    }

    @Override
    public void getHardwareKeyStatus() {
    }

    /**
     * Handles only the six picture adjustments and resolution; any other COMMAND falls out of the
     * switch and is ignored. Numeric payloads go through toString and parseInt, so an Integer or a
     * numeric String both work, but a non-numeric payload throws NumberFormatException and a null
     * payload throws NullPointerException.
     */
    @Override
    protected void sendCommand(Pair<COMMAND, Object> msg) {
        switch (msg.first) {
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
            // The resolution payload is passed on in its string form.
            case SET_RESOLUTION:
                setCurrentResolution(msg.second.toString());
                break;
        }
    }

    /**
     * Always reports camera position 0, and setCamPosition ignores its arguments.
     */
    @Override
    public int getCamPosition() {
        return 0;
    }

    @Override
    public void setCamPosition(int type, String channel) {
    }

    @Override
    public boolean isSupportResolutionControl() {
        return false;
    }

    /**
     * Returns null for every property, so observers get no live data from this model.
     */
    @Override
    public MutableLiveData getBooleanLiveData(DocCam.CameraProperty property) {
        return null;
    }

    @Override
    public MutableLiveData getIntegerLiveData(DocCam.CameraProperty property) {
        return null;
    }

    @Override
    public boolean isSupportSwitchCamera() {
        return false;
    }
}
