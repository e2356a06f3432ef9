/*
 * Base class for network cameras that runs a background polling thread. Callers queue commands,
 * and run takes them one at a time. It collapses adjacent runs of the same value command into the
 * latest one and hands each to the subclass's sendCommand. When the queue is empty it sends
 * GET_CAMERA_STATUS every half second, if autoGetStatus is set. prepareToWork starts the thread
 * and release stops and joins it. Subclasses report results through the reportCommand methods,
 * which notify delegates from a snapshot, and parseBonjourTXTRecodeData fills mTXTRecordInfo from
 * TXT record bytes.
 */
package com.solvevex.android.camerakit;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ICNetCamera extends ICCamera implements Runnable {
    public static final int HTTP_OK                 = 0x0;
    public static final int HTTP_UNAUTHORIZED       = 0x1;
    public static final int HTTP_CONNECT_ERROR      = 0xA;
    public static final int HTTP_UNKNOWN_HOST       = 0xB;
    public static final int NULL_POINTER_ERROR      = 0xC;
    public static final int OTHER_ERROR             = 0xD;
    String mIP;
    String mHttpPort;
    /**
     * Ports are kept as strings; the HTTP port is set to "80" in the constructor.
     */
    String mWebSocketPort = "443";
    public final Map<String, String> mTXTRecordInfo;
    public interface Delegate {
        public void OnCommandFailed(String UUID, COMMAND cmd, int httpStatus, String userInfo);
        public void OnCommandUnauthorized(String UUID, COMMAND cmd, String userInfo);
        public void OnCommandSuccess(String UUID, COMMAND cmd);
        public void OnCommandSuccess(String UUID, COMMAND cmd, Object userInfo);
    }
    /**
     * Guarded by the lock on this in addDelegate, removeDelegate, release and every reportCommand
     * method; adding the same delegate twice is ignored.
     */
    public final ArrayList<Delegate> mDelegates = new ArrayList();

    public enum COMMAND {
        CHECK_ACCOUNT, // check if acc & pwd is right
        GET_CAMERA_INFO, // get uuid,name,revision etc.
        GET_CAMERA_STATUS, // get current resolution,zoom level,focus point,...etc
        GET_RESOLUTION_LIST,
        GET_RESOLUTION,
        SET_KEY_LOCK,
        SET_RESOLUTION,
        SWITCH_CAM,
        CAM_POSITION,
        SET_DO_FOCUSING,
        SET_AUTO_FOCUS_MODE,
        SET_MANUAL_FOCUS_MODE,
        SET_MANUAL_FOCUS_VALUE,
        SET_EXPOSURE_MODE,
        SET_EXPOSURE_VALUE,
        SET_WHITE_BALANCE_MODE,
        SET_WHITE_BALANCE_VALUE,
        SET_ZOOM_LEVEL_VALUE,

        SET_SCENE_FILTER_VALUE,
        SET_SCENE_ROTATE_VALUE,
        
        SET_UTILITY_FREQUENCY,
        SET_PRIMARY_LIGHT_STATE,
        // pairing
        REQUEST_PAIR,
        RESPONSE_PAIR,
        ACK_PAIR,
        AUTO_REPORT,
        // capture single frame
        DO_CAPTURE,
    }
    /**
     * Each entry pairs a command with its parameter string, empty when none was given. The
     * synchronized list makes add and clear atomic, while run locks the list itself to iterate, as
     * a synchronized list requires.
     */
    private final List<Pair<COMMAND,String>> mCommandQueue = Collections.synchronizedList(new ArrayList<>());
    private Thread mThreadPollingAPI;
    /**
     * Cleared by release; run checks it at the top of every loop pass and ends once it is false.
     */
    public boolean mThreadRunning = false;
    /**
     * When true, an idle loop pass sends GET_CAMERA_STATUS instead of only sleeping.
     */
    private boolean autoGetStatus = true;
    public final Map<String, Object> mCameraInfo = new ConcurrentHashMap<>();
    public final Map<String, Object> mCameraStatus = new ConcurrentHashMap<>();
    public ArrayList<ICNetCameraObserver> mCameraObservers = new ArrayList<>();

    public ICNetCamera(String ip){
        super();
        this.mIP = ip;
        this.mTXTRecordInfo = new ConcurrentHashMap<>();
        this.mHttpPort = "80";
    }
    public void addDelegate(Delegate d) {
        synchronized (this) {
            if (!mDelegates.contains(d)) mDelegates.add(d);
        }
    }
    public void addICNetCameraObserver(ICNetCameraObserver observer) {
        if (!mCameraObservers.contains(observer)) mCameraObservers.add(observer);
    }
    public String fwVersion() { return ""; }
    public String getDefaultResolution() { return mDefaultResolution; }

    /**
     * Reads length-prefixed entries. For example, bytes [5,'a','=','1','2','3'] store key "a" with
     * value "123" and move i from 0 to 6. Spaces are removed, and the split stops at the first '='
     * so a value may contain '='. An entry without '=' gets an empty value, and an entry with an
     * empty key, such as a zero length byte, is skipped.
     */
    void parseBonjourTXTRecodeData(byte[] data) {
        int i = 0;
        if(data.length > 0) {
            // each entry is a length byte followed by "key=value"
            while (i < data.length) {
                // Masking turns the signed byte into a length from 0 to 255.
                int u = data[i] & 0xFF;
                // The entry must fit in the bytes after the length byte; a truncated entry stops
                // parsing, and entries already stored are kept.
                if (u > data.length - i - 1) {
                    break;
                }
                String[] result = (new String(data, i + 1, u)).replace(" ", "").split("=", 2);
                String value = result.length > 1 ? result[1] : "";
                if (!result[0].isEmpty()) {
                    mTXTRecordInfo.put(result[0], value);
                    Log.d("mTXTRecordInfo put : ", result[0] + " " + value);
                }
                i = i + u + 1;
            }
        }
    }

    /**
     * Starts a thread only when none is running, so repeated calls do nothing more; the result is
     * true either way.
     */
    @Override public boolean prepareToWork() {
        Log.d("ICNetCamera", "prepareToWork");
        if (!mThreadRunning) {
            mThreadRunning = true;
            mThreadPollingAPI = new Thread(this);
            mThreadPollingAPI.start();
        }
        return true;
    }
    /**
     * Queues the command with an empty parameter; it is sent in order after everything already
     * queued.
     */
    public void queueCommand(COMMAND command) { mCommandQueue.add(new Pair<COMMAND, String>(command, "")); }
    public void release() {
        Log.d("ICNetCamera", "release");
        // Delegates and pending commands are dropped before the thread is stopped: what it still
        // reports reaches no delegate, and what a prepareToWork adds meanwhile is kept for the
        // thread that it starts.
        synchronized (this) { this.mDelegates.clear(); }
        mCommandQueue.clear();
        Thread thread = mThreadPollingAPI;
        mThreadRunning = false;
        if (thread != null) {
            try {
                // Interrupting wakes the thread from its sleep, so it reaches the mThreadRunning
                // check without waiting out the interval.
                thread.interrupt();
                // join waits for an in-flight sendCommand to finish.
                thread.join();
                Log.d("ThreadPollingAPI", " = null");
            } catch (Exception e) {
                e.printStackTrace();
            } finally{
                // The thread reference is cleared even if join fails, allowing prepareToWork to
                // start a new thread later; a thread started meanwhile keeps its reference.
                if (mThreadPollingAPI == thread) mThreadPollingAPI = null;
            }
        }
        // Observers are cleared only after the thread has been joined.
        mCameraObservers.clear();
    }
    public void removeDelegate(Delegate d) {
        synchronized (this) {
            if (mDelegates.contains(d)) mDelegates.remove(d);
        }
    }
    public void removeICNetCameraObserver(ICNetCameraObserver observer) { mCameraObservers.remove(observer); }
    /**
     * Delegates are notified from a copy taken under this lock, and called after it is released,
     * so a callback may add or remove delegates or release this camera.
     */
    void reportCommandFailed(COMMAND cmd, int httpStatus, String userInfo) {
        Iterator iterator;
        synchronized (this) { iterator = new ArrayList(mDelegates).iterator(); }
                while (iterator.hasNext()) {
                Delegate d = (Delegate) iterator.next();
                d.OnCommandFailed(getUUID(), cmd, httpStatus, userInfo);
            }
    }
    void reportCommandSuccess(COMMAND cmd) {
        Iterator iterator;
        synchronized (this) { iterator = new ArrayList(mDelegates).iterator(); }
                while (iterator.hasNext()) {
                Delegate d = (Delegate) iterator.next();
                d.OnCommandSuccess(getUUID(), cmd);
            }
    }
    void reportCommandUnauthorized(COMMAND cmd,String userInfo) {
        Iterator iterator;
        synchronized (this) { iterator = new ArrayList(mDelegates).iterator(); }
                while (iterator.hasNext()) {
                Delegate d = (Delegate) iterator.next();
                d.OnCommandUnauthorized(getUUID(), cmd, userInfo);
            }
    }
    /**
     * Each pass takes at most one queued command, sends it, and sleeps 100 ms, or 500 ms when the
     * queue was empty.
     */
    public void run() {
        Pair<COMMAND, String> command = null;

        // command is reset to null after every pass, so a command is never sent twice.
        for (int errorCount = 0 ;; command = null) {
            // A thread that a later prepareToWork replaced ends as a released one does.
            if (mThreadRunning && mThreadPollingAPI == Thread.currentThread()) {

                // The lock is held only while the command is taken from the queue, not while it is
                // sent.
                synchronized (mCommandQueue) {
                    Iterator<Pair<COMMAND, String>> iterator = mCommandQueue.iterator();
                    if (iterator.hasNext()) {
                        command = iterator.next();
                        iterator.remove();

                        // collapse consecutive value commands of the same type into the latest one
                        if (command.first == COMMAND.SET_EXPOSURE_VALUE
                                || command.first == COMMAND.SET_MANUAL_FOCUS_VALUE
                                || command.first == COMMAND.SET_WHITE_BALANCE_VALUE
                                || command.first == COMMAND.SET_ZOOM_LEVEL_VALUE
                                || command.first == COMMAND.SET_SCENE_FILTER_VALUE) {
                            // Only adjacent entries of the same type are merged. For example,
                            // [ZOOM "2", ZOOM "3", EXPOSURE "1"] sends ZOOM "3" and leaves
                            // EXPOSURE queued, while a ZOOM later behind EXPOSURE stays separate.
                            while (iterator.hasNext()) {
                                Pair<COMMAND, String> next = iterator.next();
                                if (next.first != command.first) {
                                    break;
                                }
                                iterator.remove();
                                command = next;
                            }
                        }
                    }
                }

                long sleepInterval = 100;

                // With an empty queue the longer 500 ms interval is used whether or not a status
                // poll is sent.
                if (command == null) {
                    if (autoGetStatus) {
                        command = new Pair<>(ICNetCamera.COMMAND.GET_CAMERA_STATUS, "");
                    }

                    sleepInterval = 500;

                }

                if (command != null) {
                    // Runs on the polling thread outside the queue lock, so callers can keep
                    // queueing while a command is in flight.
                    sendCommand(command);
                }
                try {
                    Thread.sleep(sleepInterval);
                    // A completed sleep resets the count, so only consecutive interrupted sleeps
                    // are counted.
                    errorCount = 0;
                } catch (InterruptedException e) {

                    // The thread returns on the 1001st consecutive interrupted sleep, even while
                    // mThreadRunning is still true.
                    if (++errorCount > 1000) {
                        return;
                    }
                }
            } else {
                Log.d("ICNetCamera", "Thread loop end");
                break;
            }
        }
    }
    public void setAutoGetStatus(boolean autoGetStatus) { this.autoGetStatus = autoGetStatus; }
    public void setCamPosition(int position,String UUID) { }
    /**
     * The resolution becomes the default as soon as it is queued, before the command has been
     * sent.
     */
    public void setCurrentResolution(String resolution) {
        queueCommand(COMMAND.SET_RESOLUTION, resolution);
        mDefaultResolution = resolution;
    }
    public void startFocusing() {
        queueCommand(COMMAND.SET_DO_FOCUSING, "");
    }
    /**
     * Capability defaults for network cameras; subclasses may override any of them.
     */
    public boolean isSupportAutoFocusMode() { return true; }
    public boolean isSupportDoFocusing() { return true; }
    public boolean isSupportExposureMode() { return true; }
    public boolean isSupportExposureModeControl() { return true; }
    public boolean isSupportHighResolutionStillImage() {return false;}
    public boolean isExternalHardware() { return true; }
    public boolean isSupportSwitchCamera() { return false; }
    public int getCamPosition() { return 1; }
    public float getHardwareZoom(ValueType type) { return 0f;}
    public boolean isSupportHardwareZoom() {return false;}
    public void setHardwareZoom(int value) { }
    public int revision() { return 0; }

    public abstract Pair<String, String> getAccount();
    public abstract String getStreamURL(Stream stream);
    public abstract void setAccount(Pair<String, String> userPass);
    public abstract int getDeviceSceneFilter();
    public abstract void setDeviceSceneFilter(int filter);
    public abstract boolean isSupportDeviceSceneFilterControl();
    public abstract boolean isDeviceSceneRotate();
    public abstract void setDeviceSceneRotate(boolean toRotate);
    public abstract boolean isSupportDeviceSceneRotateControl();
    public abstract int getDeviceSceneZoom(ValueType type);
    public abstract void setDeviceSceneZoom(int value);
    public abstract boolean isSupportDeviceSceneZoomControl();
    /**
     * Called only from run, on the polling thread, one command at a time; command.second holds the
     * parameter given to queueCommand.
     */
    protected abstract void sendCommand(Pair<COMMAND,String> command);
    public enum Stream {H264,Mjpeg}
    public interface ICNetCameraObserver {
        void onPropertyChanged(DocCam.CameraPropertyChangedEvent event);
        void onHardwareKeyPressed(DocCam.HardwareKeyPressedEvent event);
    }
    public void queueCommand(COMMAND command, String param) { mCommandQueue.add(new Pair<COMMAND, String>(command, param));}
    /**
     * Passes the bitmap to delegates as the Object userInfo of the three-argument
     * OnCommandSuccess.
     */
    void reportCommandSuccess(COMMAND cmd, Bitmap userInfo) {
        Iterator iterator;
        synchronized (this) { iterator = new ArrayList(mDelegates).iterator(); }
                while (iterator.hasNext()) {
                Delegate d = (Delegate) iterator.next();
                d.OnCommandSuccess(getUUID(), cmd, userInfo);
            }
    }
}
