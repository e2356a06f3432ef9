/*
 * Adapts a networked document camera to the ICNetCamera interface, speaking either a WebSocket
 * JSON protocol or an HTTP request API, chosen by whether the discovery TXT record carries
 * ws_port. setIpCamNetService fills mTXTRecordInfo from an NsdServiceInfo and derives camera types
 * and per-camera capability flags, and prepareToWork then builds the iDocCamClient and queues the
 * account check, info and status commands. Queued commands come back through sendCommand, which
 * turns each into a client call or a JSON request; replies are decoded into mCameraStatus and
 * reported through reportCommandSuccess, reportCommandUnauthorized or reportCommandFailed. Getters
 * read mCameraStatus and mTXTRecordInfo, setters only queue commands, and a two-step pairing
 * exchange (requestPair, then ackPair) records and checks the peer's identity.
 */
package com.solvevex.android.camerakit;

import android.graphics.Bitmap;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built from the camera's IP alone; discovery data, the transport choice and the client are filled
 * in later by setIpCamNetService and then prepareToWork, so that order matters.
 */
public class ICNetCameraWhiteboard extends ICNetCamera {
    private final String TAG = getClass().getSimpleName();

    /**
     * Credentials passed to the client through setUser in prepareToWork only, so setAccount has to
     * be called before prepareToWork for them to reach the client.
     */
    private Pair<String, String> mAccount = new Pair<>("", "");

    /**
     * Kept so that model() can prefer the advertised service name over the TXT record's model
     * entry.
     */
    private NsdServiceInfo mNsdServiceInfo;
    /**
     * Null before prepareToWork and again after release; sendCommand drops every command while it
     * is null.
     */
    private iDocCamClient m_iDocCamClient;
    /**
     * Set by the socket's onOpen and cleared once CHECK_ACCOUNT success has been reported, so that
     * success is reported a single time per opened socket.
     */
    private boolean readyToStream;
    /**
     * Filled by parseCameraType with the cam_type values in camera order; getTypes hands out this
     * same list.
     */
    final private ArrayList<String> cameraTypes = new ArrayList<>();

    //UF is not support for iDocCam.
    //Set 60Hz for default.
    final private ICCamera.UtilityFrequency mUtilityFrequency = ICCamera.UtilityFrequency.hz60;

    /**
     * JSON key names shared by the pairing payloads; because requestPair has a parameter also
     * called uuid, the key must be reached as this.uuid.
     */
    final private String uuid = "uuid";
    final private String deviceName = "device_name";
    final private String systemName = "system_name";
    final private String swName = "sw_name";

    /**
     * Peer identity taken from a response_pair by handleResponsePair; these stay empty until then,
     * and ackPair echoes them back while handleAckPair checks the peer's copy against them.
     */
    private String iDocCamUUID = "";
    private String iDocCamName = "";
    private String iDocCamAPP = "";
    private String iDocCamOS = "";
    /**
     * Null until requestPair runs; handleAckPair calls mUUID.equals, so requestPair must come
     * before any ack_pair is handled.
     */
    private String mUUID = null;
    private String mName = "Visualizer_" + Build.MODEL;

    /**
     * Decided once in prepareToWork and read by sendCommand to pick the WebSocket or the HTTP
     * route.
     */
    private boolean isSupportWS;
    /**
     * Together with readyToStream these gate the CHECK_ACCOUNT success on the WebSocket path: both
     * must turn true after the socket opens.
     */
    private boolean readyInfo;
    private boolean readyStatus;

    ICNetCameraWhiteboard(String ip) {
        super(ip);
        readyToStream = false;
    }

