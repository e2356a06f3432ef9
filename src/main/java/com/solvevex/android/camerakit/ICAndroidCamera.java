/*
 * Serves as the abstract base for device cameras built on ICCamera. It stores the output Surface,
 * either given directly or wrapped from a SurfaceTexture, in protected fields for subclasses.
 * prepareToWork, release, getCameraType, getWideAngle and setCurrentResolution are left to
 * subclasses. The other controls default to unsupported: isSupport checks return false, getters
 * return null or 0, and setters do nothing until a subclass overrides them. Identity methods such
 * as getUUID and model only delegate to ICCamera.
 */
package com.solvevex.android.camerakit;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.List;

public abstract class ICAndroidCamera extends ICCamera {

    /**
     * getValue is the ordinal minus one, so back is -1, front 0, external 1 and unknown 2.
     * Reordering or inserting constants changes these values.
     */
    public enum CameraType {
        back,
        front,
        external,
        unknown;

        /**
         * The decimal text of getValue. For example, front gives "0" and back gives "-1".
         */
        public String getStringValue() {
            return String.valueOf(getValue());
        }

        public int getValue() {
            return this.ordinal() - 1;
        }
    }

    /**
     * setSurface updates only mSurface. After calling it, mSurfaceTexture may still hold an
     * earlier texture that no longer backs mSurface.
     */
    protected Surface mSurface;
    protected SurfaceTexture mSurfaceTexture;

    /**
     * Because the constructor is package-private, only classes in this package can extend this
     * class.
     */
    ICAndroidCamera() {
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Keeps the texture and wraps it in a new Surface stored in mSurface; a Surface set
        // earlier is replaced.
        mSurfaceTexture = surfaceTexture;
        mSurface = new Surface(surfaceTexture);
    }

    @Override
    public abstract boolean prepareToWork();

    @Override
    public abstract void release();

    public abstract CameraType getCameraType();

    public abstract float getWideAngle();

    /**
     * The default orientation is 0 unless a subclass overrides it.
     */
    public int getOrientation()
    {
        return 0;
    }

    /**
     * Like the overrides below it, this adds nothing and the ICCamera behaviour applies.
     */
    @Override
    public boolean equalsByUUID(String uuid) {
        return super.equalsByUUID(uuid);
    }

    @Override
    void modifyModelName(String modelName) {
        super.modifyModelName(modelName);
    }

    @Override
    public String model() {
        return super.model();
    }

    @Override
    public String getUUID() {
        return super.getUUID();
    }


    /***** impl *****/
    @Override
    public boolean isExternalHardware() {
        // Reports false unless a subclass overrides it.
        return false;
    }

    @Override
    public UtilityFrequency getUtilityFrequency() {
        return null;
    }

    @Override
    public void setUtilityFrequency(UtilityFrequency utilityFrequency) {
        return;
    }

    @Override
    public int getCamPosition() {
        // Always 1 here, since setCamPosition below ignores its index and sdk arguments.
        return 1;
    }

    @Override
    public void setCamPosition(int index, String sdk) {

    }

    @Override
    public boolean isSupportSwitchCamera() {
        return false;
    }

    @Override
    public boolean isSupportResolutionControl() {
        return false;
    }

    @Override
    public List<String> getSupportedResolutions() {
        // Returns null rather than an empty list, so a caller must null-check the result.
        return null;
    }

    @Override
    public String getCurrentResolution() {
        return null;
    }

    /**
     * Subclasses must implement this setter, but getCurrentResolution above still returns null. A
     * subclass that stores a resolution must override the getter too.
     */
    @Override
    public abstract void setCurrentResolution(String resolution);

    @Override
    public boolean isSupportHardwareZoom() {
        return false;
    }

    @Override
    public boolean isSupportHighResolutionStillImage() {
        return false;
    }

    @Override
    public void setHardwareZoom(int value) {
    }

    @Override
    public float getHardwareZoom(ValueType valueType) {
        // Returns 0 for every ValueType. setHardwareZoom discards its value, so the two never
        // disagree.
        return 0;
    }

    @Override
    public boolean isSupportAutoFocusModeControl() {
        return false;
    }

    @Override
    public boolean isSupportAutoFocusMode() {
        return false;
    }

    @Override
    public void setAutoFocusMode(AutoFocusMode mode) {
        return;
    }

    @Override
    public AutoFocusMode getAutoFocusMode() {
        return null;
    }

    @Override
    public void startFocusing() {
        // Starts nothing, and getFocusingStatus below returns null rather than a status.
        return;
    }

    @Override
    public FocusingStatus getFocusingStatus() {
        return null;
    }

    @Override
    public boolean isSupportManualFocusMode() {
        return false;
    }

    @Override
    public void setManualFocusMode(ManualFocusMode mode) {
        return;
    }

    @Override
    public ManualFocusMode getManualFocusMode() {
        return null;
    }

    @Override
    public void setManualFocusValue(int value) {
        return;
    }

    @Override
    public int getManualFocusValue(ValueType valueType) {
        // Returns 0 whatever valueType asks for, matching the no-op setter above.
        return 0;
    }

    @Override
    public boolean isSupportPrimaryLightControl() {
        return false;
    }

    @Override
    public boolean isSupportPrimaryLight() {
        return false;
    }

    @Override
    public void setPrimaryLightState(PrimaryLightState state) {
        return;
    }

    @Override
    public PrimaryLightState getPrimaryLightState() {
        return null;
    }

    @Override
    public boolean isSupportExposureModeControl() {
        return false;
    }

    @Override
    public boolean isSupportExposureMode() {
        return false;
    }

    @Override
    public void setExposureMode(ExposureMode mode) {
        return;
    }

    @Override
    public ExposureMode getExposureMode() {
        return null;
    }

    @Override
    public void setExposureValue(int value) {
        return;
    }

    @Override
    public int getExposureValue(ValueType valueType) {
        // Returns 0 for any valueType, since setExposureValue stores nothing.
        return 0;
    }

    @Override
    public boolean isSupportWhiteBalanceModeControl() {
        return false;
    }

    @Override
    public boolean isSupportWhiteBalanceMode() {
        return false;
    }

    @Override
    public void setWhiteBalanceMode(WhiteBalanceMode mode) {
        return;
    }

    @Override
    public WhiteBalanceMode getWhiteBalanceMode() {
        return null;
    }

    @Override
    public boolean isSupportWhiteBalanceValue() {
        return false;
    }

    @Override
    public void setWhiteBalanceValue(int value) {
        return;
    }

    @Override
    public int getWhiteBalanceValue(ValueType valueType) {
        // Like the other value getters, this returns 0 regardless of valueType until a subclass
        // overrides it.
        return 0;
    }
}
