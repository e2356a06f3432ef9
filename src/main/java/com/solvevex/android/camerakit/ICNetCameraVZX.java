/*
 * Controls a network camera through a VZXClient HTTP client and mirrors its state for the app.
 * Device attributes come from a discovered NSD service or from fixed virtual values, and the
 * camera-info reply can later overwrite them. prepareToWork builds the client and queues the first
 * status, info and account requests, and sendCommand turns each command pair into one client
 * request, passing status and info replies to their parsers when the reply's Status is 0.
 * handleCameraStatus decodes the packed status string into mCameraStatus, posts changed values to
 * LiveData and notifies observers of fields that differ from the previous reply; the getters read
 * those decoded values, while the setters only queue commands. getStreamURL decides which
 * resolution list applies, and setKeyLock can repeat a key-lock request on a timer.
 */
package com.solvevex.android.camerakit;

import android.net.nsd.NsdServiceInfo;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on ICNetCamera's mTXTRecordInfo (device attribute strings), mCameraStatus (decoded status
 * values), mIP, mHttpPort, observer list and command queue; every value written here is read back
 * by the getters further down.
 */
public class ICNetCameraVZX extends ICNetCamera {

    // NsdService
    private NsdServiceInfo mNsdServiceInfo;

    /**
     * User name and password handed to the client in prepareToWork; setAccount only stores a new
     * pair, so an existing client keeps its old credentials until prepareToWork runs again.
     */
    private Pair<String, String> mAccount = new Pair<>("", "");

    /**
     * Set by getStreamURL: true after an H264 URL was requested and false after an MJPEG one; it
     * selects the list getSupportedResolutions returns and how SET_RESOLUTION encodes the size.
     */
    private boolean isH264Stream = false;
    /**
     * Written by checkKeyStatus while a status reply is parsed and read by getUtilityFrequency;
     * volatile so that readers on other threads see the latest value.
     */
    private volatile ICCamera.UtilityFrequency mUtilityFrequency = ICCamera.UtilityFrequency.hz60;


    /**
     * Observable copies of selected status values, seeded by initLiveData; handleCameraStatus
     * updates one only when the newly decoded value differs, and the two LiveData getters hand
     * them out by property.
     */
    private final MutableLiveData liveDataLight = new MediatorLiveData<>();
    private final MutableLiveData liveDataExposureLock = new MediatorLiveData<>();
    /**
     * Holds true when white balance is manual (auto bit clear), not when it is auto.
     */
    private final MutableLiveData liveDataWBLock = new MediatorLiveData<>();
    /**
     * Holds true when focus is manual, that is when the auto bit of the focus field is 0.
     */
    private final MutableLiveData liveDataMF = new MediatorLiveData<>();
    private final MutableLiveData liveDataAFC = new MediatorLiveData<>();
    private final MutableLiveData liveDataFocusing = new MediatorLiveData<>();
    private final MutableLiveData liveDataExposure = new MediatorLiveData<>();
    private final MutableLiveData liveDataWB = new MediatorLiveData<>();
    private final MutableLiveData liveDataFocus = new MediatorLiveData<>();

    /**
     * Repeats the key-lock request while a positive mode is active; null whenever no repetition
     * runs.
     */
    private Timer mTimerForKeyLock;
    /**
     * Mode sent on each timer run; it is read again on every run, so calling setKeyLock with
     * another positive value changes what is sent without restarting the timer.
     */
    private int mKeyLock;

    /**
     * Created in prepareToWork and cleared in release; sendCommand does nothing while it is null.
     */
    private VZXClient m_VZXClient;


    /**
     * Takes the address from the resolved host and copies every TXT attribute into mTXTRecordInfo,
     * decoding the bytes with the platform default charset and storing a null value as an empty
     * string. Passing null only clears the stored service and leaves the IP and earlier attributes
     * unchanged.
     */
    public void setIpCamNetService(NsdServiceInfo serviceInfo) {
        mNsdServiceInfo = serviceInfo;
        if (mNsdServiceInfo != null) {
            mIP = mNsdServiceInfo.getHost().getHostAddress();

            Map<String, byte[]> infoMap = mNsdServiceInfo.getAttributes();
            for (String key : infoMap.keySet()) {
                String value = infoMap.get(key) != null ? new String(infoMap.get(key)) : "";
                mTXTRecordInfo.put(key, value);
                Log.d("mTXTRecordInfo", "key:" + key + " value:" + value);
            }
        }
    }

    // Fills the TXT record info with fixed values for a virtual camera
    public void setVirtualService() {
        mTXTRecordInfo.put("model", "VZ-X");
        mTXTRecordInfo.put("revision", "1");
        mTXTRecordInfo.put("fw_version", "0423");

        // The order of the H264 list matters, because SET_RESOLUTION sends a 1-based position:
        // 1920x1080 is sent as 1 and 1600x1200 as 2.
        mTXTRecordInfo.put("h264_path", "/live");
        mTXTRecordInfo.put("h264_port", "554");
        mTXTRecordInfo.put("h264_resolution_list", "1920x1080,1600x1200");

        mTXTRecordInfo.put("mjpeg_path", "/?action=stream");
        mTXTRecordInfo.put("mjpeg_port", "8080");
        mTXTRecordInfo.put("mjpeg_resolution_list", "1280x720");

        // Ranges use the form "min;max", which the value getters split on ';'; for example "1;15"
        // gives an exposure minimum of 1 and a maximum of 15.
        mTXTRecordInfo.put("ev_range", "1;15");
        mTXTRecordInfo.put("wb_range", "2000;12000");
        mTXTRecordInfo.put("focus_range", "150;450");
        mTXTRecordInfo.put("zoom_range", "0;4");
        mTXTRecordInfo.put("filters_range", "0;5");
        mTXTRecordInfo.put("bitrate_range", "1;10");
    }


