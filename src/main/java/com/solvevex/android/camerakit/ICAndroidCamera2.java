/*
 * Wraps one Camera2 device behind the ICAndroidCamera API. The constructor reads the device's
 * characteristics once, and the capability getters (facing, orientation, field of view, zoom,
 * resolutions, focusing) answer from them through get, falling back to defaults when a value is
 * missing. prepareToWork first tears down any earlier run with release, then starts a
 * HandlerThread and opens the camera asynchronously. onOpened hands the device to startPreview,
 * which builds a preview request on mSurface and starts it repeating once the session is
 * configured. mCameraDevice, mSession and mRequest are set on that thread and cleared by release,
 * so calling prepareToWork again restarts the preview from scratch.
 */
package com.solvevex.android.camerakit;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Android API(Version 2) Camera
 * The preview is drawn on the surface given by setSurface or setSurfaceTexture; prepareToWork opens
 * the camera on its own thread and starts a repeating preview request on that surface.
 */
public class ICAndroidCamera2 extends ICAndroidCamera {
    private static void logcat(String message) {
        Log.d("ICAndroidCamera2", message);
    }

    private final CameraManager mManager;
    private final String mCameraId;
    /**
     * Stays null if the lookup fails; get then returns null for every key, so the getters report
     * unknown type, the base orientation, angle 0, zoom 1, no resolutions and no focusing.
     */
    private CameraCharacteristics mCharacteristics;
    /**
     * Identifies the current run: the open callback compares its captured thread against this to
     * drop a camera that arrives after release or after a newer prepareToWork.
     */
    private volatile HandlerThread mThread;
    private Handler mHandler;
    /**
     * Written from the camera thread's callbacks and read by release and startFocusing on the
     * caller's thread.
     */
    volatile CameraDevice mCameraDevice;
    volatile CameraCaptureSession mSession;
    private CaptureRequest.Builder mRequest;

