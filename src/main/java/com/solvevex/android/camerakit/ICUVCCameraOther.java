/*
 * Adapts a UVC camera to the shared camera interface with a minimal feature set. Capability checks
 * return false. The extra-feature getters return unknown, zero or a 1x zoom, and the matching
 * setters do nothing. sendCommand is the only path that changes the device: it forwards resolution
 * and the six picture adjustments (brightness, contrast, gamma, hue, saturation, sharpness) to the
 * base class and drops every other command. Utility frequency reads and writes still pass through
 * to the base class even though support is reported as false.
 */
package com.solvevex.android.camerakit;

import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

public class ICUVCCameraOther extends ICUVCCamera {
    private final String TAG = this.getClass().getSimpleName();

    public ICUVCCameraOther(UsbDevice device) {
        super(device);
    }

    /**
     * Delegates unchanged to the base class; only the support flags below are overridden, so a
     * caller that skips the flag can still read and set the frequency.
     */
    public UtilityFrequency getUtilityFrequency() {
        return super.getUtilityFrequency();
    }

    @Override
    public void setUtilityFrequency(UtilityFrequency value) {
        super.setUtilityFrequency(value);
    }

    /**
     * Both frequency flags report false even though get and set above still reach the base class,
     * so callers that gate on these flags will not offer the control.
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
    public boolean isSupportSwitchCamera() {
        return false;
    }

    public boolean isSupportHighResolutionStillImage() {
        return false;
    }

    public boolean isSupportHardwareZoom() {
        return false;
    }

    @Override
    public void setHardwareZoom(int zoom){

    }

    /**
     * Reports a fixed factor of 1 for every ValueType, in line with the ignored setHardwareZoom,
     * so zoom always reads as unmagnified.
     */
    @Override
    public float getHardwareZoom(ValueType type){
        return 1f;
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

    /**
     * Value-carrying cases read command.second through toString(), so an Integer or a numeric
     * String both work: "40" and 40 both become setBrightness(40). A non-numeric value throws
     * NumberFormatException, and a null value throws NullPointerException.
     */
    @Override
    protected void sendCommand(Pair<COMMAND, Object> command) {
        if (logEnabled) Log.d(TAG, "sendCommand " + command.first);
        switch (command.first) {
            case SET_RESOLUTION:
                // The resolution is passed in its text form, such as "1920x1080".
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
            // Commands for focus, exposure, white balance, light and keys land here and are
            // ignored, since this class exposes none of them.
            default:
                break;
        }
    }

    /**
     * No property has an observable value here; both lookups return null for every property, so
     * callers must null-check before observing.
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
     * Key polling, key status and key locking are all no-ops, so this class never raises a
     * hardware key event.
     */
    @Override
    public void getHardwareKeyStatus() {

    }

    @Override
    protected void getKeyStatus(){

    }

    @Override
    public void lockHardwareKey(){

    }
}
