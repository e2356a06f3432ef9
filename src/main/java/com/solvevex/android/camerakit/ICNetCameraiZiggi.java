/*
 * Adapts a network camera found through NSD service discovery to the ICNetCamera interface,
 * talking to it over HTTP through an iZiggiClient. The NsdServiceInfo setters copy the TXT-record
 * attributes into mTXTRecordInfo, which later feeds model(), fwVersion(), revision() and
 * getStreamURL(). prepareToWork creates the client and queues the first queries; each queued
 * command is carried out in sendCommand, which parses the JSON reply and stores the results in
 * mCameraStatus and mCameraInfo. The getters read those maps, and handleReturnCameraStatus also
 * pushes changes to three LiveData objects and to the registered observers.
 */
package com.solvevex.android.camerakit;

import android.net.nsd.NsdServiceInfo;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.solvevex.android.camerakit.DocCam.CameraProperty;
import com.solvevex.android.camerakit.DocCam.CameraPropertyChangedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICNetCameraiZiggi extends ICNetCamera {

    /**
     * Up to four discovered services can describe the same camera; model() prefers their names in
     * the order stream, device, device setting, camera setting.
     */
    private NsdServiceInfo mDeviceNsdInfo;
    private NsdServiceInfo mCamSettingNsdInfo;
    private NsdServiceInfo mDevSettingNsdInfo;
    private NsdServiceInfo mStreamNsdInfo;

    /**
     * Created only by prepareToWork and cleared by release; sendCommand drops every command while
     * this is null.
     */
    private iZiggiClient m_iZiggiClient;

    /**
     * Only read when the client is created, so credentials set by setAccount after prepareToWork
     * do not reach the existing client.
     */
    private Pair<String, String> mAccount = new Pair<>("", "");
    /**
     * Declared raw: the first two hold Boolean values, liveDataExposure holds Integer values;
     * initLiveData posts their starting values.
     */
    private final MutableLiveData liveDataExposureLock = new MediatorLiveData();
    private final MutableLiveData liveDataFocusing = new MediatorLiveData();
    private final MutableLiveData liveDataExposure = new MediatorLiveData();
    /**
     * Suppresses observer notifications on the first status parse, when mCameraStatus has no
     * earlier values to compare with.
     */
    private boolean firstTime = true;


    ICNetCameraiZiggi(String ip) {
        super(ip);
        initLiveData();
    }

    /**
     * Passing null only clears the field and leaves earlier TXT entries in place; keys seen before
     * are overwritten with the new values.
     */
    public void setDeviceNetService(NsdServiceInfo nsdServiceInfo) {
        mDeviceNsdInfo = nsdServiceInfo;

        if (mDeviceNsdInfo != null) {
            Map<String, byte[]> source = mDeviceNsdInfo.getAttributes();
            for (String key : source.keySet()) {
                // As in setStreamNetService, a key without a value has a null entry and is not
                // copied.
                if (source.get(key) == null) {
                    continue;
                }
                mTXTRecordInfo.put(key, new String(source.get(key)));
            }
        }
    }

    public void setCamSettingNetService(NsdServiceInfo nsdServiceInfo) {
        mCamSettingNsdInfo = nsdServiceInfo;
    }

    public void setDevSettingNetService(NsdServiceInfo nsdServiceInfo) {
        mDevSettingNsdInfo = nsdServiceInfo;
    }

    public void setStreamNetService(NsdServiceInfo nsdServiceInfo) {
        mStreamNsdInfo = nsdServiceInfo;

        if (mStreamNsdInfo != null) {
            Map<String, byte[]> source = mStreamNsdInfo.getAttributes();
            for (String key : source.keySet()) {
                // The byte value is decoded with the platform default charset. A key with no value
                // is skipped.
                if (source.get(key) == null) {
                    continue;
                }
                String value = new String(source.get(key));
                mTXTRecordInfo.put(key, value);
            }

            // A stream service with an empty TXT record gets the defaults from setVirtualService,
            // so getStreamURL still yields port 8080, path "/" and query "action=stream".
            if (source.size() == 0) {
                setVirtualService();
            }
        }
    }

    /**
     * Overwrites any model, param and path values already taken from a TXT record.
     */
    public void setVirtualService() {
        mTXTRecordInfo.put("model", "iZiggi");
        mTXTRecordInfo.put("param", "action=stream");
        mTXTRecordInfo.put("path", "/");
    }

    @Override
    public String model() {
        if (mStreamNsdInfo != null) {
            return mStreamNsdInfo.getServiceName();
        } else if (mDeviceNsdInfo != null) {
            return mDeviceNsdInfo.getServiceName();
        } else  if (mDevSettingNsdInfo != null) {
            return mDevSettingNsdInfo.getServiceName();
        }  else  if (mCamSettingNsdInfo != null) {
            return mCamSettingNsdInfo.getServiceName();
        } else {
            // The TXT "model" entry is only consulted when no service info has been set at all.
            String modelName = mTXTRecordInfo.get("model");
            if (modelName != null) {
                return modelName;
            }

            return "Not Ready iZiggi";
        }
    }

    @Override
    public int revision() {
        if (mTXTRecordInfo.get("revision") != null) {
            // A non-numeric "revision" entry makes parseInt throw NumberFormatException.
            return Integer.parseInt(String.valueOf(mTXTRecordInfo.get("revision")));
        }
        return super.revision();
    }

    @Override
    public String fwVersion() {
        // The key is upper-case and can come from a TXT record or from the GET_CAMERA_INFO reply
        // copied in by handleCameraInfo.
        String version = mTXTRecordInfo.get("FIRMWARE");
        if (version != null) {
            return version;
        }
        return super.fwVersion();
    }

    @Override
    public boolean prepareToWork() {
        // The client is built once; later calls only queue the startup queries again.
        if (m_iZiggiClient == null) {
            String url = "http://" + mIP + "/";
            m_iZiggiClient = new iZiggiClient(url);
            m_iZiggiClient.setUser(mAccount.first, mAccount.second);
        }
        // The resolution list is queued before info, status and resolution so that
        // getSupportedResolutions is filled early; GET_RESOLUTION is queued twice here because
        // GET_CAMERA_STATUS queues it again.
        queueCommand(COMMAND.GET_RESOLUTION_LIST);
        queueCommand(COMMAND.GET_CAMERA_INFO);
        queueCommand(COMMAND.GET_CAMERA_STATUS);
        queueCommand(COMMAND.GET_RESOLUTION);
        queueCommand(COMMAND.CHECK_ACCOUNT);
        return super.prepareToWork();
    }

    @Override
    public void release() {
        super.release();
        if (m_iZiggiClient != null) {
            m_iZiggiClient = null;
        }
    }

    @Override
    protected void sendCommand(Pair<COMMAND, String> command) {
        if (m_iZiggiClient == null) {
            return;
        }

        JSONObject result = null;
        switch (command.first) {
            // CHECK_ACCOUNT reuses the resolution-list request just to learn the reply status; the
            // second switch has no case for it, so a status 1 reply becomes
            // reportCommandUnauthorized.
            case CHECK_ACCOUNT:
                result = m_iZiggiClient.listResolutions();
                Log.d("CHECK_ACCOUNT", String.valueOf(result));
                break;
            case GET_CAMERA_INFO:
                result = m_iZiggiClient.getFWVersion();
                break;
            case GET_CAMERA_STATUS:
                result = m_iZiggiClient.getAllStatus();
                // Every status refresh also schedules a resolution refresh.
                queueCommand(COMMAND.GET_RESOLUTION);
                break;
            case GET_RESOLUTION_LIST:
                result = m_iZiggiClient.listResolutions();
                break;
            case GET_RESOLUTION:
                result = m_iZiggiClient.getResolution();
                break;
            case SET_RESOLUTION:
                result = m_iZiggiClient.setResolution(command.second);
                break;
            case SET_DO_FOCUSING:
                result = m_iZiggiClient.initFocus();
                break;
            case SET_EXPOSURE_MODE:
                result = m_iZiggiClient.setAutoExposure(command.second);
                break;
            case SET_UTILITY_FREQUENCY:
                result = m_iZiggiClient.setPowerFreq(command.second);
                break;
            case SET_EXPOSURE_VALUE:
                result = m_iZiggiClient.setExposure(command.second);
                break;
            // Commands without a case leave result null and are neither reported as success nor as
            // failure.
            default:
                break;
        }

        // A null reply from the client also ends the command without any report.
        if (result == null) {
            return;
        }

        int status = 0;
        String msg = "";
        try {
            // "Status" takes precedence over "login"; if the reply has neither, or a non-zero
            // status has no "Message", the JSONException ends the command with no report.
            status = result.has("Status") ? result.getInt("Status") : result.getInt("login");
            if (status != 0) {
                msg = result.getString("Message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Status 0 means success, 1 means the account was rejected, any other value is reported as
        // a failure with that code.
        if (status == 0) {
            switch (command.first) {
                case GET_CAMERA_INFO:
                    handleCameraInfo(result);
                    break;
                case GET_RESOLUTION_LIST:
                    handleReturnCameraResolutionList(result);
                    break;
                case GET_RESOLUTION:
                    handleReturnCameraResolution(result);
                    break;
                case GET_CAMERA_STATUS:
                    Log.d("cameraStatusList", result.toString());
                    handleReturnCameraStatus(result);
                    break;
                default:
            }
            // Success is reported only after the handler has stored the data, so listeners reading
            // the getters see the new values.
            reportCommandSuccess(command.first);
        } else if (status == 1) {
            reportCommandUnauthorized(command.first, msg);
        } else {
            reportCommandFailed(command.first, status, msg);
        }
    }

    @Override
    public void setAccount(Pair<String, String> accouPair) {
        mAccount = accouPair;
    }

    @Override
    public Pair<String, String> getAccount() {
        return mAccount;
    }

    /**
     * Keys already in mTXTRecordInfo are skipped, so TXT-record values and the first reply win
     * over later replies. A JSONException stops the loop but keeps the keys copied before it.
     */
    private void handleCameraInfo(JSONObject info) {
        Iterator<String> iter = info.keys();
        String key = "";
        Object value;
        try {
            while (iter.hasNext()) {
                key = iter.next();
                if (mTXTRecordInfo.containsKey(key)) {
                    continue;
                }
                // Arrays under a key containing "resolution_list" are joined with commas, e.g.
                // ["640x480","1280x720"] becomes "640x480,1280x720"; a non-array value there
                // throws ClassCastException, which is not caught.
                if (key.contains("resolution_list")) {
                    StringBuilder sb = new StringBuilder();
                    JSONArray jArray = (JSONArray) info.get(key);
                    for (int i = 0; i < jArray.length(); i++) {
                        sb.append(jArray.get(i));
                        if(i < jArray.length() - 1){
                            sb.append(",");
                        }
                    }
                    mTXTRecordInfo.put(key, sb.toString());
                } else {
                    // Other values are stored as their toString form, so nested objects become
                    // their JSON text.
                    value = info.get(key);
                    mTXTRecordInfo.put(key, value.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void handleReturnCameraResolution(JSONObject json) {
        String resolution = null;
        try {
            resolution = json.getString("Resolution");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A reply without "Resolution" stores an empty string, which getCurrentResolution returns
        // as is.
        if (resolution == null) {
            resolution = "";
        }

        mCameraStatus.put("Resolution", resolution);
    }

    private void handleReturnCameraResolutionList(JSONObject json) {
        List<String> resList = new ArrayList<>();

        try {
            JSONArray array = json.getJSONArray("resolutions");
            if (array != null) {
                for (int i = 0; i< array.length(); i++){
                    // All whitespace is removed, so " 1280 x 720 " becomes "1280x720" before
                    // sorting.
                    resList.add(array.getJSONObject(i).getString("resolution").trim().replaceAll("\\s",""));
                }

                // Sorts the strings in descending order
                Collections.sort(resList, new Comparator<String>() {
                    // Each entry must be digits, "x", digits; any other form throws an unchecked
                    // exception that the JSONException handler does not catch. Example: 1920x1080
                    // gives 2073600 and 1280x720 gives 921600, so 1920x1080 sorts first.
                    public int compare(String item1, String item2) {
                        String[] split1 = item1.split("x");
                        String[] split2 = item2.split("x");
                        int pixel1 = Integer.parseInt(split1[0]) * Integer.parseInt(split1[1]);
                        int pixel2 = Integer.parseInt(split2[0]) * Integer.parseInt(split2[1]);
                        return  pixel2 - pixel1;
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stored even when parsing failed: a missing "resolutions" key stores an empty list, and
        // an error midway stores the entries read so far, unsorted.
        mCameraInfo.put("resolutions", resList);
    }

    private void handleReturnCameraStatus(JSONObject data)  {
        // Fields are read in order, so a missing key leaves it and every later field at 0, and
        // those zeros are stored below. Example: no "Focus Mode" keeps exposure but sets
        // focusMode, focusingStatus, powerFreq and exposureMode to 0.
        int exposure = 0, focusingStatus = 0, focusMode = 0, powerFreq = 0, exposureMode = 0;

        try {
            exposure = data.getInt("Exposure");
            focusMode = data.getInt("Focus Mode");
            focusingStatus = data.getInt("Focus Status");
            powerFreq = data.getInt("Power Frequency");
            exposureMode = data.getInt("Auto Exposure");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean currentFocusing = focusingStatus > 0 ? true : false;
        // postValue applies asynchronously, so getValue can still be null until initLiveData's
        // posts reach the main thread; updates are skipped until then. Values are posted only on
        // change.
        if (liveDataFocusing.getValue() != null) {
            if (!(boolean) liveDataFocusing.getValue()) {
                if (currentFocusing) {
                    liveDataFocusing.postValue(true);
                }
            } else {
                if (! currentFocusing) {
                    liveDataFocusing.postValue(false);
                }
            }
        }

        boolean currentExposureMode = exposureMode > 0 ? true : false;
        if (liveDataExposureLock.getValue() != null) {
            // The lock value is true when "Auto Exposure" is above zero, the same condition
            // getExposureMode reports as manual.
            if ((boolean) liveDataExposureLock.getValue() != currentExposureMode) {
                liveDataExposureLock.postValue(exposureMode > 0 ? true : false);
            }
        }

        if (liveDataExposure.getValue() != null) {
            if ((int) liveDataExposure.getValue() != exposure) {
                liveDataExposure.postValue(exposure);
            }
        }

        // Observers must be told before the puts below overwrite the previous values they are
        // compared with. Changes of "Exposure" and "Auto Exposure" both raise
        // CameraProperty.Exposure, so one reply can fire two Exposure events per observer; a
        // "Focus Mode" change fires none.
        for (ICNetCameraObserver observer : mCameraObservers) {
            if (firstTime) break;

            if (! Objects.equals(mCameraStatus.get("Exposure"), exposure)) {
                observer.onPropertyChanged(new CameraPropertyChangedEvent(getUUID(), CameraProperty.Exposure));
            }

            if (! Objects.equals(mCameraStatus.get("Focus Status"), focusingStatus)) {
                observer.onPropertyChanged(new CameraPropertyChangedEvent(getUUID(), CameraProperty.Focus));
            }

            if (! Objects.equals(mCameraStatus.get("Power Frequency"), powerFreq)) {
                observer.onPropertyChanged(new CameraPropertyChangedEvent(getUUID(), CameraProperty.UtilityFrequency));
            }

            if (! Objects.equals(mCameraStatus.get("Auto Exposure"), exposureMode)) {
                observer.onPropertyChanged(new CameraPropertyChangedEvent(getUUID(), CameraProperty.Exposure));
            }
        }

        // Values are stored as boxed Integers, which the getters cast back and Objects.equals
        // compares on the next reply.
        mCameraStatus.put("Exposure", exposure);
        mCameraStatus.put("Focus Mode", focusMode);
        mCameraStatus.put("Focus Status", focusingStatus);
        mCameraStatus.put("Power Frequency", powerFreq);
        mCameraStatus.put("Auto Exposure", exposureMode);

        firstTime = false;
    }

    /**
     * Called from the constructor; postValue rather than setValue allows construction off the main
     * thread.
     */
    private void initLiveData() {
        liveDataFocusing.postValue(false);
        liveDataExposureLock.postValue(false);
        liveDataExposure.postValue(0);
    }

    /**
     * Scene rotation, manual focus, primary light, white balance, zoom and filter report no
     * support here; their getters return fixed values and their setters do nothing.
     */
    @Override
    public boolean isSupportDeviceSceneRotateControl() {
        return false;
    }

    @Override
    public boolean isDeviceSceneRotate() {
        return false;
    }

    @Override
    public void setDeviceSceneRotate(boolean enable) {
    }

    @Override
    public boolean isSupportAutoFocusModeControl() {
        return true;
    }

    @Override
    public void setAutoFocusMode(AutoFocusMode mode) {
    }

    @Override
    public AutoFocusMode getAutoFocusMode() {
        // Any value above zero means continuous; an unset or zero value reports once.
        Integer focusMode = (Integer) mCameraStatus.get("Focus Mode");
        if (focusMode != null && focusMode > 0) {
            return AutoFocusMode.continuous;
        }

        return AutoFocusMode.once;
    }

    @Override
    public FocusingStatus getFocusingStatus() {
        Integer status = (Integer) mCameraStatus.get("Focus Status");
        // Unknown until the first status reply, in which case idle is returned.
        if (status != null && status > 0) {
            return FocusingStatus.focusing;
        }

        return FocusingStatus.idle;
    }

    @Override
    public boolean isSupportManualFocusMode() {
        return false;
    }

    @Override
    public boolean isSupportPrimaryLight() {
        return false;
    }

    @Override
    public boolean isSupportPrimaryLightControl() {
        return false;
    }

    @Override
    public PrimaryLightState getPrimaryLightState() {
        return PrimaryLightState.unknown;
    }

    @Override
    public void setPrimaryLightState(PrimaryLightState state) {
    }

    @Override
    public boolean isSupportResolutionControl() {
        return true;
    }

    @Override
    public String getCurrentResolution() {
        String resolution = (String) mCameraStatus.get("Resolution");
        if (resolution != null) {
            return resolution;
        }

        return "";
    }

    @Override
    public List<String> getSupportedResolutions() {
        // Returns a new list on each call, so callers may change it without touching mCameraInfo.
        List<String> resolutions = new ArrayList<>();
        ArrayList<Object> resList = (ArrayList<Object>) mCameraInfo.get("resolutions");
        if (resList != null) {
            for (Object resString : resList) {
                resolutions.add(resString.toString());
            }
        }
        return resolutions;
    }

    // The device uses exposure steps 1..15 with 8 as the neutral value
    @Override
    public int getExposureValue(ValueType type) {
        // Results are shifted so the neutral step reads 0: minimum gives -7, maximum gives 7, and
        // a current device value of 10 gives 2. Before any status reply, current reads 0.
        int exposure = 8;

        switch (type) {
            case minimum:
                exposure = 1;
                break;

            case maximum:
                exposure = 15;
                break;

            case current:
                Integer value = (Integer) mCameraStatus.get("Exposure");
                if (value != null) {
                    exposure = value;
                }
                break;

            default:
        }

        return exposure - 8;
    }

    @Override
    public void setExposureValue(int value) {
        // Converts back to device steps, e.g. -7 is sent as 1 and 7 as 15; no range check is done
        // here.
        queueCommand(COMMAND.SET_EXPOSURE_VALUE, String.valueOf(value + 8));
    }

    @Override
    public ExposureMode getExposureMode() {
        Integer autoExposure = (Integer) mCameraStatus.get("Auto Exposure");
        // Unset status reads as auto.
        if (autoExposure != null && autoExposure > 0) {
            return ExposureMode.manual;
        }

        return ExposureMode.auto;
    }

    @Override
    public void setExposureMode(ExposureMode mode) {
        // The mode's string value is sent to the device unchanged.
        queueCommand(COMMAND.SET_EXPOSURE_MODE, mode.getStringValue());
    }

    @Override
    public boolean isSupportWhiteBalanceValue() {
        return false;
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
    public WhiteBalanceMode getWhiteBalanceMode() {
        return WhiteBalanceMode.unknown;
    }

    @Override
    public void setWhiteBalanceMode(WhiteBalanceMode mode) {
    }

    @Override
    public boolean isSupportUtilityFrequency() {
        return true;
    }

    @Override
    public UtilityFrequency getUtilityFrequency() {
        Integer powerFreq = (Integer) mCameraStatus.get("Power Frequency");
        // Any value above zero means 50 Hz; zero or an unset status reads as 60 Hz.
        if (powerFreq != null && powerFreq > 0) {
            return UtilityFrequency.hz50;
        }

        return UtilityFrequency.hz60;
    }

    @Override
    public boolean isSupportUtilityFrequencyControl() {
        return true;
    }

    @Override
    public void setUtilityFrequency(UtilityFrequency freq) {
        queueCommand(COMMAND.SET_UTILITY_FREQUENCY, freq.getStringValue());
    }

    /**
     * Zoom and filter are unsupported: their getters return 0 and their setters do nothing.
     */
    @Override
    public boolean isSupportDeviceSceneZoomControl() {
        return false;
    }

    @Override
    public int getDeviceSceneZoom(ValueType valueType) {
        return 0;
    }

    @Override
    public void setDeviceSceneZoom(int ratio) {
    }

    @Override
    public boolean isSupportDeviceSceneFilterControl() {
        return false;
    }

    @Override
    public void setDeviceSceneFilter(int filter) {
    }

    @Override
    public int getDeviceSceneFilter() {
        return 0;
    }

    @Override
    public int getWhiteBalanceValue(ValueType valueType) {
        return 0;
    }

    @Override
    public void setWhiteBalanceValue(int kelvin) {
    }

    @Override
    public void setManualFocusMode(ManualFocusMode mode) {
    }

    @Override
    public ManualFocusMode getManualFocusMode() {
        return ManualFocusMode.unknown;
    }

    @Override
    public int getManualFocusValue(ValueType valueType) {
        return 0;
    }

    @Override
    public void setManualFocusValue(int step) {
    }

    @Override
    public String getStreamURL(Stream streamType) {
        // The stream type is ignored and the port is fixed at 8080. Path and param must come from
        // a TXT record or setVirtualService; a missing one is concatenated as the text "null".
        String path = mTXTRecordInfo.get("path");
        String param = mTXTRecordInfo.get("param");

        return "http://" + mIP + ":8080" + path + "?" + param;
    }

    @Override
    public MutableLiveData getBooleanLiveData(CameraProperty cameraProperty) {
        // Exposure maps to the boolean lock state here but to the step value in
        // getIntegerLiveData; other properties return null.
        switch (cameraProperty) {
            case Focusing:
                return liveDataFocusing;

            case Exposure:
                return liveDataExposureLock;

            default:
                return null;
        }
    }

    @Override
    public MutableLiveData getIntegerLiveData(CameraProperty cameraProperty) {
        switch (cameraProperty) {
            case Exposure:
                return liveDataExposure;

            default:
                return null;
        }
    }
}
