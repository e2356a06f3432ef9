/*
 * Drives a USB video-class camera through one background polling thread that sends hardware
 * commands one at a time. Callers queue command and parameter pairs. Each pass of run() takes the
 * head of the queue, folds a run of same-type value commands into the last one, and hands it to
 * the subclass's sendCommand. When the queue is empty it sends a status query instead, and at
 * intervals it calls lockHardwareKey. The resolution and image-adjustment setters check the
 * current thread's name: from other threads they queue a command, and on the polling thread they
 * talk to the UVCCamera directly. The lifecycle is prepareToWork (create the camera, ask for USB
 * permission), then onConnect (open it, start polling), then release (stop polling, close the
 * camera).
 */
package com.solvevex.android.camerakit;

import android.hardware.usb.UsbDevice;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import com.solvevex.android.serenegiant.usb.IFrameCallback;
import com.solvevex.android.serenegiant.usb.Size;
import com.solvevex.android.serenegiant.usb.USBMonitor;
import com.solvevex.android.serenegiant.usb.UVCCamera;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base: subclasses supply the actual protocol through sendCommand, getKeyStatus,
 * lockHardwareKey and getHardwareKeyStatus, and this class decides when they run and on which
 * thread.
 */
public abstract class ICUVCCamera extends ICCamera implements Runnable {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Setters compare the current thread's name with this string to tell whether they are running
     * on the poller, so the name given to the thread in startPollingThread must stay equal to it.
     */
    protected final String PollingThread = "UVC Polling Thread";
    /**
     * Adds and clears are synchronized by the wrapper, but iteration is not, which is why run()
     * holds this list's monitor while it removes and merges entries.
     */
    private final List<Pair<COMMAND, Object>> mCommandQueue = Collections.synchronizedList(new ArrayList());
    /**
     * Loop flag for run(); stopPollingThread clears it and then interrupts the thread so a
     * sleeping loop notices promptly.
     */
    private boolean RUN_THREAD = false;
    private Thread mThreadPollingAPI;
    protected final UsbDevice mUsbDevice;
    protected UVCCamera mUVCCamera;
    protected Surface mSurface;
    private ArrayList<String> sortResolutionList;
    public interface UVCCameraDelegate {
        void onConnect();
    }

    protected UVCCameraDelegate mUVCCameraDelegate;
    protected boolean logEnabled = false;

    public enum COMMAND {
        GET_CAMERA_STATUS,
        SET_KEY_LOCK,
        SET_RESOLUTION,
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
        SET_GAMMA,
        SET_SATURATION,
        SET_SHARPNESS,
        SET_CONTRAST,
        SET_BRIGHTNESS,
        SET_HUE,
        SET_CAM_POSITION,
        SET_AI_VOICE
    }

    private boolean sendLockCommand = true;

    /**
     * Milliseconds between lockHardwareKey calls while sendLockCommand is true.
     */
    protected long lockIntervalsTime = 7000;
    /**
     * Starts at 0, so the first pass of the loop is always past the interval and locks the key at
     * once.
     */
    private long lastTime = 0;

    /**
     * Listeners for hardware key presses; addHWButtonCallback skips duplicates and release empties
     * the list.
     */
    public ArrayList<UVCKeyCallback> mUVCKeyCallbacks  = new ArrayList<>();


    ICUVCCamera(UsbDevice usbDevice) {
        this.mUsbDevice = usbDevice;
    }

