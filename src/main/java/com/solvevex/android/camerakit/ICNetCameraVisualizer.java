/*
 * Adapts a network document camera to the ICNetCamera interface, turning property setters into
 * queued commands and reading state back from two maps that the superclass supplies. Static facts
 * such as ranges, stream location and resolution lists come from mTXTRecordInfo. That map is
 * filled from the discovered service's TXT record in setIpCamNetService and topped up by
 * handleCameraInfo. Live state goes into mCameraStatus, which handleCameraStatus decodes from a
 * semicolon-separated status string and then compares field by field with the previous poll to
 * notify observers. sendCommand maps each command to a VisualizerClient call and reports success,
 * unauthorized or failure from the JSON "Status" field. The client exists only between
 * prepareToWork and release.
 */
package com.solvevex.android.camerakit;

import android.net.nsd.NsdServiceInfo;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICNetCameraVisualizer extends ICNetCamera
{
    private String TAG = "ICNetCameraVisualizer";
    /**
     * Created in prepareToWork and set back to null in release; while it is null, sendCommand
     * drops every command without reporting anything.
     */
    private VisualizerClient m_VisClient;
    /**
     * Starts as a non-null pair so that prepareToWork can read first and second even if setAccount
     * was never called.
     */
    private Pair<String, String> mAccount = new Pair<>("", "");
    private volatile ICCamera.UtilityFrequency mUtilityFrequency = ICCamera.UtilityFrequency.hz60;
    /**
     * Picks which camera's flags the isSupport queries read: 1 selects camera 1, any other value
     * selects camera 2. Nothing in this class assigns it, so it stays at its default of 0.
     */
    private int cameraFacing;
    /**
     * When set, it supplies the IP, HTTP port and TXT attributes, and model() returns its service
     * name.
     */
    private NsdServiceInfo mNsdServiceInfo;


    @Override
    public boolean isSupportDeviceSceneZoomControl() {
        return false;
    }

    /**
     * The zoom level is sent as a decimal string and reaches VisualizerClient.setZoomLevel through
     * sendCommand.
     */
    @Override
    public void setDeviceSceneZoom(int zoom) {
        queueCommand(ICNetCamera.COMMAND.SET_ZOOM_LEVEL_VALUE, String.valueOf(zoom));
    }

    @Override
    public boolean isSupportDeviceSceneFilterControl() {
        return false;
    }

    @Override
    public void setDeviceSceneFilter(int filter) {
        queueCommand(ICNetCamera.COMMAND.SET_SCENE_FILTER_VALUE, String.valueOf(filter));
    }

    @Override
    public boolean isSupportDeviceSceneRotateControl() {
        return true;
    }

    @Override
    public MutableLiveData getIntegerLiveData(DocCam.CameraProperty property) {
        return null;
    }

    @Override
    public MutableLiveData getBooleanLiveData(DocCam.CameraProperty property) {
        return null;
    }

    @Override
    public void setDeviceSceneRotate(boolean rotate) {
        // Encoded as "1" or "0" because sendCommand parses the argument and passes value == 1 to
        // setRotate.
        queueCommand(ICNetCamera.COMMAND.SET_SCENE_ROTATE_VALUE, rotate?"1":"0");
    }

    /**
     * The raw fields of the previous status string, used by handleCameraStatus to detect changes.
     * It stays null until the first status poll has been parsed.
     */
    private String[] lastCameraStatusList;
    /**
     * The declaration order is significant: handleCapabilities maps bit k of the capability number
     * to the constant with ordinal k, so reordering or inserting constants changes how device bits
     * are read. Enum constants are single shared instances, so these flags are shared by every
     * camera object of this class.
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

        private boolean camera1Support;
        private boolean camera2Support;
        private boolean camera1RemoteSupport;
        private boolean camera2RemoteSupport;

        /**
         * A cameraId of 1 reads the camera 1 flag, and every other id, including 0, reads the
         * camera 2 flag.
         */
        public boolean isSupport(int cameraId) {
            return cameraId == 1 ? camera1Support : camera2Support;
        }

        public boolean isRemoteSupport(int cameraId) {
            return cameraId == 1 ? camera1RemoteSupport : camera2RemoteSupport;
        }

        public void setSupport(boolean support, int cameraId) {
            if (cameraId == 1)
                camera1Support = support;
            else
                camera2Support = support;
        }

        public void setRemoteSupport(boolean support, int cameraId) {
            if (cameraId == 1)
                camera1RemoteSupport = support;
            else
                camera2RemoteSupport = support;
        }
    }

    ICNetCameraVisualizer(String uuid)
    {
        super(uuid);
    }

    @Override
    public void setAutoFocusMode(ICCamera.AutoFocusMode autoFocusMode) {
        // The mode's string value must parse as an integer in sendCommand; "1" turns continuous
        // focus on, and getAutoFocusMode reports that back as continuous.
        queueCommand(ICNetCamera.COMMAND.SET_AUTO_FOCUS_MODE, autoFocusMode.getStringValue());
    }

    @Override
    public void setManualFocusMode(ICCamera.ManualFocusMode manualFocusMode) {
        // The value is inverted on purpose: the device flag means "auto focus", so enabling manual
        // focus sends "0", which becomes setFocusAuto(false). getManualFocusMode reads the same
        // FocusIsAuto flag back.
        queueCommand(ICNetCamera.COMMAND.SET_MANUAL_FOCUS_MODE, manualFocusMode == ICCamera.ManualFocusMode.enable ? "0" : "1");
    }

    @Override
    public void setManualFocusValue(int focusValue){
        queueCommand(ICNetCamera.COMMAND.SET_MANUAL_FOCUS_VALUE, String.valueOf(focusValue));
    }

    @Override
    public void setExposureMode(ICCamera.ExposureMode exposureMode)
    {
        // "1" becomes setExposureLock(true), and getExposureMode reports a locked exposure as
        // manual.
        queueCommand(ICNetCamera.COMMAND.SET_EXPOSURE_MODE, exposureMode.getStringValue());
    }

    @Override
    public void setWhiteBalanceMode(ICCamera.WhiteBalanceMode whiteBalanceMode)
    {
        // "1" becomes setWhiteBalanceAuto(true), which matches the WhiteBalanceIsAuto flag that
        // getWhiteBalanceMode reads.
        queueCommand(ICNetCamera.COMMAND.SET_WHITE_BALANCE_MODE, whiteBalanceMode == ICCamera.WhiteBalanceMode.auto ? "1" : "0");
    }

    @Override
    public void setWhiteBalanceValue(int value) {
        queueCommand(ICNetCamera.COMMAND.SET_WHITE_BALANCE_VALUE, String.valueOf(value));
    }

    @Override
    public void setUtilityFrequency(ICCamera.UtilityFrequency utilityFrequency) {
    }

    @Override
    public void setExposureValue(int exposureValue) {
        queueCommand(ICNetCamera.COMMAND.SET_EXPOSURE_VALUE, String.valueOf(exposureValue));
    }

    @Override
    public void setPrimaryLightState(ICCamera.PrimaryLightState primaryLightState)
    {
        queueCommand(ICNetCamera.COMMAND.SET_PRIMARY_LIGHT_STATE, primaryLightState.getStringValue());
    }

    /**
     * A switch is queued only when i differs from the stored LensPosition, and the command carries
     * "1" whatever i is. Parsing fails if LensPosition is absent, because handleCameraStatus does
     * not write that key.
     */
    @Override
    public void setCamPosition(int i, String res) {
        if(i != Integer.parseInt(String.valueOf(mCameraStatus.get("LensPosition")))) {
            queueCommand(ICNetCamera.COMMAND.SWITCH_CAM, "1");
        }
    }

    /**
     * This query and the ones below it read only the remote-support flag of the camera chosen by
     * cameraFacing. Several related queries share one flag, for example all three white balance
     * queries.
     */
    @Override
    public boolean isSupportResolutionControl() {
        return Capability.Resolution.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportAutoFocusModeControl() {
        return Capability.AutoFocus.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportExposureMode(){
        return Capability.Exposure.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportExposureModeControl() {
        return Capability.Exposure.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportWhiteBalanceMode() {
        return Capability.WhiteBalance.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportWhiteBalanceModeControl() {
        return Capability.WhiteBalance.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportWhiteBalanceValue() {
        return Capability.WhiteBalance.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportUtilityFrequency() {
        // Reading and setting the power frequency are separate capability bits, so one can be
        // supported without the other.
        return Capability.GetPowerFrequency.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportUtilityFrequencyControl() {
        return Capability.SetPowerFrequency.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportPrimaryLight() {
        return Capability.PrimaryLight.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportPrimaryLightControl() {
        return Capability.PrimaryLight.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportHardwareZoom() {
        return Capability.HardwareZoom.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportManualFocusMode() {
        return Capability.ManualFocus.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportSwitchCamera() {
        return Capability.SwitchCamera.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportHighResolutionStillImage() {
        return Capability.HighResolutionStillImage.isRemoteSupport(cameraFacing);
    }

    public boolean isSupportResolutin() {
        return Capability.Resolution.isRemoteSupport(cameraFacing);
    }

    /**
     * Needs LensPosition to be present in mCameraStatus; the status decoding in this class never
     * sets it.
     */
    public int getFacing() {
        return Integer.parseInt(mCameraStatus.get("LensPosition").toString());
    }

    @Override
    public boolean isDeviceSceneRotate() {
        // SceneIsRotate is 0 or 1, taken from bit 8 of the scene field.
        Integer isRotate = (Integer)mCameraStatus.get("SceneIsRotate");
        return isRotate != null && isRotate > 0;
    }

    @Override
    public float getHardwareZoom(ICCamera.ValueType type)
    {
        // The defaults value type, and any type without a case, leaves the result at 0.
        float zoom = 0;
        switch (type) {
            case current:
                Integer curZoom = (Integer)mCameraStatus.get("ZoomLevel");
                zoom = curZoom != null ? curZoom : 0;
                break;
            case maximum:
            case minimum:
                // This splits on ';' like getDeviceSceneZoom does for the same key.
                String singleZoomRangeValue = mTXTRecordInfo.get("zoom_range");
                if (singleZoomRangeValue != null) {
                    // For a zoom_range of "1;4", maximum gives 4 and minimum gives 1; a part that
                    // is not numeric makes parseInt throw.
                    String[] range = singleZoomRangeValue.split(";");
                    if (range.length > 1) {
                        // Expects "min;max"; with only one part, zoom stays 0.
                        zoom = type == ICCamera.ValueType.maximum ? Integer.parseInt(range[1]) : Integer.parseInt(range[0]);
                    }
                }
                break;
        }

        return zoom;
    }

    @Override
    public int getManualFocusValue(ICCamera.ValueType valueType) {
        int focusValue = 0;
        switch (valueType) {
            case current:
                Integer curFocus = (Integer)mCameraStatus.get("FocusValue");
                focusValue = curFocus != null ? curFocus : 0;
                break;
            case minimum:
            case maximum:
                String singleFocusRangeValue = mTXTRecordInfo.get("focus_range");
                if (singleFocusRangeValue != null) {
                    String[] range = singleFocusRangeValue.split(";");
                    if (range.length > 1)
                        focusValue = valueType == ICCamera.ValueType.maximum ? Integer.parseInt(range[1]) : Integer.parseInt(range[0]);
                }
                break;
            case defaults:
                // The default focus is the fixed number 250 and is not read from the device.
                focusValue = 250;
                break;
        }

        return focusValue;
    }

    @Override
    public int getExposureValue(ICCamera.ValueType valueType) {
        int exposureValue = 0;
        switch (valueType) {
            case current:
                Integer curExposure = (Integer)mCameraStatus.get("ExposureValue");
                exposureValue = curExposure != null ? curExposure : 0;
                break;
            case maximum:
            case minimum:
                String singleExposureRangeValue = mTXTRecordInfo.get("ev_range");
                if (singleExposureRangeValue != null) {
                    String[] range = singleExposureRangeValue.split(";");
                    if (range.length > 1)
                        exposureValue = valueType == ICCamera.ValueType.maximum ? Integer.parseInt(range[1]) : Integer.parseInt(range[0]);
                }
                break;
        }

        return exposureValue;
    }

    @Override
    public int getWhiteBalanceValue(ICCamera.ValueType type) {
        int whiteBalanceValue = 0;
        switch (type) {
            case current:
                Integer curWhiteBalance = (Integer)mCameraStatus.get("WhiteBalanceValue");
                whiteBalanceValue = curWhiteBalance != null ? curWhiteBalance : 0;
                break;
            case maximum:
            // The defaults case shares this branch, and because it is not maximum it returns
            // range[0]. A wb_range of "2800;6500" therefore gives 2800 as both the default and the
            // minimum.
            case defaults:
            case minimum:
                String singleWhiteBalanceRangeValue =  mTXTRecordInfo.get("wb_range");
                if (singleWhiteBalanceRangeValue != null)
                {
                    String[] range = singleWhiteBalanceRangeValue.split(";");
                    if (range.length > 1)
                        whiteBalanceValue = type == ICCamera.ValueType.maximum ? Integer.parseInt(range[1]) : Integer.parseInt(range[0]);
                }
                break;
        }

        return whiteBalanceValue;
    }

    @Override
    public ICCamera.AutoFocusMode getAutoFocusMode()
    {
        Integer isFocusContinues = (Integer)mCameraStatus.get("FocusIsContinues");
        // Any positive flag counts as continuous; a missing status (before the first poll) reads
        // as once.
        return isFocusContinues != null && isFocusContinues > 0 ? ICCamera.AutoFocusMode.continuous : ICCamera.AutoFocusMode.once;
    }

    @Override
    public ICCamera.ManualFocusMode getManualFocusMode() {
        Integer isAutoFocus = (Integer)mCameraStatus.get("FocusIsAuto");
        // The flag is inverted here: auto focus on means manual focus is disabled.
        return isAutoFocus != null && isAutoFocus > 0 ? ICCamera.ManualFocusMode.disable : ICCamera.ManualFocusMode.enable;
    }

    @Override
    public ICCamera.FocusingStatus getFocusingStatus() {
        Integer isFocusing = (Integer)mCameraStatus.get("FocusIsFocusing");
        return isFocusing != null && isFocusing > 0 ? ICCamera.FocusingStatus.focusing : ICCamera.FocusingStatus.idle;
    }

    @Override
    public ICCamera.ExposureMode getExposureMode() {
        Integer isFocusLock = (Integer)mCameraStatus.get("ExposureIsLock");
        return isFocusLock != null && isFocusLock > 0 ? ICCamera.ExposureMode.manual : ICCamera.ExposureMode.auto;
    }

    @Override
    public ICCamera.WhiteBalanceMode getWhiteBalanceMode() {
        Integer isWhiteBalanceAuto = (Integer)mCameraStatus.get("WhiteBalanceIsAuto");
        return isWhiteBalanceAuto != null && isWhiteBalanceAuto > 0 ? ICCamera.WhiteBalanceMode.auto : ICCamera.WhiteBalanceMode.manual;
    }

    @Override
    public ICCamera.UtilityFrequency getUtilityFrequency() {
        // Nothing in this class reassigns the field, so the value stays at its initial hz60.
        return mUtilityFrequency;
    }

    @Override
    public ICCamera.PrimaryLightState getPrimaryLightState() {
        Integer isLightOn = (Integer)mCameraStatus.get("LightIsOn");
        // LightIsOn holds the whole hex light field, so any non-zero value reads as on.
        return isLightOn!= null && isLightOn > 0 ? ICCamera.PrimaryLightState.on : ICCamera.PrimaryLightState.off;
    }

    @Override
    public int getDeviceSceneZoom(ICCamera.ValueType type) {
        int zoomValue = 0;
        switch (type) {
            case current: {
                Integer curZoom = (Integer) mCameraStatus.get("ZoomLevel");
                zoomValue = curZoom != null ? curZoom : 0;
                break;
            }
            case maximum:
            case minimum:
            {
                String singleZoomRangeValue = mTXTRecordInfo.get("zoom_range");
                if (singleZoomRangeValue != null) {
                    String[] range = singleZoomRangeValue.split(";");
                    if (range.length > 1)
                        zoomValue = type == ICCamera.ValueType.maximum ? Integer.parseInt(range[1]) : Integer.parseInt(range[0]);
                }
                break;
            }
            case defaults: {
                // The default zoom is the lower bound of zoom_range, found by calling this method
                // again with minimum.
                zoomValue = getDeviceSceneZoom(ICCamera.ValueType.minimum);
                break;
            }
        }

        return zoomValue;
    }

    @Override
    public List<String> getSupportedResolutions() {
        // The list is stored comma-joined, either from the TXT record or by handleCameraInfo. An
        // empty stored value splits into a single empty entry. The result is wrapped in an
        // ArrayList so callers get a list they can change.
        String hResolution = mTXTRecordInfo.get("h264_resolution_list");
        String mResolution = hResolution;
        if(mResolution != null) {
            String[] resolutionList = mResolution.split(",");
            List<String> cameraResolutionList = new ArrayList<>(Arrays.asList(resolutionList));
            return cameraResolutionList;
        }
        else {
            return new ArrayList<>();
        }
    }

    @Override
    public String getCurrentResolution(){

        Object mCurrentResolution = mCameraStatus.get("CurrentResolution");
        // Until a status poll has stored CurrentResolution, the method reports 1280x720.
        return mCurrentResolution != null ? mCurrentResolution.toString() : "1280x720";
    }

    @Override
    public int getDeviceSceneFilter() {
        Integer filter =  (Integer)mCameraStatus.get("SceneFilterValue");
        return  filter != null ? filter : 0;
    }

    @Override
    public String getStreamURL(ICNetCamera.Stream type)
    {
        // The type argument is not consulted: the URL is always the MJPEG stream, built as http,
        // mIP, the mjpeg_port and the mjpeg_path. A missing entry is appended by StringBuilder as
        // the text "null".
        String h264Mount = mTXTRecordInfo.get("mjpeg_path");
        String h264Port = mTXTRecordInfo.get("mjpeg_port");
        return new StringBuilder("http://").append(mIP).append(":").append(h264Port).append(h264Mount).toString();
    }

    @Override
    public void setAccount(Pair<String, String> account)
    {
        // Must be called before prepareToWork, which copies the credentials into the client it
        // creates.
        mAccount = account;
    }

    @Override
    public Pair<String, String> getAccount()
    {
        return mAccount;
    }

    @Override
    protected void sendCommand(Pair<ICNetCamera.COMMAND, String> command) {
        // The call runs only after prepareToWork has created the client and before release clears
        // it; otherwise the command vanishes without any report.
        if(m_VisClient != null)
        {
            JSONObject response = null;

            switch (command.first)
            {
                case CHECK_ACCOUNT:
                    // The credentials are checked by sending a resolution request with index "0".
                    // Its Status is then handled like any other response, so a 1 reports the
                    // account as unauthorized.
                    response = m_VisClient.setResolution("0");
                    break;

                case GET_CAMERA_STATUS:
                    response = m_VisClient.updateStatus();
                    break;
                case GET_CAMERA_INFO:
                    response = m_VisClient.getCameraInfo();
                    break;

                case SET_RESOLUTION:
                    // The argument is a resolution string, not an index. With the list
                    // "1920x1080,1280x720" and the argument "1280x720", the loop sends index 2. If
                    // the string is not in the list, no request is sent and nothing is reported.
                    List<String> resolutionList = getSupportedResolutions();
                    String indexString = command.second;
                    int index = 0;
                    // the device expects a 1-based index into the supported resolution list
                    for (index =1; index<= resolutionList.size(); index++ ){
                        if(indexString.equals(resolutionList.get(index-1))){
                            response = m_VisClient.setResolution(String.valueOf(index));
                            break;
                        }
                    }
                    break;

                case SET_DO_FOCUSING:
                    response = m_VisClient.startFocusing();
                    break;

                case SET_AUTO_FOCUS_MODE:
                    response = m_VisClient.setFocusContinues(Integer.parseInt(command.second) == 1);
                    break;

                case SET_MANUAL_FOCUS_MODE:
                    response = m_VisClient.setFocusAuto(Integer.parseInt(command.second) == 1);
                    break;

                case SET_MANUAL_FOCUS_VALUE:
                    response = m_VisClient.setFocusValue(command.second);
                    break;

                case SET_EXPOSURE_MODE:
                    response = m_VisClient.setExposureLock(Integer.parseInt(command.second) == 1);
                    break;

                case SET_EXPOSURE_VALUE:
                    response = m_VisClient.setExposureValue(command.second);
                    break;

                case SET_WHITE_BALANCE_MODE:
                    response = m_VisClient.setWhiteBalanceAuto(Integer.parseInt(command.second) == 1);
                    break;

                case SET_WHITE_BALANCE_VALUE:
                    response = m_VisClient.setWhiteBalanceValue(command.second);
                    break;

                case SET_ZOOM_LEVEL_VALUE:
                    response = m_VisClient.setZoomLevel(command.second);
                    break;

                case SET_SCENE_FILTER_VALUE:
                    response = m_VisClient.setFilterValue(command.second);
                    break;

                case SET_SCENE_ROTATE_VALUE:
                    response = m_VisClient.setRotate(Integer.parseInt(command.second) == 1);
                    break;

                case SET_PRIMARY_LIGHT_STATE:
                    response = m_VisClient.setLedMode(Integer.parseInt(command.second) == 1);
                    break;
                case SWITCH_CAM:
                    response = m_VisClient.setSwitchCam(command.second);
                    break;

                case CAM_POSITION:
                    // The same argument is used both as a string and as an integer, so it must be
                    // numeric; the resolution is fixed at 1280x720.
                    response = m_VisClient.setCamPosition(command.second,Integer.valueOf(command.second),"1280x720");
                    break;
            }

            // A null response, which happens for commands without a case or an unmatched
            // resolution, produces no success or failure report.
            if(response != null)
            {
                Log.d("json", String.valueOf(response));
                try {
                    // Status 0 means success, 1 means unauthorized and any other value is a
                    // failure carrying that code. A missing Status key throws a JSONException that
                    // is caught below, and then nothing is reported.
                    int ret = response.getInt("Status");
                    String message = "";
                    // Message is read only for non-zero statuses. If it is absent, the
                    // JSONException skips the report entirely.
                    if(ret != 0)
                        message = response.getString("Message");


                    if(ret == 0)
                    {
                        switch (command.first) {
                            case GET_CAMERA_STATUS:
                                try {
                                    // Decoding errors such as too few fields or bad hex are caught
                                    // here, so the poll is still reported as a success with
                                    // mCameraStatus only partly updated.
                                    handleCameraStatus(response);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            case GET_CAMERA_INFO:
                                handleCameraInfo(response);
                                Log.d("GET_CAMERA_INFO", String.valueOf(response));
                                break;
                            case SET_RESOLUTION:
                                // Writing the new resolution into the previous snapshot keeps the
                                // next status poll from raising a Resolution event for a change
                                // this client made itself.
                                if(lastCameraStatusList!=null)
                                    lastCameraStatusList[4] = command.second;
                                break;
                            case SWITCH_CAM:
                                if(lastCameraStatusList!=null) {
                                    try {
                                        // The response's resolution replaces the snapshot entry
                                        // for the same reason. If the key is missing, the
                                        // exception is logged and success is still reported.
                                        lastCameraStatusList[4] = response.get("resolution").toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        reportCommandSuccess(command.first);
                    }
                    else if(ret == 1)
                    {
                        reportCommandUnauthorized(command.first, message);
                    }
                    else
                    {
                        reportCommandFailed(command.first, ret, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String fwVersion() {
        String fwVersion = mTXTRecordInfo.get("fw_version");
        // Without a fw_version entry the method reports "0".
        return fwVersion != null ? fwVersion : "0";
    }

    @Override
    public int revision() {
        String revision = mTXTRecordInfo.get("revision");
        // A revision entry that is not numeric makes parseInt throw.
        return revision !=null ? Integer.parseInt(revision) : 0;
    }

    @Override
    public String model() {
        // The discovered service name takes precedence over the TXT model entry.
        if(mNsdServiceInfo != null) {
            return mNsdServiceInfo.getServiceName();
        }else{
            String model = mTXTRecordInfo.get("model");
            return model != null ? model : "Not Ready iDocCam";
        }
    }

    /**
     * A null serviceInfo clears the stored service and changes nothing else, so model() falls back
     * to the TXT entry.
     */
    public void setIpCamNetService(NsdServiceInfo serviceInfo){
        mNsdServiceInfo = serviceInfo;
        if(mNsdServiceInfo != null) {
            // getHost is dereferenced, so the service info must already be resolved. mIP and
            // mHttpPort feed the URLs built in prepareToWork and getStreamURL.
            mIP = mNsdServiceInfo.getHost().getHostAddress();
            mHttpPort = String.valueOf(mNsdServiceInfo.getPort());
            Map<String, byte[]> info = mNsdServiceInfo.getAttributes();
            // Attributes are merged into the existing map, so existing keys are overwritten and
            // other keys are kept.
            for(String key : info.keySet()){
                byte[] value_byte = info.get(key);
                // The TXT bytes are decoded with the platform default charset, and a key without a
                // value gives null bytes, which are stored as an empty string.
                String value = value_byte != null ? new String(value_byte) : "";
                mTXTRecordInfo.put(key, value);
                Log.d("mTXTRecordInfo", "key:" + key + " value:" + value);
            }
            // When the record has no attributes at all, the stream path and port fall back to the
            // fixed values in setVirtualService.
            if(info.keySet().size()==0){
                setVirtualService();
            }
        }
    }

    /**
     * Supplies only the two entries getStreamURL needs, so it can still build a stream URL without
     * TXT data.
     */
    public void setVirtualService(){
        mTXTRecordInfo.put("mjpeg_path", "/?action=stream");
        mTXTRecordInfo.put("mjpeg_port", "8080");
    }

    /**
     * The result is a decimal integer whose binary digits are read from least to most significant.
     * For "5" (binary 101), Resolution and FocusMode become true and AutoFocus becomes false.
     * Constants above the highest set bit keep their previous value. A number needing more bits
     * than there are constants, or a negative one (32 binary digits), indexes past the enum. A
     * null result makes parseInt throw.
     */
    private void handleCapabilities(String result, boolean remote) {

        String str = Integer.toBinaryString(Integer.parseInt(result));


        for (int i = str.length() - 1; i >= 0; i--) {
            boolean support = Integer.parseInt(String.valueOf(str.charAt(i))) == 1;
            if (remote) {
                // str.length() - 1 - i turns the character position into the bit's significance,
                // which is then used as the ordinal.
                Capability.values()[str.length() - 1 - i].setRemoteSupport(support, 1);
            } else {
                Capability.values()[str.length() - 1 - i].setSupport(support, 1);
            }
        }
    }

    /**
     * Works exactly like handleCapabilities but writes the camera 2 flags.
     */
    private void handleCapabilities2(String result, boolean remote) {
        String str = Integer.toBinaryString(Integer.valueOf(result));
        for (int i = str.length() - 1; i >= 0; i--) {
            boolean support = Integer.parseInt(String.valueOf(str.charAt(i))) == 1;
            if (remote) {
                Capability.values()[str.length() - 1 - i].setRemoteSupport(support, 2);
            } else {
                Capability.values()[str.length() - 1 - i].setSupport(support, 2);
            }
        }
    }

    /**
     * Fills only the camera 1 flags, remote ones from remote_capabilities and local ones from
     * capabilities.
     */
    private void parseCapabilities(Map<String, String> capabilities) {
        handleCapabilities(capabilities.get("remote_capabilities"), true);
        handleCapabilities(capabilities.get("capabilities"), false);
    }

    /**
     * The status string must have at least ten semicolon-separated fields, otherwise indexing
     * throws. All values are stored in mCameraStatus before any observer is notified, so getters
     * called from the callbacks already return the new state.
     */
    private void handleCameraStatus(JSONObject response) throws JSONException {
        String statusStiring = response.getString("key_status");
        String[] cameraStatusList = statusStiring.split(";");
        Log.d("cameraStatusList", response.getString("key_status"));
        // On the first poll the snapshot is the current list itself, so every comparison below is
        // equal and no events are raised.
        if(lastCameraStatusList == null){
            lastCameraStatusList = cameraStatusList;
        }

        String keyStatus = cameraStatusList[0];
        String focusStatus = cameraStatusList[1];
        String lightStatus = cameraStatusList[2];
        String exposureStatus = cameraStatusList[3];
        String resolutionStatus = cameraStatusList[4];
        String sceneStatus = cameraStatusList[5];
        String wbStatus = cameraStatusList[6];
        String zoomStatus = cameraStatusList[7];
        String codecStatus = cameraStatusList[8];
        String bitrateStatus = cameraStatusList[9];

        //keyStatus: hex digits 1..3 form the value
        int keyStatusValue = Integer.parseInt(keyStatus.substring(1, 2), 16) << 8
                | Integer.parseInt(keyStatus.substring(2, 3), 16) << 4
                | Integer.parseInt(keyStatus.substring(3, 4), 16);
        // For "0A1F" the first character is skipped and 0xA1F = 2591 is stored.
        mCameraStatus.put("KeyStatus", keyStatusValue);

        //focusStatus: first hex digit holds flags, the next three the value
        int focusFlagsValue = Integer.parseInt(focusStatus.substring(0, 1), 16);
        int focusValue = Integer.parseInt(focusStatus.substring(1, 2), 16) << 8
                | Integer.parseInt(focusStatus.substring(2, 3), 16) << 4
                | Integer.parseInt(focusStatus.substring(3, 4), 16);
        mCameraStatus.put("FocusValue", focusValue);
        // For "C0FA" the flag digit 0xC gives auto 1, continuous 1 and focusing 0, and the value
        // is 0x0FA = 250.
        mCameraStatus.put("FocusIsAuto", (focusFlagsValue & 8) >> 3);
        mCameraStatus.put("FocusIsContinues", (focusFlagsValue & 4) >> 2);
        mCameraStatus.put("FocusIsFocusing", (focusFlagsValue & 2) >> 1);

        //lightStatus: hex value
        int ledMode = Integer.parseInt(lightStatus, 16);
        // The whole field is parsed as hex, so a field such as "1" stores 1.
        mCameraStatus.put("LightIsOn", ledMode);

        //exposureStatus: first hex digit holds lock flag and high bits, second the low bits
        int exposureFlagsValue = Integer.parseInt(exposureStatus.substring(0, 1), 16);
        int exposureValue = Integer.parseInt(exposureStatus.substring(1, 2), 16);
        // For "A5" the flag digit 0xA gives lock 1, and the value is (2 << 4) | 5 = 37, so values
        // range from 0 to 127.
        mCameraStatus.put("ExposureValue", ((exposureFlagsValue & 7) << 4) | exposureValue);
        mCameraStatus.put("ExposureIsLock", (exposureFlagsValue & 8) >> 3);

        //resolutionStatus: resolution string as is
        mCameraStatus.put("CurrentResolution", resolutionStatus);

        //sceneStatus: hex flags for rotation and filter
        int sceneFlagsValue = Integer.parseInt(sceneStatus, 16);
        // For "1B" (27), rotate is (27 & 8) >> 3 = 1, and the filter is (27 & 7) + (16 >> 1) = 3 +
        // 8 = 11; bit 16 contributes 8 to the filter.
        mCameraStatus.put("SceneIsRotate", (sceneFlagsValue & 8) >> 3);
        mCameraStatus.put("SceneFilterValue", (sceneFlagsValue & 7) + ((sceneFlagsValue & 16) >> 1));

        //wbStatus: first hex digit holds auto flag and high bits, the next three the rest of the value
        int wbFlagsValue = Integer.parseInt(wbStatus.substring(0, 1), 16);
        // For "9B54" the flag digit 9 gives auto 1, and the value is (1 << 12) + 0xB54 = 4096 +
        // 2900 = 6996.
        int wbValue = (wbFlagsValue & 7) << 12
                | Integer.parseInt(wbStatus.substring(1, 2), 16) << 8
                | Integer.parseInt(wbStatus.substring(2, 3), 16) << 4
                | Integer.parseInt(wbStatus.substring(3, 4), 16);
        mCameraStatus.put("WhiteBalanceValue", wbValue);
        mCameraStatus.put("WhiteBalanceIsAuto", (wbFlagsValue & 8) >> 3);

        //zoomStatus: first digit is the zoom level
        String zoomLevel = zoomStatus.substring(0, 1);
        // Only the first character is used, read as a decimal digit, so levels range from 0 to 9.
        int curZoomLevel = Integer.parseInt(zoomLevel);
        mCameraStatus.put("ZoomLevel", curZoomLevel);

        //codecStatus: decimal value
        int codec = Integer.parseInt(codecStatus);
        // Codec and bitrate are decimal, unlike the hex fields above.
        mCameraStatus.put("Codec", codec);

        //bitrateStatus: decimal value
        int bitrate = Integer.parseInt(bitrateStatus);
        mCameraStatus.put("Bitrate", bitrate);

        // Each field that changed raises one event per observer, and key and bitrate changes raise
        // none.
        if(mCameraObservers.size() != 0) {
            for (ICNetCameraObserver o : mCameraObservers) {
                if (!keyStatus.equals(lastCameraStatusList[0])) {
                    // key status changes raise no property event
                }

                if (!focusStatus.equals(lastCameraStatusList[1])) {
                    o.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Focus));
                }

                if(!lightStatus.equals(lastCameraStatusList[2])) {
                    o.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Light));
                }

                if (!exposureStatus.equals(lastCameraStatusList[3])) {
                    o.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Exposure));
                }

                if(!resolutionStatus.equals(lastCameraStatusList[4])) {
                    o.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(), DocCam.CameraProperty.Resolution));
                }

                if(!sceneStatus.equals(lastCameraStatusList[5])) {
                    o.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(),DocCam.CameraProperty.Scene));
                }

                if( !wbStatus.equals(lastCameraStatusList[6])) {
                    o.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(),DocCam.CameraProperty.WhiteBalance));
                }

                if(!zoomLevel.equals(lastCameraStatusList[7])) {
                    o.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(),DocCam.CameraProperty.Zoom));
                }

                if(!codecStatus.equals(lastCameraStatusList[8])) {
                    o.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(getUUID(),DocCam.CameraProperty.Codec));
                }

                if(!bitrateStatus.equals(lastCameraStatusList[9])) {
                    // bitrate changes raise no property event
                }
            }
            // The snapshot is replaced only when observers are registered. Without observers it
            // keeps an older list, and the first poll after an observer registers can report
            // changes made in the meantime.
            if(lastCameraStatusList != cameraStatusList){
                lastCameraStatusList = cameraStatusList;
            }
        }
    }

    /**
     * Adds only keys that are missing from mTXTRecordInfo, so values from the discovery record
     * take precedence and later info responses do not overwrite earlier ones.
     */
    private void handleCameraInfo(JSONObject response) {
        Iterator<String> keys = response.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                if (!mTXTRecordInfo.containsKey(key)) {
                    if(key.contains("resolution_list")){
                        StringBuilder item = new StringBuilder();
                        // The cast expects a JSONArray. An array of "1920x1080" and "1280x720" is
                        // stored as "1920x1080,1280x720", which is the form
                        // getSupportedResolutions splits.
                        JSONArray jKey = (JSONArray)response.get(key);
                        for(int i=0; i<jKey.length(); i++){
                            item.append(jKey.get(i));
                            if(i<jKey.length() - 1){
                                item.append(",");
                            }
                        }
                        String value = item.toString();
                        mTXTRecordInfo.put(key, value);
                    }else {
                        String value = response.get(key).toString();
                        mTXTRecordInfo.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException ends the loop early; keys already copied stay in the map.
            e.printStackTrace();
        }
    }

    /**
     * Updates only CurrentResolution from field 4, so the status string needs at least five
     * fields, and no observers are notified.
     */
    private void handleCameraResolution(JSONObject response) {
        String statusStiring;
        try {
            statusStiring = response.getString("key_status");
            String[] cameraStatusList = statusStiring.split(";");
            Log.d("cameraStatusList", response.getString("key_status"));
            String resolutionStatus = cameraStatusList[4];
            mCameraStatus.put("CurrentResolution", resolutionStatus);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean prepareToWork()
    {
        // mIP and mHttpPort must already be set, normally by setIpCamNetService.
        String url = "http://" + mIP + ":" + mHttpPort +"/";
        Log.d(TAG, "prepareToWork");
        m_VisClient = new VisualizerClient(url);
        m_VisClient.setUser(mAccount.first, mAccount.second);

        // The account check is only queued. The client is created first, so sendCommand has it
        // when the command is sent.
        queueCommand(ICNetCamera.COMMAND.CHECK_ACCOUNT);

        return super.prepareToWork();
    }

    @Override
    public void release()
    {
        // Clearing the client after the superclass release makes any later sendCommand call return
        // without doing anything.
        super.release();
        Log.d(TAG, "release");
        if(m_VisClient != null)
        {
            m_VisClient = null;
        }
    }

}