    ICAndroidCamera2(CameraManager manager, String cameraId) {
        mManager = manager;
        mCameraId = cameraId;
        try {
            mCharacteristics = manager.getCameraCharacteristics(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same naming as ICAndroidCamera1: the second back camera becomes "Back Camera (2)".
        String modelName = "";
        // getCameraType reads mCharacteristics, so this must follow the lookup above; names depend
        // on construction order, and an unknown or external camera keeps an empty name and changes
        // no count.
        if (getCameraType() == CameraType.back) {
            modelName = "Back Camera";
            if (++ICCamerasManager.backCameraCount > 1) {
                modelName += " (" + ICCamerasManager.backCameraCount + ")";
            }
        } else if (getCameraType() == CameraType.front) {
            modelName = "Front Camera";
            if (++ICCamerasManager.frontCameraCount > 1) {
                modelName += " (" + ICCamerasManager.frontCameraCount + ")";
            }
        }
        modifyModelName(modelName);
    }

    private <T> T get(CameraCharacteristics.Key<T> key) {
        return mCharacteristics == null ? null : mCharacteristics.get(key);
    }

    @Override
    public CameraType getCameraType() {
        Integer facing = get(CameraCharacteristics.LENS_FACING);
        // Any facing other than back or front, such as an external lens, maps to external.
        if (facing == null) return CameraType.unknown;
        switch (facing) {
            case CameraCharacteristics.LENS_FACING_BACK:
                return CameraType.back;
            case CameraCharacteristics.LENS_FACING_FRONT:
                return CameraType.front;
            default:
                return CameraType.external;
        }
    }

    @Override
    public int getOrientation() {
        Integer orientation = get(CameraCharacteristics.SENSOR_ORIENTATION);
        return orientation == null ? super.getOrientation() : orientation;
    }

    /**
     * Horizontal field of view in degrees, from the sensor width and the shortest focal length;
     * 0 when either is unknown.
     */
    @Override
    public float getWideAngle() {
        SizeF sensor = get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        float[] focalLengths = get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        if (sensor == null || focalLengths == null || focalLengths.length == 0) return 0;
        // The shortest focal length gives the widest angle; for a sensor 6.4 mm wide and 4 mm
        // focal length, 2 * atan(6.4 / 8) is about 77.3 degrees.
        float focal = focalLengths[0];
        for (float f : focalLengths) focal = Math.min(focal, f);
        return (float) Math.toDegrees(2 * Math.atan(sensor.getWidth() / (2 * focal)));
    }

    @Override
    public float getHardwareZoom(ValueType valueType) {
        // Any value type other than maximum reports 1, meaning no zoom; the maximum also falls
        // back to 1 when unknown.
        if (valueType == ValueType.maximum) {
            Float maxZoom = get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            return maxZoom == null ? 1 : maxZoom;
        }
        return 1;
    }

    @Override
    public List<String> getSupportedResolutions() {
        List<String> resolutions = new ArrayList<>();
        StreamConfigurationMap map = get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map == null ? null : map.getOutputSizes(SurfaceTexture.class);
        if (sizes == null) return resolutions;
        // Sorted by pixel area, so 1920x1080 (2073600) comes before 1280x720 (921600); 640x480 is
        // kept and 320x240 dropped.
        List<Size> sorted = new ArrayList<>();
        Collections.addAll(sorted, sizes);
        // Largest first, as ICAndroidCamera1 lists them; sizes narrower than 640 are dropped.
        sorted.sort((s1, s2) -> s2.getWidth() * s2.getHeight() - s1.getWidth() * s1.getHeight());
        for (Size size : sorted) {
            if (size.getWidth() >= 640) resolutions.add(size.getWidth() + "x" + size.getHeight());
        }
        return resolutions;
    }

    @Override
    public String getDefaultResolution() {
        // The camera keeps no separate current size: both getters report mDefaultResolution, the
        // value prepareToWork applies to the buffer.
        return mDefaultResolution;
    }

    @Override
    public String getCurrentResolution() {
        return mDefaultResolution;
    }

    /**
     * prepareToWork sizes the surface texture buffer with it; an open camera restarts its preview so.
     */
    @Override
    public void setCurrentResolution(String resolution) {
        mDefaultResolution = resolution;
        // Only an opened device restarts; before onOpened the new value waits for the next
        // prepareToWork.
        if (mCameraDevice != null) {
            prepareToWork();
        }
    }

    @Override
    public boolean isSupportDoFocusing() {
        // Only CONTROL_AF_MODE_AUTO counts, so a camera offering only continuous modes reports no
        // focusing support.
        int[] modes = get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (modes == null) return false;
        for (int mode : modes) {
            if (mode == CaptureRequest.CONTROL_AF_MODE_AUTO) return true;
        }
        return false;
    }

    /**
     * Runs one auto focus pass on the running preview.
     */
    @Override
    public void startFocusing() {
        // mSession is set only once the repeating preview has started, so a call before that does
        // nothing.
        if (mSession == null || mRequest == null || !isSupportDoFocusing()) return;
        try {
            mRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            mRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            mSession.capture(mRequest.build(), null, mHandler);
            // Reset on the shared builder after the one-shot capture, so a request built from it
            // later does not start focusing again.
            mRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
     * Returns false when there is no surface to draw on or the camera cannot be opened; the camera
     * then opens and starts previewing on its own thread.
     */
    @Override
    public boolean prepareToWork() {
        // Closing the earlier session, device and thread first means a repeated call never leaves
        // two of them open.
        release();
        if (mSurface == null) {
            return false;
        }
        if (mSurfaceTexture != null) {
            // mDefaultResolution must have the form "WxH"; "1920x1080" sizes the buffer 1920 by
            // 1080.
            String[] size = mDefaultResolution.split("x");
            mSurfaceTexture.setDefaultBufferSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        }
        mThread = new HandlerThread("ICAndroidCamera2");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // release nulls mThread and a new prepareToWork replaces it, so a late onOpened sees a
        // different thread and closes the camera it got.
        final HandlerThread thread = mThread;
        try {
            mManager.openCamera(mCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    logcat("onOpened " + mCameraId);
                    if (mThread != thread) {
                        camera.close();
                        return;
                    }
                    mCameraDevice = camera;
                    startPreview(camera);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // The device is closed and forgotten, but the session and thread stay until
                    // release.
                    camera.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    logcat("onError " + error);
                    camera.close();
                    mCameraDevice = null;
                }
            }, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
            // Stops the thread just started, so a failed open leaves nothing running.
            release();
            return false;
        }
        return true;
    }

    private void startPreview(CameraDevice camera) {
        try {
            mRequest = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Request and session both target only mSurface, so the preview is drawn nowhere else.
            mRequest.addTarget(mSurface);
            camera.createCaptureSession(Collections.singletonList(mSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        session.setRepeatingRequest(mRequest.build(), null, mHandler);
                        // Assigned only after the repeating request is accepted; if that throws,
                        // mSession stays null and startFocusing does nothing.
                        mSession = session;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // Only logged: the device stays open without a preview until release.
                    logcat("onConfigureFailed " + mCameraId);
                }
            }, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mThread != null) {
            // Quit last, after the session and device are closed; quitSafely still runs messages
            // already due, and the null mThread makes any late onOpened close its camera.
            mThread.quitSafely();
            mThread = null;
            mHandler = null;
        }
        mRequest = null;
    }
}