    /**
     * Seeds the LiveData fields at once, because handleCameraStatus skips any LiveData whose value
     * is still null and can only start updating them after these posts are applied.
     */
    ICNetCameraVZX(String uuid) {
        super(uuid);
        initLiveData();
    }

    /**
     * Status fields from the previous reply, compared field by field to find changes; null until
     * the first reply, which is taken as the baseline and so raises no events.
     */
    private String[] lastCameraStatusList;

    /**
     * Decodes one status reply whose key_status holds ten ';'-separated fields in the order listed
     * below, each with its own hex or decimal encoding. Only the JSON lookup is caught, so a reply
     * with fewer than ten fields throws ArrayIndexOutOfBoundsException and a malformed digit
     * throws NumberFormatException.
     */
    private void handleCameraStatus(JSONObject obj) {

        String[] CameraStatusList;
        try {
            // A missing key_status makes getString throw, and the method returns before any state
            // changes.
            CameraStatusList = obj.getString("key_status").split(";");
            Log.d("cameraStatusList", obj.getString("key_status"));
            //[key_status, focus_status, light_status, exposure_status, current_resolution, filter_status, wb_status, zoom_status, codec_status, bitrate_status]
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String keyStatusStr = CameraStatusList[0];
        String focusStatusStr = CameraStatusList[1];
        String lightStatusStr = CameraStatusList[2];
        String exposureStatusStr = CameraStatusList[3];
        String resolutionStatusStr = CameraStatusList[4];
        String filterStatusStr = CameraStatusList[5];
        String wbStatusStr = CameraStatusList[6];
        String zoomStatusStr = CameraStatusList[7];
        String codecStatusStr = CameraStatusList[8];
        String bitrateStatusStr = CameraStatusList[9];


        // Extract data from key status: the last three hex digits form the key bit mask
        int keyStatus = Integer.parseInt(keyStatusStr.substring(1, 2), 16) << 8 | Integer.parseInt(keyStatusStr.substring(2, 3), 16) << 4 | Integer.parseInt(keyStatusStr.substring(3, 4), 16);
        // Worked example: "0105" gives 1<<8 | 0<<4 | 5 = 261; the first character is not used.
        mCameraStatus.put("KeyStatus", keyStatus);

        // Extract data from the focus status
        /* first hex digit:
         *   bit3: 1:auto 0:manual
         *   bit2: 1:continues 0:once
         *   bit1: 1:focusing 0:idle
         * remaining three hex digits: focus value
         */
        int focus_is_auto = ((Integer.parseInt(focusStatusStr.substring(0, 1), 16) & 0x08) >> 3); // 0:manual 1:auto
        int focus_is_cont = ((Integer.parseInt(focusStatusStr.substring(0, 1), 16) & 0x04) >> 2);  //0:once 1:continues
        int focus_is_focusing = ((Integer.parseInt(focusStatusStr.substring(0, 1), 16) & 0x02) >> 1); //0:idle 1:focusing
        // Worked example: "C0FA" has first digit C (binary 1100), so auto is 1, continuous is 1
        // and focusing is 0, and the value is 0x0FA = 250.
        int focus_value = Integer.parseInt(focusStatusStr.substring(1, 2), 16) << 8 | Integer.parseInt(focusStatusStr.substring(2, 3), 16) << 4 | Integer.parseInt(focusStatusStr.substring(3, 4), 16);

        mCameraStatus.put("FocusValue", focus_value);
        mCameraStatus.put("FocusIsAuto", focus_is_auto);
        mCameraStatus.put("FocusIsContinues", focus_is_cont);
        mCameraStatus.put("FocusIsFocusing", focus_is_focusing);

        // Each LiveData below is posted only when it already holds a value and that value differs;
        // postValue hands the update to the main thread, so the new value becomes visible later,
        // not when the call returns.
        if (liveDataFocus.getValue() != null && Integer.compare(focus_value, (int) liveDataFocus.getValue()) != 0) {
            liveDataFocus.postValue(focus_value);
        }

        // The inverse of the auto bit, which matches what getManualFocusMode reports.
        boolean MF = (focus_is_auto == 0);
        if (liveDataMF.getValue() != null && ((Boolean) liveDataMF.getValue()).booleanValue() != MF) {
            liveDataMF.postValue(MF);
        }

        boolean AF = (focus_is_cont == 1);
        if (liveDataAFC.getValue() != null && ((Boolean) liveDataAFC.getValue()).booleanValue() != AF) {
            liveDataAFC.postValue(AF);
        }

        boolean isFocusing = (focus_is_focusing == 1);
        if (liveDataFocusing.getValue() != null && ((Boolean) liveDataFocusing.getValue()).booleanValue() != isFocusing) {
            liveDataFocusing.postValue(isFocusing);
        }

        // Extract data from the light status
        int light_is_on = Integer.parseInt(lightStatusStr, 16);
        // The whole light field is read as hex; the LiveData counts only the value 1 as on, while
        // getPrimaryLightState treats any positive value as on.
        mCameraStatus.put("LightIsOn", light_is_on);

        boolean light = (light_is_on == 1);
        if (liveDataLight.getValue() != null && ((Boolean) liveDataLight.getValue()).booleanValue() != light) {
            liveDataLight.postValue(light);
        }

        // Extract data from the exposure status
        int exposure_is_lock = ((Integer.parseInt(exposureStatusStr.substring(0, 1), 16) & 0x08) >> 3);
        // Exposure spans two hex digits: bit 3 of the first digit is the lock flag, and its low
        // three bits followed by the second digit give a 7-bit value, so "8F" yields lock 1 and
        // value 15.
        int exposure_value = (Integer.parseInt(exposureStatusStr.substring(0, 1), 16) & 0x07) << 4 | Integer.parseInt(exposureStatusStr.substring(1, 2), 16);

        mCameraStatus.put("ExposureValue", exposure_value);
        mCameraStatus.put("ExposureIsLock", exposure_is_lock);

        if (liveDataExposure.getValue() != null && Integer.compare(exposure_value, (int) liveDataExposure.getValue()) != 0)
            liveDataExposure.postValue(exposure_value);

        // Extract data from current resolution
        mCameraStatus.put("CurrentResolution", resolutionStatusStr);

        // Extract data from the scene status
        int scene_status = Integer.parseInt(filterStatusStr, 16);
        // The scene field is a single hex number: bit 3 is the rotate flag, and the filter is bits
        // 0 to 2 plus bit 4 shifted down to weight 8. For example "1A" (26) gives rotate 1 and
        // filter 2 + 8 = 10.
        int scene_is_rotate = ((scene_status & 0x08) >> 3);
        int scene_filter_value = (scene_status & 0x07) + ((scene_status & 0x10) >> 1);

        mCameraStatus.put("SceneIsRotate", scene_is_rotate);
        mCameraStatus.put("SceneFilterValue", scene_filter_value);

        // extract data from the white balance status
        int wb_is_auto = ((Integer.parseInt(wbStatusStr.substring(0, 1), 16)) & 0x08) >> 3;
        // Bit 3 of the first digit is the auto flag and the remaining 15 bits form the value, so
        // "9388" yields auto 1 and (1<<12) | 0x388 = 5000.
        int wb_is_value = (Integer.parseInt(wbStatusStr.substring(0, 1), 16)  & 0x07) << 12 | Integer.parseInt(wbStatusStr.substring(1, 2),  16) << 8  | Integer.parseInt(wbStatusStr.substring(2, 3), 16)  << 4 | Integer.parseInt(wbStatusStr.substring(3, 4), 16);

        mCameraStatus.put("WhiteBalanceIsAuto", wb_is_auto);
        mCameraStatus.put("WhiteBalanceValue", wb_is_value);

        if (liveDataWB.getValue() != null && Integer.compare(wb_is_value, (int) liveDataWB.getValue()) != 0) {
            liveDataWB.postValue(wb_is_value);
        }

        // Like MF, the white balance lock flag is true when the auto bit is clear.
        boolean wb = (wb_is_auto == 0);
        if (liveDataWBLock.getValue() != null && ((Boolean) liveDataWBLock.getValue()).booleanValue() != wb) {
            liveDataWBLock.postValue(wb);
        }

        // Extract data from the digital zoom status
        String zoomStatusLevel = zoomStatusStr.substring(0, 1);
        // Only the first character of the zoom field is used, and it is read as a decimal digit.
        int zoomLevel = Integer.parseInt(zoomStatusLevel);
        mCameraStatus.put("ZoomLevel", zoomLevel);

        // Extract data from the codec status
        int codec = Integer.parseInt(codecStatusStr);
        // Read as decimal; isH264Codec treats any value above 0 as H264.
        mCameraStatus.put("Codec", codec);

        // Extract data from the bitrate status
        int bitrate = Integer.parseInt(bitrateStatusStr);
        mCameraStatus.put("Bitrate", bitrate);

        // On the first reply the baseline is this same array, so every comparison below finds no
        // change and no event is sent.
        if (lastCameraStatusList == null) {
            lastCameraStatusList = CameraStatusList;
        }

        // Notify observers of changed values
        if (mCameraObservers.size() == 0)
            return;

        // Each observer gets one event for each field whose raw string differs from the previous
        // reply; a changed key field becomes key-press events through checkKeyStatus, which reads
        // the KeyStatus value stored above.
        for (ICNetCameraObserver l : mCameraObservers) {

            if (!keyStatusStr.equals(lastCameraStatusList[0]))
                checkKeyStatus(l);

            if (!focusStatusStr.equals(lastCameraStatusList[1]))
                l.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(this.getUUID(), DocCam.CameraProperty.Focus));

            if (!lightStatusStr.equals(lastCameraStatusList[2]))
                l.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(this.getUUID(), DocCam.CameraProperty.Light));

            if (!exposureStatusStr.equals(lastCameraStatusList[3]))
                l.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(this.getUUID(), DocCam.CameraProperty.Exposure));

