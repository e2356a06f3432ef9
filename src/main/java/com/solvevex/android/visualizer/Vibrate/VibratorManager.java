/*
 * Wraps the system Vibrator behind a lazily created shared instance. init must run first: it
 * fetches the service, records whether the hardware supports vibration and amplitude control, and
 * asks PermissionManager for the vibrate permission. Until then, or on hardware without a
 * vibrator, both vibrate methods return without doing anything.
 */
package com.solvevex.android.visualizer.Vibrate;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.solvevex.android.visualizer.Toolkit.PermissionManager;

public class VibratorManager {
    private static VibratorManager instance = null;
    private final String TAG = getClass().getSimpleName();
    private boolean isSupportVibrator, isSupportIntensity;
    private final int duration = 300;
    private final int intensity = 128;
    private Vibrator mVibrator;
    private Context mContext;


    public static VibratorManager shared() {
        if (instance == null) {
            instance = new VibratorManager();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Without the service, isSupportVibrator stays false, so later vibrate calls return early
        // instead of using a null mVibrator.
        if (mVibrator == null) {
            return;
        }
        isSupportVibrator = mVibrator.hasVibrator();
        isSupportIntensity = mVibrator.hasAmplitudeControl();
        Log.d(TAG, "hasVibrator : " + isSupportVibrator);
        Log.d(TAG, "hasAmplitudeControl : " + isSupportIntensity);
        requestVibratorPermission();
    }

    private void requestVibratorPermission() {
        PermissionManager.shared().requestVibratePermission(mContext);
    }

    /**
     * input is passed to VibrationEffect.createPredefined as an effect id on Android Q and later.
     * Older versions ignore it and vibrate for a fixed 50 ms.
     */
    public void vibrate(int input) {
        if (!isSupportVibrator) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            VibrationEffect vibrationEffect = VibrationEffect.createPredefined(input);
            mVibrator.vibrate(vibrationEffect);
        } else {
            vibrateDuration(50);
        }
    }

    public void vibrateDuration(long duration) {
        if (!isSupportVibrator) {
            return;
        }
        mVibrator.vibrate(duration);
    }
}
