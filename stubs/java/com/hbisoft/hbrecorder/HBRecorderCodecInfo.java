/*
 * Part of the HBRecorder replacement (see HBRecorder): what the device's encoders can do, read from
 * Android's MediaCodecList. Only the members ScreenRecordManager calls.
 */
package com.hbisoft.hbrecorder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Range;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HBRecorderCodecInfo {

    private static MediaCodecInfo[] encoders(int kind) {
        ArrayList<MediaCodecInfo> list = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(kind).getCodecInfos()) {
            if (info.isEncoder()) list.add(info);
        }
        return list.toArray(new MediaCodecInfo[0]);
    }

    private static MediaCodecInfo.VideoCapabilities videoCapabilities(String mimeType, int kind) {
        for (MediaCodecInfo info : encoders(kind)) {
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info.getCapabilitiesForType(type).getVideoCapabilities();
                }
            }
        }
        return null;
    }

    public boolean isMimeTypeSupported(String mimeType) {
        return getDefaultVideoEncoderName(mimeType) != null;
    }

    public String getDefaultVideoEncoderName(String mimeType) {
        for (MediaCodecInfo info : encoders(MediaCodecList.REGULAR_CODECS)) {
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) return info.getName();
            }
        }
        return null;
    }

    public boolean isSizeAndFramerateSupported(int width, int height, int fps, String mimeType, int kind) {
        MediaCodecInfo.VideoCapabilities caps = videoCapabilities(mimeType, kind);
        return caps != null && caps.areSizeAndRateSupported(width, height, fps);
    }

    public boolean isSizeSupported(int width, int height, String mimeType) {
        MediaCodecInfo.VideoCapabilities caps = videoCapabilities(mimeType, MediaCodecList.REGULAR_CODECS);
        return caps != null && caps.isSizeSupported(width, height);
    }

    public double getMaxSupportedFrameRate(int width, int height, String mimeType) {
        MediaCodecInfo.VideoCapabilities caps = videoCapabilities(mimeType, MediaCodecList.REGULAR_CODECS);
        if (caps == null || !caps.isSizeSupported(width, height)) return 0;
        Range<Double> rates = caps.getSupportedFrameRatesFor(width, height);
        return rates.getUpper();
    }

    public int getMaxSupportedBitrate(String mimeType) {
        MediaCodecInfo.VideoCapabilities caps = videoCapabilities(mimeType, MediaCodecList.REGULAR_CODECS);
        return caps == null ? 0 : caps.getBitrateRange().getUpper();
    }

    public String getDefaultVideoFormat() {
        return "MPEG_4";
    }

    public HashMap<String, String> getSupportedVideoMimeTypes() {
        return supportedTypes("video/");
    }

    public HashMap<String, String> getSupportedAudioMimeTypes() {
        return supportedTypes("audio/");
    }

    private static HashMap<String, String> supportedTypes(String prefix) {
        HashMap<String, String> map = new HashMap<>();
        for (MediaCodecInfo info : encoders(MediaCodecList.ALL_CODECS)) {
            for (String type : info.getSupportedTypes()) {
                if (type.startsWith(prefix)) map.put(info.getName(), type);
            }
        }
        return map;
    }

    public ArrayList<String> getSupportedVideoFormats() {
        ArrayList<String> formats = new ArrayList<>();
        for (Map.Entry<String, String> entry : getSupportedVideoMimeTypes().entrySet()) {
            String type = entry.getValue();
            if (type.equals("video/avc") || type.equals("video/hevc") || type.equals("video/mp4v-es")) {
                if (!formats.contains("MPEG_4")) formats.add("MPEG_4");
            } else if (type.equals("video/3gpp")) {
                if (!formats.contains("THREE_GPP")) formats.add("THREE_GPP");
            } else if (type.startsWith("video/x-vnd.on2.vp")) {
                if (!formats.contains("WEBM")) formats.add("WEBM");
            }
        }
        return formats;
    }
}