    @Override
    public void run() {
        // Counts consecutive interrupted sleeps; any sleep that completes resets it, and more than
        // 1000 in a row ends the thread.
        int timeout = 0;
        while (RUN_THREAD) {
            Pair pair = null;
            // The monitor is held across the take and the merge so that a queueCommand on another
            // thread cannot add entries in the middle.
            synchronized(mCommandQueue) {
                Iterator iterator = mCommandQueue.iterator();
                if (iterator.hasNext()) {
                    pair = (Pair)iterator.next();
                    iterator.remove();
                    // collapse consecutive value commands of the same type into the latest one
                    if (pair.first == COMMAND.SET_EXPOSURE_VALUE ||
                            pair.first == COMMAND.SET_MANUAL_FOCUS_VALUE ||
                            pair.first == COMMAND.SET_WHITE_BALANCE_VALUE ||
                            pair.first == COMMAND.SET_ZOOM_LEVEL_VALUE ||
                            pair.first == COMMAND.SET_SCENE_FILTER_VALUE ||
                            pair.first == COMMAND.SET_GAMMA ||
                            pair.first == COMMAND.SET_BRIGHTNESS ||
                            pair.first == COMMAND.SET_CONTRAST ||
                            pair.first == COMMAND.SET_HUE ||
                            pair.first == COMMAND.SET_SATURATION ||
                            pair.first == COMMAND.SET_SHARPNESS) {
                        // Merging example: a queue of BRIGHTNESS 10, BRIGHTNESS 20, BRIGHTNESS 30,
                        // HUE 5 yields BRIGHTNESS 30 now and leaves HUE 5 for the next pass. The
                        // scan stops at the first different command, so later commands keep their
                        // order.
                        while (iterator.hasNext()) {
                            Pair p = (Pair)iterator.next();
                            if (p.first == pair.first) {
                                iterator.remove();
                                pair = p;
                                continue;
                            }
                            break;
                        }
                    }
                }
            }
            int sleep;
            // An idle queue turns into a status poll every 500 ms; after a real command the loop
            // waits only 100 ms before the next one.
            if (pair == null) {
                pair = new Pair(COMMAND.GET_CAMERA_STATUS, "");
                sleep = 500;
            } else {
                sleep = 100;
            }
            sendCommand(pair);
            // The lock check runs after every command or poll, so the actual period is the
            // interval rounded up to the next loop pass.
            if(sendLockCommand){
                long currentTime = System.currentTimeMillis();
                if(currentTime - lastTime > lockIntervalsTime){
                    lockHardwareKey();
                    lastTime = currentTime;
                }
            }
            // An interrupt from stopPollingThread ends the sleep early; the loop then re-reads
            // RUN_THREAD and exits.
            try {
                Thread.sleep(sleep);
                timeout = 0;
            } catch (InterruptedException e) {
                ++timeout;
                if (timeout > 1000) {
                    return;
                }
            }
        }
        Log.d("ICUVCCamera", "Thread loop end");
    }

    public void queueCommand(COMMAND command) {
        // An empty string stands in as the parameter for commands that take none, matching the
        // status poll built in run().
        mCommandQueue.add(new Pair(command, ""));
    }

    public void queueCommand(COMMAND command, Object param) {
        mCommandQueue.add(new Pair(command, param));
    }

    protected abstract void sendCommand(Pair<COMMAND, Object> cmd);

    protected abstract void getKeyStatus();

    public abstract void lockHardwareKey();

    public abstract void getHardwareKeyStatus();

    /**
     * Runs after USB permission is granted. It needs the mUVCCamera created by prepareToWork. It
     * waits 350 ms after opening before notifying the delegate and starting the poller.
     */
    public void onConnect(USBMonitor.UsbControlBlock ctrlBlock){
        Log.d(TAG, "onConnect");
        mUVCCamera.open(ctrlBlock);
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(mUVCCameraDelegate != null)mUVCCameraDelegate.onConnect();
        startPollingThread();
    }

    /**
     * Widens a signed byte to 0..255; for example, the byte -1 (0xFF) becomes 255.
     */
    protected int toUnsignedInt(Byte value) {
        return value & 0xff;
    }

    public void setUVCCameraDelegate(UVCCameraDelegate mUVCCameraDelegate) {
        this.mUVCCameraDelegate = mUVCCameraDelegate;
    }

    /**
     * Stops any earlier poller first, so only one thread drains the queue at a time.
     */
    public void startPollingThread(){
        stopPollingThread();
        RUN_THREAD = true;
        mThreadPollingAPI = new Thread(this, PollingThread);
        mThreadPollingAPI.start();
    }

    /**
     * Pending commands are dropped, not sent. join blocks until run() returns, and the reference
     * is cleared in finally even if join throws.
     */
    public void stopPollingThread(){
        RUN_THREAD = false;
        if (mThreadPollingAPI != null) {
            try {
                mThreadPollingAPI.interrupt();
                mCommandQueue.clear();
                mThreadPollingAPI.join();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.d("ThreadPollingAPI", " = null");
                mThreadPollingAPI = null;
            }
        }
    }

