/*
 * Replacement for the HBRecorder screen-recorder library (com.hbisoft:hbrecorder), which no registry
 * serves: only the members ScreenRecordManager calls, recording through Android's MediaProjection and
 * MediaRecorder.
 */
package com.hbisoft.hbrecorder;

public interface HBRecorderListener {
    void HBRecorderOnStart();

    void HBRecorderOnComplete();

    void HBRecorderOnError(int errorCode, String reason);

    void HBRecorderOnPause();

    void HBRecorderOnResume();
}
