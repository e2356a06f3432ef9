/*
 * Drives a remote camera through JSON messages. Setter methods queue commands, sendCommand turns
 * each command pair into a JSON request for a CameraListener, and the camera's answers come back
 * through handleMassage. An info answer is merged into the inherited mTXTRecordInfo map, from
 * which camera types, value ranges, resolution lists and per-lens Capability flags are derived. A
 * key_status answer is decoded into the inherited mCameraStatus map and the LiveData fields.
 * Getters read these two maps, support checks use the lens position from the last status, and
 * CHECK_ACCOUNT success is reported once both info and status are present.
 */
package com.solvevex.android.camerakit;

import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mTXTRecordInfo holds info values and mCameraStatus holds decoded status values; every getter
 * here reads only these maps or fixed values and sends nothing to the camera.
 */
public class ICNetCameraWebRTC extends ICNetCamera {

    private final String TAG = getClass().getSimpleName();
    /**
     * Holds the first status list that passed the format check; it serves only as a marker that a
     * status answer has arrived, which gates the one-time CHECK_ACCOUNT report in handleMassage.
     */
    private String[] lastCameraStatusList;
    /**
     * Receives every request built by sendCommand; while it is null, requests are built and then
     * dropped. release clears it.
     */
    private CameraListener mCameraListener;
    private Pair<String, String> mAccount = new Pair("", "");
    /**
     * Lens position (1 to 4) from the last decoded status, which picks the camera whose Capability
     * flags the isSupport methods read. Its initial 0 makes every such check answer false.
     */
    private int cameraFacing;
    /**
     * Camera types from the cam_type keys, cleared and refilled by parseCameraType on each info
     * answer.
     */
    private ArrayList<String> mCameraTypes = new ArrayList<>();
    private ArrayList<Pair<String, String>> mCameraTypes2 = new ArrayList<>();
    /**
     * Set once CHECK_ACCOUNT has been reported so that report fires only once per session; release
     * resets it.
     */
    private boolean isAutoReportComplete = false;
    private String modelName = "";
    private String OS = "";
    private String App = "";

    /**
     * The observables below are built as MediatorLiveData but used only through getValue and
     * postValue; handleCameraStatus posts to them only when a decoded value differs from the
     * current one.
     */
    final private MutableLiveData liveDataLight = new MediatorLiveData<>();

    final private MutableLiveData liveDataExposureLock = new MediatorLiveData<>();

    final private MutableLiveData liveDataWBLock = new MediatorLiveData<>();

    final private MutableLiveData liveDataMF = new MediatorLiveData<>();

    final private MutableLiveData liveDataAFC = new MediatorLiveData<>();

    final private MutableLiveData liveDataFocusing = new MediatorLiveData<>();

    final private MutableLiveData liveDataComPosition = new MediatorLiveData<>();

    final private MutableLiveData liveDataExposure = new MediatorLiveData<>();

    final private MutableLiveData liveDataWB = new MediatorLiveData<>();

    final private MutableLiveData liveDataFocus = new MediatorLiveData<>();

