/*
 * Holds shared constants and small value types for cameras. Two event classes pair a camera UUID
 * with a pressed hardware key or a changed property. Two enums carry single-bit int codes for
 * hardware keys and key locks, and one enum lists the property kinds. Nested classes group int
 * product ids and the string keys used for status entries and Bonjour TXT records. The only logic
 * is the enum getters and one bit test.
 */
package com.solvevex.android.camerakit;

/**
 * Public static information for DocCam which represent the setting by remote connection
 */
public class DocCam {

    /**
     * The constructor is package-private, so only code in this package can create the event. Its
     * public fields stay writable afterwards.
     */
    public static class HardwareKeyPressedEvent {
        public HardwareKey hardwareKey;
        public String cameraUUID;

        HardwareKeyPressedEvent(String cameraUUID, HardwareKey hardwareKey) {
            this.cameraUUID = cameraUUID;
            this.hardwareKey = hardwareKey;
        }
    }

    /**
     * Built the same way as HardwareKeyPressedEvent: a package-private constructor and public
     * mutable fields.
     */
    public static class CameraPropertyChangedEvent {
        public CameraProperty property;
        public String cameraUUID;

        CameraPropertyChangedEvent(String cameraUUID, CameraProperty property) {
            this.cameraUUID = cameraUUID;
            this.property = property;
        }
    }


    /**
     * Each lock takes a distinct bit, so several can be OR-ed into one int mask. For example, Zoom
     * | Focus gives 0x02 | 0x08 = 0x0A.
     */
    public enum HardwareKeyLock {
        Filter(0x01),
        Zoom(0x02),
        Rotate(0x04),
        Focus(0x08),;

        private final int value;

        HardwareKeyLock(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * The eleven keys use distinct single bits from 0x0001 to 0x0400. A set of pressed keys can
     * therefore travel as one int mask.
     */
    public enum HardwareKey {
        Filter(0x0001),
        ZoomIn(0x0002),
        Light(0x0004),
        ExposurePlus(0x0008),
        ExposureMinus(0x0010),
        ZoomOut(0x0020),
        UtilityFrequency(0x0040),
        Rotate(0x0080),
        Focus(0x0100),
        Capture(0x0200),
        AI(0x0400),;

        private final int value;

        HardwareKey(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * ANDs the given mask with this key's bit and tests for a nonzero result. For mask 0x0202,
         * Capture (0x0200) and ZoomIn (0x0002) return true, and Filter (0x0001) returns false. No
         * key uses the sign bit, so a negative mask still gives a non-negative AND.
         */
        public boolean isContainIn(int value) {
            return (value & this.value) > 0;
        }
    }

    public enum CameraProperty {
        UtilityFrequency,
        Focus,
        Light,
        Exposure,
        Resolution,
        Scene,
        WhiteBalance,
        Zoom,
        Codec,
        CamPosition,
        AutoFocus,
        ManualFocus,
        Focusing,
        AIVoice
    }

    /**
     * Plain int product ids, and all twenty values are distinct. Nothing here maps an id back to a
     * name.
     */
    public static class PID {
        public static final int Totem_360 = 0xC001;
        public static final int Totem_180 = 0xC002;
        public static final int V4K_AIT = 0x224;
        public static final int V4K_Sunplus4 = 0x227;
        public static final int Totem_120 = 0xD006;
        public static final int V4K_PRO = 0xD002;
        public static final int V4K_Sunplus1 = 0xD001;
        public static final int V4K_Sunplus2 = 0xD008;
        public static final int V4K_Sunplus3 = 0xD009;
        public static final int DoCam = 0xD000;
        public static final int V4K_PRO_120 = 0xD00E;
        public static final int MP_8M = 0xD00D;
        public static final int P2V_Ultra = 0xD00C;
        public static final int V4K_Ultra = 0xD00F;
        public static final int VZRC = 0xD020;
        public static final int VZR = 0xD021;
        public static final int VZR_ULTRA = 0xD023;
        public static final int VZX = 0xD120;
        public static final int VZXC = 0xD121;
        public static final int VZX_ULTRA = 0xD123;
    }

    /**
     * Each constant's value is its name without the leading Key prefix. For example, KeyKeyStatus
     * is "KeyStatus".
     */
    public static class CameraStatus {
        public static final String KeyKeyStatus = "KeyStatus";
        public static final String KeyCodec = "Codec";
        public static final String KeyBitrate = "Bitrate";
        public static final String KeySceneFilterValue = "SceneFilterValue";
        public static final String KeySceneIsRotate = "SceneIsRotate";
        public static final String KeyExposureValue = "ExposureValue";
        public static final String KeyExposureIsLock = "ExposureIsLock";
        public static final String KeyWhiteBalanceValue = "WhiteBalanceValue";
        public static final String KeyWhiteBalanceIsAuto = "WhiteBalanceIsAuto";
        public static final String KeyFocusValue = "FocusValue";
        public static final String KeyFocusIsAuto = "FocusIsAuto";
        public static final String KeyFocusIsContinues = "FocusIsContinues";
        public static final String KeyZoomLevel = "ZoomLevel";
        public static final String KeyLensPosition = "LensPosition";
        public static final String KeyFocusIsFocusing = "FocusIsFocusing";
        public static final String KeyCurrentResolution = "CurrentResolution";
        public static final String KeyLightIsOn = "LightIsOn";
    }

    /**
     * Unlike CameraStatus, these values are lower-case snake_case, such as "ws_port" for
     * KeyWebSocketPort. A value must match the record's key text exactly.
     */
    public static class BonjourTXTRecord {
        public static final String KeyModel = "model";
        public static final String KeyRevision = "revision";
        public static final String KeyFwVersion = "fw_version";
        public static final String KeyWebSocketPort = "ws_port";
        public static final String KeyAPIPort = "api_port";
        public static final String KeyH264Port = "h264_port";
        public static final String KeyH264Path = "h264_path";
        public static final String KeyH264ResolutionList = "h264_resolution_list";
        public static final String KeyMjpegPort = "mjpeg_port";
        public static final String KeyMjpegPath = "mjpeg_path";
        public static final String KeyMjpegResolutionList = "mjpeg_resolution_list";
        public static final String KeyCapabilities = "capabilities";
        public static final String KeyRemoteCapabilities = "remote_capabilities";
        public static final String KeyFiltersRange = "filters_range";
        public static final String KeyWbRange = "wb_range";
        public static final String KeyBitrateRange = "bitrate_range";
        public static final String KeyEvRange = "ev_range";
        public static final String KeyFocusRange = "focus_range";
        public static final String KeyZoomRange = "zoom_range";
        public static final String KeyCustomFilter = "custom_filter";
        public static final String KeyCameraCount = "camera_count";
        public static final String KeyCamType = "cam_type";
    }
}
