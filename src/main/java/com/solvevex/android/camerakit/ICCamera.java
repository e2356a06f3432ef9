/*
 * Defines the abstract camera that concrete cameras extend. It offers getters and setters for
 * resolution, exposure, focus, white balance, utility frequency, primary light, zoom and AI voice,
 * plus isSupport flags that callers can check before using a control. Every setting enum maps
 * unknown to -1 and its other values to 0 and 1 through ordinal()-1, which also yields their
 * string form. Optional features have defaults that report unsupported, zero or unknown, and the
 * LiveData getters return null unless a subclass overrides them. Each instance is identified by a
 * random UUID, which can be replaced.
 */
package com.solvevex.android.camerakit;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import java.util.List;
import java.util.UUID;

/**
 * ICCamera
 * <p>
 * Camera class that abstracts the implementation detail of a camera.
 */
public abstract class ICCamera {
    /**
     * Returns null by default, so callers must treat null as meaning no observable value for that
     * property; the same holds for the integer and boolean variants.
     */
    public MutableLiveData getStringLiveData(DocCam.CameraProperty cameraProperty) {
        return null;
    }

    public MutableLiveData getIntegerLiveData(DocCam.CameraProperty cameraProperty) {
        return null;
    }

    public MutableLiveData getBooleanLiveData(DocCam.CameraProperty cameraProperty) {
        return null;
    }

    /**
     * Compares against the stored UUID; a null argument gives false.
     */
    public boolean equalsByUUID(String uuid) {
        return mUUID.equals(uuid);
    }

    static public enum UtilityFrequency {
        unknown,
        hz60,
        hz50;

        /**
         * Works from declaration order: unknown (ordinal 0) gives -1, hz60 gives 0 and hz50 gives
         * 1, so reordering the constants changes the values.
         */
        public int getValue() {
            return ordinal() - 1;
        }

        /**
         * For example, unknown yields "-1" and hz50 yields "1".
         */
        public String getStringValue() {
            return String.valueOf(getValue());
        }
    }

    static public enum WhiteBalanceMode {
        unknown,
        auto,
        manual;

        public int getValue() {
            return ordinal() - 1;
        }

        public String getStringValue() {
            return String.valueOf(getValue());
        }
    }

    static public enum PrimaryLightState {
        unknown,
        off,
        on;

        public int getValue() {
            return ordinal() - 1;
        }

        public String getStringValue() {
            return String.valueOf(getValue());
        }
    }

    static public enum ExposureMode {
        unknown,
        auto,
        manual;

        public int getValue() {
            return ordinal() - 1;
        }

        public String getStringValue() {
            return String.valueOf(getValue());
        }
    }

    /**
     * Nested enums are implicitly static, so this behaves the same as the others despite lacking
     * the modifier.
     */
    public enum AIVoiceMode {
        unknown,
        off,
        on;

        public int getValue() {
            return ordinal() - 1;
        }

        public String getStringValue() {
            return String.valueOf(getValue());
        }
    }

    static public enum ManualFocusMode {
        unknown,
        disable,
        enable;

        public int getValue() {
            return ordinal() - 1;
        }

        public String getStringValue() {
            return String.valueOf(getValue());
        }
    }

    static public enum AutoFocusMode {
        unknown,
        once,
        continuous;

        public int getValue() {
            return ordinal() - 1;
        }

        public String getStringValue() {
            return String.valueOf(getValue());
        }
    }

    // use to track the focusing status.
    static public enum FocusingStatus {
        unknown,
        idle,
        focusing;

        public int getValue() {
            return ordinal() - 1;
        }

        public String getStringValue() {
            return String.valueOf(getValue());
        }
    }

    // use to define the value's type.
    static public enum ValueType {
        /**
         * Passed to value getters to choose which of the four readings to return, such as the
         * current exposure or its allowed maximum.
         */
        defaults,
        current,
        maximum,
        minimum,
    }

    public abstract List<String> getSupportedResolutions();

    public abstract String getCurrentResolution();

    /**
     * By default this is the same string as getCurrentResolution; subclasses may override it to
     * return a longer form.
     */
    public String getCurrentResolutionFullValue() {
        return getCurrentResolution();
    }

    public abstract String getDefaultResolution();

    public abstract void setCurrentResolution(String resolution);

    public abstract ExposureMode getExposureMode();

    public abstract void setExposureMode(ExposureMode exposureMode);