    /**
     * Seeds each observable with a default. postValue applies on the main thread later, so
     * getValue stays null until then, and handleCameraStatus skips any field whose observable is
     * still null.
     */
    public ICNetCameraWebRTC(String address) {
        super(address);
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
     * Merges an info object into mTXTRecordInfo, keeping the first value for each key: a key
     * already present is never overwritten by a later info answer. Arrays under keys containing
     * resolution_list are joined into one comma-separated string, which getSupportedResolutions
     * splits again; every other value is stored as its toString form. Camera types and capability
     * flags are then re-derived from the whole map, so they also see keys stored earlier.
     */
    private void handleCameraInfo(JSONObject info) {
        Iterator iter = info.keys();
        try {
            while (iter.hasNext()) {
                String key = (String) iter.next();
                if (!mTXTRecordInfo.containsKey(key)) {
                    if (key.contains("resolution_list")) {
                        StringBuilder builder = new StringBuilder();
                        JSONArray list = (JSONArray) info.get(key);
                        for (int i = 0; i < list.length(); i++) {
                            builder.append(list.get(i));
                            if (i < list.length()) {
                                builder.append(",");
                            }
                        }
                        mTXTRecordInfo.put(key, builder.toString());
                    } else {
                        String value = info.get(key).toString();
                        mTXTRecordInfo.put(key, value);
                    }
                }
            }
            Log.d(TAG, "mTXTRecordInfo : " + mTXTRecordInfo.toString());
            // These run even when no new key was added. A non-numeric camera_count throws
            // NumberFormatException, which is not caught here and reaches handleMassage.
            parseCameraType(mTXTRecordInfo);
            parseCapabilities(mTXTRecordInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the semicolon-separated key_status string by position: 0 key bits, 1 focus, 2 light,
     * 3 exposure, 4 resolution, 5 scene, 6 white balance, 7 zoom, 8 codec, 9 bitrate, 10 lens. For
     * example "0123;A0FA;1;8C;1920x1080;1B;9388;2;1;4000;1" gives KeyStatus 291, FocusValue 250,
     * light 1, ExposureValue 12 locked, SceneFilterValue 11, WhiteBalanceValue 5000 auto,
     * ZoomLevel 2, Codec 1, Bitrate 4000 and lens 1.
     */
    private void handleCameraStatus(JSONObject info) {
        String[] cameraStatusList;
        try {
            // A missing key_status ends the method with nothing changed.
            cameraStatusList = info.getString("key_status").split(";");
            Log.d("cameraStatusList", info.getString("key_status"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // These checks cover the field count and every width the substring calls below read. Only
        // fields parsed whole can still fail; their NumberFormatException reaches the catch in
        // handleMassage, and fields already stored for this status stay.
        if (cameraStatusList.length < 11
                || cameraStatusList[0].length() < 4
                || cameraStatusList[1].length() < 4
                || cameraStatusList[3].length() < 2
                || cameraStatusList[6].length() < 4
                || cameraStatusList[7].length() < 1) {
            Log.w(TAG, "Unexpected key_status format");
            return;
        }
        // Only the first valid list is kept; later statuses don't replace it.
        if (lastCameraStatusList == null) {
            lastCameraStatusList = cameraStatusList;
        }
        String keyStatus = cameraStatusList[0];
        String focusStatus = cameraStatusList[1];
        String lightStatus = cameraStatusList[2];
        String expoStatus = cameraStatusList[3];
        String resoStatus = cameraStatusList[4];
        String sceneStatus = cameraStatusList[5];
        String whiteStatus = cameraStatusList[6];
        String zoomStatus = cameraStatusList[7];
        String codecStatus = cameraStatusList[8];
        String dataRateStatus = cameraStatusList[9];
        String camPosStatus = cameraStatusList[10];

        // Character 0 is skipped; characters 1 to 3 are three hex digits joined into a 12-bit
        // value, so "0123" yields 0x123 = 291.
        int key0 = Integer.parseInt(keyStatus.substring(1, 2), 16);
        int key1 = Integer.parseInt(keyStatus.substring(2, 3), 16);
        int key2 = Integer.parseInt(keyStatus.substring(3, 4), 16);
        int keyStatusValue = (key0 << 8) | (key1 << 4) | key2;
        mCameraStatus.put("KeyStatus", keyStatusValue);

        // The first hex digit holds flags (bit 3 auto, bit 2 continuous, bit 1 focusing) and the
        // other three digits the value: "A0FA" gives n0 = 0xA = 1010b, so auto 1, continuous 0,
        // focusing 1, and value 0x0FA = 250.
        int n0 = Integer.parseInt(focusStatus.substring(0, 1), 16);
        int n1 = Integer.parseInt(focusStatus.substring(1, 2), 16);
        int n2 = Integer.parseInt(focusStatus.substring(2, 3), 16);
        int n3 = Integer.parseInt(focusStatus.substring(3, 4), 16);
        int focusIsAuto = (n0 & 0x08) >> 3;
        int focusIsContinues = (n0 & 0x04) >> 2;
        int focusIsFocusing = (n0 & 0x02) >> 1;
        int focusValue = (n1 << 8) | (n2 << 4) | n3;

        mCameraStatus.put("FocusValue", focusValue);
        mCameraStatus.put("FocusIsAuto", focusIsAuto);
        mCameraStatus.put("FocusIsContinues", focusIsContinues);
        mCameraStatus.put("FocusIsFocusing", focusIsFocusing);
        // Posting only on change keeps observers quiet across repeated identical statuses; the
        // null check also skips an observable whose seeded value has not yet been applied.
        if (liveDataFocus.getValue()!=null && !liveDataFocus.getValue().equals(focusValue)) {
            liveDataFocus.postValue(focusValue);
        }
        // Manual focus is the inverse of the auto bit, as in getManualFocusMode.
        boolean isMF = (focusIsAuto == 0);
        if (liveDataMF.getValue()!=null && !liveDataMF.getValue().equals(isMF)) {
            liveDataMF.postValue(isMF);
        }
        boolean isAFC = (focusIsContinues == 1);
        if (liveDataAFC.getValue()!=null && !liveDataAFC.getValue().equals(isAFC)) {
            liveDataAFC.postValue(isAFC);
        }

        // The light field is parsed whole as hex, and any non-zero value counts as on.
        int lightValue = Integer.parseInt(lightStatus, 16);
        mCameraStatus.put("LightIsOn", lightValue);
        boolean isLightOn = (lightValue > 0);
        if (liveDataLight.getValue()!=null && !liveDataLight.getValue().equals(isLightOn)) {
            liveDataLight.postValue(isLightOn);
        }

        // Bit 3 of the first digit is the lock flag, and its low three bits join the second digit
        // as a 7-bit value: "8C" gives lock 1 and (0 << 4) | 0xC = 12.
        int n00 = Integer.parseInt(expoStatus.substring(0, 1), 16);
        int n11 = Integer.parseInt(expoStatus.substring(1, 2), 16);
        int exposureIsLock = (n00 & 0x08) >> 3;
        int exposureValue = ((n00 & 0x7) << 4) | n11;
        mCameraStatus.put("ExposureValue", exposureValue);
        mCameraStatus.put("ExposureIsLock", exposureIsLock);
        if (liveDataExposure.getValue()!=null && !liveDataExposure.getValue().equals(exposureValue)) {
            liveDataExposure.postValue(exposureValue);
        }
        boolean isEXLLock = (exposureIsLock > 0);
        if (liveDataExposureLock.getValue()!=null && !liveDataExposureLock.getValue().equals(isEXLLock)) {
            liveDataExposureLock.postValue(isEXLLock);
        }
        // The resolution field is stored as raw text.
        mCameraStatus.put("CurrentResolution", resoStatus);

        // Rotation is bit 3; the filter number combines the low three bits with bit 4 shifted down
        // to bit 3, so 0x1B = 27 gives rotate 1 and filter 3 + 8 = 11.
        int sceneStatusValue = Integer.parseInt(sceneStatus, 16);
        int sceneIsRotate = (sceneStatusValue & 0x08) >> 3;
        int sceneFilterValue = (sceneStatusValue & 0x7) + ((sceneStatusValue & 0x10) >> 1);

        mCameraStatus.put("SceneIsRotate", sceneIsRotate);
        mCameraStatus.put("SceneFilterValue", sceneFilterValue);

        // Bit 3 of the first digit is the auto flag and the remaining 15 bits form the value:
        // "9388" gives auto 1 and (1 << 12) | (3 << 8) | (8 << 4) | 8 = 5000.
        int nn0 = Integer.parseInt(whiteStatus.substring(0, 1), 16);
        int nn1 = Integer.parseInt(whiteStatus.substring(1, 2), 16);
        int nn2 = Integer.parseInt(whiteStatus.substring(2, 3), 16);
        int nn3 = Integer.parseInt(whiteStatus.substring(3, 4), 16);
        int whiteBalanceIsAuto = (nn0 & 0x08) >> 3;
        int whiteBalanceValue = ((nn0 & 0x7) << 12) | (nn1 << 8) | (nn2 << 4) | nn3;

        mCameraStatus.put("WhiteBalanceValue", whiteBalanceValue);
        mCameraStatus.put("WhiteBalanceIsAuto", whiteBalanceIsAuto);
        if (liveDataWB.getValue()!=null && !liveDataWB.getValue().equals(whiteBalanceValue)) {
            liveDataWB.postValue(whiteBalanceValue);
        }
        // The boolean white-balance observable is true when auto is off.
        boolean isWBLock = (whiteBalanceIsAuto == 0);
        if (liveDataWBLock.getValue()!=null && !liveDataWBLock.getValue().equals(isWBLock)) {
            liveDataWBLock.postValue(isWBLock);
        }
        // Only the first character of the zoom field is read, as a decimal digit; codec, bitrate
        // and lens below are decimal as well, unlike the hex fields above.
        int zoomLevel = Integer.parseInt(zoomStatus.substring(0, 1));
        mCameraStatus.put("ZoomLevel", zoomLevel);

        int codec = Integer.parseInt(codecStatus);
        mCameraStatus.put("Codec", codec);

        int dataRate = Integer.parseInt(dataRateStatus);
        mCameraStatus.put("Bitrate", dataRate);

        int camPos = Integer.parseInt(camPosStatus);
        mCameraStatus.put("LensPosition", camPos);

        // This re-targets every isSupport check to the reported lens. cam_position and switch_cam
        // answers in handleMassage change LensPosition but not this field.
        cameraFacing = camPos;
    }

    /**
     * Maps a decimal bitmask onto the Capability constants in declaration order, least significant
     * bit first: "5" is binary 101, so Resolution and FocusMode become supported and AutoFocus
     * not. Integer.toBinaryString drops leading zeros, so constants above the highest set bit keep
     * their earlier flag, and bits beyond the thirteen constants are ignored. Flags are written
     * only when isFromRemote is true. A non-decimal string throws NumberFormatException to the
     * caller.
     */
    private void handleCapabilities(String capabilities, boolean isFromRemote, int camPos) {
        String binaryStr = Integer.toBinaryString(Integer.parseInt(capabilities));
        Log.d(TAG, "Capabilities :" + binaryStr);
        for (int i = binaryStr.length() - 1; i >= 0; i--) {
            // i walks the string from its last character, so index counts bit positions from the
            // least significant end.
            int index = binaryStr.length() - 1 - i;
            if (index >= Capability.values().length) {
                break;
            }
            boolean supported = "1".equals(String.valueOf(binaryStr.charAt(i)));
            if (isFromRemote)
                Capability.values()[index].setRemoteSupport(supported, camPos);
        }
    }

    private void logcat(String log) {
        Log.d(TAG, log);
    }

    /**
     * Rebuilds mCameraTypes from cam_type, cam_type_2, cam_type_3 and so on up to camera_count;
     * the first camera has no suffix. A missing camera_count means zero cameras, and absent
     * numbered keys are skipped rather than padded, so list positions need not match camera
     * numbers.
     */
    private void parseCameraType(Map<String, String> info) {
        String valueStr = info.get("camera_count");
        int count = 0;
        if (valueStr != null)
            count = Integer.parseInt(valueStr);
        mCameraTypes.clear();
        for (int i = 1; i <= count; i++) {
            String subfix = (i <= 1) ? "" : "_" + i;
            if (info.containsKey("cam_type" + subfix)) {
                String cam_type = info.get("cam_type" + subfix);
                mCameraTypes.add(cam_type);
                Log.d(TAG, cam_type);
            }
        }
    }

    /**
     * Passes each camera's remote_capabilities value to handleCapabilities with its 1-based number
     * as lens position, using the same suffix scheme: count 2 reads remote_capabilities for lens 1
     * and remote_capabilities_2 for lens 2. A camera whose key is absent keeps its earlier flags.
     */
    private void parseCapabilities(Map<String, String> info) {
        String valueStr = info.get("camera_count");
        int count = 0;
        if (valueStr != null)
            count = Integer.parseInt(valueStr);
        for (int i = 1; i <= count; i++) {
            String subfix = (i <= 1) ? "" : "_" + i;
            if (info.containsKey("remote_capabilities" + subfix)) {
                String capabilities = info.get("remote_capabilities" + subfix);
                handleCapabilities(capabilities, true, i);
            }
        }
    }

    /**
     * Returns null until an info answer with fw_version has been merged.
     */
    @Override
    public String fwVersion() {
        String OSVer = mTXTRecordInfo.get("fw_version");
        return OSVer;
    }

    @Override
    public Pair<String, String> getAccount() {
        return mAccount;
    }

    public String getApp() {
        return App;
    }

    /**
     * Reads the continuous flag from the last status or focus_continue answer; absent or zero
     * gives once.
     */
    @Override
    public ICCamera.AutoFocusMode getAutoFocusMode() {
        Integer mode = (Integer) mCameraStatus.get("FocusIsContinues");
        if (mode != null && mode > 0) {
            return ICCamera.AutoFocusMode.continuous;
        } else {
            return ICCamera.AutoFocusMode.once;
        }
    }

    /**
     * Returns the observable for a boolean property, or null for any property not listed. Exposure
     * and WhiteBalance map to their lock observables here, while getIntegerLiveData maps the same
     * properties to their values.
     */
    @Override
    public MutableLiveData getBooleanLiveData(DocCam.CameraProperty cameraProperty) {
        MutableLiveData output = null;
        switch (cameraProperty) {
            case Light:
                output = liveDataLight;
                break;
            case Exposure:
                output = liveDataExposureLock;
                break;
            case WhiteBalance:
                output = liveDataWBLock;
                break;
            case ManualFocus:
                output = liveDataMF;
                break;
            case AutoFocus:
                output = liveDataAFC;
                break;
        }
        return output;
    }

    /**
     * Defaults to 0 before any status or position answer. Going through toString reads the stored
     * entry whatever its boxed type.
     */
    @Override
    public int getCamPosition() {
        Object value = mCameraStatus.get("LensPosition");
        if (value == null)
            return 0;
        return Integer.parseInt(value.toString());
    }


    /**
     * Null until a status answer has stored the raw resolution field.
     */
    @Override
    public String getCurrentResolution() {
        return (String) mCameraStatus.get("CurrentResolution");
    }

    @Override
    public int getDeviceSceneFilter() {
        Integer value = (Integer) mCameraStatus.get("SceneFilterValue");
        if (value != null) {
            return value;
        }
        return 0;
    }

    /**
     * current comes from the last decoded status, while minimum and maximum come from the info
     * value zoom_range in "min;max" form, so "1;4" gives 1 and 4. A missing value or one with
     * fewer than two parts falls through to 0, and defaults reuses the minimum.
     */
    @Override
    public int getDeviceSceneZoom(ICCamera.ValueType valueType) {
        switch (valueType) {
            case current:
                Integer value = (Integer) mCameraStatus.get("ZoomLevel");
                if (value != null) {
                    return value;
                }
                break;
            case minimum: {
                String zoomRange = mTXTRecordInfo.get("zoom_range");
                if (zoomRange != null) {
                    String[] zoomRangeList = zoomRange.split(";");
                    if (zoomRangeList.length > 1) {
                        return Integer.parseInt(zoomRangeList[0]);
                    }
                }
                break;
            }
            case maximum: {
                String zoomRange = mTXTRecordInfo.get("zoom_range");
                if (zoomRange != null) {
                    String[] zoomRangeList = zoomRange.split(";");
                    if (zoomRangeList.length > 1) {
                        return Integer.parseInt(zoomRangeList[1]);
                    }
                }
                break;
            }
            case defaults: {
                return getDeviceSceneZoom(ICCamera.ValueType.minimum);
            }
        }
        return 0;
    }

    /**
     * A non-zero lock flag from a status or ev_lock answer reads as manual.
     */
    @Override
    public ICCamera.ExposureMode getExposureMode() {
        Integer lock = (Integer) mCameraStatus.get("ExposureIsLock");
        if (lock != null && lock > 0) {
            return ICCamera.ExposureMode.manual;
        } else {
            return ICCamera.ExposureMode.auto;
        }
    }

    /**
     * Range ends come from ev_range split on ';'; defaults and any missing data give 0.
     */
    @Override
    public int getExposureValue(ICCamera.ValueType valueType) {
        switch (valueType) {
            case current:
                Integer value = (Integer) mCameraStatus.get("ExposureValue");
                if (value != null) {
                    return value;
                }
                break;
            case minimum: {
                String exposureRange = mTXTRecordInfo.get("ev_range");
                if (exposureRange != null) {
                    String[] exposureRangeList = exposureRange.split(";");
                    if (exposureRangeList.length > 1) {
                        return Integer.parseInt(exposureRangeList[0]);
                    }
                }
                break;
            }
            case maximum: {
                String exposureRange = mTXTRecordInfo.get("ev_range");
                if (exposureRange != null) {
                    String[] exposureRangeList = exposureRange.split(";");
                    if (exposureRangeList.length > 1) {
                        return Integer.parseInt(exposureRangeList[1]);
                    }
                }
                break;
            }
        }
        return 0;
    }

    /**
     * Reflects bit 1 of the focus status digit as last decoded.
     */
    @Override
    public ICCamera.FocusingStatus getFocusingStatus() {
        Integer focus = (Integer) mCameraStatus.get("FocusIsFocusing");
        if (focus != null && focus > 0) {
            return ICCamera.FocusingStatus.focusing;
        } else {
            return ICCamera.FocusingStatus.idle;
        }
    }

    /**
     * Parses zoom_range the same way as getDeviceSceneZoom but returns a float; defaults gives 0.
     */
    @Override
    public float getHardwareZoom(ICCamera.ValueType valueType) {
        float output = 0;
        switch (valueType) {
            case minimum:
            case maximum: {
                String zoomRange = mTXTRecordInfo.get("zoom_range");
                if (zoomRange != null) {
                    String[] zoomRangeList = zoomRange.split(";");
                    if (zoomRangeList.length > 1) {
                        if (valueType == ICCamera.ValueType.minimum) {
                            return Integer.parseInt(zoomRangeList[0]);
                        } else {
                            return Integer.parseInt(zoomRangeList[1]);
                        }
                    } else {
                        return 0;
                    }
                } else
                    return 0;
            }
            case current: {
                Integer value = (Integer) mCameraStatus.get("ZoomLevel");
                if (value != null)
                    return value;
            }
        }
        return output;
    }

    /**
     * Integer counterpart of getBooleanLiveData; properties not listed give null.
     */
    @Override
    public MutableLiveData getIntegerLiveData(DocCam.CameraProperty cameraProperty) {
        MutableLiveData output = null;
        switch (cameraProperty) {
            case Exposure:
                output = liveDataExposure;
                break;
            case WhiteBalance:
                output = liveDataWB;
                break;
            case Focus:
                output = liveDataFocus ;
                break;
            case CamPosition:
                output = liveDataComPosition;
                break;
        }
        return output;
    }

    /**
     * An auto bit of 1 disables manual focus, so absent or zero status reads as enabled.
     */
    @Override
    public ICCamera.ManualFocusMode getManualFocusMode() {
        Integer mode = (Integer) mCameraStatus.get("FocusIsAuto");
        if (mode != null && mode > 0) {
            return ICCamera.ManualFocusMode.disable;
        } else {
            return ICCamera.ManualFocusMode.enable;
        }
    }

    /**
     * Range ends come from focus_range in "min;max" form; defaults is a fixed 250 regardless of
     * that range.
     */
    @Override
    public int getManualFocusValue(ICCamera.ValueType type) {
        switch (type) {
            case current:
                Integer value = (Integer) mCameraStatus.get("FocusValue");
                if (value != null) {
                    return value;
                }
                break;
            case minimum: {
                String focusRange = mTXTRecordInfo.get("focus_range");
                if (focusRange != null) {
                    String[] focusRangeList = focusRange.split(";");
                    if (focusRangeList.length > 1) {
                        return Integer.parseInt(focusRangeList[0]);
                    }
                }
                break;
            }
            case maximum: {
                String focusRange = mTXTRecordInfo.get("focus_range");
                if (focusRange != null) {
                    String[] focusRangeList = focusRange.split(";");
                    if (focusRangeList.length > 1) {
                        return Integer.parseInt(focusRangeList[1]);
                    }
                }
                break;
            }
            case defaults:
                return 250;
        }
        return 0;
    }

    public String getOS() {
        return OS;
    }

    /**
     * Any positive light value, whether from a status, led or light_intensity answer, counts as
     * on.
     */
    @Override
    public ICCamera.PrimaryLightState getPrimaryLightState() {
        Integer state = (Integer) mCameraStatus.get("LightIsOn");
        if (state != null && state > 0) {
            return ICCamera.PrimaryLightState.on;
        } else {
            return ICCamera.PrimaryLightState.off;
        }
    }

    @Override
    public String getStreamURL(Stream stream) {
        return "";
    }

    /**
     * Picks the comma-joined list stored by handleCameraInfo for lens positions 1 to 4; position 0
     * or any other value yields an empty list. A new ArrayList is returned on each call.
     * sendCommand relies on this order to turn a resolution into its codec number.
     */
    @Override
    public List<String> getSupportedResolutions() {
        String resolutions = null;
        switch (getCamPosition()) {
            case 1:
                resolutions = mTXTRecordInfo.get("h264_resolution_list");
                break;
            case 2:
                resolutions = mTXTRecordInfo.get("h264_resolution_list_2");
                break;
            case 3:
                resolutions = mTXTRecordInfo.get("h264_resolution_list_3");
                break;
            case 4:
                resolutions = mTXTRecordInfo.get("h264_resolution_list_4");
                break;
        }
        Log.d("Resolutions : ", String.valueOf(resolutions));
        if (resolutions != null) {
            String[] res = resolutions.split(",");
            return new ArrayList<>(Arrays.asList(res));
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the internal list itself, which the next info answer clears and refills.
     */
    public List<String> getTypes() {
        return mCameraTypes;
    }

    /**
     * Fixed answer; setUtilityFrequency sends nothing either.
     */
    @Override
    public ICCamera.UtilityFrequency getUtilityFrequency() {
        return ICCamera.UtilityFrequency.hz60;
    }

    /**
     * A positive auto flag reads as auto, and absent data reads as manual.
     */
    @Override
    public ICCamera.WhiteBalanceMode getWhiteBalanceMode() {
        Integer wbMode = (Integer) mCameraStatus.get("WhiteBalanceIsAuto");
        if (wbMode != null && wbMode > 0) {
            return ICCamera.WhiteBalanceMode.auto;
        } else {
            return ICCamera.WhiteBalanceMode.manual;
        }
    }

    /**
     * Range ends come from wb_range split on ';'; defaults reuses the minimum, so "2800;6500"
     * gives 2800 for both minimum and defaults.
     */
    @Override
    public int getWhiteBalanceValue(ICCamera.ValueType type) {
        switch (type) {
            case current:
                Integer value = (Integer) mCameraStatus.get("WhiteBalanceValue");
                if (value != null) {
                    return value;
                }
                break;
            case minimum: {
                String whiteRange = mTXTRecordInfo.get("wb_range");
                if (whiteRange != null) {
                    String[] whiteRangeList = whiteRange.split(";");
                    if (whiteRangeList.length > 1) {
                        return Integer.parseInt(whiteRangeList[0]);
                    }
                }
                break;
            }
            case maximum: {
                String whiteRange = mTXTRecordInfo.get("wb_range");
                if (whiteRange != null) {
                    String[] whiteRangeList = whiteRange.split(";");
                    if (whiteRangeList.length > 1) {
                        return Integer.parseInt(whiteRangeList[1]);
                    }
                }
                break;
            }
            case defaults:
                return getWhiteBalanceValue(ICCamera.ValueType.minimum);

        }
        return 0;
    }

    /**
     * Handles one answer from the camera. Only objects with both requested and response are used;
     * Status is read and removed first so the key loop sees only payload keys. Each recognised key
     * updates mCameraStatus and sets command, so when a response holds several keys the last one
     * recognised decides which command is reported. Only key_status and info are fully decoded;
     * the other answers store their raw integer and leave the observables untouched.
     */
    public void handleMassage(String message) {
        try {
            JSONObject messageJson = new JSONObject(message);
            boolean containReq = messageJson.has("requested");
            boolean containRep = messageJson.has("response");
            if (containReq && containRep) {
                JSONObject requested = messageJson.getJSONObject("requested");
                JSONObject response = messageJson.getJSONObject("response");
                requested.has("auto_report");
                ICNetCamera.COMMAND command = null;
                // A missing Status throws JSONException, so nothing is reported for that message.
                int status = response.getInt("Status");
                response.remove("Status");
                Iterator<?> iterator = response.keys();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    String keyString = (String) key;
                    // Unlisted keys leave command unchanged, so a response without a recognised
                    // key reports nothing.
                    switch (keyString) {
                        case "do_focus":
                            command = ICNetCamera.COMMAND.SET_DO_FOCUSING;
                            if (status == 0) {
                                response.getString("do_focus");
                            }
                            break;
                        case "key_status":
                            command = ICNetCamera.COMMAND.GET_CAMERA_STATUS;
                            if (status == 0) {
                                handleCameraStatus(response);
                            }
                            break;
                        case "wb":
                            command = ICNetCamera.COMMAND.SET_WHITE_BALANCE_VALUE;
                            if (status == 0) {
                                int value = response.getInt("wb");
                                mCameraStatus.put("WhiteBalanceValue", value);
                            }
                            break;
                        case "wb_auto":
                            command = ICNetCamera.COMMAND.SET_WHITE_BALANCE_MODE;
                            if (status == 0) {
                                int value = response.getInt("wb_auto");
                                mCameraStatus.put("WhiteBalanceIsAuto", value);
                            }
                            break;
                        case "focus_auto":
                            command = ICNetCamera.COMMAND.SET_MANUAL_FOCUS_MODE;
                            if (status == 0) {
                                int value = response.getInt("focus_auto");
                                mCameraStatus.put("FocusIsAuto", value);
                            }
                            break;
                        case "focus_continue":
                            command = ICNetCamera.COMMAND.SET_AUTO_FOCUS_MODE;
                            if (status == 0) {
                                int value = response.getInt("focus_continue");
                                mCameraStatus.put("FocusIsContinues", value);
                            }
                            break;
                        case "focus":
                            command = ICNetCamera.COMMAND.SET_MANUAL_FOCUS_VALUE;
                            if (status == 0) {
                                int value = response.getInt("focus");
                                mCameraStatus.put("FocusValue", value);
                            }
                            break;
                        case "ev_lock":
                            command = ICNetCamera.COMMAND.SET_EXPOSURE_MODE;
                            if (status == 0) {
                                int value = response.getInt("ev_lock");
                                mCameraStatus.put("ExposureIsLock", value);
                            }
                            break;
                        case "ev":
                            command = ICNetCamera.COMMAND.SET_EXPOSURE_VALUE;
                            if (status == 0) {
                                int value = response.getInt("ev");
                                mCameraStatus.put("ExposureValue", value);
                            }
                            break;
                        case "light_intensity":
                            command = ICNetCamera.COMMAND.SET_PRIMARY_LIGHT_STATE;
                            if (status == 0) {
                                int value = response.getInt("light_intensity");
                                mCameraStatus.put("LightIsOn", value);
                            }
                            break;
                        // led and light_intensity both map to the light command and the same
                        // LightIsOn entry.
                        case "led":
                            command = ICNetCamera.COMMAND.SET_PRIMARY_LIGHT_STATE;
                            if (status == 0) {
                                int value = response.getInt("led");
                                mCameraStatus.put("LightIsOn", value);
                            }
                            break;
                        case "codec":
                            command = ICNetCamera.COMMAND.SET_RESOLUTION;
                            if (status == 0) {
                                int value = response.getInt("codec");
                                mCameraStatus.put("Codec", value);
                            }
                            break;
                        case "cam_position":
                            command = ICNetCamera.COMMAND.CAM_POSITION;
                            if (status == 0) {
                                int value = response.getInt("cam_position");
                                mCameraStatus.put("LensPosition", value);
                            }
                            break;
                        // cam_position and switch_cam both record the lens in LensPosition, which
                        // getCamPosition and getSupportedResolutions read.
                        case "switch_cam":
                            command = ICNetCamera.COMMAND.SWITCH_CAM;
                            if (status == 0) {
                                int value = response.getInt("switch_cam");
                                mCameraStatus.put("LensPosition", value);
                            }
                            break;
                        case "info":
                            command = COMMAND.GET_CAMERA_INFO;
                            if (status == 0) {
                                handleCameraInfo(response.getJSONObject("info"));
                            }
                            break;
                    }
                }
                // The one-time report needs a recognised key as well, so a message with only
                // unknown keys never triggers it.
                if (command != null) {
                    // report CHECK_ACCOUNT once, after both camera info and status have arrived
                    if (!isAutoReportComplete && lastCameraStatusList != null && mTXTRecordInfo.size() > 0) {
                        reportCommandSuccess(ICNetCamera.COMMAND.CHECK_ACCOUNT);
                        isAutoReportComplete = true;
                    }
                    //normal call back;
                    if (status == 0) {
                        reportCommandSuccess(command);
                    } else if (status == 1) {
                        reportCommandUnauthorized(command, "");
                    } else {
                        // Status 1 is reported as unauthorized; every other non-zero value is
                        // passed on as the failure code.
                        reportCommandFailed(command, status, "");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Log.w(TAG, "Malformed camera message", e);
        }
    }

    @Override
    public boolean isDeviceSceneRotate() {
        Integer sceneRotate = (Integer) mCameraStatus.get("SceneIsRotate");
        if (sceneRotate != null && sceneRotate > 0) {
            return true;
        }
        return false;
    }

    /**
     * Each isSupport check reads the remote flag for cameraFacing; several mode and control pairs
     * read the same Capability and so always answer alike.
     */
    @Override
    public boolean isSupportAutoFocusModeControl() {
        return Capability.AutoFocus.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportExposureMode() {
        return Capability.Exposure.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportExposureModeControl() {
        return Capability.Exposure.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportHardwareZoom() {
        return Capability.HardwareZoom.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportHighResolutionStillImage() {
        return Capability.HighResolutionStillImage.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportManualFocusMode() {
        return Capability.ManualFocus.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportPrimaryLight() {
        return Capability.PrimaryLight.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportPrimaryLightControl() {
        return Capability.PrimaryLight.isRemoteSupport(cameraFacing);
    }

    public boolean isSupportResolutin() {
        return Capability.Resolution.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportResolutionControl() {
        return Capability.Resolution.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportSwitchCamera() {
        return Capability.SwitchCamera.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportUtilityFrequency() {
        return Capability.GetPowerFrequency.isRemoteSupport(cameraFacing);
    }

    @Override
    public boolean isSupportUtilityFrequencyControl() {
        return Capability.SetPowerFrequency.isRemoteSupport(cameraFacing);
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

    /**
     * Falls back to "No name" only when setModelName was given null; the initial value is an empty
     * string.
     */
    @Override
    public String model() {
        return modelName != null ? modelName : "No name";
    }

    @Override
    public boolean prepareToWork() {
        Log.d(TAG, "prepareToWork");
        setAutoGetStatus(false);
        return super.prepareToWork();
    }

    /**
     * Clearing isAutoReportComplete lets the next session report CHECK_ACCOUNT again once info and
     * status are present; dropping the listener stops requests leaving sendCommand.
     */
    @Override
    public void release() {
        super.release();
        mCameraListener = null;
        isAutoReportComplete = false;
        Log.d(TAG, "release");
    }

    /**
     * Integer.parseInt throws NumberFormatException if revision is absent or not numeric.
     */
    @Override
    public int revision() {
        return Integer.parseInt(mTXTRecordInfo.get("revision"));
    }

    /**
     * Builds the request for one command pair, whose second element carries the argument as text,
     * and hands it to the listener. Commands not listed leave the object empty, and it is still
     * delivered. A non-numeric argument throws NumberFormatException out of this method, since
     * only JSONException is caught.
     */
    @Override
    protected void sendCommand(Pair<COMMAND, String> command) {
        JSONObject request = new JSONObject();
        try {
            switch (command.first) {
                case GET_CAMERA_STATUS:
                    request.put("key_status", 1);
                    break;
                case SET_RESOLUTION:
                    // The codec number is the 1-based position of the requested resolution in the
                    // current lens's list: with "1920x1080,1280x720", asking for "1280x720" sends
                    // codec 2. An unknown resolution adds no field.
                    List<String> resolutions = getSupportedResolutions();
                    for (int camPos = 1; camPos <= resolutions.size(); camPos++) {
                        if (command.second.equals(resolutions.get(camPos - 1))) {
                            request.put("codec", camPos);
                            break;
                        }
                    }
                    break;
                case SET_DO_FOCUSING:
                    // Triggering a focus also turns auto focus on in the same request.
                    request.put("do_focus", 1);
                    request.put("focus_auto", 1);
                    break;
                case SET_MANUAL_FOCUS_MODE:
                    request.put("focus_auto", Integer.parseInt(command.second));
                    break;
                case SET_MANUAL_FOCUS_VALUE:
                    // Setting a focus value switches to manual focus in the same request; the
                    // white-balance value below does the same with wb_auto.
                    request.put("focus", Integer.parseInt(command.second));
                    request.put("focus_auto", 0);
                    break;
                case SET_PRIMARY_LIGHT_STATE:
                    request.put("led", Integer.parseInt(command.second));
                    break;
                case SET_WHITE_BALANCE_MODE:
                    request.put("wb_auto", Integer.parseInt(command.second));
                    break;
                case SET_AUTO_FOCUS_MODE:
                    request.put("focus_continue", Integer.parseInt(command.second));
                    break;
                case SET_EXPOSURE_MODE:
                    request.put("ev_lock", Integer.parseInt(command.second));
                    break;
                case SET_EXPOSURE_VALUE:
                    request.put("ev", Integer.parseInt(command.second));
                    break;
                case SET_WHITE_BALANCE_VALUE:
                    request.put("wb", Integer.parseInt(command.second));
                    request.put("wb_auto", 0);
                    break;
                case SET_ZOOM_LEVEL_VALUE:
                    request.put("zoom", Integer.parseInt(command.second));
                    break;
                case SET_SCENE_FILTER_VALUE:
                    request.put("filter", Integer.parseInt(command.second));
                    break;
                case SET_SCENE_ROTATE_VALUE:
                    request.put("rotate", Integer.parseInt(command.second));
                    break;
                case GET_CAMERA_INFO:
                    request.put("info", 1);
                    break;
                case SWITCH_CAM:
                    request.put("switch_cam", Integer.parseInt(command.second));
                    break;
                case CAM_POSITION:
                    request.put("cam_position", Integer.parseInt(command.second));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mCameraListener != null) {
            mCameraListener.onSendCommend(request);
        }
    }

    @Override
    public void setAccount(Pair<String, String> account) {
        this.mAccount = account;
    }

    public void setApp(String version) {
        App = version;
    }

    @Override
    public void setAutoFocusMode(ICCamera.AutoFocusMode autoFocusMode) {
        queueCommand(COMMAND.SET_AUTO_FOCUS_MODE, autoFocusMode.getStringValue());
    }

    @Override
    public void setCamPosition(int camPos, String resolution) {
        queueCommand(COMMAND.CAM_POSITION, String.valueOf(camPos));
    }

    @Override
    public void setDeviceSceneFilter(int filter) {
        queueCommand(COMMAND.SET_SCENE_FILTER_VALUE, String.valueOf(filter));
    }

    @Override
    public void setDeviceSceneRotate(boolean rotate) {
        queueCommand(COMMAND.SET_SCENE_ROTATE_VALUE, rotate ? "1" : "0");
    }

    @Override
    public void setDeviceSceneZoom(int zoom) {
        queueCommand(COMMAND.SET_ZOOM_LEVEL_VALUE, String.valueOf(zoom));
    }

    @Override
    public void setExposureMode(ICCamera.ExposureMode mode) {
        queueCommand(COMMAND.SET_EXPOSURE_MODE, mode.getStringValue());
    }

    @Override
    public void setExposureValue(int value) {
        queueCommand(COMMAND.SET_EXPOSURE_VALUE, String.valueOf(value));
    }

    @Override
    public void setHardwareZoom(int level) {
        queueCommand(COMMAND.SET_ZOOM_LEVEL_VALUE, String.valueOf(level));
    }

    public void setListener(CameraListener listener) {
        this.mCameraListener = listener;
    }

    @Override
    public void setManualFocusMode(ICCamera.ManualFocusMode manualFocusMode) {
        // The wire field is focus_auto, so enabling manual focus sends 0 and disabling sends 1.
        queueCommand(COMMAND.SET_MANUAL_FOCUS_MODE, manualFocusMode == ICCamera.ManualFocusMode.enable ? "0" : "1");
    }

    @Override
    public void setManualFocusValue(int value) {
        queueCommand(COMMAND.SET_MANUAL_FOCUS_VALUE, String.valueOf(value));
    }

    public void setModelName(String name) {
        modelName = name;
    }

    public void setOS(String version) {
        OS = version;
    }

    @Override
    public void setPrimaryLightState(ICCamera.PrimaryLightState primaryLightState) {
        queueCommand(COMMAND.SET_PRIMARY_LIGHT_STATE, primaryLightState.getStringValue());
    }

    @Override
    public void setUtilityFrequency(ICCamera.UtilityFrequency utilityFrequency) {
        /*do nothing*/
    }

    @Override
    public void setWhiteBalanceMode(ICCamera.WhiteBalanceMode mode) {
        // wb_auto is 1 for auto, matching getWhiteBalanceMode.
        queueCommand(COMMAND.SET_WHITE_BALANCE_MODE, mode == ICCamera.WhiteBalanceMode.auto ? "1" : "0");
    }

    @Override
    public void setWhiteBalanceValue(int value) {
        queueCommand(COMMAND.SET_WHITE_BALANCE_VALUE, String.valueOf(value));
    }

    /**
     * onSendCommend receives each request built by sendCommand, on the thread that called
     * sendCommand; delivering it to the camera is left to the implementer.
     */
    public interface CameraListener {
        void onSendCommend(JSONObject request);
    }

    /**
     * These three answers are fixed and ignore the reported capability bits.
     */
    @Override
    public boolean isSupportDeviceSceneFilterControl() {
        return false;
    }

    @Override
    public boolean isSupportDeviceSceneRotateControl() {
        return true;
    }

    @Override
    public boolean isSupportDeviceSceneZoomControl() {
        return false;
    }

    /**
     * Declaration order matters: handleCapabilities maps bit n of a camera's mask to the nth
     * constant, so reordering or inserting constants shifts every flag. As enum constants, their
     * flags are shared by all instances in the process.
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
         * Remote support per lens position 1 to 4, written by setRemoteSupport and read by
         * isRemoteSupport.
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
         * Positions outside 1 to 4 are ignored.
         */
        public void setRemoteSupport(boolean value, int camPos) {
            switch (camPos) {
                case 1:
                    camera1RemoteSupport = value;
                    break;
                case 2:
                    camera2RemoteSupport = value;
                    break;
                case 3:
                    camera3RemoteSupport = value;
                    break;
                case 4:
                    camera4RemoteSupport = value;
                    break;
            }
        }

        /**
         * Position 0, the value before any status is decoded, and any other unknown position
         * answer false.
         */
        public boolean isRemoteSupport(int camPos) {
            boolean output = false;
            switch (camPos) {
                case 1:
                    output = camera1RemoteSupport;
                    break;
                case 2:
                    output = camera2RemoteSupport;
                    break;
                case 3:
                    output = camera3RemoteSupport;
                    break;
                case 4:
                    output = camera4RemoteSupport;
                    break;
                case 0:
                default:
                    output = false;
                    break;
            }
            return output;
        }
    }
}
