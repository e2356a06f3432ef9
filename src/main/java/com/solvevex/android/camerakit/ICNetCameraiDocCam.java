/*
 * Connects a networked document camera to the ICNetCamera interface. It talks to the camera either
 * through JSON replies from iDocCamClient calls or through JSON WebSocket frames, and sendCommand
 * picks between them using isSupportWS. Static device facts such as value ranges, resolution
 * lists, lens types and capability bitmasks live in mTXTRecordInfo. That map is filled from the
 * discovery record in setIpCamNetService and topped up from camera-info replies. Live state lives
 * in mCameraStatus, filled by decoding the packed key_status string or device_state objects.
 * Getters read those two maps and setters only queue commands; reply handlers update both maps,
 * post changed values to the LiveData fields and notify mCameraObservers.
 */
package com.solvevex.android.camerakit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICNetCameraiDocCam extends ICNetCamera {
    private final String TAG = getClass().getSimpleName();
    /**
     * Credentials as a pair whose first and second go to iDocCamClient.setUser; they reach the
     * client only inside prepareToWork, so changing them later needs another prepareToWork.
     */
    private Pair<String, String> mAccount = new Pair<>("", "");
    private iDocCamClient m_iDocCamClient;
    /**
     * Lens type strings, rebuilt either by parseCameraType from cam_type keys or by
     * handleDeviceInfo from lens objects; getTypes hands out this same list, so callers see later
     * clears and additions.
     */
    private final ArrayList<String> cameraTypes = new ArrayList<>();
    /**
     * Previous key_status fields split on ';', the baseline handleCameraStatus compares against to
     * decide which property events to fire; index 4 (resolution) is also overwritten after a
     * successful SET_RESOLUTION or SWITCH_CAM.
     */
    private String[] lastCameraStatusList;
    /**
     * Fixed 60 Hz value returned by getUtilityFrequency; nothing in this class changes it.
     */
    private final ICCamera.UtilityFrequency mUtilityFrequency = ICCamera.UtilityFrequency.hz60;
    /**
     * Discovered service; when set, model() returns its service name instead of the TXT model
     * entry.
     */
    private NsdServiceInfo mNsdServiceInfo;
    /**
     * Transport switch read by sendCommand: true sends WebSocket frames, false calls the
     * per-command client methods and reads their JSON replies.
     */
    private boolean isSupportWS;
    /**
     * Camera identity learned from a pairing response: uuid, device name, software name and system
     * name; empty until handleResponsePair succeeds, then echoed back by ackPair and checked by
     * handleAckPair.
     */
    private String iDocCamUUID = "";
    private String iDocCamName = "";
    private String iDocCamAPP = "";
    private String iDocCamOS = "";
    /**
     * JSON key names shared by requestPair, ackPair, handleResponsePair and handleAckPair, so both
     * directions of the pairing exchange use identical field names.
     */
    private final String uuid = "uuid";
    private final String deviceName = "device_name";
    private final String systemName = "system_name";
    private final String swName = "sw_name";
    /**
     * This app's pairing id; stays null until requestPair stores one, and handleAckPair calls
     * equals on it, so requestPair must come first.
     */
    private String mUUID = null;
    /**
     * This app's pairing name, defaulting to the prefix plus the device model; requestPair
     * replaces it.
     */
    private String mName =  "Visualizer_" + Build.MODEL;
    /**
     * LiveData holders: the first five carry booleans (light on, exposure locked, white balance
     * not auto, manual focus, continuous autofocus) and the rest integers; decoders post only when
     * the held value exists and differs.
     */
    private final MutableLiveData liveDataLight = new MediatorLiveData();
    private final MutableLiveData liveDataExposureLock = new MediatorLiveData();
    private final MutableLiveData liveDataWBLock = new MediatorLiveData();
    private final MutableLiveData liveDataMF = new MediatorLiveData();
    private final MutableLiveData liveDataAFC = new MediatorLiveData();
    private final MutableLiveData liveDataFocusing = new MediatorLiveData();
    /**
     * Current lens position for observers; the constructor seeds it with 1.
     */
    private final MutableLiveData liveDataComPosition = new MediatorLiveData();
    private final MutableLiveData liveDataExposure = new MediatorLiveData();
    private final MutableLiveData liveDataWB = new MediatorLiveData();
    private final MutableLiveData liveDataFocus = new MediatorLiveData();
    /**
     * Together with statusAlready and readyToStream, gates the WebSocket CHECK_ACCOUNT success:
     * onOpen arms it, the first device_info and device_state frames set the two flags, and the
     * report fires once all three are true.
     */
    private boolean infoAlready;
    private boolean statusAlready;
    private boolean readyToStream = false;

    /**
     * Seeds every holder because the change checks skip posting while getValue is null. postValue
     * applies on the main thread, so getValue may still read null until that has run, and status
     * decoded before then leaves these holders untouched.
     */
    ICNetCameraiDocCam(String ip) {
        super(ip);
        liveDataLight.postValue(false);
        liveDataExposureLock.postValue(false);
        liveDataWBLock.postValue(false);
        liveDataMF.postValue(false);
        liveDataAFC.postValue(false);
        liveDataComPosition.postValue(1);
        liveDataExposure.postValue(0);
        liveDataWB.postValue(0);
        liveDataFocus.postValue(0);
    }

    /**
     * Order matters: handleCapabilities maps bit n of a capability number, counted from the least
     * significant bit, to values()[n], so Resolution is bit 0 and SwitchCamera bit 12. The flags
     * belong to enum constants, which exist once per process, so every ICNetCameraiDocCam instance
     * reads and writes the same flags.
     */
    enum Capability {
        Resolution,
        AutoFocus,
        FocusMode,
        ManualFocus,
        Exposure,
        WhiteBalance,
        GetPowerFrequency,
        SetPowerFrequency,
        PrimaryLight,
        PrimaryLightIntensity,
        HardwareZoom,
        HighResolutionStillImage,
        SwitchCamera;

        /**
         * Local support per camera position 1 to 4, set from capabilities keys; the outer
         * isSupport checks shown here consult only the remote flags below.
         */
        private boolean camera1Support;
        private boolean camera2Support;
        private boolean camera3Support;
        private boolean camera4Support;
        /**
         * Remote-control support per camera position 1 to 4, set from remote_capabilities keys or
         * lens keys containing remote.
         */
        private boolean camera1RemoteSupport;
        private boolean camera2RemoteSupport;
        private boolean camera3RemoteSupport;
        private boolean camera4RemoteSupport;

        /**
         * Positions 1 to 4 map to their flag; any other number, including 0 when no lens position
         * has been received, gives false.
         */
        public boolean isRemoteSupport(int camera_number) {
            switch (camera_number) {
                case 1:
                    return camera1RemoteSupport;
                case 2:
                    return camera2RemoteSupport;
                case 3:
                    return camera3RemoteSupport;
                case 4:
                    return camera4RemoteSupport;
                default:
                    return false;
            }
        }

        /**
         * Same position mapping as isRemoteSupport but for the local flags; unknown positions give
         * false.
         */
        public boolean isSupport(int camera_number) {
            switch (camera_number) {
                case 1:
                    return camera1Support;
                case 2:
                    return camera2Support;
                case 3:
                    return camera3Support;
                case 4:
                    return camera4Support;
                default:
                    return false;
            }
        }

        /**
         * The value is logged with the capability name; positions outside 1 to 4 are logged but
         * change no flag.
         */
        public void setRemoteSupport(boolean b, int camera_number) {
            Log.d("ICNetCameraiDocCam " + camera_number, toString() + " isRemoteSupport " + b);
            switch (camera_number) {
                case 1:
                    camera1RemoteSupport = b;
                    break;
                case 2:
                    camera2RemoteSupport = b;
                    break;
                case 3:
                    camera3RemoteSupport = b;
                    break;
                case 4:
                    camera4RemoteSupport = b;
                    break;
            }
        }

        /**
         * Positions outside 1 to 4 are logged and otherwise ignored, leaving all local flags
         * unchanged.
         */
        public void setSupport(boolean b, int camera_number) {
            Log.d("ICNetCameraiDocCam " + camera_number, toString() + " isSupport :" + b);
            switch (camera_number) {
                case 1:
                    camera1Support = b;
                    break;
                case 2:
                    camera2Support = b;
                    break;
                case 3:
                    camera3Support = b;
                    break;
                case 4:
                    camera4Support = b;
                    break;
            }
        }
    }

    @Override
    public int revision() {
        // Throws NullPointerException when no revision entry exists and NumberFormatException when
        // it is not a decimal integer, so callers need the discovery record or camera info first.
        String revision = mTXTRecordInfo.get("revision");
        Objects.requireNonNull(revision);
        return Integer.parseInt(revision);
    }

    @Override
    public String model() {
        // A discovered service name takes precedence over the TXT model entry; with neither, the
        // placeholder text is returned.
        if (null != mNsdServiceInfo) {
            return mNsdServiceInfo.getServiceName();
        }
        String model = mTXTRecordInfo.get("model");
        return null != model ? model : "Not Ready iDocCam";
    }

    @Override
    public String fwVersion() {
        // Null when neither the discovery record nor a camera-info reply supplied fw_version.
        return mTXTRecordInfo.get("fw_version");
    }

    @Override
    public Pair<String, String> getAccount() {
        return mAccount;
    }

    @Override
    public void setAccount(Pair<String, String> account) {
        // Only stored here; prepareToWork is the point where the pair is handed to the client.
        mAccount = account;
    }

    @Override
    protected void sendCommand(Pair<COMMAND, String> command) {
        // Without a client, meaning before prepareToWork or after release, the command is dropped
        // here with no success or failure report.
        if (null == this.m_iDocCamClient) {
            return;
        }

        // Each command goes to exactly one transport; both senders decode the same string
        // encodings produced by the setters.
        if (isSupportWS) {
            sendWebSocketCommend(command);
        } else {
            sendHttpCommend(command);
        }
    }

    @Override
    public boolean prepareToWork() {
        Log.d(TAG, "prepareToWork");

        mTXTRecordInfo.containsKey("ws_port");
        // With this false, sendCommand sends every later command through sendHttpCommend.
        isSupportWS = false;

        // mIP and mHttpPort come from setIpCamNetService, so the service must be set before this
        // call for the URL to point at the camera.
        String url = "http://" + mIP + ":" + mHttpPort + "/";
        m_iDocCamClient = new iDocCamClient(url);
        m_iDocCamClient.setUser(mAccount.first, mAccount.second);

        // Queued in this order: status, then info, then the account probe whose reply status
        // decides success or unauthorized for CHECK_ACCOUNT.
        queueCommand(COMMAND.GET_CAMERA_STATUS);
        queueCommand(COMMAND.GET_CAMERA_INFO);
        queueCommand(COMMAND.CHECK_ACCOUNT);
        return super.prepareToWork();
    }

    @Override
    public void release() {
        // The base release runs first; afterwards closing the socket and dropping the client makes
        // later sendCommand calls return early.
        super.release();
        Log.d(TAG, "release");

        if (m_iDocCamClient != null) {
            m_iDocCamClient.closeWebSocket();
            m_iDocCamClient = null;
        }
        // The type list is refilled on the next setIpCamNetService or camera-info reply.
        cameraTypes.clear();
    }

    @Override
    public List<String> getSupportedResolutions() {
        String str = null;
        // Position 1 reads the unsuffixed key and 2 to 4 add _n, matching how handleDeviceInfo
        // names per-lens keys; position 0, before any status, or above 4 leaves str null and
        // returns an empty list.
        switch (getCamPosition()) {
            case 1:
                str = mTXTRecordInfo.get("h264_resolution_list");
                break;
            case 2:
                str = mTXTRecordInfo.get("h264_resolution_list_2");
                break;
            case 3:
                str = mTXTRecordInfo.get("h264_resolution_list_3");
                break;
            case 4:
                str = mTXTRecordInfo.get("h264_resolution_list_4");
                break;
        }
        if (str != null) {
            // Split on commas because both info handlers join JSON arrays with commas; e.g.
            // "1920x1080,1280x720" gives two entries, and sendHttpCommend sends the matching
            // 1-based index. A new list is returned on every call.
            String[] resolutions = str.split(",");
            Log.d("Resolutions : ", str);
            return new ArrayList<>(Arrays.asList(resolutions));
        }
        return new ArrayList<>();
    }

    @Override
    public int getCamPosition() {
        // LensPosition may hold an Integer from the HTTP status or a String from WebSocket state,
        // so it is parsed via toString; 0 means no status yet.
        Object object = mCameraStatus.get("LensPosition");
        return null == object ? 0 : Integer.parseInt(object.toString());
    }

    @Override
    public void setCamPosition(int cam_position, String resolution) {
        // Only the position is queued; the HTTP branch pairs it with a fixed 1280x720 and the
        // WebSocket branch sends lens_position alone.
        queueCommand(COMMAND.CAM_POSITION, String.valueOf(cam_position));
    }

    @Override
    public String getCurrentResolution() {
        Object object = mCameraStatus.get("CurrentResolution");
        // Falls back to 640x360 until a status reply has stored a resolution.
        return null == object ? "640x360" : object.toString();
    }


    @Override
    public void setPrimaryLightState(ICCamera.PrimaryLightState state) {
        // The string must parse as an integer: both senders call Integer.parseInt on it, and the
        // HTTP branch treats exactly 1 as on.
        queueCommand(COMMAND.SET_PRIMARY_LIGHT_STATE, state.getStringValue());
    }

    @Override
    public ICCamera.PrimaryLightState getPrimaryLightState() {
        Object light = mCameraStatus.get("LightIsOn");
        // A missing LightIsOn reads as off; any value above zero counts as on, whether it is the
        // parsed hex field from HTTP or the light_state number from WebSocket.
        return null == light ?
                ICCamera.PrimaryLightState.off
                : 0 < Integer.parseInt(light.toString())
                ?
                ICCamera.PrimaryLightState.on
                : ICCamera.PrimaryLightState.off;
    }

    @Override
    public ICCamera.WhiteBalanceMode getWhiteBalanceMode() {
        // A missing value reads as auto; 1 means auto and 0 manual, the same encoding
        // setWhiteBalanceMode sends.
        Object light = mCameraStatus.get("WhiteBalanceIsAuto");
        return null == light ?
                ICCamera.WhiteBalanceMode.auto
                : 0 < Integer.parseInt(light.toString())
                ?
                ICCamera.WhiteBalanceMode.auto
                : ICCamera.WhiteBalanceMode.manual;
    }

    @Override
    public void setWhiteBalanceMode(ICCamera.WhiteBalanceMode mode) {
        // Encodes auto as "1", which HTTP turns into setWhiteBalanceAuto(true) and WebSocket sends
        // as wb_mode 1.
        queueCommand(COMMAND.SET_WHITE_BALANCE_MODE, mode == ICCamera.WhiteBalanceMode.auto ? "1" : "0");
    }

    @Override
    public int getWhiteBalanceValue(ICCamera.ValueType valueType) {
        // Positions 0 and 1 use the unsuffixed range key; e.g. position 3 reads wb_range_3.
        int position = getCamPosition();
        String position_char = position > 1 ? "_" + position : "";
        switch (valueType) {
            case current: {
                Object mode = mCameraStatus.get("WhiteBalanceValue");
                return null == mode ? 0 : Integer.parseInt(mode.toString());
            }
            case minimum: {
                // Ranges are stored as "min;max"; e.g. "2800;6500" gives minimum 2800. A missing
                // key or a value without ';' falls through to the break and returns 0.
                String range = mTXTRecordInfo.get("wb_range" + position_char);
                if (range != null) {
                    String[] x_range = range.split(";");
                    if (x_range.length > 1) {
                        return Integer.parseInt(x_range[0]);
                    }
                }
                break;
            }
            case maximum: {
                String range = mTXTRecordInfo.get("wb_range" + position_char);
                if (range != null) {
                    String[] x_range = range.split(";");
                    if (x_range.length > 1) {
                        return Integer.parseInt(x_range[1]);
                    }
                }
                break;
            }
            case defaults: {
                // The default white balance is the range minimum, or 0 when no range is known.
                return getWhiteBalanceValue(ICCamera.ValueType.minimum);
            }
        }
        return 0;
    }

    @Override
    public void setWhiteBalanceValue(int value) {
        queueCommand(COMMAND.SET_WHITE_BALANCE_VALUE, String.valueOf(value));
    }

    @Override
    public ICCamera.ExposureMode getExposureMode() {
        // A missing value reads as auto; any positive ExposureIsLock is reported as manual,
        // meaning exposure is locked.
        Object mode = mCameraStatus.get("ExposureIsLock");
        return null == mode ?
                ICCamera.ExposureMode.auto
                : 0 < Integer.parseInt(mode.toString())
                ?
                ICCamera.ExposureMode.manual
                : ICCamera.ExposureMode.auto;
    }

    @Override
    public void setExposureMode(ICCamera.ExposureMode mode) {

        // The string must parse as an integer; HTTP locks exposure only for 1 and WebSocket sends
        // it unchanged as ev_mode.
        queueCommand(COMMAND.SET_EXPOSURE_MODE, mode.getStringValue());
    }

    @Override
    public int getExposureValue(ICCamera.ValueType valueType) {
        int position = getCamPosition();
        String position_char = position > 1 ? "_" + position : "";
        switch (valueType) {
            case current: {
                Object mode = mCameraStatus.get("ExposureValue");
                return null == mode ? 0 : Integer.parseInt(mode.toString());
            }
            case minimum: {
                String range = mTXTRecordInfo.get("ev_range" + position_char);
                if (range != null) {
                    String[] x_range = range.split(";");
                    if (x_range.length > 1) {
                        return Integer.parseInt(x_range[0]);
                    }
                }
                break;
            }
            case maximum: {
                String range = mTXTRecordInfo.get("ev_range" + position_char);
                if (range != null) {
                    String[] x_range = range.split(";");
                    if (x_range.length > 1) {
                        return Integer.parseInt(x_range[1]);
                    }
                }
                break;
            }
            case defaults: {
                // The default is the midpoint of the range with integer division; e.g. "0;12"
                // gives 6, and "-3;0" gives -1 because Java truncates toward zero.
                return (getExposureValue(ICCamera.ValueType.maximum)
                        + getExposureValue(ICCamera.ValueType.minimum)) / 2;
            }
        }
        return 0;
    }

    @Override
    public void setExposureValue(int value) {

        queueCommand(COMMAND.SET_EXPOSURE_VALUE, String.valueOf(value));
    }

    @Override
    public ICCamera.ManualFocusMode getManualFocusMode() {
        // Focus reported as auto means manual focus is disabled; a missing value also reads as
        // disabled.
        Object mode = mCameraStatus.get("FocusIsAuto");
        return null == mode ?
                ICCamera.ManualFocusMode.disable
                : 0 < Integer.parseInt(mode.toString())
                ?
                ICCamera.ManualFocusMode.disable
                : ICCamera.ManualFocusMode.enable;
    }

    @Override
    public void setManualFocusMode(ICCamera.ManualFocusMode modes) {

        // Enabling manual focus sends "0", which HTTP turns into setFocusAuto(false) and WebSocket
        // into focus_mode 0.
        queueCommand(COMMAND.SET_MANUAL_FOCUS_MODE, modes == ICCamera.ManualFocusMode.enable ? "0" : "1");
    }

    @Override
    public int getManualFocusValue(ICCamera.ValueType valueType) {
        int position = getCamPosition();
        String position_char = position > 1 ? "_" + position : "";
        switch (valueType) {
            case current: {
                Object mode = mCameraStatus.get("FocusValue");
                return null == mode ? 0 : Integer.parseInt(mode.toString());
            }
            case minimum: {
                String range = mTXTRecordInfo.get("focus_range" + position_char);
                if (range != null) {
                    String[] x_range = range.split(";");
                    if (x_range.length > 1) {
                        return Integer.parseInt(x_range[0]);
                    }
                }
                break;
            }
            case maximum: {
                String range = mTXTRecordInfo.get("focus_range" + position_char);
                if (range != null) {
                    String[] x_range = range.split(";");
                    if (x_range.length > 1) {
                        return Integer.parseInt(x_range[1]);
                    }
                }
                break;
            }
            case defaults: {
                // The default manual focus is the constant 250 whatever range the lens reports.
                return 250;
            }
        }
        return 0;
    }

    @Override
    public void setManualFocusValue(int value) {

        queueCommand(COMMAND.SET_MANUAL_FOCUS_VALUE, String.valueOf(value));
    }

    @Override
    public ICCamera.AutoFocusMode getAutoFocusMode() {
        // A missing value reads as continuous; 1 means continuous and 0 single-shot.
        Object mode = mCameraStatus.get("FocusIsContinues");
        if (null == mode) {
            return ICCamera.AutoFocusMode.continuous;
        } else {
            return 0 < Integer.parseInt(mode.toString()) ?
                    ICCamera.AutoFocusMode.continuous :
                    ICCamera.AutoFocusMode.once;
        }
    }

    @Override
    public void setAutoFocusMode(ICCamera.AutoFocusMode modes) {

        // A string value of "1" means continuous on both transports: HTTP calls
        // setFocusContinues(true), WebSocket sends focus_mode 2, and "0" becomes focus_mode 1.
        queueCommand(COMMAND.SET_AUTO_FOCUS_MODE, modes.getStringValue());
    }

    @Override
    public ICCamera.FocusingStatus getFocusingStatus() {
        // Only the HTTP status decoder stores FocusIsFocusing, taken from bit 1 of the first focus
        // nibble; it reads idle until then.
        Object mode = mCameraStatus.get("FocusIsFocusing");
        return null == mode ?
                ICCamera.FocusingStatus.idle
                : 0 < Integer.parseInt(mode.toString()) ?
                ICCamera.FocusingStatus.focusing
                : ICCamera.FocusingStatus.idle;
    }

    @Override
    public boolean isDeviceSceneRotate() {
        Object rotate = mCameraStatus.get("SceneIsRotate");
        // Rotation comes from bit 3 of the scene field; a missing value reads as not rotated.
        return null == rotate ? false : 0 < Integer.parseInt(rotate.toString());
    }

    @Override
    public void setDeviceSceneRotate(boolean rotate) {
        queueCommand(COMMAND.SET_SCENE_ROTATE_VALUE, rotate ? "1" : "0");
    }

    @Override
    public int getDeviceSceneFilter() {
        Object filter = mCameraStatus.get("SceneFilterValue");
        // The filter index decoded in handleCameraStatus spans 0 to 15; 0 before any status.
        return null == filter ? 0 : Integer.parseInt(filter.toString());
    }

    @Override
    public void setDeviceSceneFilter(int idx) {
        queueCommand(COMMAND.SET_SCENE_FILTER_VALUE, String.valueOf(idx));
    }

    @Override
    public int getDeviceSceneZoom(ICCamera.ValueType valueType) {
        int position = getCamPosition();

        String position_char = position > 1 ? "_" + position : "";

        switch (valueType) {
            case current: {
                Object zoom = mCameraStatus.get("ZoomLevel");
                // Zoom level 1 is assumed until a status reply stores ZoomLevel.
                return null == zoom ? 1 : Integer.parseInt(zoom.toString());
            }
            case maximum: {
                // Same "min;max" parsing as the other ranges, here taking the second part.
                String range = mTXTRecordInfo.get("zoom_range" + position_char);
                if (range != null) {
                    String[] x_range = range.split(";");
                    if (x_range.length > 1) {
                        return Integer.parseInt(x_range[1]);
                    }
                }
                break;
            }
            case minimum: {
                String range = mTXTRecordInfo.get("zoom_range" + position_char);
                if (range != null) {
                    String[] x_range = range.split(";");
                    if (x_range.length > 1) {
                        return Integer.parseInt(x_range[0]);
                    }
                }
                break;
            }
            case defaults: {
                // The default zoom is the range minimum, or 0 when no range is known.
                return getDeviceSceneZoom(ICCamera.ValueType.minimum);
            }
        }

        return 0;
    }

    @Override
    public void setDeviceSceneZoom(int value) {
        queueCommand(COMMAND.SET_ZOOM_LEVEL_VALUE, String.valueOf(value));
    }

    @Override
    public boolean isSupportResolutionControl() {
        // Every isSupport check in this group follows one pattern: no LensPosition yet gives
        // false; otherwise it returns the remote flag of one Capability for that lens position.
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());
        return Capability.Resolution.isRemoteSupport(cam_position);
    }

    /**
     * Public variant with the same result as isSupportResolutionControl.
     */
    public boolean isSupportResolution() {
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());
        return Capability.Resolution.isRemoteSupport(cam_position);
    }

    @Override
    public boolean isSupportManualFocusMode() {
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());
        return Capability.ManualFocus.isRemoteSupport(cam_position);
    }

    @Override
    public boolean isSupportAutoFocusMode() {
        // Focus mode support comes from the FocusMode bit (bit 2), not from AutoFocus.
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());
        logcat("cameraPosition : " + cam_position);
        return Capability.FocusMode.isRemoteSupport(cam_position);
    }

    @Override
    public boolean isSupportAutoFocusModeControl() {
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());
        return Capability.FocusMode.isRemoteSupport(cam_position);
    }

    @Override
    public boolean isSupportDoFocusing() {
        // One-shot focusing is gated by the AutoFocus bit (bit 1), while the focus-mode checks
        // above use FocusMode.
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());
        logcat("cameraPosition : " + cam_position);
        return Capability.AutoFocus.isRemoteSupport(cam_position);
    }

    @Override
    public boolean isSupportExposureMode() {
        // Both exposure checks read the Exposure bit (bit 4), so mode and control support always
        // agree.
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());
        return Capability.Exposure.isRemoteSupport(cam_position);
    }

    @Override
    public boolean isSupportExposureModeControl() {
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());
        return Capability.Exposure.isRemoteSupport(cam_position);
    }

    @Override
    public boolean isSupportWhiteBalanceMode() {
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());
        return Capability.WhiteBalance.isRemoteSupport(cam_position);
    }

    @Override
    public boolean isSupportWhiteBalanceModeControl() {
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());
        return Capability.WhiteBalance.isRemoteSupport(cam_position);
    }

    @Override
    public boolean isSupportWhiteBalanceValue() {
        // Value, mode and control checks for white balance all share the WhiteBalance bit (bit 5).
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());
        return Capability.WhiteBalance.isRemoteSupport(cam_position);
    }

    @Override
    public boolean isSupportHardwareZoom() {
        // Gated by the HardwareZoom bit (bit 10) for the current lens.
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());
        return Capability.HardwareZoom.isRemoteSupport(cam_position);
    }

    @Override
    public float getHardwareZoom(ICCamera.ValueType valueType) {
        // The int result is returned as a float. Current zoom defaults to 1 without status, a
        // missing range gives 0, a range without ';' also gives 0, and defaults has no branch, so
        // it returns 0.
        int position = getCamPosition();
        String position_char = position > 1 ? "_" + position : "";

        int result = 0;
        switch (valueType) {
            case current:
                Object value = mCameraStatus.get("ZoomLevel");
                result = null == value ? 1 : Integer.parseInt(value.toString());
                break;
            case minimum:
                String range = mTXTRecordInfo.get("zoom_range" + position_char);
                if (null == range) {
                    return 0;
                }

                if (range != null) {
                    String[] x_range = range.split(";");
                    if (x_range.length > 1) {
                        result = Integer.parseInt(x_range[0]);
                    }
                }
                break;
            case maximum:
                range = mTXTRecordInfo.get("zoom_range" + position_char);
                if (null == range) {
                    return 0;
                }

                if (range != null) {
                    String[] x_range = range.split(";");
                    if (x_range.length > 1) {
                        result = Integer.parseInt(x_range[1]);
                    }
                }
                break;
        }
        return result;
    }

    @Override
    public void setHardwareZoom(int zoom_level) {
        // Sends the same command as setDeviceSceneZoom, so both setters share one camera setting.
        queueCommand(COMMAND.SET_ZOOM_LEVEL_VALUE, String.valueOf(zoom_level));
    }

    @Override
    public boolean isSupportHighResolutionStillImage() {
        // Gated by the HighResolutionStillImage bit (bit 11).
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());
        return Capability.HighResolutionStillImage.isRemoteSupport(cam_position);
    }

    @Override
    public boolean isSupportSwitchCamera() {
        // Gated by the SwitchCamera bit (bit 12) for the lens currently reported.
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());
        return Capability.SwitchCamera.isRemoteSupport(cam_position);
    }

    @Override
    public boolean isSupportPrimaryLight() {
        // Both primary light checks read bit 8; the PrimaryLightIntensity bit (9) is not consulted
        // here.
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());
        return Capability.PrimaryLight.isRemoteSupport(cam_position);
    }

    @Override
    public boolean isSupportPrimaryLightControl() {
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());
        return Capability.PrimaryLight.isRemoteSupport(cam_position);
    }

    @Override
    public boolean isSupportUtilityFrequency() {
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());

        // Reading the frequency uses GetPowerFrequency (bit 6), while the control check below uses
        // SetPowerFrequency (bit 7).
        return Capability.GetPowerFrequency.isRemoteSupport(cam_position);
    }

    @Override
    public boolean isSupportUtilityFrequencyControl() {
        Object object = mCameraStatus.get("LensPosition");
        if (null == object) {
            return false;
        }
        int cam_position = Integer.parseInt(object.toString());

        return Capability.SetPowerFrequency.isRemoteSupport(cam_position);
    }

    @Override
    public void setUtilityFrequency(ICCamera.UtilityFrequency frequency) {
    }

    @Override
    public ICCamera.UtilityFrequency getUtilityFrequency() {
        // Always the fixed 60 Hz field.
        return mUtilityFrequency;
    }

    @Override
    public MutableLiveData getBooleanLiveData(DocCam.CameraProperty type) {
        // Exposure and WhiteBalance map to the lock holders, which are true when exposure is
        // locked and when white balance is not auto; properties without a boolean holder give
        // null.
        switch (type) {
            case Light:
                return liveDataLight;
            case Exposure:
                return liveDataExposureLock;
            case WhiteBalance:
                return liveDataWBLock;
            case ManualFocus:
                return liveDataMF;
            case AutoFocus:
                return liveDataAFC;
            default:
                return null;
        }
    }

    @Override
    public MutableLiveData getIntegerLiveData(DocCam.CameraProperty type) {
        // CamPosition maps to the lens position holder seeded with 1; properties without an
        // integer holder give null.
        switch (type) {
            case Exposure:
                return liveDataExposure;
            case WhiteBalance:
                return liveDataWB;
            case Focus:
                return liveDataFocus;
            case CamPosition:
                return liveDataComPosition;
            default:
                return null;
        }
    }

    private void logcat(String s) {
        Log.d(TAG, s);
    }

    /**
     * Runs one command by calling the matching client method and waiting for its JSON reply, then
     * interprets it: Status 0 is success, 1 unauthorized, anything else a failure carrying the
     * reply's Message. Successful replies for status, info, pairing and resolution changes also
     * update local state before the generic success report.
     */
    private void sendHttpCommend(Pair<COMMAND, String> commend) {
        logcat(" sendHttpCommend " + commend);

        JSONObject j = null;
        switch (commend.first) {
            case CHECK_ACCOUNT:
                // The account probe is a setResolution call with "0"; its reply Status alone
                // decides between success and unauthorized below.
                j = m_iDocCamClient.setResolution("0");
                break;
            case GET_CAMERA_STATUS:
                //update status
                j = m_iDocCamClient.updateStatus();
                break;
            case GET_CAMERA_INFO:
                //get camera info
                j = m_iDocCamClient.getCameraInfo();
                break;
            case SET_RESOLUTION:

                // Looked up for the current lens position; an empty list or an unknown resolution
                // leaves j null, so nothing is reported.
                List<String> resolutions = getSupportedResolutions();

                // the camera takes the 1-based index of the resolution; unknown ones are not sent
                for (int i = 1; i <= resolutions.size(); i++) {
                    if (commend.second.equals(resolutions.get(i - 1))) {
                        j = m_iDocCamClient.setResolution(String.valueOf(i));
                        break;
                    }
                }
                break;
            case SET_DO_FOCUSING:

                j = m_iDocCamClient.startFocusing();
                break;
            case SET_AUTO_FOCUS_MODE:

                // Only "1" turns continuous focus on; any other number turns it off.
                j = m_iDocCamClient.setFocusContinues(Integer.parseInt(commend.second) == 1);
                break;
            case SET_MANUAL_FOCUS_MODE:

                // The value is "1" when manual focus is being disabled, see setManualFocusMode, so
                // f true asks the camera for auto focus.
                boolean f = Integer.parseInt(commend.second) == 1;

                j = m_iDocCamClient.setFocusAuto(f);
                break;
            case SET_MANUAL_FOCUS_VALUE:
                j = m_iDocCamClient.setFocusValue(commend.second);
                break;
            case SET_EXPOSURE_MODE:
                j = m_iDocCamClient.setExposureLock(Integer.parseInt(commend.second) == 1);
                break;
            case SET_EXPOSURE_VALUE:
                j = m_iDocCamClient.setExposureValue(commend.second);
                break;
            case SET_WHITE_BALANCE_MODE:
                j = m_iDocCamClient.setWhiteBalanceAuto(Integer.parseInt(commend.second) == 1);
                break;
            case SET_WHITE_BALANCE_VALUE:
                j = m_iDocCamClient.setWhiteBalanceValue(commend.second);
                break;
            case SET_ZOOM_LEVEL_VALUE:
                j = m_iDocCamClient.setZoomLevel(commend.second);
                break;
            case SET_SCENE_FILTER_VALUE:

                j = m_iDocCamClient.setFilterValue(commend.second);

                break;
            case SET_SCENE_ROTATE_VALUE:

                j = m_iDocCamClient.setRotate(Integer.parseInt(commend.second) == 1);

                break;
            case SET_PRIMARY_LIGHT_STATE:

                j = m_iDocCamClient.setLedMode(Integer.parseInt(commend.second) == 1);

                break;
            case SWITCH_CAM:
                j = m_iDocCamClient.setSwitchCam(commend.second);
                break;
            case CAM_POSITION:

                // The HTTP call carries a resolution with the position; here it is always
                // 1280x720.
                j = m_iDocCamClient.setCamPosition(commend.second, "1280x720");

                break;
            case REQUEST_PAIR:
                // For both pairing commands the second field is JSON text built by requestPair or
                // ackPair.
                j = m_iDocCamClient.requestPair(commend.second);
                break;
            case ACK_PAIR:
                j = m_iDocCamClient.actPair(commend.second);
                break;
            default:
                break;
        }

        // A null j means no branch produced a reply, and then no report at all is made.
        if (null == j) return;
        Log.d("json",String.valueOf(j));
        // 5 remains the status when the reply lacks Status, so such a reply is reported as failure
        // 5; Message is read only for non-zero status, and a missing one leaves it empty.
        int status = 5;
        String message = "";

        try {
            status = j.getInt("Status");
            if (status != 0) {
                message = j.getString("Message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status != 0) {
            // Status 1 is the camera's unauthorized answer and is routed to the separate
            // unauthorized report.
            if (status == 1) {
                reportCommandUnauthorized(commend.first, message);
            } else {
                reportCommandFailed(commend.first, status, message);
            }
        } else {
            switch (commend.first) {
                case GET_CAMERA_STATUS:
                    handleCameraStatus(j);
                    break;
                case GET_CAMERA_INFO:
                    // Merges the info reply into mTXTRecordInfo and refreshes camera types and
                    // capability flags before the success report.
                    handleCameraInfo(j, "0", true);
                    Log.d("GET_CAMERA_INFO",String.valueOf(j));
                    break;
                case REQUEST_PAIR:
                    // Stores the camera identity so a later ackPair can echo it back.
                    handleResponsePair(j);
                    break;
                case ACK_PAIR:
                    // handleAckPair reports success or failure itself, so returning here skips the
                    // generic success report.
                    handleAckPair(j);
                    return;
                case SWITCH_CAM:
                    // Keeps the resolution baseline equal to what the camera just switched to, so
                    // the next status poll fires no Resolution event for it.
                    if (lastCameraStatusList != null) {
                        try {
                            lastCameraStatusList[4] = j.get("resolution").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case SET_RESOLUTION:
                    if (lastCameraStatusList != null) {
                        // Same baseline update for a resolution set by this object; the stored
                        // value is the requested text, e.g. "1280x720".
                        lastCameraStatusList[4] = commend.second;
                    }
                    break;
                default:
                    break;
            }

            reportCommandSuccess(commend.first);
        }
    }

    /**
     * Decodes the semicolon-separated key_status string into mCameraStatus, posts changed values
     * to the LiveData holders, then compares each field with lastCameraStatusList and notifies
     * observers of the ones that differ. Several fields pack flags into hex nibbles, decoded below
     * with worked numbers. A reply without key_status is logged and ignored.
     */
    private void handleCameraStatus(JSONObject j) {
        String[] cameraStatusList;
        try {

            cameraStatusList = j.getString("key_status").split(";");

            Log.d("cameraStatusList", j.getString("key_status"));

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Only the fields sliced by fixed substring indexes are length-checked: fields 0, 1 and 6
        // need four characters, 3 needs two and 7 one; the remaining fields are parsed whole
        // further down.
        if (cameraStatusList.length < 11
                || cameraStatusList[0].length() < 4
                || cameraStatusList[1].length() < 4
                || cameraStatusList[3].length() < 2
                || cameraStatusList[6].length() < 4
                || cameraStatusList[7].isEmpty()) {
            Log.w(TAG, "Unexpected key_status format");
            return;
        }

        // On the first valid status the baseline is this very array, so every comparison below is
        // equal and no change events fire for it.
        if (null == lastCameraStatusList) {
            lastCameraStatusList = cameraStatusList;
        }

        //{nKeyStatus}
        String nKeyStatus = cameraStatusList[0];
        //{nFocusStatus}
        String nFocusStatus = cameraStatusList[1];
        //{ ialisL}
        String ialisL = cameraStatusList[2];
        //{nExposureStatus}
        String nExposureStatus = cameraStatusList[3];
        //{nResolution}
        String nResolution = cameraStatusList[4];
        //{nSceneStatus}
        String nSceneStatus = cameraStatusList[5];
        //{nWhiteBalance}
        String nWhiteBalance = cameraStatusList[6];
        //{ ZoomLevel}
        String ZoomLevel = cameraStatusList[7];
        //{fpsIndex}
        String fpsIndex = cameraStatusList[8];
        //{bitRate}
        String bitRate = cameraStatusList[9];
        //{camPosition}
        String camPosition = cameraStatusList[10];

        //Hardware keys

        int capture = Integer.parseInt(nKeyStatus.substring(1, 2), 16);
        int off = Integer.parseInt(nKeyStatus.substring(2, 3), 16);
        int autofocus = Integer.parseInt(nKeyStatus.substring(3, 4), 16);
        // Characters 1 to 3 of the key field are hex nibbles repacked into one int with character
        // 0 ignored; e.g. "0100" gives capture 1, off 0, autofocus 0, so KeyStatus is 0x100, which
        // is 256.
        int KeyStatus = (((capture << 8) | (off << 4) | autofocus));

        mCameraStatus.put("KeyStatus", KeyStatus);

        // Focus
        int Focus_Value = Integer.parseInt(nFocusStatus.substring(0, 1), 16);
        int Focus_Mod = Integer.parseInt(nFocusStatus.substring(1, 2), 16);
        int Focus_Continues = Integer.parseInt(nFocusStatus.substring(2, 3), 16);
        int Focus_OnGoing = Integer.parseInt(nFocusStatus.substring(3, 4), 16);

        // The first focus nibble holds flags: bit 3 auto, bit 2 continuous, bit 1 focusing. E.g.
        // "C123" has first nibble 0xC, so auto 1, continuous 1, focusing 0.
        int focusIsContinues = (Focus_Value & 0x4) >> 2;

        // The other three nibbles form the focus value; for "C123" that is (1<<8)|(2<<4)|3, which
        // is 291.
        int focusValue = ((Focus_Mod << 8) | (Focus_Continues << 4) | Focus_OnGoing);

        int focusIsAuto = (Focus_Value & 0x8) >> 3;

        mCameraStatus.put("FocusValue", focusValue);
        mCameraStatus.put("FocusIsAuto", focusIsAuto);
        mCameraStatus.put("FocusIsContinues", focusIsContinues);
        mCameraStatus.put("FocusIsFocusing", (Focus_Value & 0x2) >> 1);

        // Posted only when the holder already has a value that differs, so repeated polls with
        // unchanged focus stay silent.
        if (liveDataFocus.getValue() != null && (int) liveDataFocus.getValue() != focusValue) {
            liveDataFocus.postValue(focusValue);
        }

        // Manual focus is reported whenever the auto bit is clear.
        boolean mf = focusIsAuto == 0;

        if (liveDataMF.getValue() != null && (Boolean) liveDataMF.getValue() != mf) {
            liveDataMF.postValue(mf);
        }

        boolean afc = focusIsContinues == 1;

        if (liveDataAFC.getValue() != null && (Boolean) liveDataAFC.getValue() != afc) {
            liveDataAFC.postValue(afc);
        }

        // The whole light field is parsed as hex, so any non-zero value counts as on; e.g. "0" is
        // off and "1" is on.
        int light = Integer.parseInt(ialisL, 16);
        mCameraStatus.put("LightIsOn", light);
        boolean light_on = light > 0;

        if (liveDataLight.getValue() != null && (Boolean) liveDataLight.getValue() != light_on) {
            liveDataLight.postValue(light_on);
        }


        int Exposure_Lock = Integer.parseInt(nExposureStatus.substring(0, 1), 16);
        int Exposure_Value = Integer.parseInt(nExposureStatus.substring(1, 2), 16);

        // Bit 3 of the first exposure nibble is the lock flag; e.g. "A5" has 0xA, so lock is 1.
        int exposure_lock = (Exposure_Lock & 0x8) >> 3;

        // The lower three bits of the first nibble and the whole second nibble form a 7-bit value;
        // for "A5" that is ((0xA&7)<<4)|5, which is (2<<4)|5, or 37.
        int exposure_value = ((Exposure_Lock & 0x7) << 4) | Exposure_Value;

        mCameraStatus.put("ExposureValue", exposure_value);

        mCameraStatus.put("ExposureIsLock", exposure_lock);

        if (liveDataExposure.getValue() != null && (int) liveDataExposure.getValue() != exposure_value) {
            liveDataExposure.postValue(exposure_value);
        }

        boolean exposure_mode = exposure_lock > 0;

        if (liveDataExposureLock.getValue() != null && (Boolean) liveDataExposureLock.getValue() != exposure_mode) {
            liveDataExposureLock.postValue(exposure_mode);
        }

        // The resolution field is stored as text, e.g. "1280x720", and returned by
        // getCurrentResolution.
        mCameraStatus.put("CurrentResolution", nResolution);

        int scene_status = Integer.parseInt(nSceneStatus, 16);

        // The scene field is one hex number; e.g. "1A" is 26, so rotate, bit 3, is 1.
        int sceneIsRotate = (scene_status & 0x8) >> 3;

        int filter_index = ((scene_status & 0x7));

        // The filter index is the low three bits plus bit 4 shifted down to 8; for 26 that is 2
        // plus 8, or 10, so indexes span 0 to 15.
        filter_index += (scene_status & 0x10) >> 1;

        mCameraStatus.put("SceneIsRotate", sceneIsRotate);
        mCameraStatus.put("SceneFilterValue", filter_index);


        int AutoWhiteBalance = Integer.parseInt(nWhiteBalance.substring(0, 1), 16);
        int WB_Value2 = Integer.parseInt(nWhiteBalance.substring(1, 2), 16);
        int WB_Value1 = Integer.parseInt(nWhiteBalance.substring(2, 3), 16);
        int WB_Value0 = Integer.parseInt(nWhiteBalance.substring(3, 4), 16);


        // Bit 3 of the first white balance nibble is the auto flag; e.g. "8123" gives auto 1.
        int whiteBalanceIsAuto = (AutoWhiteBalance & 0x8) >> 3;

        // The three lower bits of the first nibble and the other three nibbles form a 15-bit
        // value; for "8123" that is 0|(1<<8)|(2<<4)|3, which is 291.
        int whiteBalanceValue = ((AutoWhiteBalance & 0x7) << 12) |
                (WB_Value2 << 8) |
                (WB_Value1 << 4) |
                (WB_Value0);

        mCameraStatus.put("WhiteBalanceValue", whiteBalanceValue);
        mCameraStatus.put("WhiteBalanceIsAuto", whiteBalanceIsAuto);

        if (liveDataWB.getValue() != null && (int) liveDataWB.getValue() != whiteBalanceValue) {
            liveDataWB.postValue(whiteBalanceValue);
        }

        // The lock holder is true when white balance is not auto.
        boolean white_balance_mode = whiteBalanceIsAuto == 0;

        if (liveDataWBLock.getValue() != null && (Boolean) liveDataWBLock.getValue() != white_balance_mode) {

            liveDataWBLock.postValue(white_balance_mode);
        }


        // Only the first character of the zoom field is read, as a decimal digit, so levels 0 to 9
        // fit; e.g. "2" gives 2.
        int zoomLevel = Integer.parseInt(ZoomLevel.substring(0, 1));

        mCameraStatus.put("ZoomLevel", zoomLevel);


        int fps_index = Integer.parseInt(fpsIndex);

        // The fps index is stored under Codec, and isH264Codec treats any value above zero as
        // H.264.
        mCameraStatus.put("Codec", fps_index);


        int bit_rate = Integer.parseInt(bitRate);

        mCameraStatus.put("Bitrate", bit_rate);


        int camposition = Integer.parseInt(camPosition);

        // Stored as an Integer here; every getter derives its range-key suffix and capability
        // lookup from this value.
        mCameraStatus.put("LensPosition", camposition);

        if (liveDataComPosition.getValue() != null && (int) liveDataComPosition.getValue() != camposition) {
            liveDataComPosition.postValue(camposition);
        }

        // notify observers about every field that differs from the previous status
        if (mCameraObservers.size() != 0) {
            // pressedKeyStatus keeps the decoded bits, while KeyStatus drops the Capture value
            // once that event fires, and the reduced number is written back into field 0 as four
            // decimal digits. The loop runs once per observer against the same baseline, so each
            // observer gets the same events.
            int pressedKeyStatus = KeyStatus;
            for (ICNetCameraObserver mObserver : mCameraObservers) {

                // The raw nKeyStatus string is compared, not the rewritten field 0, so the capture
                // check gives every observer the same result.
                if (!nKeyStatus.equals(lastCameraStatusList[0])) {
                    if (DocCam.HardwareKey.Capture.isContainIn(pressedKeyStatus)) {
                        mObserver.onHardwareKeyPressed(
                                new DocCam.HardwareKeyPressedEvent(getUUID(), DocCam.HardwareKey.Capture));

                        KeyStatus = pressedKeyStatus - DocCam.HardwareKey.Capture.getValue();
                    }

                    cameraStatusList[0] = String.format(Locale.getDefault(), "%04d", KeyStatus);
                }

                if (!cameraStatusList[1].equals(lastCameraStatusList[1])) {
                    mObserver.onPropertyChanged(
                            new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Focus));
                }

                if (!cameraStatusList[2].equals(lastCameraStatusList[2])) {
                    mObserver.onPropertyChanged(
                            new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Light));
                }

                if (!cameraStatusList[3].equals(lastCameraStatusList[3])) {
                    mObserver.onPropertyChanged(
                            new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Exposure));
                }

                if (!cameraStatusList[4].equals(lastCameraStatusList[4])) {
                    mObserver.onPropertyChanged(
                            new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Resolution));
                }

                if (!cameraStatusList[5].equals(lastCameraStatusList[5])) {
                    mObserver.onPropertyChanged(
                            new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Scene));
                }

                if (!cameraStatusList[6].equals(lastCameraStatusList[6])) {
                    mObserver.onPropertyChanged(
                            new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.WhiteBalance));
                }

                // Only the first character of the current zoom field is compared, against the
                // whole previous field.
                if (!ZoomLevel.substring(0, 1).equals(lastCameraStatusList[7])) {
                    mObserver.onPropertyChanged(
                            new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Zoom));
                }

                if (!cameraStatusList[8].equals(lastCameraStatusList[8])) {
                    mObserver.onPropertyChanged(
                            new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Codec));
                }

                if (!cameraStatusList[9].equals(lastCameraStatusList[9])) {
                }

                if (!cameraStatusList[10].equals(lastCameraStatusList[10])) {
                    mObserver.onPropertyChanged(
                            new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.CamPosition));
                }
            }

            // The baseline advances only while observers are registered; with none,
            // lastCameraStatusList keeps whatever it held before.
            if (lastCameraStatusList != cameraStatusList) {
                lastCameraStatusList = cameraStatusList;
            }
        }
    }

    /**
     * Checks that the camera echoed both identities. The request half must match mUUID, mName and
     * the fixed Android and Visualizer strings; the response half must match what
     * handleResponsePair stored. Any mismatch reports ACK_PAIR failure with status 4, and a
     * missing key ends in a logged JSONException with no report.
     */
    private void handleAckPair(JSONObject json) {
        try {
            JSONObject ack_pair = json.getJSONObject("ack_pair");
            JSONObject request_pair = ack_pair.getJSONObject("request_pair");
            JSONObject response_pair = ack_pair.getJSONObject("response_pair");

            boolean uuid_grant = mUUID.equals(request_pair.getString(uuid)) && iDocCamUUID.equals(response_pair.getString(uuid));

            boolean device_grant = mName.equals(request_pair.getString(deviceName)) && iDocCamName.equals(response_pair.getString(deviceName));

            boolean os_grant = "Android".equals(request_pair.getString(systemName)) && iDocCamOS.equals(response_pair.getString(systemName));

            boolean device_type = "Visualizer".equals(request_pair.getString(swName)) && iDocCamAPP.equals(response_pair.getString(swName));
            if (!uuid_grant || !device_grant || !os_grant || !device_type) {
                reportCommandFailed(COMMAND.ACK_PAIR, 4, "ircorrect data");
                return;
            }
            reportCommandSuccess(COMMAND.ACK_PAIR);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Stores the camera's identity from response_pair in order uuid, name, software, system; if a
     * later key is missing, the earlier fields are already updated and the rest keep their old
     * values.
     */
    private void handleResponsePair(JSONObject json) {
        try{
            JSONObject response_pair = json.getJSONObject("response_pair");
            iDocCamUUID = response_pair.getString(uuid);
            iDocCamName = response_pair.getString(deviceName);
            iDocCamAPP  =  response_pair.getString(swName);
            iDocCamOS = response_pair.getString(systemName);
        }catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Copies each top-level key of an info reply into mTXTRecordInfo unless it is already there,
     * so discovery values win. Arrays under keys containing resolution_list are joined with
     * commas, e.g. ["1920x1080","1280x720"] becomes "1920x1080,1280x720", and other values are
     * stored via toString. Types and capability flags are then recomputed from the merged map.
     */
    private void handleCameraInfo(JSONObject j, String revision, boolean success) {
        String key = "";
        Iterator<?> keys = j.keys();
        try {
            while (keys.hasNext()) {
                key = (String) keys.next();
                if (!mTXTRecordInfo.containsKey(key)) {
                    if (key.contains("resolution_list")) {
                        StringBuilder resolution_list = new StringBuilder();
                        JSONArray j_resolution_list = (JSONArray) j.get(key);
                        for (int index = 0; index < j_resolution_list.length(); index++) {
                            resolution_list.append(j_resolution_list.get(index));
                            if (index < j_resolution_list.length() - 1) {
                                resolution_list.append(",");
                            }
                        }
                        mTXTRecordInfo.put(key, resolution_list.toString());
                    } else {
                        String temp = j.get(key).toString();
                        mTXTRecordInfo.put(key, temp);
                    }
                }
            }

            parseCameraType(mTXTRecordInfo);
            parseCapabilities(mTXTRecordInfo);

            Log.d(TAG, "mTXTRecordInfo : " + mTXTRecordInfo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * WebSocket counterpart of handleCameraInfo. Top-level keys are copied unless already present,
     * and the lenses array is flattened into position-suffixed keys, e.g. a position 2 lens with
     * ev_range "0;12" becomes ev_range_2. Per-lens keys overwrite existing entries, type keys are
     * also appended to cameraTypes in array order, and capability keys go straight into the
     * Capability flags.
     */
    private void handleDeviceInfo(JSONObject deviceInfo) {
        cameraTypes.clear();
        Iterator<String> keys = deviceInfo.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                if (!mTXTRecordInfo.containsKey(key)) {
                    if (key.equals("lenses")) {
                        JSONArray lenses = deviceInfo.getJSONArray(key);
                        int length = lenses.length();
                        for (int index = 0; index < length; index++) {
                            JSONObject lens = (JSONObject) lenses.get(index);
                            int position = lens.getInt("position");
                            Iterator<String> lensKeys = lens.keys();
                            while (lensKeys.hasNext()) {
                                // Position 1 keeps the plain key and higher positions add _n, the
                                // same scheme the getters use to look values up.
                                String position_char = position > 1 ? "_" + position : "";
                                String lensKey = lensKeys.next();
                                if (lensKey.contains("resolution_list")) {
                                    StringBuilder resolution_list = new StringBuilder();
                                    JSONArray j_resolution_list = (JSONArray) lens.get(lensKey);
                                    for (int i = 0; i < j_resolution_list.length(); i++) {
                                        resolution_list.append(j_resolution_list.get(i));
                                        if (i < j_resolution_list.length() - 1) {
                                            resolution_list.append(",");
                                        }
                                    }
                                    mTXTRecordInfo.put(lensKey + position_char, resolution_list.toString());
                                } else if (lensKey.contains("range")) {
                                    mTXTRecordInfo.put(lensKey + position_char, lens.getString(lensKey));
                                } else if (lensKey.equals("type")) {
                                    mTXTRecordInfo.put("cam_type" + position_char, lens.getString(lensKey));
                                    cameraTypes.add(lens.getString(lensKey));
                                    Log.d(TAG, "WebSocket cameraType add : " + lens.getString(lensKey));
                                } else if (lensKey.contains("capabilities")) {
                                    // A key containing remote sets remote flags, others local
                                    // flags, for this lens's position.
                                    handleCapabilities(lens.getString(lensKey), lensKey.contains("remote"), position);
                                }
                            }
                        }
                    } else {
                        String temp = deviceInfo.get(key).toString();
                        mTXTRecordInfo.put(key, temp);
                    }
                }
            }

            Log.d(TAG, "mTXTRecordInfo : " + mTXTRecordInfo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one WebSocket text frame. Only frames with a response or report object are
     * processed; a response carries its own status string, while a report counts as status "0".
     * Action responses are handled first, then device_state or device_info, then the CHECK_ACCOUNT
     * gate. Any JSONException, including a frame that is not JSON, is logged and the frame
     * dropped.
     */
    public void handleWebSocketMassage(String webSocketMessage) {

        Log.d(TAG, "handleWebSocketMassage :" + webSocketMessage);

        JSONObject jsonObject = null;

        JSONObject jsonContent = null;
        String status = null;
        boolean hasReport = false;
        boolean hasResponse = false;
        boolean hasDeviceState = false;
        boolean hasDeviceInfo = false;
        boolean isAction = false;
        try {
            jsonObject = new JSONObject(webSocketMessage);
            hasReport = jsonObject.has("report");
            hasResponse = jsonObject.has("response");

            if (hasReport || hasResponse) {


                if (hasResponse) {
                    jsonContent = jsonObject.getJSONObject("response");
                    status = jsonContent.getString("status");
                    // A response whose request object is missing throws here, which drops the
                    // whole frame.
                    isAction = jsonContent.getJSONObject("request").has("action");
                } else if (hasReport) {
                    jsonContent = jsonObject.getJSONObject("report");
                    status = "0";
                }

                Log.d(TAG, "jsonContent : " + jsonContent);

                hasDeviceState = jsonContent.has("device_state");
                hasDeviceInfo = jsonContent.has("device_info");

                logcat(" isAction : " + isAction);
                if (hasResponse && isAction) {

                    JSONObject jsonAction = jsonContent.getJSONObject("request").getJSONObject("action");
                    Iterator<String> iterator = jsonAction.keys();
                    // Only the first key of the request's action object is dispatched; other keys
                    // in it are ignored.
                    if (iterator.hasNext()) {
                        String action = iterator.next();
                        logcat(" action : " + action);

                        switch (action) {
                            case "capture":

                                int s = jsonContent.getInt("status");
                                if (s == 0) {
                                    // Capture content is Base64 image data; if it decodes to no
                                    // bitmap, the failure is reported with the reply's status 0
                                    // and a message.
                                    byte[] decodedBytes = Base64.decode(jsonContent.getString("content"), Base64.DEFAULT);
                                    Bitmap mBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                    if (mBitmap != null) {
                                        reportCommandSuccess(COMMAND.DO_CAPTURE, mBitmap);
                                    } else {
                                        reportCommandFailed(COMMAND.DO_CAPTURE, s, "Bitmap decode failed");
                                    }
                                } else {
                                    reportCommandFailed(COMMAND.DO_CAPTURE, s, "");
                                }
                                break;
                            case "ack_pair":
                                int j = jsonContent.getInt("status");

                                if (j == 0) {
                                    // handleAckPair itself reports success or a mismatch.
                                    handleAckPair(jsonContent);

                                } else {
                                    reportCommandFailed(COMMAND.ACK_PAIR, j, "");
                                }

                                break;

                            case "request_pair":
                                int q = jsonContent.getInt("status");
                                if (q == 0) {
                                    // The identity is stored before the success report, so
                                    // listeners can read getPairUUID and the other getters when
                                    // notified.
                                    handleResponsePair(jsonContent);
                                    reportCommandSuccess(COMMAND.REQUEST_PAIR);
                                } else {
                                    reportCommandFailed(COMMAND.REQUEST_PAIR, q, "");
                                }
                                break;
                        }

                    }


                }


                // device_state takes precedence: a frame carrying both is handled as state only,
                // and infoAlready stays as it was.
                if (hasDeviceState) {
                    handleCameraState(jsonContent.getJSONObject("device_state"), status, hasResponse);
                    statusAlready = true;
                } else if (hasDeviceInfo) {
                    handleDeviceInfo(jsonContent.getJSONObject("device_info"));
                    infoAlready = true;
                }

                // readyToStream is cleared so CHECK_ACCOUNT success fires once per opened socket,
                // after at least one state and one info frame in either order.
                if(readyToStream && infoAlready && statusAlready){
                        readyToStream = false;
                        reportCommandSuccess(COMMAND.CHECK_ACCOUNT);
                    }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies each key of a device_state object to mCameraStatus and the LiveData holders. For
     * responses it reports the command tied to the key, using the frame status: "0" success, "1"
     * unauthorized, other text parsed as an int failure code. Values are read with optInt and
     * optString, so a non-numeric value becomes 0 or empty rather than throwing.
     */
    private void handleCameraState(JSONObject device_state, String status, boolean has_response) {

        Log.d(TAG, "handleCameraState :" + device_state);

        JSONObject jsonContent = device_state;

        Iterator<String> iterator = jsonContent.keys();

        // command lives outside the loop, so once a key has set it, later keys that set none
        // report that same command again.
        COMMAND command = null;
        while (iterator.hasNext()) {
            String action = iterator.next();

            switch (action) {
                case "resolution":
                    command = COMMAND.SET_RESOLUTION;
                    String resolution = jsonContent.optString("resolution");
                    mCameraStatus.put("CurrentResolution", resolution);
                    break;
                case "ev_mode":
                    command = COMMAND.SET_EXPOSURE_MODE;
                    int mode = jsonContent.optInt("ev_mode");
                    mCameraStatus.put("ExposureIsLock", mode);
                    boolean exposure_mode = mode > 0;

                    if (liveDataExposureLock.getValue() != null
                            && (boolean) liveDataExposureLock.getValue() != exposure_mode) {
                        liveDataExposureLock.postValue(exposure_mode);
                    }
                    break;
                case "lens_position":
                    command = COMMAND.CAM_POSITION;
                    int postion = jsonContent.optInt("lens_position");
                    // Stored as a String here, unlike the Integer from HTTP status; the getters
                    // parse it via toString. Observers get a CamPosition event every time this key
                    // appears, even with an unchanged value.
                    mCameraStatus.put("LensPosition", String.valueOf(postion));
                    for (ICNetCameraObserver observer : mCameraObservers) {
                        observer.onPropertyChanged(
                                new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.CamPosition));
                    }

                    if (liveDataComPosition.getValue() != null
                            && (int) liveDataComPosition.getValue() != postion) {

                        liveDataComPosition.postValue(postion);
                    }
                    break;
                case "wb_mode":
                    command = COMMAND.SET_WHITE_BALANCE_MODE;
                    int mode_wb = jsonContent.optInt("wb_mode");

                    // Stored as text; getWhiteBalanceMode parses it, with 1 meaning auto.
                    mCameraStatus.put("WhiteBalanceIsAuto", String.valueOf(mode_wb));

                    boolean white_balance_mode = mode_wb == 0;

                    if (liveDataWBLock.getValue() != null
                            && (boolean) liveDataWBLock.getValue() != white_balance_mode) {

                        liveDataWBLock.postValue(white_balance_mode);
                    }

                    break;
                case "wb":
                    command = COMMAND.SET_WHITE_BALANCE_VALUE;

                    int wv = jsonContent.optInt("wb");

                    mCameraStatus.put("WhiteBalanceValue", wv);

                    if (liveDataWB.getValue() != null
                            && (int) liveDataWB.getValue() != wv) {
                        liveDataWB.postValue(wv);
                    }


                    break;
                case "focus_mode":
                    command = COMMAND.SET_AUTO_FOCUS_MODE;

                    int fv = jsonContent.optInt("focus_mode");

                    // focus_mode 0 is manual, 1 auto single-shot and 2 auto continuous; mode 0
                    // leaves FocusIsContinues as it was, and other values change nothing though
                    // command is still set.
                    switch (fv) {
                        case 0:
                            mCameraStatus.put("FocusIsAuto", 0);

                            if (liveDataMF.getValue() != null
                                    && !(boolean) liveDataMF.getValue()) {
                                liveDataMF.postValue(true);

                            }

                            break;
                        case 1:
                            mCameraStatus.put("FocusIsAuto",1);
                            mCameraStatus.put("FocusIsContinues", 0);

                            if (liveDataMF.getValue() != null
                                    && (boolean) liveDataMF.getValue()) {
                                liveDataMF.postValue(false);

                            }
                            if (liveDataAFC.getValue() != null
                                    && (boolean) liveDataAFC.getValue()) {
                                liveDataAFC.postValue(false);

                            }
                            break;
                        case 2:

                            mCameraStatus.put("FocusIsAuto", 1);
                            mCameraStatus.put("FocusIsContinues", 1);

                            if (liveDataMF.getValue() != null
                                    && (boolean) liveDataMF.getValue()) {
                                liveDataMF.postValue(false);
                            }
                            if (liveDataAFC.getValue() != null
                                    && !(boolean) liveDataAFC.getValue()) {
                                liveDataAFC.postValue(true);

                            }
                            break;
                    }
                    break;
                case "focus":
                    command = COMMAND.SET_MANUAL_FOCUS_VALUE;
                    int cs = jsonContent.optInt("focus");
                    mCameraStatus.put("FocusValue", cs);
                    if (liveDataFocus.getValue() != null
                            && (int) liveDataFocus.getValue() != cs) {
                        liveDataFocus.postValue(cs);
                    }

                    break;
                case "hw_keys_down":
                    String key = jsonContent.optString("hw_keys_down");
                    // A hw_keys_down value of do_capture fires a Capture key event to every
                    // observer; this key assigns no command.
                    if (key.equals("do_capture")) {
                        for (ICNetCameraObserver observer : mCameraObservers) {
                            observer.onHardwareKeyPressed(
                                    new DocCam.HardwareKeyPressedEvent(getUUID(), DocCam.HardwareKey.Capture));
                        }
                    }
                    break;
                case "light_state":
                    command = COMMAND.SET_PRIMARY_LIGHT_STATE;
                    int ls = jsonContent.optInt("light_state");
                    mCameraStatus.put("LightIsOn", ls);

                    // Here only exactly 1 counts as on, while the HTTP decoder treats any non-zero
                    // light field as on.
                    boolean light_on = ls == 1;


                    if (liveDataLight.getValue() != null
                            && (boolean) liveDataLight.getValue() != light_on) {

                        liveDataLight.postValue(light_on);
                    }
                    break;
                case "focusing_state":
                    command = COMMAND.SET_DO_FOCUSING;
                    String state = jsonContent.optString("focusing_state");

                    break;
                case "ev":
                    command = COMMAND.SET_EXPOSURE_VALUE;

                    int ev = jsonContent.optInt("ev");

                    mCameraStatus.put("ExposureValue", ev);

                    if (liveDataExposure.getValue() != null
                            && (int) liveDataExposure.getValue() != ev) {
                        liveDataExposure.postValue(ev);

                    }
                    break;
            }
            if (null != command && has_response) {
                if ("0".equals(status)) {
                    reportCommandSuccess(command);
                } else if ("1".equals(status)) {
                    reportCommandUnauthorized(command, "");
                } else {
                    reportCommandFailed(command, Integer.parseInt(status), "");
                }
            }
        }
    }

    /**
     * Wraps each command in a request object. Reads become {"request":{"report":{key:1}}},
     * settings {"request":{"update":{"device_state":{key:value}}}} and actions
     * {"request":{"action":{key:value}}}; e.g. SET_EXPOSURE_VALUE "5" becomes
     * {"request":{"update":{"device_state":{"ev":5}}}}. Commands without a branch, or a resolution
     * not in the list, leave jRoot empty, and "{}" is still sent.
     */
    private void sendWebSocketCommend(Pair<COMMAND, String> commend) {
        logcat("sendWebSocketCommend " + commend);
        JSONObject jRoot = new JSONObject();
        JSONObject j = new JSONObject();
        JSONObject j2 = new JSONObject();
        JSONObject j3 = new JSONObject();
        try {
            switch (commend.first) {

                case GET_CAMERA_STATUS:
                    j3.put("device_state", 1);
                    j.put("report", j3);
                    jRoot.put("request", j);
                    break;
                case GET_CAMERA_INFO:
                    j3.put("device_info", 1);
                    j.put("report", j3);
                    jRoot.put("request", j);
                    break;
                case SET_RESOLUTION:
                    List<String> resolutions = getSupportedResolutions();

                    // Unlike the HTTP path, the resolution text itself is sent, not its index.
                    for (int i = 1; i <= resolutions.size(); i++)
                        if (commend.second.equals(resolutions.get(i - 1))) {

                            String cv = resolutions.get(i - 1);

                            j3.put("resolution", cv);
                            j2.put("device_state", j3);
                            j.put("update", j2);

                            jRoot.put("request", j);
                            break;
                        }
                    break;
                case SET_PRIMARY_LIGHT_STATE:
                    int ls = Integer.parseInt(commend.second);

                    j3.put("light_state", ls);
                    j2.put("device_state", j3);
                    j.put("update", j2);

                    jRoot.put("request", j);
                    break;
                case SET_DO_FOCUSING:
                    j3.put("focusing", 1);
                    j.put("action", j3);
                    jRoot.put("request", j);
                    break;
                case SET_MANUAL_FOCUS_MODE:

                    // "0" enables manual focus (focus_mode 0); "1" returns to auto while keeping
                    // the current auto mode, 2 when continuous and 1 when single-shot.
                    if ("0".equals(commend.second)) {
                        j3.put("focus_mode", 0);
                    } else if ("1".equals(commend.second)) {
                        if (getAutoFocusMode() == ICCamera.AutoFocusMode.continuous) {
                            j3.put("focus_mode", 2);
                        } else {
                            j3.put("focus_mode", 1);
                        }
                    }
                    j2.put("device_state", j3);
                    j.put("update", j2);

                    jRoot.put("request", j);
                    break;
                case SET_AUTO_FOCUS_MODE:
                    // "0" selects single-shot auto focus (1) and "1" continuous (2); any other
                    // value sends an empty device_state.
                    if ("0".equals(commend.second)) {
                        j3.put("focus_mode", 1);
                    } else if ("1".equals(commend.second)) {
                        j3.put("focus_mode", 2);
                    }

                    j2.put("device_state", j3);
                    j.put("update", j2);

                    jRoot.put("request", j);
                    break;
                case SET_MANUAL_FOCUS_VALUE:

                    int fv = Integer.parseInt(commend.second);

                    j3.put("focus", fv);
                    j2.put("device_state", j3);
                    j.put("update", j2);

                    jRoot.put("request", j);
                    break;
                case SET_EXPOSURE_MODE:

                    int em = Integer.parseInt(commend.second);

                    j3.put("ev_mode", em);
                    j2.put("device_state", j3);
                    j.put("update", j2);

                    jRoot.put("request", j);
                    break;
                case SET_EXPOSURE_VALUE:

                    int ev = Integer.parseInt(commend.second);

                    j3.put("ev", ev);
                    j2.put("device_state", j3);
                    j.put("update", j2);

                    jRoot.put("request", j);
                    break;
                case SET_WHITE_BALANCE_MODE:
                    int wm = Integer.parseInt(commend.second);

                    j3.put("wb_mode", wm);
                    j2.put("device_state", j3);
                    j.put("update", j2);

                    jRoot.put("request", j);
                    break;
                case SET_WHITE_BALANCE_VALUE:

                    int wv = Integer.parseInt(commend.second);

                    j3.put("wb", wv);
                    j2.put("device_state", j3);
                    j.put("update", j2);

                    jRoot.put("request", j);
                    break;
                case CAM_POSITION:

                    // The position must be a decimal string; setCamPosition always supplies one
                    // from an int.
                    int cam_position = Integer.parseInt(commend.second);

                    j3.put("lens_position", cam_position);
                    j2.put("device_state", j3);
                    j.put("update", j2);

                    jRoot.put("request", j);
                    break;

                case DO_CAPTURE: {
                    j3.put("capture", 1);
                    j.put("action", j3);
                    jRoot.put("request", j);

                    break;
                }
                case REQUEST_PAIR:
                    // The second field must be JSON object text; if parsing fails, the exception
                    // is logged, jRoot stays empty, and "{}" is sent.
                    j3.put("request_pair", new JSONObject(commend.second));
                    j.put("action", j3);
                    jRoot.put("request", j);

                    break;
                case ACK_PAIR:
                    j3.put("ack_pair", new JSONObject(commend.second));
                    j.put("action", j3);
                    jRoot.put("request", j);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sending happens even after a JSONException, using whatever jRoot holds at that point.
        String sendTxt = jRoot.toString();
        Log.d(TAG, "sendWebSocketMessage : " + sendTxt);
        m_iDocCamClient.sendWebSocketMessage(sendTxt);
    }

    /**
     * Rebuilds cameraTypes from cam_type, cam_type_2 and onward up to camera_count. Without
     * camera_count the list ends empty, and an index without cam_type is skipped, so list
     * positions need not equal camera numbers; e.g. count 3 with only cam_type and cam_type_3
     * gives two entries.
     */
    private void parseCameraType(Map<String, String> mTXTRecordInfo) {
        String str_camera_count = mTXTRecordInfo.get("camera_count");
        int camera_count = str_camera_count != null ? Integer.parseInt(str_camera_count) : 0;

        int camera_idx = 1;
        cameraTypes.clear();
        while (camera_idx <= camera_count) {
            String camera_char = camera_idx > 1 ? "_" + camera_idx : "";
            if (mTXTRecordInfo.containsKey("cam_type" + camera_char)) {
                String type = mTXTRecordInfo.get("cam_type" + camera_char);
                cameraTypes.add(type);
                Log.d(TAG, "Http cameraType add : " + type);
            }
            camera_idx++;
        }
    }


    /**
     * Builds the confirmation sent after a pairing response: this app's identity under
     * request_pair and the stored camera identity under response_pair, which the camera echoes
     * back for handleAckPair to compare. Expects requestPair and a stored pairing response to have
     * come first.
     */
    public void ackPair() {

        JSONObject requestObj = new JSONObject();
        JSONObject responseObj = new JSONObject();
        JSONObject ackObj = new JSONObject();

        try{
            requestObj.put(uuid, mUUID);
            requestObj.put(deviceName, mName);
            requestObj.put(swName, "Visualizer");
            requestObj.put(systemName, "Android");

            responseObj.put(uuid, iDocCamUUID);
            responseObj.put(deviceName, iDocCamName);
            responseObj.put(swName, iDocCamAPP);
            responseObj.put(systemName, iDocCamOS);

            ackObj.put("request_pair", requestObj);
            ackObj.put("response_pair", responseObj);

        }catch (JSONException e){
            e.printStackTrace();
        }

        queueCommand(COMMAND.ACK_PAIR,ackObj.toString());

    }

    /**
     * Stores this app's pairing id and name for ackPair and handleAckPair, then queues the request
     * with the fixed software and system names.
     */
    public void requestPair(String uuid, String name){

        mUUID = uuid;
        mName = name;

        JSONObject requestObj = new JSONObject();

        try{
            // this. is needed because the uuid parameter shadows the key-name field.
            requestObj.put(this.uuid, mUUID);
            requestObj.put(this.deviceName, mName);
            requestObj.put(this.swName, "Visualizer");
            requestObj.put(this.systemName, "Android");

        }catch (JSONException e){
            e.printStackTrace();
        }

        queueCommand(COMMAND.REQUEST_PAIR,requestObj.toString());
    }
    /**
     * For each camera index up to camera_count it applies remote capabilities before local ones;
     * e.g. count 2 reads remote_capabilities, capabilities, remote_capabilities_2 and
     * capabilities_2. Without camera_count no flags change.
     */
    private void parseCapabilities(Map<String, String> mTXTRecordInfo) {
        String str_camera_count = mTXTRecordInfo.get("camera_count");
        int camera_count = str_camera_count != null ? Integer.parseInt(str_camera_count) : 0;

        int camera_idx = 1;
        while (camera_idx <= camera_count) {
            String camera_char = camera_idx > 1 ? "_" + camera_idx : "";

            if (mTXTRecordInfo.containsKey("remote_capabilities" + camera_char)) {
                String value = mTXTRecordInfo.get("remote_capabilities" + camera_char);
                handleCapabilities(value, true, camera_idx);
            }
            if (mTXTRecordInfo.containsKey("capabilities" + camera_char)) {
                String value = mTXTRecordInfo.get("capabilities" + camera_char);
                handleCapabilities(value, false, camera_idx);
            }
            camera_idx++;
        }

    }

    private void handleCapabilities(String value, boolean isRemote, int camera_number) {
        // bit n of the value (from the least significant bit) maps to Capability.values()[n]
        String cap = Integer.toBinaryString(Integer.parseInt(value));
        // The value must be a decimal string; e.g. "5" becomes "101", giving Resolution true,
        // AutoFocus false and FocusMode true for that camera. Flags above the highest set bit are
        // not touched and keep earlier values, and bits beyond the 13 capabilities stop the loop.
        Log.d(TAG, (isRemote ? "Remote " : "") + " Capabilities :" + cap);
        for (int i = cap.length() - 1; i >= 0; i--) {
            int j = cap.length() - 1 - i;
            if (j >= Capability.values().length) {
                break;
            }
            if (isRemote) {
                Capability.values()[j].setRemoteSupport("1".equals(String.valueOf(cap.charAt(i))), camera_number);
            } else {
                Capability.values()[j].setSupport("1".equals(String.valueOf(cap.charAt(i))), camera_number);
            }
        }
    }

    public List<String> getTypes() {
        // Returns the field itself, not a copy, so it changes with later parses and release.
        return cameraTypes;
    }

    public boolean isH264Codec() {
        Object codec = mCameraStatus.get("Codec");
        // Codec holds the fps index field from the HTTP status; any value above zero reads as
        // H.264, and a missing one as false.
        return null == codec ? false : Integer.parseInt(codec.toString()) > 0;
    }

    /**
     * WebSocket callbacks: open arms the CHECK_ACCOUNT gate, messages go to
     * handleWebSocketMassage, pictures become capture results, and close or error become
     * CHECK_ACCOUNT failures.
     */
    public iDocCamClient.WebSocketListener webSocketListener = new iDocCamClient.WebSocketListener() {
        @Override
        public void onOpen() {
            logcat("onOpen");
            // Arms the gate and clears both flags, so the next state and info frames on this
            // socket decide CHECK_ACCOUNT.
            readyToStream = true;
            infoAlready = false;
            statusAlready = false;
        }

        @Override
        public void onMessage(String message) {
            handleWebSocketMassage(message);
        }

        @Override
        public void onPicture(Bitmap bitmap) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            reportCommandSuccess(COMMAND.DO_CAPTURE, bitmap);
        }

        @Override
        public void onClose(int code, String reason) {
            // Close code 1002 whose reason contains an HTTP 401 status line is reported as
            // unauthorized and 1014 as failure with status 0; other codes only clear the flags.
            if (code == 1002 && reason.contains("HTTP/1.1 401 Unauthorized")) {
                reportCommandUnauthorized(COMMAND.CHECK_ACCOUNT, reason);

            } else if (code == 1014) {
                reportCommandFailed(COMMAND.CHECK_ACCOUNT, 0, reason);
            }
            statusAlready = false;
            infoAlready = false;
            logcat("onClose : " + code + "  reason");
        }

        @Override
        public void onError() {
            logcat("onError");

            // Any socket error reports CHECK_ACCOUNT failure with status 10 and an empty message.
            reportCommandFailed(COMMAND.CHECK_ACCOUNT, 10, "");
        }
    };

    /**
     * A null service only clears mNsdServiceInfo and leaves the map, address and port unchanged.
     * Otherwise the TXT map is replaced by the service attributes, each decoded from bytes with
     * the platform default charset and null becoming empty, and the IP and port come from the
     * resolved service for prepareToWork's URL.
     */
    public void setIpCamNetService(NsdServiceInfo serviceInfo) {
        mNsdServiceInfo = serviceInfo;
        if (null == serviceInfo) {
            return;
        }
        mTXTRecordInfo.clear();
        mIP = mNsdServiceInfo.getHost().getHostAddress();
        mHttpPort = String.valueOf(mNsdServiceInfo.getPort());
        Map map = mNsdServiceInfo.getAttributes();
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = map.get(key) != null ? new String((byte[]) map.get(key)) : "";
            mTXTRecordInfo.put(key, value);
            Log.d("mTXTRecordInfo", "key:" + key + " value:" + value);
        }

        // Types and capability flags are recomputed from the freshly replaced map, camera types
        // first.
        parseCameraType(mTXTRecordInfo);
        parseCapabilities(mTXTRecordInfo);
    }

    @Override
    public String getStreamURL(Stream stream) {
        switch (stream) {
            case H264:
                String h264_path = mTXTRecordInfo.get("h264_path");
                String h264_port = mTXTRecordInfo.get("h264_port");
                return "rtsp://" + mIP + ":" + h264_port + h264_path;
            case Mjpeg:
                // For MJPEG, missing path or port keys become empty strings in the http URL.
                String mjpeg_path = mTXTRecordInfo.containsKey("mjpeg_path") ? mTXTRecordInfo.get("mjpeg_path") : "";
                String mjepg_port = mTXTRecordInfo.containsKey("mjpeg_port") ? mTXTRecordInfo.get("mjpeg_port") : "";
                return "http://" + mIP + ":" + mjepg_port + mjpeg_path;
            default:
                return "";
        }
    }

    @Override
    public boolean isSupportDeviceSceneFilterControl() {
        // Fixed answer that ignores the Capability flags, like the zoom and rotate control checks
        // below.
        return false;
    }

    @Override
    public boolean isSupportDeviceSceneZoomControl() {
        return false;
    }

    @Override
    public boolean isSupportDeviceSceneRotateControl() {
        return true;
    }

    /**
     * The pairing getters return the camera identity from the last pairing response, or empty
     * strings before one arrives.
     */
    public String getPairUUID() {
        return iDocCamUUID;
    }

    public String getPairName() {
        return iDocCamName;
    }

    public String getPairApp() {
        return iDocCamAPP;
    }

    public String getPairOS() {
        return iDocCamOS;
    }
}
