/*
 * Groups string keys used to read Bonjour TXT records, camera info and camera status, together
 * with an event type that pairs a camera UUID with the property that changed. The status keys are
 * human-readable labels with spaces and capitals. Lookups must therefore match them exactly as
 * written.
 */
package com.solvevex.android.camerakit;

public class iZiggi {
    public static class BonjourTXTRecord
    {
        public static final String KeyMjpegPath		= "path";
        public static final String KeyMjpegParam	= "param";
        public static final String KeyRevision		= "revision";
        public static final String KeyModel			= "model";
    }

    public static class CameraInfo
    {
        public static final String KeyResolutionList	= "resolutions";
        public static final String KeyFirmwareVersion	= "FIRMWARE";
    }


    public static class CameraStatus
    {
        /**
         * These keys must match exactly, including the spaces in "Power Frequency", "Focus Mode",
         * "Focus Status" and "Auto Exposure".
         */
        public static final String KeyResolution		= "Resolution";
        public static final String KeyPowerFrequency	= "Power Frequency";
        public static final String KeyFocusMode			= "Focus Mode";
        public static final String KeyFocusStatus		= "Focus Status";
        public static final String KeyAutoExposure		= "Auto Exposure";
        public static final String KeyExposure			= "Exposure";
    }

    public static class iZiggiCameraPropertyChangedEvent {
        /**
         * The constructor has package access, so only classes in this package can create events.
         * Both fields stay public and mutable afterwards.
         */
        iZiggiCameraPropertyChangedEvent(String deviceUUID, iZiggiCameraProperty property) {
            cameraUUID = deviceUUID;
            this.property = property;
        }

        public String cameraUUID;
        public iZiggiCameraProperty property;
    }

    public enum iZiggiCameraProperty {
        UtilityFrequency,
        FocusMode,
        FocusStatus,
        Exposure,
        Resolution,
        Codec,
    }
}