    // from ICCamera
    //-----------------------------------------------------------------------------------------
    @Override
    public boolean prepareToWork() {
        // Tears down any earlier session first, so calling this again starts from a fresh
        // UVCCamera. The return value is always true, and the outcome of the permission request
        // arrives through the USB monitor rather than here.
        release();
        Log.d(TAG, "prepareToWork : " + mUsbDevice);
        mUVCCamera = new UVCCamera();
        ICCamerasManager.shared().getUSBMonitor().requestPermission(mUsbDevice);
        return true;
    }

    @Override
    public void release() {
        Log.d(TAG, "release");
        // Serializes concurrent release calls so the thread stop and the camera close don't
        // interleave.
        synchronized (this) {
            stopPollingThread();

            try{
                if (mUVCCamera != null) {
                    mUVCCamera.close();
                    mUVCCamera = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                mUVCCamera = null;
                if (mSurface != null) {
                    mSurface = null;
                }
                // Key callbacks are dropped as well, so listeners must register again after the
                // next prepareToWork.
                mUVCKeyCallbacks.clear();
            }
        }
    }

    @Override
    public String getUUID() {
        return super.getUUID();
    }

    @Override
    public void setUUID(String uuid) {
        super.setUUID(uuid);
    }

    @Override
    public boolean equalsByUUID(String uuid) {
        return super.equalsByUUID(uuid);
    }

    @Override
    public String model() {
        // Falls back to a fixed model name when the device reports no product name.
        String name = mUsbDevice.getProductName();
        if (name == null)
            name = "SOLVEVEX DocCam";
        return name;
    }

    public int getProductID(){
        return mUsbDevice.getProductId();
    }

    @Override
    void modifyModelName(String model) {
        super.modifyModelName(model);
    }

    @Override
    public boolean isExternalHardware() {
        return true;
    }

    @Override
    public int getCamPosition() {
        // Always reports position 1, and setCamPosition below ignores its arguments.
        return 1;
    }

    @Override
    public void setCamPosition(int camPosition, String camPath) {
    }

    @Override
    public boolean isSupportSwitchCamera() {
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
    public boolean isSupportHighResolutionStillImage() {
        return false;
    }

    @Override
    public boolean isSupportResolutionControl() {
        return true;
    }

    @Override
    public String getDefaultResolution(){
        // A null or empty stored default gives "1280x720".
        return TextUtils.isEmpty(mDefaultResolution) ? "1280x720" : mDefaultResolution;
    }
    @Override
    public List<String> getSupportedResolutions(){
        // Cached after the first full listing; release does not reset this cache. Without a camera
        // an empty list is returned and nothing is cached.
        if (sortResolutionList != null) {
            Log.d(TAG, "resolution " + sortResolutionList);
            return sortResolutionList;
        }
        ArrayList<String> ratio = new ArrayList<>();
        if (mUVCCamera == null) return ratio;
        for (com.solvevex.android.serenegiant.usb.Size size : mUVCCamera.getSupportedSizeList()){
            String resolution = size.width + "x" + size.height;
            ratio.add(resolution);
            Log.d(TAG, "resolution " + resolution);
        }

        // Sorts by pixel count, largest first: 1920x1080 (2,073,600) comes before 1280x720
        // (921,600). Sizes with equal area keep their listed order because Collections.sort is
        // stable.
        Collections.sort(ratio, (r1, r2) -> {
            String[] s1 = r1.split("x");
            String[] s2 = r2.split("x");
            int p1 = Integer.parseInt(s1[0]) * Integer.parseInt(s1[1]);
            int p2 = Integer.parseInt(s2[0]) * Integer.parseInt(s2[1]);
            return p2 - p1;
        });

        sortResolutionList = ratio;

        return ratio;
    }
    @Override
    public String getCurrentResolution(){
        // Returns an empty string with no camera, and the default resolution when no preview size
        // is set yet.
        if (mUVCCamera == null) return "";
        Size size = mUVCCamera.getPreviewSize();
        return size == null ? getDefaultResolution() : size.width + "x" + size.height;
    }
    @Override
    public void setCurrentResolution(String resolution){
        // The requested value is stored as the default on both paths, so getDefaultResolution
        // reflects it even before the queued change is applied.
        mDefaultResolution = resolution;
        // On the poller, the preview is stopped and then restarted at the new size on the surface
        // saved by startPreview; "1280x720" splits into width 1280 and height 720. From any other
        // thread the request is only queued as SET_RESOLUTION.
        if (Thread.currentThread().getName().equals(PollingThread)){
            if(mUVCCamera == null) return;
            String[] s = resolution.split("x");
            mUVCCamera.stopPreview();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mUVCCamera.setPreviewSize(Integer.parseInt(s[0]), Integer.parseInt(s[1]), 1);
            mUVCCamera.setPreviewDisplay(mSurface);
            mUVCCamera.startPreview();
        }else{
            queueCommand(COMMAND.SET_RESOLUTION, resolution);
        }
    }

    @Override
    public boolean isSupportWhiteBalanceMode() {
        return false;
    }

    @Override
    public boolean isSupportWhiteBalanceModeControl() {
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
    public boolean isSupportWhiteBalanceValue() {
        return false;
    }

    @Override
    public int getWhiteBalanceValue(ValueType valueType) {
        return 0;
    }

    @Override
    public void setWhiteBalanceValue(int value) {
    }

    @Override
    public boolean isSupportAutoFocusModeControl() {
        return false;
    }

    @Override
    public boolean isSupportAutoFocusMode() {
        return false;
    }

    @Override
    public AutoFocusMode getAutoFocusMode() {
        return AutoFocusMode.unknown;
    }

    @Override
    public void setAutoFocusMode(AutoFocusMode mode) {
    }

    @Override
    public FocusingStatus getFocusingStatus() {
        return FocusingStatus.unknown;
    }

    @Override
    public void startFocusing() {
    }

    @Override
    public boolean isSupportDoFocusing() {
        return false;
    }

    @Override
    public boolean isSupportManualFocusMode() {
        return false;
    }

    @Override
    public ManualFocusMode getManualFocusMode() {
        return ManualFocusMode.unknown;
    }

    @Override
    public void setManualFocusMode(ManualFocusMode mode) {
    }

    @Override
    public int getManualFocusValue(ValueType valueType) {
        return 0;
    }

    @Override
    public void setManualFocusValue(int value) {
    }

    @Override
    public boolean isSupportExposureModeControl() {
        return false;
    }

    @Override
    public boolean isSupportExposureMode() {
        return false;
    }

    @Override
    public ExposureMode getExposureMode() {
        return ExposureMode.unknown;
    }

    @Override
    public void setExposureMode(ExposureMode mode) {
    }

    @Override
    public int getExposureValue(ValueType valueType) {
        return 0;
    }

    @Override
    public void setExposureValue(int value) {
    }

    @Override
    public boolean isSupportHardwareZoom() {
        return false;
    }

    @Override
    public float getHardwareZoom(ValueType valueType) {
        return 0;
    }

    @Override
    public void setHardwareZoom(int value) {
    }

    @Override
    public boolean isSupportUtilityFrequencyControl() {
        return false;
    }

    @Override
    public boolean isSupportUtilityFrequency() {
        return false;
    }

    @Override
    public UtilityFrequency getUtilityFrequency() {
        return UtilityFrequency.unknown;
    }

    @Override
    public void setUtilityFrequency(UtilityFrequency utilityFrequency) {
    }

    public void startPreview(Surface surface) {
        if(mUVCCamera == null) return;
        mUVCCamera.setPreviewDisplay(surface);
        mUVCCamera.startPreview();
        // The surface is kept so that setCurrentResolution can attach it again after a restart.
        mSurface = surface;
        mUVCCamera.updateCameraParams();
        // Starts focusing only when a subclass overrides startFocusing, because the version here
        // does nothing.
        startFocusing();
    }

    /**
     * Unlike the one-argument overload, this sets the size first and does not start focusing.
     */
    public void startPreview(Surface surface, int width, int height) {
        if(mUVCCamera == null) return;
        mUVCCamera.setPreviewSize(width,height, 1);
        mUVCCamera.setPreviewDisplay(surface);
        mUVCCamera.startPreview();
        mSurface = surface;
        mUVCCamera.updateCameraParams();
    }

    public void stopPreview() {
        if(mUVCCamera == null) return;
        mUVCCamera.stopPreview();
    }

    public void setFrameFormat(int width, int height, boolean useMJPEG){
        if(mUVCCamera == null) return;
        // Frame settings are fixed here except for width, height and the MJPEG flag.
        mUVCCamera.setPreviewSize(width, height, 1, 30, 1, 1.0f, useMJPEG);
    }

    public interface FrameByteCallback {
        void onFrameByte(byte[] frame);
    }

    public void setFrameCallback(FrameByteCallback frameCallback) {
        if(mUVCCamera == null) return;
        // Only the byte-array path is forwarded to the caller; ByteBuffer frames are ignored.
        mUVCCamera.setFrameCallback(new IFrameCallback() {
            @Override
            public void onFrame(ByteBuffer byteBuffer) {
            }

            @Override
            public void onByteFrame(final byte[] frame) {
                frameCallback.onFrameByte(frame);
            }
        }, 1);
    }

    public void addHWButtonCallback(UVCKeyCallback callback) {
        // Duplicates are detected with equals, so the same listener is kept once.
        if (!mUVCKeyCallbacks.contains(callback)) {
            mUVCKeyCallbacks.add(callback);
        }
    }

    public int getSaturation() {
        // The getters read from the camera on the caller's thread without going through the queue,
        // and return 0 when there is no camera.
        if(mUVCCamera == null) return 0;
        return mUVCCamera.getSaturation();
    }

    public void setSaturation(int saturation) {
        // Same pattern as the other image setters: off the poller the value is queued, where a run
        // of saturation values can collapse to the last one, and on the poller it is written to
        // the camera.
        if (!Thread.currentThread().getName().equals(PollingThread)){
            queueCommand(COMMAND.SET_SATURATION, saturation);
        }else {
            if(mUVCCamera == null) return;
            mUVCCamera.setSaturation(saturation);
        }
    }

    public int getSharpness() {
        if(mUVCCamera == null) return 0;
        return mUVCCamera.getSharpness();
    }

    public void setSharpness(int sharpness) {
        if (!Thread.currentThread().getName().equals(PollingThread)){
            queueCommand(COMMAND.SET_SHARPNESS, sharpness);
        }else {
            if(mUVCCamera == null) return;
            mUVCCamera.setSharpness(sharpness);
        }


    }

    public int getBrightness() {
        if(mUVCCamera == null) return 0;
        return mUVCCamera.getBrightness();
    }

    public void setBrightness(int brightness) {
        if (!Thread.currentThread().getName().equals(PollingThread)) {
            queueCommand(COMMAND.SET_BRIGHTNESS, brightness);
        }else {
            if(mUVCCamera == null) return;
            mUVCCamera.setBrightness(brightness);
        }
    }

    public int getGamma() {
        if(mUVCCamera == null) return 0;
        return mUVCCamera.getGamma();
    }

    public void setGamma(int gamma) {
        if (!Thread.currentThread().getName().equals(PollingThread)){
            queueCommand(COMMAND.SET_GAMMA, gamma);
        }else {
            if(mUVCCamera == null) return;
            mUVCCamera.setGamma(gamma);
        }
    }

    public void resetProcessUnit(){
        if(mUVCCamera == null) return;
        // Called directly on the caller's thread; unlike the setters it does not use the queue.
        mUVCCamera.resetProcessUnit();
    }

    public int getHue() {
        if(mUVCCamera == null) return 0;
        return mUVCCamera.getHue();
    }

    public void setHue(int hue) {
        if (!Thread.currentThread().getName().equals(PollingThread)){
            queueCommand(COMMAND.SET_HUE, hue);
        }else {
            if(mUVCCamera == null) return;
            mUVCCamera.setHue(hue);
        }
    }

    public int getContrast() {
        if(mUVCCamera == null) return 0;
        return mUVCCamera.getContrast();
    }

    public void setContrast(int contrast) {
        if (!Thread.currentThread().getName().equals(PollingThread)){
            queueCommand(COMMAND.SET_CONTRAST, contrast);
        }else {
            if(mUVCCamera == null) return;
            mUVCCamera.setContrast(contrast);
        }
    }

    public interface UVCKeyCallback {
        void onPressHardwareKey(DocCam.HardwareKey key);
    }

    public String fwVersion() {
        // Returns the USB device's version string, or "" when the device reports none.
        return TextUtils.isEmpty(mUsbDevice.getVersion()) ? "" : mUsbDevice.getVersion();
    }

    public void setLockCommand(boolean sendLockCommand) {
        // Turns the periodic lockHardwareKey calls in run() on or off; the change takes effect on
        // the next loop pass.
        this.sendLockCommand = sendLockCommand;
    }
}