            if (!resolutionStatusStr.equals(lastCameraStatusList[4]))
                l.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(this.getUUID(), DocCam.CameraProperty.Resolution));


            if (!filterStatusStr.equals(lastCameraStatusList[5])) {
                l.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(this.getUUID(), DocCam.CameraProperty.Scene));
            }

            if (!wbStatusStr.equals(lastCameraStatusList[6])) {
                l.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(this.getUUID(), DocCam.CameraProperty.WhiteBalance));
            }

            if (!zoomStatusLevel.equals(lastCameraStatusList[7]))
                l.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(this.getUUID(), DocCam.CameraProperty.Zoom));

            if (!codecStatusStr.equals(lastCameraStatusList[8])) {
                l.onPropertyChanged(new DocCam.CameraPropertyChangedEvent(this.getUUID(), DocCam.CameraProperty.Codec));
            }

            if (!bitrateStatusStr.equals(lastCameraStatusList[9])) {

            }
        }

        // reset the key status so that the next key press is reported again
        CameraStatusList[0] = "0000";
        // Because the key field is cleared before the array becomes the baseline, the next reply's
        // key field is compared with "0000". A key reported as "0100" on two polls in a row is
        // therefore reported both times. On the first reply the baseline is this same array, so
        // the clearing applies to it as well.
        if(lastCameraStatusList != CameraStatusList)
            lastCameraStatusList = CameraStatusList;
    }

    /**
     * Sends each hardware key whose flag appears in the stored 12-bit KeyStatus to one observer,
     * in a fixed order. Capture, Filter, Rotate, ZoomIn and ZoomOut subtract their value from the
     * working copy before the later tests; Focus, ExposurePlus, ExposureMinus and Light leave it
     * unchanged.
     */
    private void checkKeyStatus(ICNetCameraObserver l) {
        Integer status = (Integer) mCameraStatus.get("KeyStatus");
        if (status == null)
            return;

        if (DocCam.HardwareKey.Capture.isContainIn(status)) {
            l.onHardwareKeyPressed(new DocCam.HardwareKeyPressedEvent(
                    this.getUUID(),
                    DocCam.HardwareKey.Capture
            ));
            status -= DocCam.HardwareKey.Capture.getValue();
        }

        if (DocCam.HardwareKey.Filter.isContainIn(status)) {
            l.onHardwareKeyPressed(new DocCam.HardwareKeyPressedEvent(
                    this.getUUID(),
                    DocCam.HardwareKey.Filter
            ));
            status -= DocCam.HardwareKey.Filter.getValue();
        }

        if (DocCam.HardwareKey.Rotate.isContainIn(status)) {
            l.onHardwareKeyPressed(new DocCam.HardwareKeyPressedEvent(
                    this.getUUID(),
                    DocCam.HardwareKey.Rotate
            ));
            status -= DocCam.HardwareKey.Rotate.getValue();
        }


        if (DocCam.HardwareKey.Focus.isContainIn(status)) {
            l.onHardwareKeyPressed(new DocCam.HardwareKeyPressedEvent(
                    this.getUUID(),
                    DocCam.HardwareKey.Focus
            ));
        }

        if (DocCam.HardwareKey.ZoomIn.isContainIn(status)) {
            l.onHardwareKeyPressed(new DocCam.HardwareKeyPressedEvent(
                    this.getUUID(),
                    DocCam.HardwareKey.ZoomIn
            ));
            status -= DocCam.HardwareKey.ZoomIn.getValue();
        }

        if (DocCam.HardwareKey.ZoomOut.isContainIn(status)) {
            l.onHardwareKeyPressed(new DocCam.HardwareKeyPressedEvent(
                    this.getUUID(),
                    DocCam.HardwareKey.ZoomOut
            ));
            status -= DocCam.HardwareKey.ZoomOut.getValue();
        }

        if (DocCam.HardwareKey.ExposurePlus.isContainIn(status)) {
            l.onHardwareKeyPressed(new DocCam.HardwareKeyPressedEvent(
                    this.getUUID(),
                    DocCam.HardwareKey.ExposurePlus
            ));
        }

        if (DocCam.HardwareKey.ExposureMinus.isContainIn(status)) {
            l.onHardwareKeyPressed(new DocCam.HardwareKeyPressedEvent(
                    this.getUUID(),
                    DocCam.HardwareKey.ExposureMinus
            ));
        }

        if (DocCam.HardwareKey.Light.isContainIn(status)) {
            l.onHardwareKeyPressed(new DocCam.HardwareKeyPressedEvent(
                    this.getUUID(),
                    DocCam.HardwareKey.Light
            ));
        }

        // This flag describes a setting rather than a press: when it is present the frequency is
        // 50 Hz and when absent 60 Hz, and an event is sent only when the decoded frequency
        // differs from the stored one.
        UtilityFrequency frequency = DocCam.HardwareKey.UtilityFrequency.isContainIn(status) ? UtilityFrequency.hz50 : UtilityFrequency.hz60;
        if (mUtilityFrequency != frequency) {
            mUtilityFrequency = frequency;
            l.onHardwareKeyPressed(new DocCam.HardwareKeyPressedEvent(
                    getUUID(),
                    DocCam.HardwareKey.UtilityFrequency
            ));
        }
    }

    /**
     * One entry per filter slot, each "1" or "0", filled by handleCustomFilter.
     */
    private String[] customFilters;

    /**
     * Turns a decimal number into nine flags, least significant bit first. "5" becomes binary
     * "101", is parsed as a decimal Integer so that %09d can pad it to "000000101", and is read
     * from the end, giving "1", "0", "1" and then six "0" entries. The input is expected to be
     * between 0 and 511, which fits in nine bits.
     */
    private void handleCustomFilter(String filterStr) {
        String filterBinStr = String.format(Locale.getDefault(), "%09d", Integer.valueOf(Integer.toBinaryString(Integer.parseInt(filterStr))));
        customFilters = new String[9];
        for (int i = 0; i < customFilters.length; i++) {
            customFilters[i] = String.valueOf(filterBinStr.charAt(customFilters.length - 1 - i));
        }
    }

    /**
     * Copies every key of the camera-info reply into mTXTRecordInfo, replacing any attribute with
     * the same key from discovery or setVirtualService. Keys containing "resolution_list" hold
     * JSON arrays, which are joined with commas so that the resolution getters can split them;
     * other values are stored in their string form. A JSONException ends the loop and keeps the
     * keys already copied.
     */
    private void handleCameraInfo(JSONObject obj) {
        Iterator<String> stringIterator = obj.keys();
        while (true) {
            try {
                if (!stringIterator.hasNext())
                    break;
                String key = stringIterator.next();
                if (key.contains("resolution_list")) {
                    StringBuilder resolutionlistBuilder = new StringBuilder();
                    JSONArray jsonArray = (JSONArray) obj.get(key);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        resolutionlistBuilder.append(jsonArray.get(i));
                        if (i < jsonArray.length()) resolutionlistBuilder.append(",");
                    }
                    mTXTRecordInfo.put(key, resolutionlistBuilder.toString());
                } else {
                    String value = obj.get(key).toString();
                    mTXTRecordInfo.put(key, value);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }
        }
    }

    /**
     * Uses postValue, so these values are applied later on the main thread; until then getValue
     * returns null and handleCameraStatus leaves the LiveData alone.
     */
    private void initLiveData() {

        // initial values
        liveDataLight.postValue(false);
        liveDataExposureLock.postValue(false);
        liveDataWBLock.postValue(false);
        liveDataMF.postValue(false);
        liveDataAFC.postValue(false);
        liveDataFocusing.postValue(false);
        liveDataExposure.postValue(0);
        liveDataWB.postValue(0);
        liveDataFocus.postValue(0);
    }

    /**
     * Maps a property to its boolean LiveData: WhiteBalance gives the lock flag here, while
     * getIntegerLiveData gives its numeric value. Properties without a boolean LiveData return
     * null.
     */
    @Override
    public MutableLiveData getBooleanLiveData(DocCam.CameraProperty property) {
        switch (property) {
            case Light:
                return liveDataLight;
            case WhiteBalance:
                return liveDataWBLock;
            case ManualFocus:
                return liveDataMF;
            case AutoFocus:
                return liveDataAFC;
            case Focusing:
                return liveDataFocusing;
            default:
                return null;
        }
    }

    @Override
    public MutableLiveData getIntegerLiveData(DocCam.CameraProperty property) {
        switch (property) {
            case WhiteBalance:
                return liveDataWB;
            case Exposure:
                return liveDataExposure;
            case Focus:
                return liveDataFocus;
            default:
                return null;
        }
    }

    /**
     * Must run after the IP, HTTP port and account are set, because the client and its credentials
     * are fixed here. The status request is queued first, then camera info, then the account
     * check, all before the base class preparation runs.
     */
    @Override
    public boolean prepareToWork() {
        Log.d("ICNetCameraVZX", "prepareToWork");
        String baseUrl = "http://" + mIP + ":" + mHttpPort + "/";
        m_VZXClient = new VZXClient(baseUrl);
        m_VZXClient.setUser(mAccount.first, mAccount.second);
        queueCommand(COMMAND.GET_CAMERA_STATUS);
        queueCommand(COMMAND.GET_CAMERA_INFO);
        queueCommand(COMMAND.CHECK_ACCOUNT);

        return super.prepareToWork();
    }

    /**
     * Cancelling the timer stops the repeated key-lock requests, and clearing the client makes any
     * later sendCommand return at once.
     */
    @Override
    public void release() {
        super.release();
        Log.d("ICNetCameraVZX", "release");

        if (mTimerForKeyLock != null) {
            mTimerForKeyLock.cancel();
            mTimerForKeyLock = null;
        }

        if (m_VZXClient != null)
            m_VZXClient = null;
    }

    /**
     * Returns 0 when no revision is known; a non-numeric revision string makes parseInt throw
     * NumberFormatException.
     */
    @Override
    public int revision() {
        String revisionStr = mTXTRecordInfo.get("revision");
        return (revisionStr != null) ? Integer.parseInt(revisionStr) : 0;
    }

    /**
     * A discovered service's name takes precedence over the model attribute, and the fallback text
     * appears only when neither is available.
     */
    @Override
    public String model() {
        if (mNsdServiceInfo != null)
            return mNsdServiceInfo.getServiceName();

        String modelStr = mTXTRecordInfo.get("model");
        return (modelStr != null) ? modelStr : "Not Ready VZ-X";
    }

    @Override
    public String fwVersion() {
        String fwVersionStr = mTXTRecordInfo.get("fw_version");
        return (fwVersionStr != null) ? fwVersionStr : "0";
    }

    /**
     * Turns one command pair into a client request, using the second element as the argument where
     * one is needed, then reads the JSON reply. A null reply, an unmatched resolution or a reply
     * without a readable Status ends the call with neither a success nor a failure report.
     */
    @Override
    protected void sendCommand(Pair<COMMAND, String> command) {
        if (m_VZXClient == null) return;

        JSONObject jObject = null;
        switch (command.first) {
            case GET_CAMERA_STATUS:
                jObject = m_VZXClient.updateStatus();
                break;
            case GET_CAMERA_INFO:
                jObject = m_VZXClient.getCameraInfo();
                break;
            case SWITCH_CAM:
                jObject = m_VZXClient.setSwitchCam(command.second);
                break;
            case CAM_POSITION:
                // The position request always passes 1280x720, whichever stream is active.
                jObject = m_VZXClient.setCamPosition(command.second, "1280x720");
                break;
            case SET_RESOLUTION:
                // H264 example: with the list "1920x1080,1600x1200", a request for 1600x1200
                // matches at position 2, so "2" is sent.
                List<String> resolutionList = getH264Resolutions();
                if (isH264Stream) {
                    // H.264 resolutions are addressed by their 1-based index in the list
                    for (int index = 1; index <= resolutionList.size(); index++) {
                        if (command.second.equals(resolutionList.get(index - 1))) {
                            jObject = m_VZXClient.setResolution(String.valueOf(index));
                            break;
                        }
                    }
                } else {
                    // For MJPEG only two sizes have codes, 0 and 5; any other size leaves jObject
                    // null, and the method returns before reporting.
                    switch (command.second) {
                        case "1280x720":
                            jObject = m_VZXClient.setResolution("0");
                            break;
                        case "1920x1080":
                            jObject = m_VZXClient.setResolution("5");
                            break;
                        default:
                            jObject = null;
                            break;
                    }
                }
                break;
            case SET_SCENE_FILTER_VALUE:
                jObject = m_VZXClient.setFilterValue(command.second);
                break;
            case SET_SCENE_ROTATE_VALUE:
                jObject = m_VZXClient.setRotate(Integer.parseInt(command.second) == 1);
                break;
            case SET_AUTO_FOCUS_MODE:
                jObject = m_VZXClient.setFocusContinues(Integer.parseInt(command.second) == 1);
                break;
            case SET_DO_FOCUSING:
                jObject = m_VZXClient.startFocusing();
                break;
            // setManualFocusMode sends "0" to enable manual focus, so enabling arrives here as
            // setFocusAuto(false), and "1" turns auto focus on.
            case SET_MANUAL_FOCUS_MODE:
                // revert value
                jObject = m_VZXClient.setFocusAuto(Integer.parseInt(command.second) == 1);
                break;
            case SET_MANUAL_FOCUS_VALUE:
                jObject = m_VZXClient.setFocusValue(command.second);
                break;
            case SET_EXPOSURE_MODE:
                jObject = m_VZXClient.setExposureLock(Integer.parseInt(command.second) == 1);
                break;
            case SET_EXPOSURE_VALUE:
                jObject = m_VZXClient.setExposureValue(command.second);

                break;
            case SET_ZOOM_LEVEL_VALUE:
                jObject = m_VZXClient.setZoomLevel(command.second);
                break;
            case SET_PRIMARY_LIGHT_STATE:
                jObject = m_VZXClient.setLedMode(Integer.parseInt(command.second) == 1);
                break;
            case SET_WHITE_BALANCE_MODE:
                jObject = m_VZXClient.setWhiteBalanceAuto(Integer.parseInt(command.second) == 1);
                break;
            case SET_WHITE_BALANCE_VALUE:
                jObject = m_VZXClient.setWhiteBalanceValue(command.second);
                break;
            // The account check sends the focusing request, and its Status decides the outcome;
            // Status 1 is reported as unauthorized below.
            case CHECK_ACCOUNT:
                jObject = m_VZXClient.startFocusing();
                break;
        }

        if (jObject == null) return;

        Log.d("json", String.valueOf(jObject));
        int status;
        String message = "";
        try {
            // For any non-zero status the Message field is also read, and if Message is missing
            // the exception ends the call with nothing reported.
            status = jObject.getInt("Status");
            if (status != 0)
                message = jObject.getString("Message");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Only status and info replies carry data to parse; other successful commands just report
        // success.
        if (status == 0) {
            switch (command.first) {
                case GET_CAMERA_STATUS:
                    handleCameraStatus(jObject);
                    break;
                case GET_CAMERA_INFO:
                    handleCameraInfo(jObject);
                    Log.d("GET_CAMERA_INFO", String.valueOf(jObject));
                    break;
                case SET_RESOLUTION:
                    // Stores the requested size as the remembered resolution field, so the next
                    // poll raises a Resolution event only if the camera reports a different
                    // string.
                    if (lastCameraStatusList != null)
                        lastCameraStatusList[4] = command.second;
                    break;
            }
            reportCommandSuccess(command.first);
        } else if (status == 1) {
            reportCommandUnauthorized(command.first, message);
        } else {
            reportCommandFailed(command.first, status, message);
        }
    }

    /**
     * Reads bounds from the ev_range attribute, so "1;15" gives minimum 1 and maximum 15; the
     * default is fixed at 8. A missing status or range gives 0, and because both bounds need two
     * parts, a lone "5" yields 0 for each.
     */
    @Override
    public int getExposureValue(ValueType type) {
        switch (type) {
            case defaults:
                return 8;//exposure_level
            case current:
                Integer exposureValueI = (Integer) mCameraStatus.get("ExposureValue");
                if (exposureValueI != null) {
                    return exposureValueI;
                }
                break;
            case maximum:
                String ev_range = mTXTRecordInfo.get("ev_range");
                if (ev_range != null) {
                    String range[] = ev_range.split(";");
                    if (range.length > 1) {
                        return Integer.parseInt(range[1]);
                    }
                }
                break;
            case minimum:
                String ev_range_min = mTXTRecordInfo.get("ev_range");
                if (ev_range_min != null) {
                    String min[] = ev_range_min.split(";");
                    if (min.length > 1) {
                        return Integer.parseInt(min[0]);
                    }
                }
                break;
        }
        return 0;
    }

    @Override
    public void setExposureValue(int value) {
        queueCommand(COMMAND.SET_EXPOSURE_VALUE, String.valueOf(value));
    }

    /**
     * Any positive lock flag means manual; before the first status it reports auto.
     */
    @Override
    public ExposureMode getExposureMode() {
        Integer exposure_is_lock = (Integer) mCameraStatus.get("ExposureIsLock");
        if (exposure_is_lock != null && exposure_is_lock.intValue() > 0) {
            return ExposureMode.manual;
        } else {
            return ExposureMode.auto;
        }
    }

    @Override
    public void setExposureMode(ExposureMode mode) {
        queueCommand(COMMAND.SET_EXPOSURE_MODE, mode.getStringValue());
    }

    /**
     * Cuts the value at the first "@", so "1920x1080@30" becomes "1920x1080"; before any status it
     * returns an empty string.
     */
    @Override
    public String getCurrentResolution() {
        Object valueO = mCameraStatus.get("CurrentResolution");
        if (valueO == null) return "";

        String resolutionStr = valueO.toString();
        String[] resolutionData = resolutionStr.split("@");
        return resolutionData[0];
    }

    /**
     * Returns the stored resolution field unchanged, including any "@" suffix.
     */
    @Override
    public String getCurrentResolutionFullValue() {
        Object valueO = mCameraStatus.get("CurrentResolution");
        if (valueO == null) return "";

        String resolutionStr = valueO.toString();
        return resolutionStr;
    }

    /**
     * Reads zoom bounds from zoom_range, and the default is the minimum, so "0;4" gives a default
     * of 0; without data every case returns 0.
     */
    @Override
    public int getDeviceSceneZoom(ValueType type) {
        switch (type) {
            case defaults:
                return getDeviceSceneZoom(ValueType.minimum);
            case current:
                Integer zoomLevel = (Integer) mCameraStatus.get("ZoomLevel");
                if (zoomLevel != null) {
                    return zoomLevel;
                }
                break;
            case maximum:
                String zoom_range = mTXTRecordInfo.get("zoom_range");
                if (zoom_range != null) {
                    String range[] = zoom_range.split(";");
                    if (range.length > 1) {
                        return Integer.parseInt(range[1]);
                    }
                }
                break;
            case minimum:
                String zoom_range_min = mTXTRecordInfo.get("zoom_range");
                if (zoom_range_min != null) {
                    String min[] = zoom_range_min.split(";");
                    if (min.length > 1) {
                        return Integer.parseInt(min[0]);
                    }
                }
                break;
        }
        return 0;
    }

    @Override
    public void setDeviceSceneZoom(int value) {
        queueCommand(COMMAND.SET_ZOOM_LEVEL_VALUE, String.valueOf(value));
    }

    /**
     * True only when the rotate bit decoded from the scene field is set; false before the first
     * status.
     */
    @Override
    public boolean isDeviceSceneRotate() {
        Integer DeviceSceneRotate = (Integer) mCameraStatus.get("SceneIsRotate");
        return ((DeviceSceneRotate != null) && (DeviceSceneRotate.intValue() > 0));
    }

    @Override
    public void setDeviceSceneRotate(boolean rotate) {
        queueCommand(COMMAND.SET_SCENE_ROTATE_VALUE, rotate ? "1" : "0");
    }

    @Override
    public int getDeviceSceneFilter() {
        Integer DeviceSceneFilter = (Integer) mCameraStatus.get("SceneFilterValue");
        return (DeviceSceneFilter != null) ? DeviceSceneFilter.intValue() : 0;
    }

    @Override
    public void setDeviceSceneFilter(int value) {
        queueCommand(COMMAND.SET_SCENE_FILTER_VALUE, String.valueOf(value));
    }

    /**
     * Reads focus bounds from focus_range, for example "150;450"; the default is fixed at 250,
     * inside that example range.
     */
    @Override
    public int getManualFocusValue(ValueType type) {
        switch (type) {
            case defaults:
                return 250;
            case current:
                Integer manualFocus = (Integer) mCameraStatus.get("FocusValue");
                if (manualFocus != null) {
                    return manualFocus;
                }
                break;
            case maximum:
                String focus_range = mTXTRecordInfo.get("focus_range");
                if (focus_range != null) {
                    String range[] = focus_range.split(";");
                    if (range.length > 1) {
                        return Integer.parseInt(range[1]);
                    }
                }
                break;
            case minimum:
                String focus_range_min = mTXTRecordInfo.get("focus_range");
                if (focus_range_min != null) {
                    String min[] = focus_range_min.split(";");
                    if (min.length > 1) {
                        return Integer.parseInt(min[0]);
                    }
                }
                break;
        }
        return 0;
    }


    @Override
    public void setManualFocusValue(int value) {
        queueCommand(COMMAND.SET_MANUAL_FOCUS_VALUE, String.valueOf(value));
    }

    /**
     * A set auto bit means manual focus is disabled; before the first status manual focus is
     * reported as enabled.
     */
    @Override
    public ManualFocusMode getManualFocusMode() {
        Integer focusIsAuto = (Integer) mCameraStatus.get("FocusIsAuto");
        if (focusIsAuto != null && focusIsAuto.intValue() > 0) {
            return ManualFocusMode.disable;
        } else {
            return ManualFocusMode.enable;
        }
    }

    @Override
    public void setManualFocusMode(ManualFocusMode mode) {
        queueCommand(COMMAND.SET_MANUAL_FOCUS_MODE, (mode == ManualFocusMode.enable) ? "0" : "1");
    }

    @Override
    public AutoFocusMode getAutoFocusMode() {
        Integer focusIsContinues = (Integer) mCameraStatus.get("FocusIsContinues");
        if (focusIsContinues != null && focusIsContinues.intValue() > 0) {
            return AutoFocusMode.continuous;
        } else {
            return AutoFocusMode.once;
        }
    }

    @Override
    public void setAutoFocusMode(AutoFocusMode mode) {
        queueCommand(COMMAND.SET_AUTO_FOCUS_MODE, mode.getStringValue());
        startFocusing();
    }

    @Override
    public FocusingStatus getFocusingStatus() {
        Integer focusIsFocusing = (Integer) mCameraStatus.get("FocusIsFocusing");
        if (focusIsFocusing != null && focusIsFocusing.intValue() > 0) {
            return FocusingStatus.focusing;
        } else {
            return FocusingStatus.idle;
        }
    }

    /**
     * Any positive light field counts as on here, unlike the light LiveData, which requires
     * exactly 1.
     */
    @Override
    public PrimaryLightState getPrimaryLightState() {
        Integer LightState = (Integer) mCameraStatus.get("LightIsOn");
        if (LightState != null && LightState.intValue() > 0) {
            return PrimaryLightState.on;
        } else {
            return PrimaryLightState.off;
        }
    }

    @Override
    public void setPrimaryLightState(PrimaryLightState state) {
        queueCommand(COMMAND.SET_PRIMARY_LIGHT_STATE, state.getStringValue());
    }

    /**
     * Reads white balance bounds from wb_range, for example "2000;12000", and the default is the
     * minimum, 2000 in that example.
     */
    @Override
    public int getWhiteBalanceValue(ValueType type) {
        switch (type) {
            case defaults:
                return getWhiteBalanceValue(ValueType.minimum);
            case current:
                Integer waWB = (Integer) mCameraStatus.get("WhiteBalanceValue");
                if (waWB != null) {
                    return waWB;
                }
                break;
            case maximum:
                String wb_range = mTXTRecordInfo.get("wb_range");
                if (wb_range != null) {
                    String range[] = wb_range.split(";");
                    if (range.length > 1) {
                        return Integer.parseInt(range[1]);
                    }
                }
                break;
            case minimum:
                String wb_range_min = mTXTRecordInfo.get("wb_range");
                if (wb_range_min != null) {
                    String min[] = wb_range_min.split(";");
                    if (min.length > 1) {
                        return Integer.parseInt(min[0]);
                    }
                }
                break;
        }
        return 0;
    }

    @Override
    public void setWhiteBalanceValue(int value) {
        queueCommand(COMMAND.SET_WHITE_BALANCE_VALUE, String.valueOf(value));
    }

    /**
     * Before the first status this reports manual, since only a positive auto flag returns auto,
     * while getExposureMode reports auto in the same case.
     */
    @Override
    public WhiteBalanceMode getWhiteBalanceMode() {
        Integer WBIsAuto = (Integer) mCameraStatus.get("WhiteBalanceIsAuto");
        if (WBIsAuto != null && WBIsAuto.intValue() > 0) {
            return WhiteBalanceMode.auto;
        } else {
            return WhiteBalanceMode.manual;
        }
    }

    @Override
    public void setWhiteBalanceMode(WhiteBalanceMode mode) {
        queueCommand(COMMAND.SET_WHITE_BALANCE_MODE, mode == WhiteBalanceMode.auto ? "1" : "0");
    }

    /**
     * Reflects the last frequency decoded from the key field; it stays hz60 until a status says
     * otherwise.
     */
    @Override
    public UtilityFrequency getUtilityFrequency() {
        return mUtilityFrequency;
    }

    @Override
    public void setUtilityFrequency(UtilityFrequency frequency) {

    }

    /**
     * True when the decoded codec number is above 0; false before the first status.
     */
    public boolean isH264Codec() {
        Integer codec = (Integer) mCameraStatus.get("Codec");
        return (codec != null) && (codec.intValue() > 0);
    }


    @Override
    public void setAccount(Pair<String, String> account) {
        mAccount = account;
    }

    @Override
    public Pair<String, String> getAccount() {
        return mAccount;
    }

    /**
     * Depends on the last getStreamURL call: MJPEG sizes are returned until an H264 URL has been
     * requested.
     */
    @Override
    public List<String> getSupportedResolutions() {
        if (isH264Stream) {
            return getH264Resolutions();
        }
        return getMjpegResolutions();
    }

    /**
     * Builds a new mutable list from the comma-separated attribute on each call; an absent
     * attribute gives an empty list.
     */
    public List<String> getMjpegResolutions() {
        String resolution_list = mTXTRecordInfo.get("mjpeg_resolution_list");
        if (resolution_list != null) {
            String[] resolutionArray = resolution_list.split(",");
            List<String> list = new ArrayList<>(Arrays.asList(resolutionArray));
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    public List<String> getH264Resolutions() {
        String resolution_list = mTXTRecordInfo.get("h264_resolution_list");
        if (resolution_list != null) {
            String[] resolutionArray = resolution_list.split(",");
            List<String> list = new ArrayList<>(Arrays.asList(resolutionArray));
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * These capability answers are fixed in the code and are not read from the device attributes.
     */
    @Override
    public boolean isSupportManualFocusMode() {
        return true;
    }

    @Override
    public boolean isSupportPrimaryLight() {
        return true;
    }

    @Override
    public boolean isSupportWhiteBalanceValue() {
        return true;
    }

    @Override
    public boolean isSupportDeviceSceneZoomControl() {
        return true;
    }

    @Override
    public boolean isSupportDeviceSceneRotateControl() {
        return true;
    }

    @Override
    public boolean isSupportDeviceSceneFilterControl() {
        return true;
    }


    @Override
    public boolean isSupportExposureMode() {
        return true;
    }

    @Override
    public boolean isSupportExposureModeControl() {
        return true;
    }

    @Override
    public boolean isSupportAutoFocusModeControl() {
        return true;
    }

    @Override
    public boolean isSupportResolutionControl() {
        return true;
    }

    @Override
    public boolean isSupportPrimaryLightControl() {
        return true;
    }

    @Override
    public boolean isSupportWhiteBalanceMode() {
        return true;
    }

    @Override
    public boolean isSupportWhiteBalanceModeControl() {
        return true;
    }

    @Override
    public boolean isSupportUtilityFrequency() {
        return false;
    }

    @Override
    public boolean isSupportUtilityFrequencyControl() {
        return false;
    }

    /**
     * Also records which stream kind was requested, which changes getSupportedResolutions and the
     * SET_RESOLUTION encoding. The H264 URL has no port and falls back to "/live". For MJPEG a
     * missing path or port leaves that part empty, so the virtual values give mIP followed by
     * ":8080/?action=stream". Other streams return an empty string and leave the flag as it was.
     */
    @Override
    public String getStreamURL(Stream stream) {
        switch (stream) {

            case H264:
                String h264Path = "";
                if (mTXTRecordInfo.containsKey("h264_path"))
                    h264Path = mTXTRecordInfo.get("h264_path");
                else
                    h264Path = "/live";

                String streamURL = "rtsp://" + mIP + h264Path;
                isH264Stream = true;
                return streamURL;
            case Mjpeg:
                String mjpegPath = "";
                String mjpegPort = "";
                if (mTXTRecordInfo.containsKey("mjpeg_path"))
                    mjpegPath = mTXTRecordInfo.get("mjpeg_path");
                if (mTXTRecordInfo.containsKey("mjpeg_port"))
                    mjpegPort = mTXTRecordInfo.get("mjpeg_port");

                String mjpeg_URL = "http://" + mIP + ":" + mjpegPort + mjpegPath;
                isH264Stream = false;
                return mjpeg_URL;
            default:
                return "";
        }
    }

    /**
     * set the key lock mode
     *
     * @param mode a value above 0 is sent to the camera every 4 seconds; 0 or less stops sending
     */
    public void setKeyLock(int mode) {
        // Keeps at most one timer, whose first run comes 10 ms after creation; a positive mode
        // while the timer already runs only updates mKeyLock. A mode of 0 or less cancels the
        // timer and drops it.
        mKeyLock = mode;
        if (mode > 0) {
            if (mTimerForKeyLock == null) {
                mTimerForKeyLock = new Timer();
                mTimerForKeyLock.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Read once into a local variable so that a concurrent release cannot
                        // clear it between the null check and the call.
                        VZXClient client = m_VZXClient;
                        if (client != null)
                            client.setKeyLock(String.valueOf(mKeyLock));
                    }
                }, 10, 4000);
            }
        } else {
            if (mTimerForKeyLock != null) {
                mTimerForKeyLock.cancel();
                mTimerForKeyLock = null;
            }
        }
    }
}