    /**
     * Stores the local identity in mUUID and mName, which handleAckPair later compares against,
     * then queues a request_pair payload holding the four identity fields.
     */
    public void requestPair(String uuid, String name) {
        mUUID = uuid;
        mName = name;

        JSONObject request_json = new JSONObject();

        try {
            request_json.put(this.uuid, mUUID);
            request_json.put(this.deviceName,mName);
            request_json.put(this.swName, "Visualizer");
            request_json.put(this.systemName,"Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The payload travels as a string; sendHttpCommend passes it on as is, while
        // sendWebSocketCommend parses it back into an object before nesting it.
        queueCommand(COMMAND.REQUEST_PAIR,request_json.toString());
    }

    //request_pair and response_pair : uuid, device_name, sw_name, system_name
    public void ackPair() {
        // Builds an ack_pair object holding both identities, ours under request_pair and the
        // peer's from handleResponsePair under response_pair; it is only meaningful after a
        // successful REQUEST_PAIR.
        JSONObject request_json = new JSONObject();
        JSONObject response_json = new JSONObject();
        JSONObject ack_pair = new JSONObject();

        try {
            request_json.put(this.uuid, mUUID);//require_pair_uuid
            request_json.put(this.deviceName,mName);
            request_json.put(this.swName, "Visualizer");
            request_json.put(this.systemName,"Android");

            response_json.put(this.uuid, iDocCamUUID);//response_pair_uuid
            response_json.put(this.deviceName,iDocCamName);
            response_json.put(this.swName, iDocCamAPP);
            response_json.put(this.systemName,iDocCamOS);

            ack_pair.put("request_pair",request_json);
            ack_pair.put("response_pair",response_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On success the camera's reply is checked by handleAckPair, which does its own success or
        // failure reporting.
        queueCommand(COMMAND.ACK_PAIR,ack_pair.toString());
    }

    @Override
    public boolean prepareToWork() {

        Log.d(TAG, "prepareToWork");

        // The presence of ws_port in the discovery record alone selects the WebSocket transport;
        // without it the HTTP API on the advertised service port is used.
        isSupportWS = mTXTRecordInfo.containsKey("ws_port");

        if (isSupportWS) {
            mWebSocketPort = mTXTRecordInfo.get("ws_port");

            // The WebSocket URL is built from the discovered host and the ws_port value, with a
            // trailing slash.
            String strUrl = "ws://" + mIP + ":" + mWebSocketPort + "/";
            m_iDocCamClient = new iDocCamClient(strUrl, webSocketListener);
            m_iDocCamClient.setUser(mAccount.first, mAccount.second);
            // Turns off the base class's automatic status requests on this path only; the HTTP
            // branch leaves that setting as it is.
            setAutoGetStatus(false);
            // CHECK_ACCOUNT goes first here because on this path it calls start() on the client;
            // its success is reported only after both info and status have arrived.
            queueCommand(COMMAND.CHECK_ACCOUNT);
            queueCommand(COMMAND.GET_CAMERA_INFO);
            queueCommand(COMMAND.GET_CAMERA_STATUS);
        } else {

            // HTTP fallback on the port from the NSD record; the three requests are queued with
            // the status first and the account check last.
            String strUrl = "http://" + mIP + ":" + mHttpPort + "/";
            m_iDocCamClient = new iDocCamClient(strUrl);
            m_iDocCamClient.setUser(mAccount.first, mAccount.second);
            queueCommand(COMMAND.GET_CAMERA_STATUS);
            queueCommand(COMMAND.GET_CAMERA_INFO);

            queueCommand(COMMAND.CHECK_ACCOUNT);
        }

        // The queued commands are dispatched later through sendCommand, after the base class has
        // done its own preparation.
        return super.prepareToWork();
    }

    @Override
    public void release() {

        // The base class is released before the socket is closed; the client reference is then
        // dropped so later sendCommand calls return at once.
        super.release();

        Log.d(TAG, "release");

        if (m_iDocCamClient != null) {
            m_iDocCamClient.closeWebSocket();
            m_iDocCamClient = null;
        }

    }

    /**
     * Receives the WebSocket client's events and translates them into command reports for
     * CHECK_ACCOUNT and DO_CAPTURE.
     */
    public iDocCamClient.WebSocketListener webSocketListener = new iDocCamClient.WebSocketListener() {
        @Override
        public void onOpen() {
            // A new connection restarts the readiness gate: CHECK_ACCOUNT succeeds only once info
            // and status replies both arrive on this connection.
            readyToStream = true;
            readyInfo = false;
            readyStatus = false;
        }

        @Override
        public void onMessage(String text) {
            handleWebSocketMassage(text);
        }

        @Override
        public void onPicture(Bitmap bitmap) {
            // Any received picture counts as completion of DO_CAPTURE; the bitmap itself goes no
            // further here.
            reportCommandSuccess(COMMAND.DO_CAPTURE);
        }

        @Override
        public void onClose(int code, String reason) {
            // Close code 1002 is the WebSocket protocol-error code; a handshake rejected with HTTP
            // 404 is taken as a refused account and reported as unauthorized.
            if (code == 1002 &&
                    reason.contains("Invalid status code received: 404")) {
                reportCommandUnauthorized(COMMAND.CHECK_ACCOUNT, reason);
            }
        }

        @Override
        public void onError() {
            // Any socket error is reported as a failed account check with error code 10 and an
            // empty message.
            reportCommandFailed(COMMAND.CHECK_ACCOUNT, 10, "");
        }
    };

    /**
     * Previous status fields, used as the baseline for change events; handleCameraStatus, and the
     * SET_RESOLUTION and SWITCH_CAM replies, write into it.
     */
    private String[] lastCameraStatusList;

    /**
     * Capability bits in the order they occur in a remote_capabilities value: the lowest bit maps
     * to Resolution, the next to AutoFocus, and so on up to SwitchCamera.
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
         * Enum constants are single shared objects, so these per-camera flags are shared by every
         * instance of this class in the process; the last parsed discovery record sets them.
         */
        private boolean camera1RemoteSupport;
        private boolean camera2RemoteSupport;
        private boolean camera3RemoteSupport;
        private boolean camera4RemoteSupport;
        private boolean camera1Support;
        private boolean camera2Support;
        private boolean camera3Support;
        private boolean camera4Support;

        /**
         * Camera numbers 1 to 4 match the lens position read by getFacing; any other number,
         * including 0 when no status has arrived yet, yields false.
         */
        public boolean isRemoteSupport(int camType) {
            switch (camType) {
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
         * Numbers outside 1 to 4 are silently ignored, leaving all flags unchanged.
         */
        public void setRemoteSupport(boolean support,int camType){
            switch (camType){
                case 1:
                    camera1RemoteSupport = support;
                    break;
                case 2:
                    camera2RemoteSupport = support;
                    break;
                case 3:
                    camera3RemoteSupport = support;
                    break;
                case 4:
                    camera4RemoteSupport = support;
                    break;
            }
        }
    }

    /**
     * Decodes the semicolon-separated key_status string of an HTTP status reply into mCameraStatus
     * entries, then notifies observers about each field that differs from the previous reply.
     */
    private void handleCameraStatus(JSONObject result) {
        String[] cameraStatusList = null;

        try {
            String cameraStatus = result.getString("key_status");
            // The split must give at least 11 fields, since indexes 0 to 10 are read
            // unconditionally below.
            cameraStatusList = cameraStatus.split(";");
            Log.d("cameraStatusList", result.getString("key_status"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // On the first reply the baseline is the same array, so every comparison below is equal
        // and no change events are raised.
        if (lastCameraStatusList == null) {
            lastCameraStatusList = cameraStatusList;
        }

        String keyStatus = cameraStatusList[0];
        String focusStatus = cameraStatusList[1];
        String lightStatus = cameraStatusList[2];
        String exposureStatus = cameraStatusList[3];
        String resolution = cameraStatusList[4];
        String sceneStatus = cameraStatusList[5];
        String whiteBalanceStatus = cameraStatusList[6];
        String zoom = cameraStatusList[7];
        String codec = cameraStatusList[8];
        String bitrate = cameraStatusList[9];
        String camPosition = cameraStatusList[10];

        //Key Status (key status;4)
        int iKeyStatus;
        {
            // Only the last three hex digits are combined; for key field 0012 this gives 0 << 8, 1
            // << 4 = 16 and 2, so iKeyStatus is 18.
            int bit0 = Integer.parseInt(keyStatus.substring(1, 2), 16) << 8;
            int bit1 = Integer.parseInt(keyStatus.substring(2, 3), 16) << 4;
            int bit2 = Integer.parseInt(keyStatus.substring(3, 4), 16);
            iKeyStatus = bit0 | bit1 | bit2;
            mCameraStatus.put("KeyStatus", iKeyStatus);
        }

        // Focus Status (focus_status,4)
        {
            // The first hex digit holds mode flags and the other three the focus value; for A123,
            // 0xA is binary 1010, so auto 1, continuous 0, focusing 1, and the value is 256 + 32 +
            // 3 = 291.
            int FocusInOnlyHex = Integer.parseInt(focusStatus.substring(0, 1), 16);
            int Bit0 = Integer.parseInt(focusStatus.substring(1, 2), 16) << 8;
            int Bit1 = Integer.parseInt(focusStatus.substring(2, 3), 16) << 4;
            int Bit2 = Integer.parseInt(focusStatus.substring(3, 4), 16);

            mCameraStatus.put("FocusValue", Bit0 | Bit1 | Bit2);
            mCameraStatus.put("FocusIsAuto", (FocusInOnlyHex & 0x08) >> 3);
            mCameraStatus.put("FocusIsContinues", (FocusInOnlyHex & 0x04) >> 2);
            mCameraStatus.put("FocusIsFocusing", (FocusInOnlyHex & 0x02) >> 1);
        }

        // Light Status(light status;1)
        {
            // The whole light field is one hex number; any non-zero value later reads as light on
            // in getPrimaryLightState.
            int iFocusStatus = Integer.parseInt(lightStatus, 16);
            mCameraStatus.put("LightIsOn", iFocusStatus);
        }

        //Exposure (exposure status;2)
        {
            // For 9F the first digit 9 is binary 1001, giving lock 1 and value 0xF or (1 << 4) =
            // 31; only the low three bits of the first digit belong to the value.
            int ExposureInOnlyHex = Integer.parseInt(exposureStatus.substring(0, 1), 16);
            int Bit0 = Integer.parseInt(exposureStatus.substring(1, 2), 16);
            mCameraStatus.put("ExposureValue", Bit0 | (ExposureInOnlyHex & 0x07) << 4);
            mCameraStatus.put("ExposureIsLock", (ExposureInOnlyHex & 0x08) >> 3);
        }

        //Resolution
        {
            mCameraStatus.put("CurrentResolution", resolution);
        }

        //Scene Filter and angle
        {
            // For 1B (27), rotate is (27 and 8) >> 3 = 1 and the filter is (27 and 7) = 3 plus (27
            // and 0x10) >> 1 = 8, so 11.
            int iSceneStatus = Integer.parseInt(sceneStatus, 16);
            mCameraStatus.put("SceneIsRotate", (iSceneStatus & 0x08) >> 3);
            mCameraStatus.put("SceneFilterValue", (iSceneStatus & 0x7) + ((iSceneStatus & 0x10) >> 1));
        }

        //White balance
        {
            // The top bit of the first digit is the auto flag and its low three bits extend the
            // value; for 8ABC the value is 0xC + (0xB << 4) + (0xA << 8) = 2748 with auto 1.
            int Bit3 = Integer.parseInt(whiteBalanceStatus.substring(0, 1), 16);
            int Bit2 = Integer.parseInt(whiteBalanceStatus.substring(1, 2), 16) << 8;
            int Bit1 = Integer.parseInt(whiteBalanceStatus.substring(2, 3), 16) << 4;
            int Bit0 = Integer.parseInt(whiteBalanceStatus.substring(3, 4), 16);
            mCameraStatus.put("WhiteBalanceValue", Bit0 | Bit1 | Bit2 | ((Bit3 & 0x07) << 12));
            mCameraStatus.put("WhiteBalanceIsAuto", (Bit3 & 0x8) >> 3);
        }

        //Zoom
        String zoomLevel = zoom.substring(0, 1);
        // Only the first character of the zoom field is parsed, as a decimal digit, so a field
        // beginning with 3 gives zoom level 3.
        int iZoomLevel = Integer.parseInt(zoomLevel);
        {
            mCameraStatus.put("ZoomLevel", iZoomLevel);
        }

        //Codec
        int iCodec = Integer.parseInt(codec);
        {
            // Codec, bitrate and lens position are parsed as decimal numbers, unlike the hex
            // fields above.
            mCameraStatus.put("Codec", iCodec);
        }

        //Bitrate
        int iBitrate = Integer.parseInt(bitrate);
        {
            mCameraStatus.put("Bitrate", iBitrate);
        }

        //cam position
        int iCamPosition = Integer.parseInt(camPosition);
        {
            mCameraStatus.put("LensPosition", iCamPosition);
        }

        // The baseline only advances inside this block, so while no observer is registered every
        // later reply is compared against the first one stored.
        if (mCameraObservers.size() != 0) {
            for (ICNetCamera.ICNetCameraObserver observer : mCameraObservers) {
                // On a key change the capture bit, if set, is reported as a hardware key press and
                // removed from the value written back into the current array, which becomes the
                // next baseline.
                if (!keyStatus.equals(lastCameraStatusList[0])) {
                    DocCam.HardwareKey captureKey = DocCam.HardwareKey.Capture;
                    int newKeyStatus = iKeyStatus;
                    if (captureKey.isContainIn(iKeyStatus)) {
                        observer.onHardwareKeyPressed(new DocCam.HardwareKeyPressedEvent(getUUID(), captureKey));
                        newKeyStatus = iKeyStatus - captureKey.getValue();
                    }
                    cameraStatusList[0] = String.format(Locale.getDefault(), "%04d", newKeyStatus);
                }

                // Every observer receives one event for each field that differs from the baseline;
                // all observers see the same set because the baseline is swapped only after the
                // loop.
                if (!focusStatus.equals(lastCameraStatusList[1])) {
                    observer.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Focus));
                }

                if (!lightStatus.equals(lastCameraStatusList[2])) {
                    observer.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Light));
                }

                if (!exposureStatus.equals(lastCameraStatusList[3])) {
                    observer.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Exposure));
                }

                if (!resolution.equals(lastCameraStatusList[4])) {
                    observer.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Resolution));
                }

                if (!sceneStatus.equals(lastCameraStatusList[5])) {
                    observer.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Scene));
                }

                if (!whiteBalanceStatus.equals(lastCameraStatusList[6])) {
                    observer.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.WhiteBalance));
                }

                if (!zoomLevel.equals(lastCameraStatusList[7])) {
                    observer.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Zoom));
                }

                if (!codec.equals(lastCameraStatusList[8])) {
                    observer.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Codec));
                }

                if (!bitrate.equals(lastCameraStatusList[9])) {
                    //Todo : add report
                }

                if (!camPosition.equals(lastCameraStatusList[10])) {
                    observer.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.CamPosition));
                }

            }

            // A reference comparison: the first reply's array is already the baseline, otherwise
            // the new array replaces it.
            if (lastCameraStatusList != cameraStatusList) {
                lastCameraStatusList = cameraStatusList;
            }
        }
    }

    /**
     * Copies device info keys into mTXTRecordInfo and re-derives camera types and capabilities, so
     * info from the camera can add cameras or capability values the discovery record lacked.
     */
    private void handleCameraInfo(JSONObject result, String status, boolean isResponse) {
        Iterator<String> iter = result.keys();

            try {
                while (iter.hasNext()) {
                    String key = (iter.next());
                    // Keys already present are skipped, so discovery values and values from an
                    // earlier info reply are never overwritten.
                    if (mTXTRecordInfo.containsKey(key))
                        continue;

                    // Resolution arrays are flattened into comma-separated text, the form
                    // getSupportedResolutions splits again.
                    if (key.contains("resolution_list")) {
                        StringBuilder resolutionBuilder = new StringBuilder();
                        JSONArray resolutionList = (JSONArray) result.get(key);
                        for (int j = 0; j < resolutionList.length(); j++) {
                            resolutionBuilder.append(resolutionList.get(j));
                            if (j < resolutionList.length())
                                resolutionBuilder.append(",");
                        }
                        mTXTRecordInfo.put(key, resolutionBuilder.toString());
                    } else {
                        String infoStr = result.get(key).toString();
                        mTXTRecordInfo.put(key, infoStr);
                    }
                }
                // Re-run after the merge so that cameraTypes and the Capability flags reflect the
                // combined record.
                parseCameraType(mTXTRecordInfo);
                parseCapabilities(mTXTRecordInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    private void logcat(String log) {
        Log.d("ICNetCameraiDocCam", log);
    }

    /**
     * Called for each queued command; nothing happens before prepareToWork or after release, and
     * the transport is chosen by isSupportWS.
     */
    @Override
    protected void sendCommand(Pair<COMMAND, String> command) {
        if (m_iDocCamClient == null)
            return;

        if (isSupportWS)
            sendWebSocketCommend(command);
        else
            sendHttpCommend(command);
    }

    /**
     * Each client call returns its parsed JSON reply directly; the Status field of that reply then
     * decides how the command is reported.
     */
    private void sendHttpCommend(Pair<COMMAND, String> command) {
        logcat("sendHttpCommend " + command);
        JSONObject rootJson = null;
        switch (command.first) {
            // An HTTP setResolution call with argument 0 stands in for the account check; a Status
            // of 1 in its reply reports the account as unauthorized.
            case CHECK_ACCOUNT:
                rootJson = m_iDocCamClient.setResolution("0");
                break;
            case GET_CAMERA_INFO:
                rootJson = m_iDocCamClient.getCameraInfo();
                break;
            case GET_CAMERA_STATUS:
                rootJson = m_iDocCamClient.updateStatus();
                break;
            // The camera expects a 1-based list position rather than the text; with the list
            // 640x360,1280x720, a request for 1280x720 sends 2, and an unknown text sends nothing.
            case SET_RESOLUTION: {
                List<String> resolutionList = getSupportedResolutions();
                for (int j = 1; j <= resolutionList.size(); j++) {
                    if (command.second.equals(resolutionList.get(j - 1))) {
                        rootJson = m_iDocCamClient.setResolution(String.valueOf(j));
                        break;
                    }
                }
                break;
            }
            case SET_DO_FOCUSING:
                rootJson = m_iDocCamClient.startFocusing();
                break;
            case SET_AUTO_FOCUS_MODE:
                // Boolean settings arrive as 0 or 1 text and only 1 maps to true; text that is not
                // a number makes parseInt throw.
                rootJson = m_iDocCamClient.setFocusContinues(Integer.parseInt(command.second) == 1);
                break;
            case SET_MANUAL_FOCUS_MODE:
                rootJson = m_iDocCamClient.setFocusAuto(Integer.parseInt(command.second) == 1);
                break;
            case SET_MANUAL_FOCUS_VALUE:
                rootJson = m_iDocCamClient.setFocusValue(command.second);
                break;
            case SET_EXPOSURE_MODE:
                rootJson = m_iDocCamClient.setExposureLock(Integer.parseInt(command.second) == 1);
                break;
            case SET_EXPOSURE_VALUE:
                rootJson = m_iDocCamClient.setExposureValue(command.second);
                break;
            case SET_WHITE_BALANCE_MODE:
                rootJson = m_iDocCamClient.setWhiteBalanceAuto(Integer.parseInt(command.second) == 1);
                break;
            case SET_WHITE_BALANCE_VALUE:
                rootJson = m_iDocCamClient.setWhiteBalanceValue(command.second);
                break;
            case SET_ZOOM_LEVEL_VALUE:
                rootJson = m_iDocCamClient.setZoomLevel(command.second);
                break;
            case SET_SCENE_FILTER_VALUE:
                rootJson = m_iDocCamClient.setFilterValue(command.second);
                break;
            case SET_SCENE_ROTATE_VALUE:
                rootJson = m_iDocCamClient.setRotate(Integer.parseInt(command.second) == 1);
                break;
            case SET_PRIMARY_LIGHT_STATE:
                rootJson = m_iDocCamClient.setLedMode(Integer.parseInt(command.second) == 1);
                break;
            case SWITCH_CAM:
                rootJson = m_iDocCamClient.setSwitchCam(command.second);
                break;
            case CAM_POSITION:
                // The HTTP lens-position call always carries 1280x720 as its resolution, because
                // setCamPosition queues the position alone.
                rootJson = m_iDocCamClient.setCamPosition(command.second, "1280x720");
                break;
            case REQUEST_PAIR:
                rootJson = m_iDocCamClient.requestPair(command.second);
                break;
            case ACK_PAIR:
                rootJson = m_iDocCamClient.actPair(command.second);
                break;
            // Commands without an HTTP mapping, such as DO_CAPTURE, leave rootJson null, so
            // nothing is sent or reported for them.
            default:
                break;
        }

        if (rootJson == null)
            return;

        Log.d("json", String.valueOf(rootJson));

        String message = "";

        int status;
        try {
            // Status 0 means success, 1 an authorization failure, and any other value a failure;
            // Message is only read for non-zero statuses.
            status = rootJson.getInt("Status");
            if (status != 0)
                message = rootJson.getString("Message");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if (status == 0) {
            switch (command.first) {
                case GET_CAMERA_STATUS:
                    handleCameraStatus(rootJson);
                    break;
                case GET_CAMERA_INFO:
                    handleCameraInfo(rootJson, "0", true);
                    Log.d("GET_CAMERA_INFO", String.valueOf(rootJson));
                    break;
                // Writing the requested text into the baseline keeps the next status poll from
                // raising a Resolution change event for a change this client made.
                case SET_RESOLUTION:
                    if (lastCameraStatusList != null) {
                        lastCameraStatusList[4] = command.second;
                    }
                    break;
                case SWITCH_CAM: {
                    if (lastCameraStatusList != null) {
                        try {
                            // Switching cameras can change the resolution, so the baseline takes
                            // the resolution the reply reports, again avoiding a spurious change
                            // event.
                            lastCameraStatusList[4] = rootJson.get("resolution").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case REQUEST_PAIR:
                    handleResponsePair(rootJson);
                    break;
                case ACK_PAIR:
                    handleAckPair(rootJson);
                    // Returns instead of falling through, because handleAckPair reports success or
                    // failure itself after checking the echoed data.
                    return;
                default:
                    break;
            }
            reportCommandSuccess(command.first);
        } else if (status == 1) {
            // Status 1 is the only value treated as unauthorized; every other non-zero status is
            // passed on as a failure code.
            reportCommandUnauthorized(command.first, message);
        } else {
            reportCommandFailed(command.first, status, message);
        }
    }

    /**
     * Reads the peer identity from a response_pair object; the fields are assigned in order, so a
     * missing key leaves the earlier ones updated and the later ones unchanged.
     */
    private void handleResponsePair(JSONObject result) {
        try {
            JSONObject iDocCamData = result.getJSONObject("response_pair");
            iDocCamUUID = iDocCamData.getString(uuid);
            iDocCamName = iDocCamData.getString(deviceName);
            iDocCamAPP = iDocCamData.getString(swName);
            iDocCamOS = iDocCamData.getString(systemName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Verifies that the camera's ack_pair echoes both identities exactly as this side holds them,
     * including the fixed Visualizer and Android values sent by requestPair.
     */
    private void handleAckPair(JSONObject result) {
        try{
            JSONObject ackPair = result.getJSONObject("ack_pair");

            JSONObject requestPairData = ackPair.getJSONObject("request_pair");
            JSONObject responsePairData = ackPair.getJSONObject("response_pair");

            // All four checks must hold; each compares our stored side with request_pair and the
            // peer's stored side with response_pair.
            boolean UUIDCorrect = mUUID.equals(requestPairData.getString(uuid))
                    && iDocCamUUID.equals(responsePairData.getString(uuid));

            boolean NameCorrect = mName.equals(requestPairData.getString(deviceName))
                    && iDocCamName.equals(responsePairData.getString(deviceName));

            boolean OSCorrect = "Android".equals(requestPairData.getString(systemName))
                    && iDocCamOS.equals(responsePairData.getString(systemName));

            boolean AppCorrect = "Visualizer".equals(requestPairData.getString(swName))
                    && iDocCamAPP.equals(responsePairData.getString(swName));

            if(UUIDCorrect && NameCorrect && OSCorrect && AppCorrect){
                reportCommandSuccess(COMMAND.ACK_PAIR);
            }else {
                // A mismatch is reported as a failure with code 4; a missing key instead ends in
                // the JSONException handler with no report.
                reportCommandFailed(COMMAND.ACK_PAIR,4,"ircorrect data");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a request envelope such as {"request":{"update":{"device_state":{"ev":"5"}}}}, using
     * report for queries, update for settings and action for one-off operations.
     */
    private void sendWebSocketCommend(Pair<COMMAND, String> command) {
        logcat("sendWebSocketCommend " + command);
        JSONObject rootJson = new JSONObject();
        JSONObject requestJson = new JSONObject();
        JSONObject updateJson = new JSONObject();
        JSONObject stateJson = new JSONObject();

        try {
            switch (command.first) {
                // Opens the socket; readiness and the final CHECK_ACCOUNT report are handled by
                // the listener and handleWebSocketMassage, while an empty object is still sent
                // below.
                case CHECK_ACCOUNT:
                    m_iDocCamClient.start();
                    break;
                case GET_CAMERA_INFO:
                    stateJson.put("device_info", "1");
                    requestJson.put("report", stateJson);
                    rootJson.put("request", requestJson);
                    break;
                case GET_CAMERA_STATUS:
                    stateJson.put("device_state", "1");
                    requestJson.put("report", stateJson);
                    rootJson.put("request", requestJson);
                    break;
                case SET_RESOLUTION:
                    List<String> resolutionList = getSupportedResolutions();
                    for (int j = 1; j <= resolutionList.size(); j++) {
                        if (command.second.equals(resolutionList.get(j - 1))) {
                            stateJson.put("resolution", resolutionList.get(j - 1));
                            updateJson.put("device_state", stateJson);
                            requestJson.put("update", updateJson);
                            rootJson.put("request", requestJson);
                            break;
                        }
                    }
                    break;
                case SET_DO_FOCUSING:
                    stateJson.put("focusing", "1");
                    requestJson.put("action", stateJson);
                    rootJson.put("request", requestJson);
                    break;
                case SET_AUTO_FOCUS_MODE:
                    // The two focus setters share one focus_mode key: auto mode 0 and 1 map to 1
                    // and 2, manual mode 0 and 1 map to 0 and 3; other texts send a device_state
                    // without focus_mode.
                    if ("0".equals(command.second)) {
                        stateJson.put("focus_mode", "1");
                    } else if ("1".equals(command.second)) {
                        stateJson.put("focus_mode", "2");
                    }
                    updateJson.put("device_state", stateJson);
                    requestJson.put("update", updateJson);
                    rootJson.put("request", requestJson);
                    break;
                case SET_MANUAL_FOCUS_MODE:
                    if ("0".equals(command.second)) {
                        stateJson.put("focus_mode", "0");
                    } else if ("1".equals(command.second)) {
                        stateJson.put("focus_mode", "3");
                    }
                    updateJson.put("device_state", stateJson);
                    requestJson.put("update", updateJson);
                    rootJson.put("request", requestJson);
                    break;
                case SET_MANUAL_FOCUS_VALUE:
                    // The manual focus value goes out as a JSON number, while exposure, white
                    // balance and light values go out as text.
                    stateJson.put("focus", Integer.parseInt(command.second));
                    updateJson.put("device_state", stateJson);
                    requestJson.put("update", updateJson);
                    rootJson.put("request", requestJson);
                    break;
                case SET_EXPOSURE_MODE:
                    if ("0".equals(command.second)) {
                        stateJson.put("ev_mode", "0");
                    } else if ("1".equals(command.second)) {
                        stateJson.put("ev_mode", "1");
                    }
                    updateJson.put("device_state", stateJson);
                    requestJson.put("update", updateJson);
                    rootJson.put("request", requestJson);
                    break;
                case SET_EXPOSURE_VALUE:
                    stateJson.put("ev", command.second);
                    updateJson.put("device_state", stateJson);
                    requestJson.put("update", updateJson);
                    rootJson.put("request", requestJson);
                    break;
                case SET_WHITE_BALANCE_MODE:
                    stateJson.put("wb_mode", command.second);
                    updateJson.put("device_state", stateJson);
                    requestJson.put("update", updateJson);
                    rootJson.put("request", requestJson);
                    break;
                case SET_WHITE_BALANCE_VALUE:
                    stateJson.put("wb", command.second);
                    updateJson.put("device_state", stateJson);
                    requestJson.put("update", updateJson);
                    rootJson.put("request", requestJson);
                    break;
                // Zoom, filter, rotate and camera switch build no request on this transport, so
                // only an empty JSON object is sent for them.
                case SET_ZOOM_LEVEL_VALUE:
                    break;
                case SET_SCENE_FILTER_VALUE:
                    break;
                case SET_SCENE_ROTATE_VALUE:
                    break;
                case SET_PRIMARY_LIGHT_STATE:
                    stateJson.put("light_state", command.second);
                    updateJson.put("device_state", stateJson);
                    requestJson.put("update", updateJson);
                    rootJson.put("request", requestJson);
                    break;
                case SWITCH_CAM:
                    break;
                case CAM_POSITION:
                    stateJson.put("lens_position", command.second);
                    updateJson.put("device_state", stateJson);
                    requestJson.put("update", updateJson);
                    rootJson.put("request", requestJson);
                    break;
                case REQUEST_PAIR:
                    // The queued pairing text is parsed back into an object so that it nests as
                    // JSON rather than as an escaped string.
                    stateJson.put("request_pair",new JSONObject(command.second));
                    requestJson.put("action", stateJson);
                    rootJson.put("request", requestJson);
                    break;
                case ACK_PAIR:
                    stateJson.put("ack_pair",new JSONObject(command.second));
                    requestJson.put("action",stateJson);
                    rootJson.put("request", requestJson);
                    break;
                case DO_CAPTURE:
                    stateJson.put("capture", "1");
                    requestJson.put("action",stateJson);
                    rootJson.put("request", requestJson);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent whatever the switch built, including an empty object when no case filled rootJson
        // or a JSONException cut the build short.
        String message = rootJson.toString();
        Log.d(TAG, "sendWebSocketMessage : " + message);
        m_iDocCamClient.sendWebSocketMessage(message);

    }

    /**
     * Handles each incoming socket text: unsolicited report messages and replies under response
     * are decoded the same way, but only replies trigger command reports.
     */
    public void handleWebSocketMassage(String text) {
        JSONObject rootJson;
        try {
            rootJson = new JSONObject(text);
            Log.d(TAG, "handleWebSocketMassage :" + rootJson);

            boolean isReport = rootJson.has("report");
            boolean isResponse = rootJson.has("response");
            // Messages with neither key, and text that is not valid JSON, are ignored.
            if (!isReport && !isResponse) {
                return;
            }

            JSONObject reportOrResponseJson;
            if (isReport)
                reportOrResponseJson = rootJson.getJSONObject("report");
            else
                reportOrResponseJson = rootJson.getJSONObject("response");

            // Reports carry no status, so they count as 0; replies must have a status field or the
            // JSONException handler ends processing.
            String status = "0";
            if (!isReport)
                status = reportOrResponseJson.getString("status");

            boolean hasState = reportOrResponseJson.has("device_state");
            boolean hasInfo = reportOrResponseJson.has("device_info");
            boolean hasPair = reportOrResponseJson.has("response_pair") || reportOrResponseJson.has("ack_pair");

            String str = status;
            // Only one kind of content is handled per message, with device_state taking precedence
            // over device_info, and device_info over pairing data.
            if(hasState) {
                handleDeviceState(reportOrResponseJson.getJSONObject("device_state"),str,isResponse);
                readyStatus = true;
            }else if(hasInfo) {
                handleCameraInfo(reportOrResponseJson.getJSONObject("device_info"),str,isResponse);
                readyInfo = true;
            }else if (hasPair){
                if (reportOrResponseJson.has("response_pair")) {
                    handleResponsePair(reportOrResponseJson);
                    // On this transport a response_pair is itself the success signal for
                    // REQUEST_PAIR, since there is no Status field to inspect.
                    reportCommandSuccess(COMMAND.REQUEST_PAIR);
                }else{
                    handleAckPair(reportOrResponseJson);
                }
            }

            // The account check succeeds only after the socket opened and both an info and a state
            // message arrived; clearing readyToStream keeps it to one report per connection.
            if(readyToStream && readyInfo && readyStatus){
                readyToStream = false;
                reportCommandSuccess(COMMAND.CHECK_ACCOUNT);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies each key of a device_state object to mCameraStatus and, for replies only, reports
     * the command that sets that key, using the reply's status text.
     */
    private void handleDeviceState(JSONObject device_state,String status,boolean isResponse){
        COMMAND command = null;
        Log.d(TAG, "handleCameraState :" + device_state);
        Iterator<String> iter = device_state.keys();
        while (iter.hasNext()) {
            String key = (iter.next());

            switch (key) {
                case "light_state":
                    command = COMMAND.SET_PRIMARY_LIGHT_STATE;
                    String lightState = device_state.optString("light_state");
                    // Values are stored as strings here but as integers on the HTTP path; the
                    // getters read them through toString and parseInt, so both forms work.
                    mCameraStatus.put("LightIsOn", lightState);

                    break;
                case "focus_mode":
                    command = COMMAND.SET_AUTO_FOCUS_MODE;
                    String focusMode = device_state.optString("focus_mode");
                    // Reverse of the mapping in sendWebSocketCommend for modes 0 to 2; mode 3
                    // matches no case here, so the focus flags keep their previous values.
                    switch (focusMode) {
                        case "0":
                            mCameraStatus.put("FocusIsAuto", "0");
                            break;
                        case "1":
                            mCameraStatus.put("FocusIsAuto", "1");
                            mCameraStatus.put("FocusIsContinues", "0");
                            break;
                        case "2":
                            mCameraStatus.put("FocusIsAuto", "1");
                            mCameraStatus.put("FocusIsContinues", "1");
                            break;
                    }
                    break;
                case "focusing_state":
                    command = COMMAND.SET_DO_FOCUSING;
                    // Focusing state only selects the command to report; the value itself is not
                    // stored.
                    device_state.optString("focusing_state");
                    break;
                case "focus":
                    command = COMMAND.SET_MANUAL_FOCUS_VALUE;
                    String focus = device_state.optString("focus");
                    mCameraStatus.put("FocusValue", focus);
                    break;
                case "ev":
                    command = COMMAND.SET_EXPOSURE_VALUE;
                    // opt keeps a numeric ev as its number text; since the key came from keys(),
                    // opt does not return null here.
                    String ev = device_state.opt("ev").toString();
                    mCameraStatus.put("ExposureValue", ev);
                    Log.d(TAG, "SET_EXPOSURE_VALUE : " + ev);
                    break;
                case "ev_mode":
                    command = COMMAND.SET_EXPOSURE_MODE;
                    String evMode = device_state.optString("ev_mode");
                    mCameraStatus.put("ExposureIsLock", evMode);
                    break;
                case "wb":
                    command = COMMAND.SET_WHITE_BALANCE_VALUE;
                    String wb = device_state.optString("wb");
                    mCameraStatus.put("WhiteBalanceValue", wb);
                    break;
                case "wb_mode":
                    command = COMMAND.SET_WHITE_BALANCE_MODE;
                    String wbMode = device_state.optString("wb_mode");
                    mCameraStatus.put("WhiteBalanceIsAuto", wbMode);
                    break;
                case "resolution":
                    command = COMMAND.SET_RESOLUTION;
                    String resolution = device_state.optString("resolution");
                    mCameraStatus.put("CurrentResolution", resolution);
                    break;
                case "lens_position":
                    command = COMMAND.CAM_POSITION;
                    String lensPosition = device_state.optString("lens_position");
                    mCameraStatus.put("LensPosition", lensPosition);
                    break;
                default:
                    break;
            }

            // Reporting happens once per recognised key, so a reply carrying several keys can
            // report more than one command.
            if (command != null && isResponse) {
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
     * Loads discovery data: host, port and TXT attributes replace mTXTRecordInfo, then camera
     * types and capabilities are derived from it; a null argument only clears mNsdServiceInfo.
     */
    public void setIpCamNetService(NsdServiceInfo nsdServiceInfo) {
        mNsdServiceInfo = nsdServiceInfo;

        if (mNsdServiceInfo == null)
            return;

        // Cleared first so keys from an earlier service, or merged from an earlier info reply, do
        // not survive.
        mTXTRecordInfo.clear();
        mIP = mNsdServiceInfo.getHost().getHostAddress();
        mHttpPort = String.valueOf(mNsdServiceInfo.getPort());

        Set<String> keys = mNsdServiceInfo.getAttributes().keySet();
        for (String key : keys) {
            byte[] valueBytes = mNsdServiceInfo.getAttributes().get(key);
            // Attributes without a value are stored as an empty string; byte values are decoded
            // with the platform default charset.
            String value = valueBytes != null ? new String(valueBytes) : "";
            mTXTRecordInfo.put(key, value);
            Log.d("mTXTRecordInfo", "key:" + key + " value:" + value);
        }

        parseCameraType(mTXTRecordInfo);
        parseCapabilities(mTXTRecordInfo);
    }

    /**
     * Collects cam_type values for cameras 1 to camera_count; a missing camera_count means zero
     * cameras and an empty list.
     */
    private void parseCameraType(Map<String, String> txtRecordInfo) {
        int camCount = 0;
        {
            String count = txtRecordInfo.get("camera_count");
            if (count != null)
                camCount = Integer.parseInt(count);
        }

        cameraTypes.clear();

        for (int i = 1; i <= camCount; i++) {
            // Camera 1 has no suffix and later cameras use _n, so the keys read are cam_type,
            // cam_type_2, cam_type_3 and so on.
            String key = i > 1 ? "_" + i : "";
            if (txtRecordInfo.containsKey("cam_type" + key)) {
                String camType = txtRecordInfo.get("cam_type" + key);
                cameraTypes.add(camType);
                Log.d(TAG, camType);
            }
        }
    }

    /**
     * Applies each camera's remote_capabilities bitmask, keyed with the same suffix scheme, to the
     * shared Capability flags with the camera's number as its index.
     */
    private void parseCapabilities(Map<String, String> txtRecordInfo) {
        int camCount = 0;
        {
            String count = txtRecordInfo.get("camera_count");
            if (count != null)
                camCount = Integer.parseInt(count);
        }

        for (int i = 1; i <= camCount; i++) {
            String key = i > 1 ? "_" + i : "";
            if (txtRecordInfo.containsKey("remote_capabilities" + key)) {
                String capabilities = txtRecordInfo.get("remote_capabilities" + key);
                handleCapabilities(capabilities, true,i);
            }
        }
    }

    /**
     * Walks the binary form of the decimal mask from its lowest bit up; a mask of 5 gives 101, so
     * Resolution and FocusMode are enabled and AutoFocus disabled for that camera.
     */
    private void handleCapabilities(String capabilities, boolean isRemote,int cameraType) {
        Integer i = Integer.parseInt(capabilities);
        String binary = Integer.toBinaryString(i);
        Log.d(TAG, "Capabilities :" + binary);
        Capability[] capabilityValues = Capability.values();
        for (int j = binary.length() - 1; j >= 0; j--) {

            int index = binary.length() - 1 - j;
            if (index >= capabilityValues.length)
                break;
            // Flags are only written for bits present in the binary string, so capabilities above
            // its highest set bit keep whatever value they had before.
            boolean isSupport = "1".equals(String.valueOf(binary.charAt(j)));
            if (isRemote)
                capabilityValues[index].setRemoteSupport(isSupport, cameraType);
        }

    }

    @Override
    public String getStreamURL(Stream stream) {
        // Joins host, h264_port and h264_path into an RTSP URL; if either key is missing, string
        // concatenation inserts the text null in its place.
        String h26_path = mTXTRecordInfo.get("h264_path");
        String h26_port = mTXTRecordInfo.get("h264_port");
        String url = "rtsp://" + mIP + ":" + h26_port + h26_path;
        return url;
    }

    @Override
    public void setCamPosition(int position, String resolution) {
        queueCommand(COMMAND.CAM_POSITION, String.valueOf(position));
    }

    @Override
    public void setAccount(Pair<String, String> account) {
        mAccount = account;
    }

    @Override
    public Pair<String, String> getAccount() {
        return mAccount;
    }

    @Override
    public String fwVersion() {
        return mTXTRecordInfo.get("fw_version");
    }

    /**
     * The lens position from the last status doubles as the camera number for capability and
     * resolution lookups; with no status yet it is 0.
     */
    public int getFacing() {
        Object o = mCameraStatus.get("LensPosition");
        if (o == null)
            return 0;
        return Integer.parseInt(o.toString());
    }

    public boolean isH264Codec() {
        Object o = mCameraStatus.get("Codec");
        if (o == null)
            return false;
        // Only the HTTP status decoding stores Codec, so before such a reply this returns false.
        return Integer.parseInt(o.toString()) > 0;
    }

    @Override
    public String getCurrentResolution() {
        Object o = mCameraStatus.get("CurrentResolution");
        // Falls back to 640x360 until a status reply or device_state has supplied a resolution.
        return null == o ? "640x360" : o.toString();
    }

    @Override
    public List<String> getSupportedResolutions() {
        String h26_resolutionList = null;

        // Picks the resolution list of the active camera using the same suffix scheme as the
        // capability keys; a facing of 0 or above 4 finds no list and yields an empty one.
        switch (getFacing()) {
            case 1:
                h26_resolutionList = mTXTRecordInfo.get("h264_resolution_list");
                break;
            case 2:
                h26_resolutionList = mTXTRecordInfo.get("h264_resolution_list_2");
                break;
            case 3:
                h26_resolutionList = mTXTRecordInfo.get("h264_resolution_list_3");
                break;
            case 4:
                h26_resolutionList = mTXTRecordInfo.get("h264_resolution_list_4");
                break;
        }

        String[] resolutionStrs;
        if (h26_resolutionList != null) {
            // The list text is comma-separated, as built by handleCameraInfo or taken from the TXT
            // record; the returned list is a new modifiable copy.
            resolutionStrs = h26_resolutionList.split(",");
            Log.d("Resolutions : ", h26_resolutionList);
            List<String> resolutions = new ArrayList<>(Arrays.asList(resolutionStrs));
            return resolutions;
        }
        return new ArrayList<>();
    }

    @Override
    public String model() {
        // The advertised service name wins, then the TXT model entry, then a fixed placeholder
        // text.
        if (mNsdServiceInfo != null)
            return mNsdServiceInfo.getServiceName();

        String strModel = mTXTRecordInfo.get("model");

        if (strModel != null) {
            return strModel;
        } else
            return "Not Ready " + "iDocCam";
    }

    @Override
    public int revision() {
        // Throws NumberFormatException when the record has no revision entry or it is not a
        // number.
        return Integer.parseInt(mTXTRecordInfo.get("revision"));
    }

    @Override
    public ICCamera.UtilityFrequency getUtilityFrequency() {
        return mUtilityFrequency;
    }

    @Override
    public boolean isSupportUtilityFrequency() {
        int value = getFacing();
        // Every capability check below is indexed by the current lens position, so all of them
        // return false until a status has set it.
        return Capability.GetPowerFrequency.isRemoteSupport(value);
    }

    @Override
    public boolean isSupportUtilityFrequencyControl() {
        int value = getFacing();
        return Capability.SetPowerFrequency.isRemoteSupport(value);
    }

    @Override
    public void setUtilityFrequency(ICCamera.UtilityFrequency freq) {

    }

    public String getPairName() {
        return iDocCamName;
    }

    public String getPairOS(){
        return iDocCamOS;
    }

    public String getPairApp() {
        return iDocCamAPP;
    }

    public String getPairUUID(){
        return iDocCamUUID;
    }

    public List<String> getTypes(){
        // Returns the internal list, which parseCameraType clears and refills whenever discovery
        // or info data is parsed.
        return cameraTypes;
    }


    @Override
    public ICCamera.AutoFocusMode getAutoFocusMode() {
        // Defaults to continuous until a status supplies FocusIsContinues.
        Object o = mCameraStatus.get("FocusIsContinues");
        if (o == null)
            return ICCamera.AutoFocusMode.continuous;
        return Integer.parseInt(o.toString()) > 0 ? ICCamera.AutoFocusMode.continuous : ICCamera.AutoFocusMode.once;
    }

    @Override
    public void setAutoFocusMode(ICCamera.AutoFocusMode mode) {
        queueCommand(COMMAND.SET_AUTO_FOCUS_MODE, mode.getStringValue());
    }

    @Override
    public ICCamera.FocusingStatus getFocusingStatus() {
        Object o = mCameraStatus.get("FocusIsFocusing");
        if (o == null)
            return ICCamera.FocusingStatus.idle;
        return Integer.parseInt(o.toString()) > 0 ? ICCamera.FocusingStatus.focusing : ICCamera.FocusingStatus.idle;
    }

    @Override
    public ICCamera.ManualFocusMode getManualFocusMode() {
        Object o = mCameraStatus.get("FocusIsAuto");
        if (o == null)
            return ICCamera.ManualFocusMode.disable;
        // FocusIsAuto above 0 means manual focus is disabled; with no value yet, manual focus also
        // reads as disabled.
        return Integer.parseInt(o.toString()) > 0 ? ICCamera.ManualFocusMode.disable : ICCamera.ManualFocusMode.enable;
    }

    @Override
    public void setManualFocusMode(ICCamera.ManualFocusMode mode) {
        // Sends 0 to enable manual focus and 1 to disable it, matching the inverted reading of
        // FocusIsAuto above.
        queueCommand(COMMAND.SET_MANUAL_FOCUS_MODE, mode == ICCamera.ManualFocusMode.enable ? "0" : "1");
    }

    @Override
    public int getManualFocusValue(ICCamera.ValueType type) {
        switch (type) {
            case defaults:
                // The default manual focus value is the fixed 250, not derived from focus_range.
                return 250;

            case minimum:
                // focus_range holds min;max, so 0;1000 gives a minimum of 0 and a maximum of 1000;
                // a missing range or one without two parts gives 0.
                String focusRange = mTXTRecordInfo.get("focus_range");
                if (focusRange != null) {
                    String[] value = focusRange.split(";");
                    if (value.length > 1)
                        return Integer.parseInt(value[0]);
                }
                break;
            case current:
                Object o = mCameraStatus.get("FocusValue");
                if (o == null)
                    return 0;
                return Integer.parseInt(o.toString());
            case maximum:
                focusRange = mTXTRecordInfo.get("focus_range");
                if (focusRange != null) {
                    String[] value = focusRange.split(";");
                    if (value.length > 1)
                        return Integer.parseInt(value[1]);
                }
                break;
        }
        return 0;
    }

    @Override
    public void setManualFocusValue(int value) {
        queueCommand(COMMAND.SET_MANUAL_FOCUS_VALUE, String.valueOf(value));
    }

    @Override
    public ICCamera.ExposureMode getExposureMode() {
        Object o = mCameraStatus.get("ExposureIsLock");
        if (o == null)
            return ICCamera.ExposureMode.auto;
        // ExposureIsLock above 0 is shown as manual exposure; with no value yet exposure reads as
        // auto.
        return Integer.parseInt(o.toString()) > 0 ? ICCamera.ExposureMode.manual : ICCamera.ExposureMode.auto;
    }

    @Override
    public void setExposureMode(ICCamera.ExposureMode mode) {
        queueCommand(COMMAND.SET_EXPOSURE_MODE, mode.getStringValue());
    }

    @Override
    public int getExposureValue(ICCamera.ValueType type) {
        switch (type) {
            case minimum:
                String evRange = mTXTRecordInfo.get("ev_range");
                if (evRange != null) {
                    String[] value = evRange.split(";");
                    if (value.length > 1)
                        return Integer.parseInt(value[0]);
                }
                break;
            case current:
                Object o = mCameraStatus.get("ExposureValue");
                if (o == null)
                    return 0;
                return Integer.parseInt(o.toString());
            case maximum:
                evRange = mTXTRecordInfo.get("ev_range");
                if (evRange != null) {
                    String[] value = evRange.split(";");
                    if (value.length > 1)
                        return Integer.parseInt(value[1]);
                }
                break;
        }
        return 0;
    }

    @Override
    public void setExposureValue(int value) {
        queueCommand(COMMAND.SET_EXPOSURE_VALUE, String.valueOf(value));
    }

    @Override
    public ICCamera.WhiteBalanceMode getWhiteBalanceMode() {
        Object o = mCameraStatus.get("WhiteBalanceIsAuto");
        if (o == null)
            return ICCamera.WhiteBalanceMode.auto;
        // With no value yet white balance reads as auto; any value above 0 also means auto.
        return Integer.parseInt(o.toString()) > 0 ? ICCamera.WhiteBalanceMode.auto : ICCamera.WhiteBalanceMode.manual;
    }

    @Override
    public void setWhiteBalanceMode(ICCamera.WhiteBalanceMode mode) {
        // Auto is sent as 1 and manual as 0, mirroring how WhiteBalanceIsAuto is read.
        queueCommand(COMMAND.SET_WHITE_BALANCE_MODE, mode == ICCamera.WhiteBalanceMode.auto ? "1" : "0");
    }

    @Override
    public int getWhiteBalanceValue(ICCamera.ValueType type) {
        switch (type) {
            case defaults:
                // The default white balance value is the minimum of wb_range.
                return getWhiteBalanceValue(ICCamera.ValueType.minimum);
            case minimum:
                String wbRange = mTXTRecordInfo.get("wb_range");
                if (wbRange != null) {
                    String[] value = wbRange.split(";");
                    if (value.length > 1)
                        return Integer.parseInt(value[0]);
                }
                break;
            case current:
                Object o = mCameraStatus.get("WhiteBalanceValue");
                if (o == null)
                    return 0;
                return Integer.parseInt(o.toString());
            case maximum:
                wbRange = mTXTRecordInfo.get("wb_range");
                if (wbRange != null) {
                    String[] value = wbRange.split(";");
                    if (value.length > 1)
                        return Integer.parseInt(value[1]);
                }
                break;
        }
        return 0;
    }

    @Override
    public void setWhiteBalanceValue(int value) {
        queueCommand(COMMAND.SET_WHITE_BALANCE_VALUE, String.valueOf(value));
    }

    @Override
    public ICCamera.PrimaryLightState getPrimaryLightState() {
        Object o = mCameraStatus.get("LightIsOn");
        if (o == null)
            return ICCamera.PrimaryLightState.off;
        return Integer.parseInt(o.toString()) > 0 ? ICCamera.PrimaryLightState.on : ICCamera.PrimaryLightState.off;
    }

    @Override
    public void setPrimaryLightState(ICCamera.PrimaryLightState state) {
        queueCommand(COMMAND.SET_PRIMARY_LIGHT_STATE, state.getStringValue());
    }

    @Override
    public float getHardwareZoom(ICCamera.ValueType type) {
        switch (type) {
            case minimum:
                String zoomRange = mTXTRecordInfo.get("zoom_range");
                if (zoomRange != null) {
                    // zoom_range may use either a semicolon or a colon as separator, so 1:4 gives
                    // a minimum of 1 and a maximum of 4.
                    String[] value = zoomRange.split("[;:]");
                    if (value.length > 1)
                        return Integer.parseInt(value[0]);
                }
                return 0f;

            case current:
                Object o = mCameraStatus.get("ZoomLevel");
                if (o == null)
                    return 1.0f;
                // Without a status the current zoom reads as 1.0; otherwise the stored level is
                // converted to float.
                return Integer.parseInt(o.toString());

            case maximum:
                zoomRange = mTXTRecordInfo.get("zoom_range");
                if (zoomRange != null) {
                    String[] value = zoomRange.split("[;:]");
                    if (value.length > 1)
                        return Integer.parseInt(value[1]);
                }
                return 0f;
            default:
                return 0;
        }
    }

    @Override
    public void setHardwareZoom(int value) {
        queueCommand(COMMAND.SET_ZOOM_LEVEL_VALUE, String.valueOf(value));
    }

    @Override
    public boolean isSupportHardwareZoom() {
        int value = getFacing();
        return Capability.HardwareZoom.isRemoteSupport(value);
    }

    public boolean isSupportResolution() {
        int value = getFacing();
        return Capability.Resolution.isRemoteSupport(value);
    }

    @Override
    public boolean isSupportResolutionControl() {
        int value = getFacing();
        return Capability.Resolution.isRemoteSupport(value);
    }

    @Override
    public boolean isSupportHighResolutionStillImage() {
        int value = getFacing();
        return Capability.HighResolutionStillImage.isRemoteSupport(value);
    }

    @Override
    public boolean isSupportAutoFocusModeControl() {
        int value = getFacing();
        return Capability.AutoFocus.isRemoteSupport(value);
    }

    @Override
    public boolean isSupportManualFocusMode() {
        int value = getFacing();
        return Capability.ManualFocus.isRemoteSupport(value);
    }

    @Override
    public boolean isSupportExposureMode() {
        int value = getFacing();
        return Capability.Exposure.isRemoteSupport(value);
    }

    @Override
    public boolean isSupportExposureModeControl() {
        int value = getFacing();
        return Capability.Exposure.isRemoteSupport(value);
    }

    @Override
    public boolean isSupportWhiteBalanceMode() {
        int value = getFacing();
        return Capability.WhiteBalance.isRemoteSupport(value);
    }

    @Override
    public boolean isSupportWhiteBalanceModeControl() {
        int value = getFacing();
        return Capability.WhiteBalance.isRemoteSupport(value);
    }

    @Override
    public boolean isSupportWhiteBalanceValue() {
        int value = getFacing();
        return Capability.WhiteBalance.isRemoteSupport(value);
    }

    @Override
    public boolean isSupportPrimaryLightControl() {
        int value = getFacing();
        return Capability.PrimaryLight.isRemoteSupport(value);
    }

    @Override
    public boolean isSupportSwitchCamera() {
        int value = getFacing();
        return Capability.SwitchCamera.isRemoteSupport(value);
    }

    @Override
    public boolean isSupportDeviceSceneZoomControl() {
        return false;
    }

    @Override
    public int getDeviceSceneZoom(ICCamera.ValueType type) {
        switch (type) {
            case defaults:
                return getDeviceSceneZoom(ICCamera.ValueType.minimum);
            case minimum:
                String zoomRange = mTXTRecordInfo.get("zoom_range");
                if (zoomRange != null) {
                    // Unlike getHardwareZoom, only a semicolon separates the range here.
                    String[] value = zoomRange.split(";");
                    if (value.length > 1)
                        return Integer.parseInt(value[0]);
                }
                return 0;
            case maximum:
                zoomRange = mTXTRecordInfo.get("zoom_range");
                if (zoomRange != null) {
                    String[] value = zoomRange.split(";");
                    if (value.length > 1)
                        return Integer.parseInt(value[1]);
                }
                return 0;
            case current:
                Object o = mCameraStatus.get("ZoomLevel");
                if (o == null)
                    return 1;
                return Integer.parseInt(o.toString());
        }
        return 0;
    }

    @Override
    public void setDeviceSceneZoom(int value) {
        queueCommand(COMMAND.SET_ZOOM_LEVEL_VALUE, String.valueOf(value));
    }

    @Override
    public boolean isSupportDeviceSceneFilterControl() {
        return false;
    }

    @Override
    public int getDeviceSceneFilter() {
        Object o = mCameraStatus.get("SceneFilterValue");
        if (o == null)
            return 0;
        return Integer.parseInt(o.toString());
    }

    @Override
    public void setDeviceSceneFilter(int value) {
        queueCommand(COMMAND.SET_SCENE_FILTER_VALUE, String.valueOf(value));
    }

    @Override
    public boolean isSupportDeviceSceneRotateControl() {
        return true;
    }

    @Override
    public boolean isDeviceSceneRotate() {
        Object o = mCameraStatus.get("SceneIsRotate");
        if (o == null)
            return false;
        return Integer.parseInt(o.toString()) > 0;
    }

    @Override
    public void setDeviceSceneRotate(boolean enable) {
        queueCommand(COMMAND.SET_SCENE_ROTATE_VALUE, enable ? "1" : "0");
    }

    @Override
    public boolean isSupportPrimaryLight() {
        int value = getFacing();
        return Capability.PrimaryLight.isRemoteSupport(value);
    }

    @Override
    public MutableLiveData<Boolean> getBooleanLiveData(DocCam.CameraProperty property) {
        // Returns null for every property, so callers must handle a null result from both LiveData
        // getters.
        return null;
    }

    @Override
    public MutableLiveData<Integer> getIntegerLiveData(DocCam.CameraProperty property) {
        return null;
    }
}