    public abstract int getExposureValue(ValueType type);

    public abstract void setExposureValue(int value);

    public abstract AutoFocusMode getAutoFocusMode();

    public abstract void setAutoFocusMode(AutoFocusMode mode);

    public abstract ManualFocusMode getManualFocusMode();

    public abstract void setManualFocusMode(ManualFocusMode mode);

    public abstract int getManualFocusValue(ValueType type);

    public abstract void setManualFocusValue(int value);

    public abstract FocusingStatus getFocusingStatus();

    public abstract void startFocusing();

    public abstract UtilityFrequency getUtilityFrequency();

    public abstract void setUtilityFrequency(UtilityFrequency frequency);

    public abstract WhiteBalanceMode getWhiteBalanceMode();

    public abstract void setWhiteBalanceMode(WhiteBalanceMode mode);

    public abstract int getWhiteBalanceValue(ValueType type);

    public abstract void setWhiteBalanceValue(int value);

    public abstract PrimaryLightState getPrimaryLightState();

    public abstract void setPrimaryLightState(PrimaryLightState state);

    // Ignores empty names and keeps the current one.
    void modifyModelName(String name) {
        // TextUtils.isEmpty is also true for null, so a null name leaves the model name unchanged.
        if (!TextUtils.isEmpty(name)) {
            this.mModelName = name;
        }
    }

    /**
     * Cameras without AI voice report unknown here, and setAIVoiceMode does nothing unless it is
     * overridden.
     */
    public AIVoiceMode getAIVoiceMode() {
        return AIVoiceMode.unknown;
    }

    public void setAIVoiceMode(AIVoiceMode mode) {
    }

    /**
     * Make sure the camera is ready before setup connection.
     */
    public abstract boolean prepareToWork();

    public abstract void setHardwareZoom(int value);

    public abstract float getHardwareZoom(ValueType type);

    public abstract boolean isSupportAutoFocusModeControl();

    public abstract boolean isSupportExposureModeControl();

    public abstract boolean isSupportWhiteBalanceModeControl();

    public abstract boolean isSupportPrimaryLightControl();

    public abstract boolean isSupportUtilityFrequencyControl();

    public abstract boolean isSupportManualFocusMode();

    public abstract boolean isSupportHardwareZoom();

    /**
     * @return true if the camera is external hardware.
     */
    public abstract boolean isExternalHardware();

    public abstract boolean isSupportResolutionControl();

    public abstract boolean isSupportHighResolutionStillImage();

    public abstract boolean isSupportAutoFocusMode();

    public abstract boolean isSupportExposureMode();

    public abstract boolean isSupportWhiteBalanceMode();

    public abstract boolean isSupportWhiteBalanceValue();

    public abstract boolean isSupportDoFocusing();

    public abstract boolean isSupportUtilityFrequency();

    public abstract boolean isSupportPrimaryLight();

    public abstract boolean isSupportSwitchCamera();

    public abstract void setCamPosition(int position, String uid);

    public abstract int getCamPosition();

    public abstract void release();

    /**
     * Stays at this default until modifyModelName gets a non-empty name; model() returns it.
     */
    private String mModelName = "Generic camera";

    public String model() {
        return mModelName;
    }

    /**
     * Created once per instance when it is constructed, so two cameras differ unless setUUID
     * assigns them the same value.
     */
    private String mUUID = UUID.randomUUID().toString();

    public String getUUID() {
        return mUUID;
    }

    public void setUUID(String uuid) {
        this.mUUID = uuid;
    }

    /**
     * Without hardware rotation the angle is always 0 whatever type is asked for, and
     * setHardwareRotate ignores its argument.
     */
    public int getHardwareRotate(ValueType type) {
        return 0;
    }

    public void setHardwareRotate(int angle) {

    }

    // no hardware rotate by default
    public boolean isSupportHardwareRotate() {
        return false;
    }

    /**
     * Same pattern as rotation: the filter reads as 0 and setting it has no effect unless a
     * subclass overrides both.
     */
    public int getSceneFilterValue() {
        return 0;
    }

    public void setSceneFilterValue(int value) {

    }

    // no scene filter by default
    public boolean isSupportSceneFilterMode() {
        return false;
    }

    /**
     * Resolution string in width x height form, public and mutable, so any holder of the camera
     * can change it.
     */
    public String mDefaultResolution = "1280x720";
}
